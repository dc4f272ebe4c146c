/*
 * Process-wide singleton that loads two short sounds into a SoundPool and plays them by code: a
 * click (code 1) and an alert (code 2). init stores the context's AssetManager as a fallback and
 * then loads from SkinManager's assets. A set already loaded from the same AssetManager,
 * identified by its hash code, is reused. Loading and playing happen only while the SDK's UI scale
 * value lies in (0, 1], and that value is also used as the playback volume.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {
    private static SoundBox instance = null;
    private SoundPool soundPool;
    /**
     * key:游戏声音
     * value:声音对象
     */
    private Map<Integer, SoundResource> loadedSounds = new HashMap<>();
    /**
     * Maps the SoundPool sample id back to its resource, so the asynchronous load callback can
     * mark it loaded.
     */
    private Map<Integer, SoundResource> soundsByPoolId = new HashMap<>();
    /**
     * Fallback AssetManager saved by init. It is tried when loading from the skin's assets fails.
     */
    private AssetManager assets;
    /**
     * Hash code of the AssetManager whose sounds are currently loaded; -1 means nothing is loaded.
     */
    private int loadedManagerHash = -1;

    private SoundBox() {
    }

    public synchronized boolean loadSounds() {
        Logger.log("SoundBox--------loadSounds--------");
        return loadSoundsIfEnabled(SkinManager.getInstance().getAssets());
    }

    public synchronized void release() {
        Logger.log("SoundBox: soundbox release is called");
        // 清理加载状态
        if (loadedSounds != null) {
            // Both maps are cleared together with the pool so no entry keeps an id from a released
            // pool. Resetting the hash forces the next load to rebuild everything.
            loadedSounds.clear();
        }
        if (soundsByPoolId != null) {
            soundsByPoolId.clear();
        }
        // 释放池资源
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        loadedManagerHash = -1;
    }

    public static SoundBox getInstance() {
        if (instance == null) {
            // The second check inside the lock means only one thread constructs the instance when
            // several race past the first check.
            synchronized (SoundBox.class) {
                if (instance == null) {
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    private boolean loadFromAssets(AssetManager assetManager) {
        if (assetManager == null) return false;
        // When this is the same AssetManager as the loaded set, nothing is reloaded and the call
        // counts as success.
        if (assetManager.hashCode() == loadedManagerHash) {
            String suffix = "";
            if (assets != null && assets.hashCode() == loadedManagerHash) {
                suffix = "(默认音效)";
            }
            Logger.log("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) + suffix);
            return true;
        }
        release();
        // A fresh pool allows up to 5 simultaneous streams. Callbacks from an older pool are
        // ignored by the identity check in the listener.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.log("SoundBoxonLoadComplete soundPool=" + (soundPool == SoundBox.this.soundPool) + ", sampleId=" + sampleId + ", success=" + (status == 0));
                if (soundPool != SoundBox.this.soundPool) return;
                if (status == 0) {
                    SoundResource sound = soundsByPoolId.get(sampleId);
                    if (sound != null) {
                        sound.setLoaded(true);
                    }
                }
            }
        });

        // load the click and alert sounds
        boolean success = false;
        // The alert sound is attempted only after the click sound loads. The hash is stored only
        // when both succeed, so a partial load is redone on the next call.
        if (loadSound(assetManager, 1, "click.mp3")) {
            success = loadSound(assetManager, 2, "alert.mp3");
        }

        if (success) {
            loadedManagerHash = assetManager.hashCode();
        }
        return success;
    }

    public synchronized void init(Context context) {
        Logger.log("SoundBox--------init--------");
        // The fallback must be stored before loadSounds, which uses it when the skin assets fail.
        assets = context.getAssets();
        getInstance().loadSounds();
    }

    private boolean loadSoundsIfEnabled(AssetManager assetManager) {
        if (!isPlayEnabled()) {
            Logger.log("SoundBox: Could not load sound, reason: play sound not open");
            return false;
        }

        try {
            boolean success = loadFromAssets(assetManager);
            if (!success) {
                // Second attempt, with the fallback. Because loadFromAssets starts with release,
                // any partial set from the first attempt is dropped.
                success = loadFromAssets(assets);
            }
            return success;
        } catch (Exception e) {
            Logger.log("SoundBox: Could not load sound, reason: " + e.getMessage());
            return false;
        }
    }

    private boolean loadSound(AssetManager assetManager, int code, String name) {
        String assetsPath = "mpay_sounds/" + name;
        try {
            SoundResource sound = new SoundResource(assetsPath);
            AssetFileDescriptor afd = assetManager.openFd(sound.getPath());
            // load returns at once with an id. The sound becomes playable only when onLoadComplete
            // reports status 0 for that id.
            int soundId = soundPool.load(afd, 1);
            sound.setSoundId(soundId);
            Logger.log("SoundBox: load " + name + " from " + assetManager + " succeed!");
            loadedSounds.put(code, sound);
            soundsByPoolId.put(soundId, sound);
        } catch (IOException e) {
            Logger.log("SoundBox: load " + name + " from " + assetManager + " failed!");
            return false;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        return true;
    }

    private boolean isPlayEnabled() {
        float volume = SdkContext.getInstance().getUiScale();
        Logger.log("SoundBox: current soundVolume is " + volume);
        return isValidVolume(volume);
    }

    public synchronized void playSound(int code) {
        if (loadedSounds == null) return;
        SoundResource sound = loadedSounds.get(code);
        // A code that was never loaded, or a sound still loading, is skipped silently.
        if (sound == null || !sound.isLoaded()) return;
        Integer soundId = sound.getSoundId();
        if (soundId == null) {
            Logger.log("SoundBox: " + sound.getName() + "'s soundId is null!");
            return;
        }

        float volume = SdkContext.getInstance().getUiScale();
        if (isValidVolume(volume)) {
            // Uses the same value for left and right volume, priority 1, no loop and normal rate.
            // A stream id of 0 in the log means the pool did not play the sound.
            int streamId = soundPool.play(soundId, volume, volume, 1, 0, 1);
            Logger.log("SoundBox: " + sound.getName() + " has call played! volume is " + volume + ", result is " + streamId);
        }
    }

    private boolean isValidVolume(float volume) {
        // For example, 0 and 1.5 are rejected, while 0.5 and 1.0 are accepted.
        return volume > 0 && volume <= 1;
    }
}
