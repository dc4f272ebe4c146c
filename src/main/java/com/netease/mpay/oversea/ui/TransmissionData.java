/*
 * Passes callbacks to UI screens through a Parcel. Each data class stores its callback in a static
 * map under the callback's hashCode. It then parcels only that integer key plus plain fields, and
 * after unparcelling it looks the callback up again. The maps are static, so lookups succeed only
 * in the process that registered the callback. Login, payment and feedback data read the entry and
 * leave it in place. API-auth and verify data remove it, so only their first take returns the
 * callback.
 */
package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.login.LoginType;

import java.io.Serializable;
import java.util.HashMap;

public class TransmissionData implements Serializable {
    // Callbacks cannot be parcelled, so they are kept here and referenced by their hash code.
    private static HashMap<Integer, MpayLoginCallback> loginCallbacks = new HashMap<>();
    private static HashMap<Integer, PaymentCallback> paymentCallbacks = new HashMap<>();
    private static HashMap<Integer, FeedbackCallback> feedbackCallbacks = new HashMap<>();
    private static HashMap<Integer, SyncApiAuthCallback> apiAuthCallbacks = new HashMap<>();
    /**
     * Each map is shared by every instance of its data class. Putting a second callback with an
     * equal hashCode replaces the first, so both ids then resolve to the later callback.
     */
    private static HashMap<Integer, VerifyWaiter.VerifyCallback> verifyCallbacks = new HashMap<>();

    /**
     * Base of every data type here, carrying only callbackId. It is written first in every
     * subclass parcel, so subclasses call super before writing or reading their own fields.
     */
    public static class BaseData implements Parcelable {

        /**
         * Reads the id that the base writeToParcel wrote; subclass Parcel constructors call this
         * first so their own reads start after it.
         */
        protected BaseData(Parcel in) {
            callbackId = in.readInt();
        }

        public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
            @Override
            public BaseData createFromParcel(Parcel in) {
                return new BaseData(in);
            }

            @Override
            public BaseData[] newArray(int size) {
                return new BaseData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(callbackId);
        }

        /**
         * Stays 0 after the no-arg constructor until a subclass registers a callback, and becomes
         * -1 when the callback given is null.
         */
        protected int callbackId;

        public BaseData() {
        }
    }

    public static class ApiLoginData extends BaseData implements Parcelable {

        public ApiLoginData(SyncApiAuthCallback callback) {
            super();
            // Example: a callback whose hashCode is 12345 is stored under 12345, and callbackId
            // becomes 12345, the value later parcelled and used for lookup.
            callbackId = registerCallback(callback);
        }

        /**
         * Removes the entry, so a second call returns null, as does a call on another copy
         * carrying the same id.
         */
        public SyncApiAuthCallback takeCallback() {
            SyncApiAuthCallback cb = null;
            if(apiAuthCallbacks != null){
                cb = apiAuthCallbacks.remove(callbackId);
            }
            return cb;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The id is written twice, once by the base class and again here. The Parcel
            // constructor reads both in the same order, the second read overwriting the first with
            // the same value.
            super.writeToParcel(out, flags);
            out.writeInt(callbackId);
        }

