// Stand-in for the AndBase library's base activity: not to be had; small working replacement.
package com.ab.activity;

import android.app.Activity;

/**
 * Plain Activity base; the app's BaseActivity only forwards onCreate to it.
 */
public class AbActivity extends Activity {
}
