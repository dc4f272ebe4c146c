// NMOJSBridge: the calls a page of the account SDK makes into the app (through the
// NMOJSBridgeNative object) and the answers the app sends back. NMOJSBridgeConfig (orientation,
// version, debug, session_id) is set just before this script runs.
(function () {
    if (window.NMOJSBridge) {
        return;
    }
    var nativeApi = window.NMOJSBridgeNative;

    function call(method, data) {
        if (data === undefined || data === null) {
            data = "";
        } else if (typeof data !== "string") {
            data = JSON.stringify(data);
        }
        nativeApi.postMessage(method, data);
    }

    function fire(name, detail) {
        document.dispatchEvent(new CustomEvent("NMOJSBridge." + name, {detail: detail}));
    }

    function NMOJSBridgeCommon() {
    }

    NMOJSBridgeCommon.prototype.ready = function () { call("ready"); };
    NMOJSBridgeCommon.prototype.alert = function (msg) { call("alert", msg); };
    NMOJSBridgeCommon.prototype.toast = function (msg) { call("toast", msg); };
    NMOJSBridgeCommon.prototype.closeWindow = function () { call("closeWindow"); };
    NMOJSBridgeCommon.prototype.getSDKToken = function () { call("getSDKToken"); };
    NMOJSBridgeCommon.prototype.saveToClipboard = function (text) { call("saveToClipboard", text); };
    NMOJSBridgeCommon.prototype.screenShot = function () { call("screenShot"); };
    NMOJSBridgeCommon.prototype.saveMigrateCode = function (code) { call("saveMigrateCode", code); };
    NMOJSBridgeCommon.prototype.verify = function (result) { call("verify", result); };
    NMOJSBridgeCommon.prototype.userLogin = function (result) { call("userLogin", result); };
    NMOJSBridgeCommon.prototype.error = function (code, message) {
        call("error", {code: code, message: message});
    };
    // Answers from the app.
    NMOJSBridgeCommon.prototype.setSdkToken = function (token) {
        NMOJSBridgeCommon.prototype.sdkToken = token;
        fire("sdkToken", token);
    };
    NMOJSBridgeCommon.prototype.setCopyStatus = function (copied) {
        NMOJSBridgeCommon.prototype.copyStatus = copied;
        fire("copyStatus", copied);
    };

    window.NMOJSBridgeCommon = NMOJSBridgeCommon;
    window.NMOJSBridge = {Common: new NMOJSBridgeCommon(), config: window.NMOJSBridgeConfig || {}};
    fire("ready", window.NMOJSBridge.config);
})();
