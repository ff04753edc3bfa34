// Stand-in for androidx.appcompat.app.AppCompatActivity: the project's activities need only
// android.app.Activity itself.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike androidx, where it extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
