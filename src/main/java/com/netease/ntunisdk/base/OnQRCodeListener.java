package com.netease.ntunisdk.base;

/**
 * QR code creation results.
 */
public interface OnQRCodeListener {
    void createQRCodeDone(String content);
}
