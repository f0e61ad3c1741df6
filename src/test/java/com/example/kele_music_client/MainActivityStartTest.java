/*
 * Smoke test: MainActivity must build, run its create-start-resume lifecycle under Robolectric,
 * and end up resumed.
 */
package com.example.kele_music_client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void startsAndResumes() {
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isResumed());
    }
}
