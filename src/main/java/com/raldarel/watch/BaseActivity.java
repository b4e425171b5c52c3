/*
 * Base class for the app's screens; it adds nothing to Activity.
 */
package com.raldarel.watch;

import android.app.Activity;

public class BaseActivity extends Activity {
}
