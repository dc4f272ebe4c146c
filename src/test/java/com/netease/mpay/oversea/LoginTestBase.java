package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login page as the game opens it, and a guest who signed in before (an account is stored). */
public abstract class LoginTestBase extends MpayTestBase {

    /** Opens the login page; confirms the stand-in host and waits for the server's config. */
    protected ActivityController<MpayActivity> openLoginPage() throws Exception {
        api.login(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        // The host warning shows until the server's config is loaded.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        if (warning != null && warning.isShowing()) {
            confirmDialog();
        }
        await(() -> page.get().getHandler() != null);
        return page;
    }

    /** Signs in as a new guest; the pages close as the system would close them. */
    protected User signInAsGuest() throws Exception {
        ActivityController<MpayActivity> page = openLoginPage();
        clickChannel(page.get(), "Guest");
        ActivityController<MpayActivity> guest = follow(page.get());
        await(() -> !results.isEmpty());
        guest.pause().stop().destroy();
        page.pause().stop().destroy();
        results.clear();
        return user;
    }

    /** Follows the activity the SDK starts from this one once it starts (after a server answer). */
    protected static ActivityController<MpayActivity> followWhenStarted(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return follow(from);
    }

    /** Follows the permission page the SDK opened (launch 20): the player reads why, the system asks. */
    protected ActivityController<MpayActivity> answerPermission(boolean grant) {
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        page.get().onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        return page;
    }
}
