package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.MCountKeyData;
import com.netease.mpay.oversea.context.LoginState;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.trackers.TrackerConsts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The account SDK as a game runs it: the stand-in server, a game Activity, and MpayOverseaApi
 * created on it with GameConfig.host pointing at the stand-in (the tracker's agent reports to the
 * stand-in's collector). The helpers open the login page and sign a guest in; the static ones
 * follow the MpayActivity the SDK starts, wait for background requests, click as a player, and
 * hand activity results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MpayTestBase {
    /**
     * Game id the API is created with; tests also read this game's saved accounts by it.
     */
    protected static final String GAME_ID = "demo";

    protected StandInServer server;
    protected FragmentActivity game;
    protected MpayOverseaApi api;
    /** What the login callback got, one line per call ("success uid", "failure code msg" ...). */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected User user;

    @Before
    public void startSdk() throws Exception {
        // Each test is a new game process, but Robolectric keeps static state between tests: no
        // flow runs, auto login is allowed, and no speed-tested host of an earlier test's server is
        // used.
        LoginState.reset();
        SdkContext.getSettings().resetHost();
        SdkContext.getUserSettings().autoLoginEnabled.set(true);
        // The server starts first, because the tracker and the API both take its url.
        server = StandInServer.start();
        new MCountKeyData(TrackerConsts.TRACKER_APP_KEY, TrackerConsts.TRACKER_APP_SECRET, server.url(), server.url());
        // The game Activity is set up to resumed; the SDK starts its pages from it, and follow()
        // reads those starts back.
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        api = new MpayOverseaApi(game, "standin", new GameConfig(GAME_ID, "standin", server.url(), GameLanguage.EN, true));
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startSdk, so it is stopped after every test.
        server.stop();
    }

    /** A login callback that records what it gets in results (and the user in user). */
    protected MpayLoginCallback loginCallback() {
        return new MpayLoginCallback() {
            @Override
            public void onLoginSuccess(User u) {
                user = u;
                results.add("success " + u.uid);
            }

            @Override
            public void onDialogFinish(User u) {
                results.add("dialog " + (u == null ? null : u.uid));
            }

            @Override
            public void onFailure(int code, String msg, int extra) {
                results.add("failure " + code + " " + msg);
            }

            @Override
            public void onUserLogout() {
                results.add("logout");
            }
        };
    }

    /** Opens the login page; confirms the stand-in host and waits for the server's config. */
    protected ActivityController<MpayActivity> openLoginPage() throws Exception {
        api.login(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        // The host warning shows until the server's config is loaded.
        confirmShownDialog();
        await(() -> page.get().getHandler() != null);
        return page;
    }

    /** Signs a new guest in as a player would on the login page; results starts empty again. */
    protected User signIn() throws Exception {
        // Cleared first, so a result left by an earlier flow is not taken for this login.
        results.clear();
        ActivityController<MpayActivity> page = openLoginPage();
        clickChannel(page.get(), "Guest");
        // The Guest button starts a further MpayActivity from the login page; both pages are
        // closed once the login ends.
        ActivityController<MpayActivity> guest = follow(page.get());
        return signedIn(guest, page);
    }

    /** Waits for the login the pages run, which then close; returns its user, and results starts empty again. */
    @SafeVarargs
    protected final User signedIn(ActivityController<MpayActivity>... pages) {
        // The login callback comes after a background request, so the looper runs until something
        // is recorded.
        await(() -> !results.isEmpty());
        for (ActivityController<MpayActivity> page : pages) {
            close(page);
        }
        // The after-login check page it started is not opened.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            idle();
        }
        // A failure callback leaves user null; the recorded results go into the error.
        if (user == null) {
            throw new AssertionError(results.toString());
        }
        results.clear();
        return user;
    }

    /** The system ends a page that finished. */
    protected static void close(ActivityController<? extends Activity> page) {
        // Lifecycle order: pause before stop before destroy, then idle runs what the teardown
        // posted.
        page.pause().stop().destroy();
        idle();
    }

    /** Builds the activity started last (the SDK's MpayActivity) up to resumed, as the system would. */
    public static ActivityController<MpayActivity> follow(Activity from) {
        // Takes the next started activity off the queue, so two calls follow two different starts.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started");
        }
        ActivityController<MpayActivity> page = Robolectric.buildActivity(MpayActivity.class, started.intent).setup();
        idle();
        return page;
    }

    /** Follows the activity the SDK starts from this one once it starts (after a server answer). */
    protected static ActivityController<MpayActivity> followWhenStarted(Activity from) {
        // Peeks rather than takes, so follow() still finds the start afterwards.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return follow(from);
    }

    /** Hands the finished page's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity page) {
        // Delivers the page's result code and intent to from as its activity result.
        shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds; a condition that never holds fails with "timed out" instead
        // of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted tasks before each check, then sleeps 10 ms so background threads get
            // time to post.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view as a player would: past the SDK's double-click guard (500 ms). */
    public static void click(View view) {
        // Moves the main looper clock on by 1 s, more than the 500 ms guard, so two clicks in a
        // row are not dropped as one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** Presses the positive button of the SDK dialog shown last (such as the host warning). */
    public static void confirmDialog() {
        // Only the dialog shown last is used; an older dialog still open is not pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shown");
        }
        click(dialog.findViewById(R.id.netease_mpay_oversea__positive_button));
    }

    /** Confirms the SDK dialog shown last, if it still shows. */
    protected static void confirmShownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog, or one already dismissed, is left alone, so the host warning may or may not
        // appear.
        if (dialog != null && dialog.isShowing()) {
            confirmDialog();
        }
    }

    /** The labels of the channel buttons on the login page. */
    public static List<String> channels(Activity page) {
        List<String> labels = new ArrayList<>();
        ViewGroup home = page.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        // A page without the channel home gives an empty list.
        for (int i = 0; home != null && i < home.getChildCount(); i++) {
            TextView text = home.getChildAt(i).findViewById(R.id.netease_mpay_oversea__channel_text);
            if (text != null) {
                labels.add(text.getText().toString());
            }
        }
        return labels;
    }

    /** Clicks the login page's button of that label. */
    public static void clickChannel(Activity page, String label) {
        ViewGroup home = page.findViewById(R.id.netease_mpay_oversea__channel_login_home);
        // The label's index is used as the child index, which holds only while every child of the
        // home has a label view.
        click(home.getChildAt(channels(page).indexOf(label)));
    }
}
