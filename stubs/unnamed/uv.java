// Plain stand-in for the app's base activity, which is not in this source and not served.
package unnamed;

public class uv extends android.app.Activity {
}
