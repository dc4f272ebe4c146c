/*
 * Decides how a page's tab button is drawn. The constructor looks up a skin drawable named prefix
 * plus page key and records three things: a resource id, or that the config's icon URLs should be
 * rendered instead, and whether the tab should be visible at all. applyBackground later sets a
 * view's background from that choice.
 */
package com.netease.mpay.oversea.ui.page;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.DrawableUtils;

public class PageBackground {
    public final String prefix;
    public int resId;
    /**
     * true means the state-list drawable built from icon, iconPressed and iconDisabled is used;
     * false means resId is used.
     */
    boolean hasCustom;
    public boolean visible;

    String icon;
    String iconPressed;
    String iconDisabled;

    /**
     * config must be non-null. resolveDrawable accepts null, but the icon field copies that follow
     * dereference it.
     */
    public PageBackground(String prefix, PageInfo config) {
        this.resId = -1;
        this.hasCustom = false;
        this.prefix = prefix;
        this.visible = resolveDrawable(config);
        this.icon = config.icon;
        this.iconPressed = config.iconPressed;
        this.iconDisabled = config.iconDisabled;
    }

    /**
     * Takes height before width, and swaps them into the width, height order that
     * createStateListDrawable expects.
     */
    public void applyBackground(View view, int height, int width) {

        if (this.hasCustom) {

            StateListDrawable backgroundDrawable = DrawableUtils.createStateListDrawable(view.getContext(), this.icon, this.iconPressed, this.iconDisabled, width, height);
            if (backgroundDrawable != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(backgroundDrawable);
                }
                else {
                    view.setBackgroundDrawable(backgroundDrawable);
                }
            }
            else {
                // Fallback when no state-list drawable could be built from the icon URLs.
                view.setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.netease_mpay_oversea__usercenter_tab_dynamic));
            }
        }
        else {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Example with prefix "netease_mpay_oversea__usercenter_tab_" and key "bind": if the skin has
     * drawable ..._tab_bind, its id is kept and the tab is visible. Otherwise, forceShow makes the
     * tab visible with custom icons. If neither applies and the skin is ready, the tab is hidden.
     * If the skin is not ready, custom icons are used and the tab is visible.
     */
    private boolean resolveDrawable(PageInfo pageConfig) {

        if (pageConfig == null || pageConfig.key == null) {
            return false;
        }

        String name = this.prefix + pageConfig.key;

        boolean skinReady = SkinManager.getInstance().isSkinReady();
        int id = SkinManager.getInstance().getIdentifier(name, "drawable");
        //已有对应的drawable资源
        if (id != 0) {
            this.resId = id;
            this.hasCustom = false;
            return true;
        }
        //强制显示
        if (pageConfig.forceShow) {
            this.hasCustom = true;
            return true;
        }
        //皮肤就绪时不显示
        if (skinReady) {
            return false;
        }
        this.hasCustom = true;
        return true;
    }
}
