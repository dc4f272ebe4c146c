package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.server.AccountRoutes;

/**
 * The user center's tests start from a signed-in guest. The SDK's pages that finish are destroyed
 * as the system would (that ends a login flow), and the check page each login opens is skipped.
 */
public abstract class AccountCenterBase extends MpayTestBase {
    /**
     * Every SDK page opened through open(), kept so that finished ones can be destroyed later.
     */
    private final List<ActivityController<MpayActivity>> pages = new ArrayList<>();

    /** A device with 2 GB (binding checks the memory first). */
    @Before
    public void deviceMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2_000_000_000 bytes. A fresh MemoryInfo reports 0, which counts as short of memory.
        memory.totalMem = 2_000_000_000L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Signs in as a new guest; returns its account on the server. */
    protected AccountRoutes.User loginAsGuest() throws Exception {
        return AccountRoutes.users.get(signIn().uid);
    }

    /** Waits for the login a page started, ends it as the system would; returns the user id. */
    protected String loggedIn() {
        // Blocks until the login callback reports. results is then cleared, so the next check
        // starts from empty.
        await(() -> !results.isEmpty());
        String uid = user.uid;
        results.clear();
        closeFinished();
        // Takes the check page the login started off the queue of started activities, so the next
        // follow() gets the page the test expects.
        shadowOf(game).getNextStartedActivityForResult();
        return uid;
    }

    protected void closeFinished() {
        for (ActivityController<MpayActivity> page : pages) {
            // Pages already destroyed are skipped, so none is closed twice.
            if (page.get().isFinishing() && !page.get().isDestroyed()) {
                close(page);
            }
        }
    }

    protected ActivityController<MpayActivity> open(Activity from) {
        ActivityController<MpayActivity> page = follow(from);
        pages.add(page);
        return page;
    }

    /** The texts of the view with the id in each row of a list. */
    public static List<String> texts(Activity page, int list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView rows = page.findViewById(list);
        // A missing or hidden list gives an empty list instead of failing. Each row must hold a
        // TextView with the id.
        for (int i = 0; rows != null && rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The first view under root that shows the text. */
    public static View viewWithText(View root, String text) {
        // Depth first: a view is checked before its children, so the outermost match wins. The
        // text must match exactly; with no match the result is null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
