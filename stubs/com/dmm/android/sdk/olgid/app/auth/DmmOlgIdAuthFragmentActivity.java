/*
 * Stand-in for the DMM OLG-ID SDK's login screen. The stand-in signs in without showing a screen
 * (see DmmOlgId.login), so this class only marks the SDK as present, as the SDK's own does.
 */
package com.dmm.android.sdk.olgid.app.auth;

import android.app.Activity;

public class DmmOlgIdAuthFragmentActivity extends Activity {
}
