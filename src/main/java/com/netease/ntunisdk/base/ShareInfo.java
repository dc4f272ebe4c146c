package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/**
 * What the game shares. The share channel is a platform code; ntShare hands codes 100-106, 117
 * and 118 to the "ngshare" module when one is registered.
 */
public class ShareInfo {
    /**
     * A platform code; the class comment lists which codes ntShare hands to the share module. Left
     * unset, it is 0.
     */
    private int shareChannel;
    private String title;
    private String text;
    private String link;
    private String image;
    private Bitmap shareBitmap;
    private String toUser;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** A local path or an http(s)/ftp URL of the image to share. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** An image to share, used when no image path is given. */
    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    /**
     * Keeps the caller's Bitmap object itself, not a copy, so recycling it before the share is
     * done affects this share too.
     */
    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    /** The user a share is meant for, such as a profile to open. */
    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }
}
