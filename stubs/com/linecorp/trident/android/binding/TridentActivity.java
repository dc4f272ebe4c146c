/*
 * Stand-in for LINE Game Trident's TridentActivity: the Activity the SDK's screens extend.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;

public class TridentActivity extends Activity {
}
