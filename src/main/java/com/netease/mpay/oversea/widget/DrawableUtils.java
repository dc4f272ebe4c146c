package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.util.BitmapLoader;

/**
 * Window, drawable, keyboard and click helpers shared by the SDK's screens and dialogs.
 */
public class DrawableUtils {
    /** A second click on the same listener within this time is dropped. */
    private static final long CLICK_INTERVAL_MS = 500;

    /**
     * The LAYOUT_* flags lay content out as if the bars were hidden, so it does not jump when they
     * show. IMMERSIVE_STICKY lets a swipe bring them back only for a moment.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * A click listener that lets one click through per CLICK_INTERVAL_MS, so a double tap does
     * not start the same action twice.
     */
    public abstract static class ClickHandler implements View.OnClickListener {
        /**
         * This starts at 0, so the first click passes.
         */
        private long lastClickTime;

        /**
         * final, so a subclass cannot skip the throttle.
         */
        @Override
        public final void onClick(View v) {
            // elapsedRealtime does not move with the wall clock, so a clock change cannot block or
            // let through clicks.
            long now = SystemClock.elapsedRealtime();
            // A dropped click does not move lastClickTime, so the window counts from the last
            // click let through. Clicks at 1000, 1300 and 1600 ms: 1000 and 1600 pass, 1300 is
            // dropped.
            if (now - lastClickTime < CLICK_INTERVAL_MS) {
                return;
            }
            lastClickTime = now;
            handleClick(v);
        }

        protected abstract void handleClick(View v);
    }

    /**
     * Reacts to the keyboard's done/go/send/next action, and to the enter key, once per press.
     */
    public abstract static class EditorActionListener implements TextView.OnEditorActionListener {
        /**
         * Of the enter key, only ACTION_UP counts, so one press does not fire twice. Returning
         * true consumes the action, so the keyboard's own handling, such as moving focus on NEXT,
         * does not happen.
         */
        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean imeAction = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT;
            boolean enterUp = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP;
            if (imeAction || enterUp) {
                onEditorAction(v);
                return true;
            }
            return false;
        }

        protected abstract void onEditorAction(TextView v);
    }

    /**
     * Full screen with hidden, sticky system bars, as the game around the SDK runs.
     */
    public static void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        applyFullscreenFlags(window);
        applyNavigationFlags(window);
    }

    public static void applyFullscreenFlags(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void applyNavigationFlags(Window window) {
        if (window != null) {
            // setSystemUiVisibility replaces the decor view's flags rather than adding to them.
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /**
     * Before a dialog shows: a window that cannot take focus does not bring the system bars back
     * while it appears.
     */
    public static void prepareWindow(Window window) {
        // Call applyWindowDecor after show(). Otherwise the window stays unfocusable and gets no
        // keys and no keyboard.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * After a dialog shows: hides the bars of its own window, then lets it take focus (keys and
     * the keyboard) again.
     */
    public static void applyWindowDecor(Window window) {
        if (window != null) {
            // The bars are hidden before focus returns.
            applyNavigationFlags(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** Called before a page is swapped in; the keyboard of the old page goes away. */
    public static void onPageSwitch(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view, the decor view's token is used, so the keyboard still goes
            // away.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Whether the event's screen position lies inside the view. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Both sides are screen coordinates: the raw event position against the view's on-screen
        // rect. The right and bottom edges count as outside, as Rect.contains treats them.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static boolean isTouchOutside(View view, MotionEvent event) {
        // A null view or event is neither inside nor outside, so both methods return false.
        return view != null && event != null && !isTouchInside(view, event);
    }

    /** Opens this app's page in the system settings; the result comes back under requestCode. */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app details screen exists, the general settings open with the same
            // requestCode. If that is missing too, the exception reaches the caller.
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    public static int getColor(Resources resources, int colorRes) {
        // The two-argument getColor needs API 23.
        return resources.getColor(colorRes, null);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A page title as the title bar shows it: trimmed, and nothing for a missing or URL title. */
    public static String toDisplayText(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String text = title.trim();
        return text.startsWith("http://") || text.startsWith("https://") ? "" : text;
    }

    /**
     * Gives a button background its pressed (darkened) and disabled (faded) looks and sets it.
     */
    public static void applyButtonBackground(Drawable background, View view) {
        if (background == null || view == null) {
            return;
        }
        view.setBackground(withStates(background));
    }

    /** Puts a ripple of the colour over the view's background. */
    public static void applyRipple(Drawable background, View view, int color) {
        if (view == null) {
            return;
        }
        // The colour is used for every state. The background may be null.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), background, null));
    }

    /**
     * Shows the channel's drawable on the view with its pressed and disabled looks: as the image
     * of an ImageView, as the background of any other view. A missing drawable leaves the view
     * as it is.
     */
    public static void applyChannelStyle(LoginType channel, Drawable drawable, View view) {
        // A null view is also left alone.
        if (drawable == null || view == null) {
            return;
        }
        Drawable styled = withStates(drawable);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(styled);
        } else {
            view.setBackground(styled);
        }
    }

    /**
     * A state list of the remote icons (normal, pressed, disabled) at the given size; null when
     * the normal icon cannot be had. A missing pressed or disabled icon is made from the normal
     * one.
     */
    public static StateListDrawable createStateListDrawable(Context context, String icon, String iconPressed,
                                                            String iconDisabled, int width, int height) {
        // The pressed and disabled icons are loaded only after the normal icon is found.
        Bitmap normal = TextUtils.isEmpty(icon) ? null : BitmapLoader.getInstance().load(icon, width, height);
        if (normal == null) {
            return null;
        }
        Bitmap pressed = TextUtils.isEmpty(iconPressed) ? null : BitmapLoader.getInstance().load(iconPressed, width, height);
        Bitmap disabled = TextUtils.isEmpty(iconDisabled) ? null : BitmapLoader.getInstance().load(iconDisabled, width, height);
        Resources res = context.getResources();
        Drawable normalDrawable = new BitmapDrawable(res, normal);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable takes the first entry that matches, so disabled comes first and the
        // empty set last as the catch-all. A disabled button never shows pressed.
        states.addState(new int[]{-android.R.attr.state_enabled},
                disabled != null ? new BitmapDrawable(res, disabled) : faded(new BitmapDrawable(res, normal)));
        Drawable pressedDrawable = pressed != null ? new BitmapDrawable(res, pressed) : darkened(new BitmapDrawable(res, normal));
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // An activated view shows the pressed look too.
        states.addState(new int[]{android.R.attr.state_activated}, pressedDrawable);
        states.addState(new int[]{}, normalDrawable);
        return states;
    }

    /**
     * Each state gets its own mutated copy, so one state's filter or alpha does not reach the
     * others or the caller's drawable. A drawable without a constant state cannot be copied, so it
     * is returned as it is, with no state looks.
     */
    private static Drawable withStates(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            return drawable;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, faded(state.newDrawable().mutate()));
        states.addState(new int[]{android.R.attr.state_pressed}, darkened(state.newDrawable().mutate()));
        states.addState(new int[]{}, state.newDrawable().mutate());
        return states;
    }

    private static Drawable darkened(Drawable drawable) {
        // 0x40 of 255 black, about 25% darker, laid over the pixels. SRC_ATOP leaves transparent
        // parts transparent.
        drawable.setColorFilter(Color.argb(0x40, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    private static Drawable faded(Drawable drawable) {
        // 0x80 is 128 of 255, about half opacity.
        drawable.setAlpha(0x80);
        return drawable;
    }
}
