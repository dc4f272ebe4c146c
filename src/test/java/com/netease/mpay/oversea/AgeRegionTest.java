package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.AccountRoutes;

/** A new guest the server asks about (7999): birthday and region first, then the guest login again. */
public class AgeRegionTest extends MpayTestBase {

    private ActivityController<MpayActivity> page;
    private ActivityController<MpayActivity> guest;

    /** The player picks Guest on the login page; the server asks first, so the age page opens. */
    private MpayActivity openAgePage() throws Exception {
        AccountRoutes.askAgeAndRegion = true;
        page = openLoginPage();
        clickChannel(page.get(), "Guest");
        guest = follow(page.get());
        MpayActivity lvu = followWhenStarted(guest.get()).get();
        await(() -> lvu.findViewById(R.id.netease_mpay_oversea__lvu_region) != null);
        return lvu;
    }

    @Test
    public void theGuestGivesBirthdayAndRegionAndSignsIn() throws Exception {
        MpayActivity lvu = openAgePage();
        // The regions come from the server; the player turns the picker one row, to the second.
        click(lvu.findViewById(R.id.netease_mpay_oversea__lvu_region));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView regions = picker.findViewById(R.id.netease_mpay_oversea__lvu_region);
        regions.measure(0, 0);
        // Three rows show, as in the picker's window; the player scrolls one row.
        regions.layout(0, 0, 600, 3 * regions.getChildAt(0).getMeasuredHeight());
        regions.scrollBy(0, regions.getChildAt(0).getHeight());
        assertEquals("United States", ((TextView) picker.findViewById(R.id.netease_mpay_oversea__lvu_region_selected)).getText().toString());
        click(picker.findViewById(R.id.netease_mpay_oversea__lvu_region_confirm));
        ((EditText) lvu.findViewById(R.id.netease_mpay_oversea__lvu_date_month)).setText("3");
        ((EditText) lvu.findViewById(R.id.netease_mpay_oversea__lvu_date_year)).setText("1990");
        click(lvu.findViewById(R.id.netease_mpay_oversea__positive_button));
        confirmDialog();
        returnResult(guest.get(), lvu);
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        AccountRoutes.User account = AccountRoutes.users.get(user.uid);
        assertEquals(List.of("03-1990", "US"), List.of(account.birthday, account.region));
    }

    @Test
    public void aTapOnTheDateOpensTheKeyboardAndATapElsewhereClosesIt() throws Exception {
        MpayActivity lvu = openAgePage();
        View date = lvu.findViewById(R.id.netease_mpay_oversea__lvu_date);
        int[] at = new int[2];
        date.getLocationOnScreen(at);
        InputMethodManager keyboard = lvu.getSystemService(InputMethodManager.class);
        lvu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // The birthday starts with the month (English): its empty field takes the keyboard.
        assertTrue(lvu.findViewById(R.id.netease_mpay_oversea__lvu_date_month).hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        lvu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + date.getHeight() + 1, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void closingTheAgePageCancelsTheGuestLogin() throws Exception {
        MpayActivity lvu = openAgePage();
        click(lvu.findViewById(R.id.netease_mpay_oversea__lvu_close));
        returnResult(guest.get(), lvu);
        // The guest page ends as cancelled; the player is back on the login page.
        assertTrue(guest.get().isFinishing());
        assertFalse(page.get().isFinishing());
        assertTrue(results.isEmpty());
        assertTrue(AccountRoutes.users.isEmpty());
    }
}
