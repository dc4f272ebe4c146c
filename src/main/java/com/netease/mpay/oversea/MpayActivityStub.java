/*
 * Runs a plain page object inside a bare activity: the page class is named in the starting intent,
 * created by reflection and handed each lifecycle call the activity forwards. StubPage.launch
 * points an intent at this activity with the class name and starts it for a result. onCreate then
 * restores the SDK context from any saved state, builds and attaches the page and calls its
 * onCreate. A missing class name, or a class that cannot be built, finishes the activity at once.
 * On destroy the page is only detached from its host.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.log.Logger;

public class MpayActivityStub extends Activity {

    /**
     * Null when creation failed, in which case every forwarded call is skipped.
     */
    private StubPage pluginPage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pluginPage != null) {
            pluginPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, so the page is told only afterwards and cannot stop
        // it.
        super.onBackPressed();
        if (pluginPage != null) {
            pluginPage.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ContextUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);

        ContextUtils.applyLocale(this);

        // A failure to apply the window style is ignored here.
        try {
            DrawableUtils.applyWindowStyle(window);
        } catch (Throwable e) {
        }

        Intent intent = getIntent();
        String className = intent.getStringExtra("class_name");
        // An empty or missing class name ends the activity before any page is made.
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }

        // The SDK context is restored before the page exists, so the page's onCreate already sees
        // it.
        if (savedInstanceState != null) {
            SdkContext.getInstance().restoreState(savedInstanceState);
        }

        pluginPage = StubPage.createFromClassName(className);
        if (pluginPage != null) {
            pluginPage.attach(this);
            pluginPage.onCreate(savedInstanceState);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pluginPage != null) {
            // The page learns of destruction only through detach, which drops its host reference.
            pluginPage.detach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginPage != null) {
            pluginPage.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            DrawableUtils.applyWindowStyle(getWindow());
        } catch (Throwable e) {//ignored
        }
        if (pluginPage != null) {
            pluginPage.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The SDK context was already restored in onCreate, before the page first saw the bundle.
        if (pluginPage != null) {
            pluginPage.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginPage != null) {
            pluginPage.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The activity itself saves only the SDK context; the page adds its own state afterwards.
        SdkContext.getInstance().saveState(outState);

        if (pluginPage != null) {
            pluginPage.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginPage != null) {
            pluginPage.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginPage != null) {
            pluginPage.onStop();
        }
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
        if (pluginPage != null) {
            pluginPage.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Base for pages run by the stub. Every callback is empty by default, so subclasses override
     * only what they need; host is set by attach before onCreate and cleared by detach.
     */
    public abstract static class StubPage {

        public static StubPage createFromClassName(String className) {
            try {
                // Needs a no-argument constructor; any failure, including a class that is not a
                // StubPage and so fails the cast, gives null.
                return (StubPage) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected Activity host;

        public void detach() {
            host = null;
        }

        /**
         * Extras already in the intent travel along, and the result comes back to context with the
         * given request code.
         */
        protected static void launch(Activity context, Class pageClass, Intent intent, int requestCode) {
            intent.setClass(context, MpayActivityStub.class);
            intent.putExtra("class_name", pageClass.getName());
            context.startActivityForResult(intent, requestCode);
        }

        /**
         * Package-private, so only code in this package, such as the stub activity, attaches a
         * page.
         */
        void attach(Activity host) {
            this.host = host;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void onBackPressed() {
        }

        public void onCreate(Bundle savedInstanceState) {
        }

        public void onPause() {
        }

        public void onRestart() {
        }

        public void onRestoreInstanceState(Bundle savedInstanceState) {
        }

        public void onResume() {
        }

        public void onSaveInstanceState(Bundle outState) {
        }

        public void onStart() {
        }

        public void onStop() {
        }

        public void onWindowFocusChanged(boolean hasFocus) {
        }
    }
}
