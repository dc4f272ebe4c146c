/*
 * Holds one sound's asset path, a display name, the SoundPool id once it is assigned, and whether
 * loading has finished.
 */
package com.netease.mpay.oversea.widget;

public class SoundResource {
    private String path;
    private String name;

    private Integer soundId;
    private boolean loaded = false;

    public SoundResource(String path) {
        this.path = path;
        // The name is the last path segment without .mp3 or .wav, so mpay_sounds/click.mp3 gives
        // click.
        String[] pathSegments = path.split("/");
        this.name = pathSegments[pathSegments.length - 1].replace(".mp3", "").replace(".wav", "");
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
