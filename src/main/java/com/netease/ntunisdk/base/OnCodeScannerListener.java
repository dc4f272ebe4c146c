package com.netease.ntunisdk.base;

/**
 * QR code scanner results.
 */
public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String msg);
}
