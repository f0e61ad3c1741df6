/*
 * Robolectric tests of MainActivity's picker result handling, notification check, md5, Downloads
 * saving and folder scan. One fake ContentProvider class, registered under both "docs" and
 * "media", answers every content call: queries read the static TREE table, inserts are recorded in
 * inserted, and file opens all go to one cache file.
 */
package com.example.kele_music_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.ScannedAudioFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    static final String DIR = DocumentsContract.Document.MIME_TYPE_DIR;
    /**
     * Maps a document id to its child rows and is shared across tests; rows are added by position,
     * so each must follow the column order of the scan's projection.
     */
    static final Map<String, Object[][]> TREE = new HashMap<>();
    static ContentValues inserted;

    /** Serves a document tree under "docs" (ids "deny" and "none" fail) and Downloads rows under "media". */
    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            String id = uri.getPathSegments().get(3);
            // These two ids model a revoked grant and a provider that returns no cursor.
            if (id.equals("deny")) throw new SecurityException();
            if (id.equals("none")) return null;
            MatrixCursor c = new MatrixCursor(projection);
            // A one-column query is the picker's name lookup and always gets Music; any other
            // projection gets the children stored in TREE.
            if (projection.length == 1) c.addRow(new Object[] {"Music"});
            else for (Object[] row : TREE.get(id)) c.addRow(row);
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Names starting with fail get no URI back, so saveToDownloads has nowhere to write.
            return values.getAsString("_display_name").startsWith("fail") ? null : Uri.withAppendedPath(uri, "1");
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same cache file, so a test can read back the written bytes.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "saved"), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    MainActivity activity;

    @Before
    public void setUp() {
        // Registering under "media", the MediaStore authority, makes Downloads inserts reach this
        // provider instead of the system one.
        Robolectric.buildContentProvider(Provider.class).create("docs");
        Robolectric.buildContentProvider(Provider.class).create("media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Uri tree(String id) {
        return DocumentsContract.buildTreeDocumentUri("docs", id);
    }

    @Test
    public void folderPickerResult() {
        List<Object> got = new ArrayList<>();
        activity.folderCallback = got::add;
        // 1002 is not the folder request code, so the callback must stay set.
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        assertNotNull(activity.folderCallback);
        activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(tree("root")));
        // The first 1003 result used and cleared the callback, so this repeat adds nothing to got.
        activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(tree("root")));
        assertNull(activity.folderCallback);
        activity.folderCallback = got::add;
        // The name query throws here, so the name falls back to the document id.
        activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(tree("deny")));
        activity.folderCallback = got::add;
        // A cancelled result and a missing Intent each deliver null.
        activity.onActivityResult(1003, Activity.RESULT_CANCELED, new Intent().setData(tree("root")));
        activity.folderCallback = got::add;
        activity.onActivityResult(1003, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Map.of("uri", "content://docs/tree/root", "name", "Music"),
            Map.of("uri", "content://docs/tree/deny", "name", "deny"), null, null), got);
    }

    @Test
    public void notificationsAllowedOnlyWhenGranted() {
        // At the runner's default SDK the check needs the POST_NOTIFICATIONS grant; the SDK 28
        // test below passes without one.
        assertFalse(activity.hasNotificationPermission());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(activity.hasNotificationPermission());
    }

    @Test
    @Config(sdk = 28)
    public void notificationsAllowedBeforeSdk33() {
        assertTrue(activity.hasNotificationPermission());
    }

    @Test
    public void md5HashesUtf8() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", MainActivity.md5("hello"));
        // Non-ASCII input shows the text is hashed as UTF-8 and printed as lowercase hex.
        assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", MainActivity.md5("你好"));
    }

    @Test
    public void saveToDownloadsThroughMediaStore() throws Exception {
        // At the default SDK the save is a MediaStore insert, and the returned path is
        // relative_path/name.
        assertEquals("Download/a.mp3", activity.saveToDownloads("a.mp3", "audio/mpeg", new byte[] {1, 2}));
        assertEquals("a.mp3|audio/mpeg|Download", inserted.getAsString("_display_name") + "|"
            + inserted.getAsString("mime_type") + "|" + inserted.getAsString("relative_path"));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(activity.getCacheDir(), "saved").toPath()));
        // A null insert URI becomes an IOException with this message.
        IOException e = assertThrows(IOException.class, () -> activity.saveToDownloads("fail.mp3", "audio/mpeg", new byte[0]));
        assertEquals("无法创建下载文件", e.getMessage());
    }

    @Test
    @Config(sdk = 28)
    public void saveToDownloadsAsFileOnSdk28() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String path = activity.saveToDownloads("a.b.mp3", "audio/mpeg", new byte[] {3});
        assertEquals(new File(dir, "a.b.mp3").getAbsolutePath(), path);
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(new File(path).toPath()));
        // A name clash inserts " (1)" before the last dot only, and an empty MIME type is
        // accepted.
        assertEquals(new File(dir, "a.b (1).mp3").getAbsolutePath(), activity.saveToDownloads("a.b.mp3", "", new byte[0]));
    }

    List<ScannedAudioFile> scan(String id) throws IOException {
        ArrayList<ScannedAudioFile> found = new ArrayList<>();
        // The root document id equals the tree id, the path prefix starts empty, and extensions
        // are given lowercase.
        activity.scanDocumentTree(tree(id), DocumentsContract.buildDocumentUriUsingTree(tree(id), id), "",
            Set.of("mp3", "flac", "ogg"), found);
        return found;
    }

    @Test
    public void scanDocumentTree() throws Exception {
        // A.MP3 matches case-insensitively, the sub row is recursed with prefix sub/, and
        // notes.txt, the null id, the null name and the name mp3, which has no extension, are
        // skipped; n.ogg with no size reports 0.
        TREE.put("root", new Object[][] {{"1", "A.MP3", "audio/mpeg", 10L}, {"sub", "sub", DIR, null},
            {"2", "notes.txt", "text/plain", 5L}, {null, "x.mp3", "audio/mpeg", 1L}, {"3", null, "audio/mpeg", 1L},
            {"6", "mp3", "audio/mpeg", 1L}, {"4", "n.ogg", "audio/ogg", null}});
        TREE.put("sub", new Object[][] {{"5", "b.flac", "audio/flac", 20L}});
        StringBuilder sb = new StringBuilder();
        for (ScannedAudioFile f : scan("root")) sb.append(f.documentId).append(':').append(f.displayName)
            .append(':').append(f.relativePath).append(':').append(f.size).append(' ');
        // 5 comes before 4 because the scan descends into sub as soon as it meets that row.
        assertEquals("1:A.MP3:A.MP3:10 5:b.flac:sub/b.flac:20 4:n.ogg:n.ogg:0 ", sb.toString());

        // Fifty matches give exactly one progress update, with total -1 and imported 0.
        Object[][] many = new Object[50][];
        for (int i = 0; i < 50; i++) many[i] = new Object[] {"m" + i, i + ".mp3", "audio/mpeg", 1L};
        TREE.put("many", many);
        List<Object> progress = new ArrayList<>();
        activity.scanProgressCallback = progress::add;
        assertEquals(50, scan("many").size());
        // The update is posted to the main looper, so the looper must run before progress is
        // checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of(Map.of("scanning", true, "count", 50, "total", -1, "imported", 0)), progress);

        // With cancelled set, the scan collects nothing.
        activity.cancelled = true;
        assertTrue(scan("root").isEmpty());
        activity.cancelled = false;
        // A null cursor and a SecurityException both become the same IOException.
        for (String id : new String[] {"none", "deny"}) {
            assertEquals("无法读取目录（权限可能已失效）", assertThrows(IOException.class, () -> scan(id)).getMessage());
        }
    }
}
