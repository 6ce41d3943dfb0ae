// Stand-in for the support library's AppCompatActivity, which no registry here serves: the platform Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike the support library's FragmentActivity-based class.
 */
public class AppCompatActivity extends Activity {
}
