/*
 * Hosts one SDK page at a time in a transparent full-screen window and forwards lifecycle calls,
 * input and results to that page. onCreate refuses to run when the activity is rebuilt from saved
 * state or the SDK config is invalid, then loads a skin. Once the skin is ready, startPlugin shows
 * a loading layout. It then either opens the permission page directly or runs the login flow and
 * asks HandlerFactory for the page that fits the launch type. Until the skin is ready, platform
 * assets, resources and theme are used, and the skin's afterwards. The activity also reports app
 * key, lib tag, page name and ignore flag to the page tracking callbacks.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.context.LoginState;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.init.LoginFlow;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.BaseActivityPage;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.Map;

public class MpayActivity extends FragmentActivity implements ITrackerHelper {

    public static final String CHANNEL_LOGIN_TYPE = "login_type";

    /**
     * Comes from the flag written in onSaveInstanceState; true means the system recreated this
     * instance, and onCreate then finishes it.
     */
    private boolean stateRestored = false;
    private boolean pluginLoaded = false;
    /**
     * The page that receives forwarded events; null until startPlugin creates it.
     */
    protected BaseActivityPage handler;
    /**
     * Remember resume and focus that happened before the page existed, so startPlugin can replay
     * them to a page created later.
     */
    private boolean resumed = false, hasWindowFocus = false;

    private boolean ignored = false;
    /** A page started for a result has not answered yet; the flow goes on there (see onDestroy). */
    private boolean childRunning = false;
    /**
     * Page name and properties are only stored here; the tracker reads them through getTrackName
     * and getTrackProperties, which ignore their context argument.
     */
    private String pageName;
    private Map<String, Object> pageProperties;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps any options panel from being shown.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The page sees each key event but cannot consume it, because normal dispatch always
        // follows; touch events are handled the same way below.
        if (handler != null) {
            handler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handler != null) {
            handler.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void close() {
        finish();
    }

    @Override
    public String getAppKey() {
        // Read from the shared Tracker, so the lifecycle callbacks registered for that tracker
        // match this activity.
        return Tracker.getInstance().getAppKey();
    }

    @Override
    public AssetManager getAssets() {
        // Skin assets are used only after onReady has set pluginLoaded and the skin reports ready;
        // getResources and getTheme follow the same rule.
        return (pluginLoaded && SkinManager.getInstance().isSkinReady()) ? SkinManager.getInstance().getSkin().assets : super.getAssets();
    }

    public BaseActivityPage getHandler() {
        return handler;
    }

    @Override
    public String getLibTag() {
        return Tracker.getInstance().getLibTag();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public Resources getResources() {
        return (pluginLoaded && SkinManager.getInstance().isSkinReady()) ? SkinManager.getInstance().getSkinResources() : super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return (pluginLoaded && SkinManager.getInstance().isSkinReady()) ? SkinManager.getInstance().getSkin().theme : super.getTheme();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The started page has answered, so onDestroy may reset the login state again; the locale
        // is reapplied before the page handles the result.
        childRunning = false;
        ContextUtils.applyLocale(this);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A negative request code starts a page that sends no result back, so only non-negative
        // codes mark a child as running.
        childRunning = requestCode >= 0;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            DrawableUtils.applyWindowStyle(getWindow());
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (handler == null) {
            super.onBackPressed();
        } else {
            // The page returns true when it has handled back itself; otherwise the default
            // behaviour runs.
            if (!handler.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ContextUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate" + savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature must come before any content is set, which holds because content is
            // set only later, in startPlugin.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DrawableUtils.applyWindowStyle(window);
            window.setDimAmount(0.1f);
        }

        restoreState(savedInstanceState);
        // A recreated instance, or one started without a valid SDK config, closes at once instead
        // of rebuilding the flow.
        if (stateRestored || !SdkContext.getInstance().isConfigValid()) {
            finish();
            return;
        }

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        ContextUtils.applyLocale(this);

        // The rest of startup waits for the skin: onReady marks the plugin loaded, which switches
        // resources over to the skin, and starts the page with the original saved state and
        // intent.
        SkinManager.getInstance().loadSkin(this, new SkinManager.SkinReadyListener() {
            @Override
            public synchronized void onReady() {
                pluginLoaded = true;
                startPlugin(savedInstanceState, intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.onDestroy();
        }
        LoadingDialog.getInstance().dismiss();
        // The flow this activity ran has ended, unless it handed on to a page it started, so the
        // public API takes calls again.
        if (isFinishing() && !childRunning) {
            LoginState.reset();
        }
        // Any failure while closing panels is ignored.
        try {
            getWindow().closeAllPanels();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one and startPlugin runs again with an empty bundle; an
        // existing page is kept and gets onCreate again instead of being rebuilt.
        setIntent(intent);
        if (intent != null) {
            startPlugin(new Bundle(), intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DrawableUtils.applyWindowStyle(getWindow());
        // A configuration carrying only the game locale goes through onConfigurationChanged, which
        // also reapplies the locale; API 18 and later use setLocale, older releases the public
        // field.
        Configuration configuration = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(ContextUtils.getGameLocale());
        } else {
            configuration.locale = ContextUtils.getGameLocale();
        }
        onConfigurationChanged(configuration);
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        Logger.log("onRestoreInstanceState");
        restoreState(savedInstanceState);
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        try {
            DrawableUtils.applyWindowStyle(getWindow());
        } catch (Throwable e) {
            Logger.logError(e);
        }
        if (handler != null) {
            handler.onResume();
        }
        // Set after the page is told, so a page that startPlugin creates later can still be given
        // onResume.
        resumed = true;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Besides the SDK context, a flag is stored that makes any recreation from this bundle
        // finish in onCreate.
        SdkContext.getInstance().saveState(outState);
        outState.putBoolean("consts0", true);

        if (handler != null) {
            handler.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                DrawableUtils.applyWindowStyle(getWindow());
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }

        if (handler != null) {
            handler.onWindowFocusChanged(hasFocus);
        }
        this.hasWindowFocus = hasFocus;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout id is mapped through the skin before it is inflated.
        super.setContentView(SkinManager.getInstance().mapResourceId(layoutResID));
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    private void startPlugin(final Bundle savedInstanceState, final Intent intent) {
        try {
            // The loading layout is shown first; if setting it fails, the error is ignored and
            // startup goes on.
            setContentView(SkinManager.getInstance().mapResourceId(R.layout.netease_mpay_oversea__loading_layout));
        } catch (Exception e) {
        }

        try {
            // A missing extra yields -1. Launch type 20 opens PermissionRequestPage without the
            // login flow or transmission data.
            final int launchType = intent.getIntExtra("launch_type", -1);
            if (launchType == 20) {
                if (handler == null) {
                    handler = new PermissionRequestPage(this);
                }
                handler.onCreate(savedInstanceState);
                return;
            }

            // If the data bundle extra is missing, this call throws and the outer catch finishes
            // the activity.
            final TransmissionData.BaseData transmissionData = intent.getBundleExtra("data").getParcelable("data");

            // A missing payload or an incomplete SDK config ends the activity without notifying
            // anyone.
            if (transmissionData == null || !SdkContext.getInstance().isConfigComplete()) {
                finish();
                return;
            }

            // On failure the payload's caller is told the code and message and the activity
            // closes; the runnable builds the page for launchType from the payload.
            new LoginFlow().startLogin(this, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    new HandlerFactory.TransmissionDataWrapper(transmissionData).notifyFailure(code, msg);
                    MpayActivity.this.finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        // An existing page is reused, which is the case when onNewIntent restarts
                        // the plugin.
                        if (handler == null) {
                            handler = HandlerFactory.create(MpayActivity.this, launchType, new HandlerFactory.TransmissionDataWrapper(transmissionData));
                        }

                        if (handler != null) {
                            // Login pages get a light dim of 0.1 behind the window, other pages a
                            // heavier 0.45.
                            if (handler instanceof LoginFragment) {
                                getWindow().setDimAmount(0.1f);
                            } else {
                                getWindow().setDimAmount(0.45f);
                            }
                            handler.onCreate(savedInstanceState);
                            // If the activity had already resumed or gained focus before the page
                            // existed, those events are replayed so the page does not miss them.
                            if (resumed) {
                                handler.onResume();
                            }
                            if (hasWindowFocus) {
                                handler.onWindowFocusChanged(hasWindowFocus);
                            }
                        } else {
                            // A null from HandlerFactory means no page fits this launch type, and
                            // the activity closes.
                            close();
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The SDK context and the restored flag are reloaded before the page receives the bundle.
        Logger.log("onRestoreInstanceState");
        restoreState(savedInstanceState);
        if (this.handler != null) {
            this.handler.onRestoreInstanceState(savedInstanceState);
        }
    }

    private void restoreState(Bundle bundle) {
        // A null bundle, as on a fresh start, leaves stateRestored false.
        if (bundle == null) {
            return;
        }
        SdkContext.getInstance().restoreState(bundle);
        stateRestored = bundle.getBoolean("consts0");
    }
}
