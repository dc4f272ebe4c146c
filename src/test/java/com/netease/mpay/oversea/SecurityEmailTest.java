package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.server.AccountRoutes;

/** The security e-mail pages (PAGE_SECURITY_EMAIL) and restoring an account by it (PAGE_RESTORE_ACCOUNT). */
public class SecurityEmailTest extends AccountCenterBase {
    /**
     * This is set by securityEmail or by open in the restore tests; the helpers dereference it, so
     * they must run after it is set.
     */
    private ActivityController<MpayActivity> uc;

    private ActivityController<MpayActivity> securityEmail() throws Exception {
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_SECURITY_EMAIL, loginCallback());
        uc = open(game);
        // The items list appears only once the page has loaded, so the test waits for it.
        await(() -> uc.get().findViewById(R.id.netease_mpay_oversea__safe_mail_items) != null);
        return uc;
    }

    private List<String> entries() {
        // These are the row titles in the order shown; tests compare whole lists, so both order
        // and count matter.
        return texts(uc.get(), R.id.netease_mpay_oversea__safe_mail_items, R.id.netease_mpay_oversea__title);
    }

    private void entry(String title) {
        // The matched view is the title text, and its parent is the clickable row.
        click((View) viewWithText(uc.get().findViewById(R.id.netease_mpay_oversea__safe_mail_items), title).getParent());
    }

    private String tips() {
        return ((TextView) uc.get().findViewById(R.id.netease_mpay_oversea__tips)).getText().toString();
    }

    /** Types the address, then the code the server mails to it. */
    private void mailAndCode(String email) {
        ((EditText) uc.get().findViewById(R.id.netease_mpay_oversea__mail_input)).setText(email);
        click(uc.get().findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> AccountRoutes.mailbox.containsKey(email) && uc.get().findViewById(R.id.netease_mpay_oversea__code_input) != null);
        code(AccountRoutes.mailbox.get(email));
    }

    private void code(String code) {
        ((EditText) uc.get().findViewById(R.id.netease_mpay_oversea__code_input)).setText(code);
        click(uc.get().findViewById(R.id.netease_mpay_oversea__positive_button));
    }

    /** Waits for the result page of a flow and returns to the security e-mail home. */
    private void done(String message) {
        // Once the code field is gone, the flow has left the code step and the tips show the
        // result.
        await(() -> uc.get().findViewById(R.id.netease_mpay_oversea__code_input) == null);
        assertEquals(message, tips());
        // The positive button goes back to the list, so the next entries call sees the updated
        // rows.
        click(uc.get().findViewById(R.id.netease_mpay_oversea__positive_button));
    }

    @Test
    public void setsChangesAndRemovesTheSecurityEmail() throws Exception {
        AccountRoutes.User account = loginAsGuest();
        securityEmail();
        assertEquals(List.of("Set security email", "Restore account"), entries());
        entry("Set security email");
        mailAndCode("a@example.com");
        done("Your security email has been set.");
        assertEquals("a@example.com", account.securityEmail);
        // Once an address is set, the rows change from two to three.
        assertEquals(List.of("Change security email", "Restore account", "Remove security email"), entries());

        entry("Change security email");
        // A change first proves the old address by its code, then asks for the new one, hence the
        // wait for the mail field before the second mailAndCode.
        mailAndCode("a@example.com");
        await(() -> uc.get().findViewById(R.id.netease_mpay_oversea__mail_input) != null);
        mailAndCode("b@example.com");
        done("Your security email has been changed.");
        assertEquals("b@example.com", account.securityEmail);

        entry("Remove security email");
        mailAndCode("b@example.com");
        done("Your security email has been removed.");
        // Removing leaves an empty string on the server record, not null.
        assertEquals("", account.securityEmail);
        assertEquals(List.of("Set security email", "Restore account"), entries());

        // the mail changed: closing hands back the account
        click(uc.get().findViewById(R.id.netease_mpay_oversea__close));
        // Closing after a change reports onDialogFinish with the account's id.
        assertEquals(List.of("dialog " + account.id), results);
        // user is set only by onLoginSuccess, so the check allows null.
        assertEquals("", user == null ? "" : user.securityEmail);
    }

    @Test
    public void aWrongCodeIsRefusedAndTheMailStaysUnset() throws Exception {
        AccountRoutes.User account = loginAsGuest();
        securityEmail();
        entry("Set security email");
        ((EditText) uc.get().findViewById(R.id.netease_mpay_oversea__mail_input)).setText("a@example.com");
        click(uc.get().findViewById(R.id.netease_mpay_oversea__positive_button));
        await(() -> uc.get().findViewById(R.id.netease_mpay_oversea__code_input) != null);
        // The reset makes the later wait see only a dialog shown after the wrong code.
        ShadowAlertDialog.reset();
        // This picks a code certain to differ from the mailed one: if the mail holds 000000 it
        // types 111111, otherwise 000000.
        code("000000".equals(AccountRoutes.mailbox.get("a@example.com")) ? "111111" : "000000");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog();
        assertEquals("", account.securityEmail);
        // The tips still name the address, so the page stays on the code step after the refusal.
        assertEquals("A code has been sent to a@example.com.", tips());
        assertTrue(results.isEmpty());
    }

    @Test
    public void restoresTheAccountOfAnEmailAfterTheGuestConfirms() throws Exception {
        String lost = loginAsGuest().id;
        // The address is set directly on the first guest's server record, so a restore by it finds
        // that account.
        AccountRoutes.users.get(lost).securityEmail = "lost@example.com";
        // A second guest becomes the current account, the one the restore replaces.
        api.loginNewGuest(loginCallback());
        open(game);
        String guest = loggedIn();

        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_RESTORE_ACCOUNT, loginCallback());
        uc = open(game);
        // a guest may lose its account: it confirms first
        assertEquals(uc.get().getString(R.string.netease_mpay_oversea__login_guest_warnning), ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(R.id.netease_mpay_oversea__alert_message)).getText().toString());
        confirmDialog();
        await(() -> uc.get().findViewById(R.id.netease_mpay_oversea__mail_input) != null);
        // The reset keeps the earlier warning dialog from satisfying the wait for the sign-in
        // confirmation.
        ShadowAlertDialog.reset();
        mailAndCode("lost@example.com");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog(); // "Sign in to the account ...?"
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + lost), results);
        assertEquals(lost, api.getCurrentUser().uid);
        // The callback reports the restored uid, which differs from the second guest's uid, and
        // the page ends.
        assertTrue(!lost.equals(guest) && uc.get().isFinishing());
    }

    @Test
    public void aGuestThatCancelsTheRestoreGetsFailure1004() throws Exception {
        loginAsGuest();
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_RESTORE_ACCOUNT, loginCallback());
        uc = open(game);
        // The negative button on the guest warning cancels the restore; a second dialog then shows
        // the cancel.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.netease_mpay_oversea__negative_button));
        confirmDialog(); // the cancel is shown
        assertEquals(1, results.size());
        // Only the code is checked; the message after it may be anything, and the whole line is
        // given as the assertion message.
        assertTrue(results.get(0), results.get(0).startsWith("failure 1004 "));
        assertTrue(uc.get().isFinishing());
    }
}
