package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The resources of a skin package; a value the skin does not hold is read from the host app's
 * resources instead, so a skin only has to carry what it changes.
 */
class SkinAwareResources extends Resources {
    private final Resources base;

    SkinAwareResources(Resources base, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.base = base;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            return base.getText(id);
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (NotFoundException e) {
            base.getValue(id, outValue, resolveRefs);
        }
    }
}
