/*
 * Tests that an account saved on the device signs in again from the login page's quick-login list.
 * The test signs a guest in, rewrites the stored account's login type to INHERIT, and ends the
 * session. It then opens the list, picks its single entry, and hands the quick-login page's result
 * back to the login page. The login callback has to report the first user's uid and token with the
 * INHERIT type code.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.model.AccountInfo2;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The login page's saved accounts: the player picks one and signs in as it. */
public class QuickLoginTest extends MpayTestBase {

    @Test
    public void aSavedAccountSignsInFromTheList() throws Exception {
        User first = signIn();
        // The account came by migrate code (a type without a small icon); the player signed out.
        AccountLoader loader = new AccountLoader(game, GAME_ID);
        AccountInfo2 saved = loader.userStore().load();
        // The type is changed before the save, so the list entry and the final login both carry
        // INHERIT.
        saved.loginType = LoginType.INHERIT;
        loader.userStore().save(saved);
        loader.userStore().clear();
        ActivityController<MpayActivity> page = openLoginPage();
        View entry = page.get().findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
        assertEquals(page.get().getString(R.string.netease_mpay_oversea__quick_login), ((TextView) entry).getText().toString());
        click((View) entry.getParent());
        RecyclerView list = page.get().findViewById(R.id.netease_mpay_oversea__quick_login_list);
        // Robolectric lays out nothing on its own, and a RecyclerView makes no child rows until it
        // is measured and laid out, so without these two calls the child count would be zero.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getChildCount());
        click(list.getChildAt(0).findViewById(R.id.netease_mpay_oversea__content));
        // The quick-login page finishes itself after the login; returnResult then passes its
        // result to the login page, which calls the callback.
        ActivityController<MpayActivity> quick = follow(page.get());
        await(() -> quick.get().isFinishing());
        returnResult(page.get(), quick.get());
        assertEquals(List.of("success " + first.uid), results);
        assertEquals(first.token, user.token);
        // The user carries the code of the stored INHERIT type, not the guest type it first signed
        // in with.
        assertEquals(LoginType.INHERIT.getCode(), user.loginType);
        assertEquals(first.uid, api.getCurrentUser().uid);
    }
}
