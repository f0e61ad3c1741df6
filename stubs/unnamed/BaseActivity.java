// Plain stand-in for the app's base activity, which is not in this source and not served.
package unnamed;

public class BaseActivity extends android.app.Activity {
}
