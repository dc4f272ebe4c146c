/*
 * Stand-in for the AppsFlyer SDK's conversion listener (AppsFlyer Android SDK 6.x): what the
 * stand-in SDK hands the install's attribution data to.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
