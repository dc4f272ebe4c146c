/*
 * Process-wide singleton that decides whether UI resources come from a loaded skin package or from
 * the host app. loadSkin queues listeners, fills defaultSkin from the activity, and either
 * finishes at once or starts a background thread running SkinLoadTask. It finishes at once when
 * skinning is off, there is no activity, or a valid skin already exists. The task's callback
 * stores the new bundles and sets loadState, then posts to the main looper so listeners are
 * notified and cleared there. Lookups check isSkinReady and translate host ids into skin ids by
 * entry name and type, otherwise reading defaultSkin. reset drops the skin so the next loadSkin
 * loads again.
 */
package com.netease.mpay.oversea.skin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.widget.SoundBox;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {

    enum LoadState {
        NONE,
        INIT,
        READY
    }

    private static SkinManager instance;
    /**
     * Loaded skin bundle; isSkinReady needs it non-null and loadState READY.
     */
    private SkinResources skin;
    /**
     * Host bundle, filled by initSkin and replaced by the loader's host bundle after a successful
     * load.
     */
    private SkinResources defaultSkin;

    /**
     * While true, further loadSkin calls only queue their listener and return.
     */
    private boolean loading = false;
    private LoadState loadState = LoadState.NONE;

    private AtomicBoolean skinLoaded = new AtomicBoolean(false);

    /**
     * Set once a background load reports back and cleared by reset; SkinUtils.copyAssetToFile
     * reads it to skip re-copying an existing file.
     */
    private AtomicBoolean loadFinished = new AtomicBoolean(false);

    /**
     * Listeners for the load in progress; each batch is notified once and then cleared.
     */
    private ArrayList<SkinReadyListener> readyListeners = new ArrayList<SkinReadyListener>();

    private SkinManager() {

    }

    public Resources getDefaultResources() {
        final Resources rs;
        if (defaultSkin != null) {
            rs = defaultSkin.resources;
        } else {
            rs = null;
        }
        return rs;
    }

    public SkinResources getSkin() {
        return skin;
    }

    public boolean isLoadFinished() {
        return loadFinished.get();
    }

    public interface SkinReadyListener {
        public void onReady();
    }

    private interface SkinLoadCallback {
        public void onLoaded(SkinResources skin, SkinResources defaultSkin);
    }


    /**
     * Runs SkinLoader off the main thread and reports nulls to the callback on any Exception or
     * Error, so waiting listeners are still notified.
     */
    private static class SkinLoadTask implements Runnable {
        Context context;
        String skinPath;
        SkinLoadCallback callback;

        SkinLoadTask(Context context, String skinPath, SkinLoadCallback callback) {
            this.callback = callback;
            this.context = context;
            this.skinPath = skinPath;
            Logger.debug("skin path:" + skinPath);
        }

        @Override
        public void run() {

            try {
                SkinLoader loader = new SkinLoader(context, skinPath);
                SkinResources skinResources = loader.getSkinResources();
                SkinResources baseResources = loader.getHostResources();
                if (callback != null) {
                    callback.onLoaded(skinResources, baseResources);

                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onLoaded(null, null);
                }
            } catch (Error e) {
                if (callback != null) {
                    callback.onLoaded(null, null);
                }
            } finally {
                // Drops the activity reference once the task ends so the thread does not keep it
                // alive.
                context = null;
            }

        }

    }


    public boolean isSkinReady() {
        if (skin == null) {
            return false;
        }
        return loadState == LoadState.READY;
    }

    public Typeface getSkinTypeface() {
        Typeface rs = null;
        if (isSkinReady()) {
            rs = skin.typeface;
        }
        return rs;
    }

    public Resources getSkinResources() {
        Resources rs = null;

        if (isSkinReady()) {
            rs = skin.resources;
        }
        return rs;
    }


    /**
     * Recurses through the whole view tree, setting the typeface on every TextView (subclasses
     * included); other leaf views are left alone.
     */
    public void applyTypeface(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView temp = (TextView) view;
            temp.setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyTypeface(viewGroup.getChildAt(i), typeface);
            }
        }

    }

    /**
     * Only the skin is released; defaultSkin stays so host lookups keep working.
     */
    public synchronized void reset() {
        if (skin != null) {
            skin.release();
        }
        skin = null;
        skinLoaded.set(false);
        loadFinished.set(false);
        loading = false;
        loadState = LoadState.NONE;
        SoundBox.getInstance().release();
    }


    public SkinResources getDefaultSkin() {
        return defaultSkin;
    }

    /**
     * With a context, defaultSkin is created lazily; mapResourceId passes null, so it gets null if
     * defaultSkin was never set.
     */
    private String getResourceEntryName(Context context, int resId) {
        if (defaultSkin == null && context != null) {
            initSkin(context);
        }

        if (defaultSkin == null) {
            return null;
        }
        Resources rs = defaultSkin.resources;
        return rs.getResourceEntryName(resId);
    }


    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public int mapResourceId(int resId) {

        /*
         * The first byte of a resource identifier represents its owning package.
         * 0x01 used to be for the “android” package, 0x7f is the app's package.
         */
        if (isSkinReady() && (resId >> 24) >= 0x7f) {
            // E.g. a host layout id whose entry is "netease_mpay_oversea__login" is looked up as
            // that name and type "layout" in the skin package. The result is 0 when the skin lacks
            // it.
            String skinResourceEntryName = getResourceEntryName(null, resId);
            if (skinResourceEntryName == null) {
                return resId;
            } else if (!skinResourceEntryName.contains("netease_mpay_oversea__")) {
                // don't transform resources not prefixed
                return resId;
            }
            String type = defaultSkin.resources.getResourceTypeName(resId);
            return skin.resources.getIdentifier(skinResourceEntryName, type, skin.packageName);
        } else {
            return resId;
        }
    }

    public int getInteger(int resID) {

        int rs;
        if (isSkinReady()) {
            rs = mapResourceId(resID);
            // 0 means the skin has no resource by that name, so the host value is read with the
            // original id.
            rs = rs != 0 ? skin.resources.getInteger(rs) : defaultSkin.resources.getInteger(resID);
        } else {
            rs = defaultSkin.resources.getInteger(resID);
        }
        return rs;
    }

    public int getColor(int resId) {
        int rs;
        if (isSkinReady()) {
            rs = mapResourceId(resId);
            try {
                // A 0 from mapping makes getColor throw, which yields -1 here.
                rs = skin.resources.getColor(rs);
            } catch (Exception e) {
                rs = -1;
            }
        } else {
            try {
                rs = defaultSkin.resources.getColor(resId);
            } catch (Exception e) {
                rs = -1;
            }
        }
        return rs;
    }

    public int getDimensionPixelOffset(int resID) {
        int rs;
        if (isSkinReady()) {
            rs = mapResourceId(resID);
            rs = rs != 0 ? skin.resources.getDimensionPixelOffset(rs) : defaultSkin.resources.getDimensionPixelOffset(resID);
        } else {
            rs = defaultSkin.resources.getDimensionPixelOffset(resID);
        }
        return rs;
    }

    /**
     * Resources, assets and theme are refreshed on every call, but the package name is resolved
     * only while it is still empty.
     */
    public void initSkin(Context context) {
        if (defaultSkin == null) {
            defaultSkin = new SkinResources();
        }
        defaultSkin.resources = context.getResources();
        defaultSkin.assets = context.getAssets();
        defaultSkin.theme = context.getTheme();
        defaultSkin.name = "";

        if (TextUtils.isEmpty(defaultSkin.packageName)) {
            try {
                PackageInfo _currentSystemPInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                defaultSkin.packageName = _currentSystemPInfo.packageName;
            } catch (Exception e) {
                defaultSkin.packageName = "";
            }
        }
    }

    public synchronized void loadSkin(Activity activity, SkinReadyListener listener) {

        if (listener != null) {
            // Added before the loading check so calls made during a load are notified when that
            // load ends.
            this.readyListeners.add(listener);
        }

        if (loading) {
            return;
        }
        if (activity != null) {
            initSkin(activity);
        }
        loadState = LoadState.INIT;
        loading = true;

        // Skinning off or no activity: listeners are notified right away on the caller's thread.
        if (activity == null || !SdkContext.getInstance().isSkinActive()) {
            loadState = LoadState.NONE;
            loading = false;
            for (SkinReadyListener l : readyListeners) {
                l.onReady();
            }
            readyListeners.clear();
            return;
        }

        // Bound to the main looper so listeners run on the UI thread even though loading ends on a
        // worker thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loading = false;
                for (SkinReadyListener l : readyListeners) {
                    l.onReady();
                }
                readyListeners.clear();
            }
        };

        String path = SdkContext.getSettings().skinPath;

        // An existing valid skin is reused without starting another load.
        skinLoaded.set(skin != null && skin.isValid());

        if (skinLoaded.get()) {
            if (activity instanceof MpayActivity) {
                // For MpayActivity the Resources are rebuilt from the activity's current
                // Resources, picking up its configuration, while the skin's assets are reused.
                skin.resources = SkinUtils.createResources(activity.getResources(), skin.assets);
                skin.typeface = SkinUtils.createFont(activity.getAssets());
            }
            loadState = LoadState.READY;
            loading = false;
            for (SkinReadyListener l : readyListeners) {
                l.onReady();
            }
            readyListeners.clear();
            return;
        }

        new Thread(new SkinLoadTask(activity, path, new SkinLoadCallback() {

            @Override
            synchronized public void onLoaded(SkinResources skinResources, SkinResources hostResources) {

                loadFinished.set(true);
                if (skinResources == null || hostResources == null) {
                    skinLoaded.set(false);
                    loadState = LoadState.NONE;
                } else {
                    skinLoaded.set(true);
                    skin = skinResources;
                    defaultSkin = hostResources;
                    loadState = LoadState.READY;
                    SoundBox.getInstance().release();
                }
                // handleMessage ignores the message code; any message triggers the notification.
                handler.sendEmptyMessage(1000);
                loading = false;

            }
        }), "skin-loading—thread").start();

    }

    public AssetManager getAssets() {
        if (isSkinReady()) {
            if (skin != null) {
                return skin.assets;
            }
        }

        if (defaultSkin != null) {
            return defaultSkin.assets;
        }
        return null;
    }

    public int getIdentifier(String name, String def_type) {
        int rs;
        if (isSkinReady()) {
            // Returns 0 when the active package has no resource of that name and type.
            rs = skin.resources.getIdentifier(name, def_type, skin.packageName);
        } else {
            rs = defaultSkin.resources.getIdentifier(name, def_type, defaultSkin.packageName);
        }
        return rs;
    }

    public View inflate(Context context, int resource, ViewGroup root, boolean p) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rs;
        // Called with the context so defaultSkin gets initialized if needed before the entry name
        // is read.
        String skinResourceEntryName = getResourceEntryName(context, resource);

        // Only layouts with the SDK prefix are remapped; the typeface is applied only on this
        // path.
        if (isSkinReady() && skinResourceEntryName != null && skinResourceEntryName.contains("netease_mpay_oversea__")) {
            try {
                rs = inflater.inflate(getInstance().mapResourceId(resource), root, p);
                applyTypeface(rs, skin != null ? skin.typeface : null);
            } catch (Exception e) {
                // If the mapped layout fails to inflate, the host layout is used instead.
                rs = inflater.inflate(resource, root, p);
            }
        } else {
            rs = inflater.inflate(resource, root, p);
        }
        return rs;
    }

    /**
     * The name is resolved in whichever package is active, falling back to the host package when
     * the skin lacks it, so the id always matches the Resources object that reads it.
     */
    public int getDimen(String name) {
        int id = getIdentifier(name, "dimen");
        if (isSkinReady() && id != 0) {
            return skin.resources.getDimensionPixelOffset(id);
        } else {
            if (id == 0) {
                id = defaultSkin.resources.getIdentifier(name, "dimen", defaultSkin.packageName);
            }
            return defaultSkin.resources.getDimensionPixelOffset(id);
        }
    }

}
