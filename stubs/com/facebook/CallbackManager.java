/*
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in's login answers at once (see
 * LoginManager), so no activity result is ever pending here.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    /** True when the result belonged to a pending Facebook screen; the stand-in opens none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
