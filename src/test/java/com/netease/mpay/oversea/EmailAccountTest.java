package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.api.BackgroundTask;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.AccountRoutes;

/** The e-mail account channel: log in, register, forgot password, verify by code, bind. */
public class EmailAccountTest extends MpayTestBase {

    /**
     * The served config enables the e-mail account service (its host and key come in the hydra
     * part) and, of the channels, only these.
     */
    private static void enable(String... channels) throws Exception {
        // The e-mail channel needs the hydra part enabled as well as its own account type.
        AccountRoutes.gameConfig.getJSONObject("hydra").put("enable", true);
        JSONObject types = AccountRoutes.gameConfig.getJSONObject("account_type");
        // Every channel is switched off except those named; unbind_account is left enabled in all
        // cases.
        for (Iterator<String> keys = types.keys(); keys.hasNext(); ) {
            String key = keys.next();
            types.getJSONObject(key).put("enable", key.equals("unbind_account") || List.of(channels).contains(key));
        }
    }

    /** The login page offers the e-mail channel only; clicking it shows the e-mail login page in it. */
    private Activity openEmailLogin() throws Exception {
        enable("hydra_email");
        Activity page = openLoginPage().get();
        clickChannel(page, "Email");
        return page;
    }

    private static AccountRoutes.HydraAccount emailAccount(String email, String password) {
        AccountRoutes.HydraAccount account = new AccountRoutes.HydraAccount();
        account.email = email;
        account.password = password;
        // The service finds the account by its "user" auth, which is the address.
        account.auths.put("user", email);
        AccountRoutes.hydraAccounts.put(account.id, account);
        return account;
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** Presses the page's button, then waits for the page with that view (a server step between). */
    private static void submit(Activity page, int next) {
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        // The next page shows only after a server step, so wait for its view.
        await(() -> page.findViewById(next) != null);
    }

    /** The text of the SDK's latest toast (its message bar) on the page. */
    private static String toast(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // Searched from the last child, since the newest toast is added last.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            TextView text = content.getChildAt(i).findViewById(R.id.netease_mpay_oversea__toast_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** The terms and privacy links the register page asks the player to accept. */
    private void agreements() throws Exception {
        AccountRoutes.gameConfig.getJSONObject("account_type").getJSONObject("hydra_email")
                .put("terms", new JSONObject().put("text", "Terms").put("url", server.url() + "/terms"))
                .put("privacy", new JSONObject().put("text", "Privacy").put("url", server.url() + "/privacy"));
    }

    /** The bind center's row of that channel label, or null. */
    private static View row(Activity center, String label) {
        ViewGroup list = center.findViewById(R.id.netease_mpay_oversea__unbind_list);
        // Before the bindings load there is no list, and the row is null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.netease_mpay_oversea__bind_title);
            if (label.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the bind center's e-mail section offers that link (verify, or reset when verified). */
    private static boolean emailLink(Activity center, int text) {
        TextView link = center.findViewById(R.id.netease_mpay_oversea__email_verify);
        return link != null && center.getString(text).contentEquals(link.getText());
    }

    /** The account check after the login is held at its /accounts/me call while the game logs out. */
    @Test
    public void logsInWithEmailAndPasswordAndALogoutRightAfterStays() throws Exception {
        // Holds the server's /accounts/me answer until the test releases it.
        AccountRoutes.holdMe = new CountDownLatch(1);
        AccountRoutes.HydraAccount account = emailAccount("ann@example.com", "secret1");
        Activity page = openEmailLogin();
        type(page, R.id.netease_mpay_oversea__hydra_email_text, "ann@example.com");
        type(page, R.id.netease_mpay_oversea__hydra_email_password_text, "secret1");
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        assertEquals(User.LOGIN_TYPE_HYDRA_EMAIL, user.loginType);
        assertEquals(List.of(account.id), AccountRoutes.users.get(user.uid).bindings.get(User.LOGIN_TYPE_HYDRA_EMAIL));
        assertTrue(page.isFinishing());
        // The check is now waiting at the server; the logout comes while it is held.
        await(() -> AccountRoutes.meAsked);
        api.logout();
        idle();
        AccountRoutes.holdMe.countDown();
        // The SDK's tasks run one at a time: this one runs once the check has ended.
        CountDownLatch checked = new CountDownLatch(1);
        // Queued behind the check on the serial executor, so it runs only after the check has
        // ended.
        BackgroundTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        // The ended check must not bring back the user logged out during it.
        assertNull(api.getCurrentUser());
    }

    @Test
    public void loginPageChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        emailAccount("ann@example.com", "secret1");
        Activity page = openEmailLogin();
        type(page, R.id.netease_mpay_oversea__hydra_email_password_text, "secret1");
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        // An empty address is refused on the page; no token is asked for.
        assertEquals(page.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips), toast(page));
        assertTrue(AccountRoutes.hydraTokens.isEmpty());
        // The message bar shows one message at a time; let this one go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        type(page, R.id.netease_mpay_oversea__hydra_email_text, "ann@example.com");
        type(page, R.id.netease_mpay_oversea__hydra_email_password_text, "wrong");
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        // The refusal text names the channel.
        String refused = page.getString(R.string.netease_mpay_oversea__login_connect_err,
                page.getString(R.string.netease_mpay_oversea__hydra_email_account));
        await(() -> refused.equals(toast(page)));
        // The page stays for another try; the game hears nothing.
        assertTrue(results.isEmpty() && !page.isFinishing());
        // The password field stays for another try.
        assertTrue(page.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text).isShown());
    }

    @Test
    public void registersAndVerifiesANewAccount() throws Exception {
        agreements();
        Activity page = openEmailLogin();
        click(page.findViewById(R.id.netease_mpay_oversea__hydra_email_register));
        type(page, R.id.netease_mpay_oversea__hydra_email_text, "bob@example.com");
        // A password the service cannot take (not ASCII) is refused on the page.
        type(page, R.id.netease_mpay_oversea__hydra_email_password_text, "sécret");
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        assertEquals(page.getString(R.string.netease_mpay_oversea__hydra_email_format_error), toast(page));
        // Lets the format toast go so the policy toast can show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(page, R.id.netease_mpay_oversea__hydra_email_password_text, "secret2");
        // The terms link opens its page in the SDK's web page.
        TextView policy = page.findViewById(R.id.netease_mpay_oversea__policy_text);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        // The terms link starts the SDK's web page with the URL in its data bundle.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(server.url() + "/terms", ((TransmissionData.VerifyWebData) web.getBundleExtra("data").getParcelable("data")).url);
        // Terms not accepted: the page says so and registers nothing.
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        // The toast names both agreements by their configured text.
        assertEquals(page.getString(R.string.netease_mpay_oversea__hydra_email_policy_error, "Terms", "Privacy"), toast(page));
        assertTrue(AccountRoutes.hydraAccounts.isEmpty());

        click(page.findViewById(R.id.netease_mpay_oversea__policy_check));
        // Accepting the terms lets the register go through; the service mails the first code.
        submit(page, R.id.netease_mpay_oversea__hydra_email_code);
        String first = AccountRoutes.mailbox.get("bob@example.com");
        // Resend, once the countdown lets it: the service mails a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(page.findViewById(R.id.netease_mpay_oversea__code_retry));
        // Waits until the service has mailed a code other than the first.
        await(() -> !first.equals(AccountRoutes.mailbox.get("bob@example.com")));
        type(page, R.id.netease_mpay_oversea__hydra_email_code, AccountRoutes.mailbox.get("bob@example.com"));
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        // The only e-mail account this test registers.
        AccountRoutes.HydraAccount account = AccountRoutes.hydraAccounts.values().iterator().next();
        assertEquals("secret2", account.password);
        assertTrue(account.verified);
        assertEquals(List.of(account.id), AccountRoutes.users.get(user.uid).bindings.get(User.LOGIN_TYPE_HYDRA_EMAIL));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        AccountRoutes.HydraAccount account = emailAccount("cy@example.com", "old-pass");
        Activity page = openEmailLogin();
        click(page.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset));
        type(page, R.id.netease_mpay_oversea__hydra_email_text, "cy@example.com");
        submit(page, R.id.netease_mpay_oversea__hydra_email_code);
        type(page, R.id.netease_mpay_oversea__hydra_email_code, AccountRoutes.mailbox.get("cy@example.com"));
        submit(page, R.id.netease_mpay_oversea__hydra_email_password_first);
        type(page, R.id.netease_mpay_oversea__hydra_email_password_first, "new-pass");
        type(page, R.id.netease_mpay_oversea__hydra_email_password_second, "new-pass");
        submit(page, R.id.netease_mpay_oversea__tips);
        // The new password is set by the submit before the final button.
        assertEquals("new-pass", account.password);
        click(page.findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        assertEquals(List.of(account.id), AccountRoutes.users.get(user.uid).bindings.get(User.LOGIN_TYPE_HYDRA_EMAIL));
    }

    @Test
    public void bindsAnEmailAccountFromTheBindCenter() throws Exception {
        enable("guest", "hydra_email");
        agreements();
        String uid = signIn().uid;

        api.openBindCenter(loginCallback());
        Activity center = follow(game).get();
        // The row appears only after the bind center loads.
        await(() -> row(center, "Email") != null);
        click(row(center, "Email"));
        type(center, R.id.netease_mpay_oversea__hydra_email_text, "dee@example.com");
        type(center, R.id.netease_mpay_oversea__hydra_email_password_text, "secret4");
        click(center.findViewById(R.id.netease_mpay_oversea__policy_check));
        submit(center, R.id.netease_mpay_oversea__hydra_email_code);
        // The guest's own e-mail service account gets the address and password, and the player the
        // e-mail channel.
        AccountRoutes.HydraAccount account = AccountRoutes.hydraAccounts.values().iterator().next();
        assertEquals("secret4", account.password);
        assertEquals(List.of(account.id), AccountRoutes.users.get(uid).bindings.get(User.LOGIN_TYPE_HYDRA_EMAIL));
        // The player leaves the verify page: the bind center shows the e-mail, not verified yet.
        click(center.findViewById(R.id.netease_mpay_oversea__title_bar_back));
        await(() -> emailLink(center, R.string.netease_mpay_oversea__go_verify_email));
        assertEquals(View.VISIBLE, center.findViewById(R.id.netease_mpay_oversea__hydra_email).getVisibility());
        // Verifying it later: the service mails a new code for the session, and the code verifies it.
        String first = AccountRoutes.mailbox.get("dee@example.com");
        click(center.findViewById(R.id.netease_mpay_oversea__email_verify));
        await(() -> center.findViewById(R.id.netease_mpay_oversea__hydra_email_code) != null);
        // A fresh code was mailed and the account is still not verified.
        assertTrue(!first.equals(AccountRoutes.mailbox.get("dee@example.com")) && !account.verified);
        type(center, R.id.netease_mpay_oversea__hydra_email_code, AccountRoutes.mailbox.get("dee@example.com"));
        click(center.findViewById(R.id.netease_mpay_oversea__positive_button));
        // Once verified, the link offers a password reset instead.
        await(() -> emailLink(center, R.string.netease_mpay_oversea__reset_password));
        // Verifying from the bind center sends the game nothing.
        assertTrue(account.verified && results.isEmpty());
    }
}
