/*
 * Stand-in for LINE Game Trident's TridentActivity: the Activity the SDK's screens extend, which
 * tells TridentSDK the activity it runs in.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.os.Bundle;

public class TridentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TridentSDK.setActivity(this);
    }
}