        private int registerCallback(SyncApiAuthCallback callback) {
            if (callback != null) {
                apiAuthCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            // A null callback is not stored; -1 is returned as the id instead.
            return -1;
        }

        protected ApiLoginData(Parcel in) {
            super(in);
            callbackId = in.readInt();
        }

        /**
         * Each subclass declares its own CREATOR, so unparcelling through this class restores an
         * ApiLoginData rather than a plain BaseData.
         */
        public static final Creator<ApiLoginData> CREATOR = new Creator<ApiLoginData>() {
            @Override
            public ApiLoginData createFromParcel(Parcel in) {
                return new ApiLoginData(in);
            }

            @Override
            public ApiLoginData[] newArray(int size) {
                return new ApiLoginData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class LoginData extends BaseData implements Parcelable {
        public final LoginType request;
        public final String loginName;
        /**
         * sessionToken and extraInfo are mutable and are set by the four-argument constructor.
         * They are parcelled even when null.
         */
        public String sessionToken;
        public String extraInfo;

        public LoginData(LoginType request, MpayLoginCallback callback) {
            this(request, null, callback);
        }

        public LoginData(LoginType request, String loginName, MpayLoginCallback callback) {
            super();
            callbackId = registerCallback(callback);
            this.request = request;
            this.loginName = loginName;
        }

        /**
         * Reads without removing, so the callback stays registered and can be fetched repeatedly,
         * from every copy of this data.
         */
        public MpayLoginCallback getCallback() {
            MpayLoginCallback ret = null;
            if (loginCallbacks != null) {
                ret = loginCallbacks.get(callbackId);
            }
            return ret;
        }

        private int registerCallback(MpayLoginCallback callback) {
            if (callback != null) {
                loginCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        /**
         * Read order must match writeToParcel: base id, loginName, sessionToken, extraInfo, then
         * the serialized LoginType. Changing one side alone shifts every later read.
         */
        public LoginData(Parcel in) {
            super(in);
            loginName = in.readString();
            sessionToken = in.readString();
            extraInfo = in.readString();
            request = (LoginType) in.readSerializable();
        }

        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            @Override
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            @Override
            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeString(loginName);
            parcel.writeString(sessionToken);
            parcel.writeString(extraInfo);
            parcel.writeSerializable(request);
        }

        public LoginData(LoginType request, String sessionToken, String extraInfo, MpayLoginCallback callback) {
            // Delegates with loginName set to null, so data built this way never carries a login
            // name.
            this(request, null, callback);
            this.sessionToken = sessionToken;
            this.extraInfo = extraInfo;
        }
    }

    public static class PaymentWebData extends BaseData implements Parcelable {
        public String url;

        public PaymentWebData(String clickUrl, PaymentCallback callback) {
            super();
            url = clickUrl;
            callbackId = registerCallback(callback);
        }

        public PaymentCallback getCallback() {
            PaymentCallback ret = null;
            if (paymentCallbacks != null) {
                ret = paymentCallbacks.get(callbackId);
            }
            return ret;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Layout is base id, url, then the id again; the Parcel constructor below reads in
            // exactly this order.
            super.writeToParcel(parcel, i);

            parcel.writeString(url);
            parcel.writeInt(callbackId);
        }

        private int registerCallback(PaymentCallback callback) {
            if (callback != null) {
                paymentCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        /**
         * The second int read sets callbackId to the same value the base constructor already read.
         */
        public PaymentWebData(Parcel in) {
            super(in);
            url = in.readString();
            callbackId = in.readInt();
        }

        public static final Creator<PaymentWebData> CREATOR = new Creator<PaymentWebData>() {
            @Override
            public PaymentWebData createFromParcel(Parcel in) {
                return new PaymentWebData(in);
            }

            @Override
            public PaymentWebData[] newArray(int size) {
                return new PaymentWebData[size];
            }
        };
    }

    public static class VerifyWebData extends BaseData implements Parcelable {
        public String url;

        public VerifyWebData(String clickUrl, VerifyWaiter.VerifyCallback callback) {
            super();
            url = clickUrl;
            callbackId = registerCallback(callback);
        }

        /**
         * Package-private. It removes the entry, as the API login variant does, so the verify
         * callback can be taken only once.
         */
        VerifyWaiter.VerifyCallback takeCallback() {
            VerifyWaiter.VerifyCallback cb = null;
            if (verifyCallbacks != null) {
                cb = verifyCallbacks.remove(callbackId);
            }
            return cb;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Only the base id and url are written, matching the two reads in the Parcel
            // constructor.
            super.writeToParcel(parcel, i);

            parcel.writeString(url);
        }

        private int registerCallback(VerifyWaiter.VerifyCallback callback) {
            if (callback != null) {
                verifyCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        /**
         * No extra id read here, because writeToParcel writes the id only through the base class.
         */
        public VerifyWebData(Parcel in) {
            super(in);
            url = in.readString();
        }

        public static final Creator<VerifyWebData> CREATOR = new Creator<VerifyWebData>() {
            @Override
            public VerifyWebData createFromParcel(Parcel in) {
                return new VerifyWebData(in);
            }

            @Override
            public VerifyWebData[] newArray(int size) {
                return new VerifyWebData[size];
            }
        };
    }

    public static class FeedbackData extends BaseData implements Parcelable {
        public FeedbackData(FeedbackCallback callback) {
            super();
            callbackId = registerCallback(callback);
        }

        /**
         * Like the login and payment lookups, this leaves the entry in the map.
         */
        public FeedbackCallback getCallback() {
            FeedbackCallback ret = null;
            if (feedbackCallbacks != null) {
                ret = feedbackCallbacks.get(callbackId);
            }
            return ret;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);

            // Writes the id a second time after the base class. The Parcel constructor reads it
            // twice to stay aligned.
            parcel.writeInt(callbackId);
        }

        private int registerCallback(FeedbackCallback callback) {
            if (callback != null) {
                feedbackCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        public FeedbackData(Parcel in) {
            super(in);
            callbackId = in.readInt();
        }

        public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
            @Override
            public FeedbackData createFromParcel(Parcel in) {
                return new FeedbackData(in);
            }

            @Override
            public FeedbackData[] newArray(int size) {
                return new FeedbackData[size];
            }
        };
    }
}
