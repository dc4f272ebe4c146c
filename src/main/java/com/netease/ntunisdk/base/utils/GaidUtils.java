package com.netease.ntunisdk.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Google advertising id, asked of the Play services advertising id service on the device.
 * Devices without Play services have none.
 */
public final class GaidUtils {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Gets the advertising id, or null when there is none. */
    public interface Callback {
        void done(String gaid);
    }

    /**
     * gaid may stay null after asking; asked tells an ask that found none apart from no ask yet.
     */
    private static String gaid;
    private static boolean asked;
    /**
     * Callbacks registered before the first ask; getGaid tells each one once and clears the list.
     */
    private static final List<Callback> waiting = new ArrayList<>();

    private GaidUtils() {
    }

    /** The id once some thread has asked for it, else null. */
    public static synchronized String getCachedGaid() {
        return gaid;
    }

    /** Hands the id to the callback now if it was asked for already, else once it is. */
    public static void getCachedGaid(Callback callback) {
        // getGaid sets asked and takes the list under the same lock, so a callback is either
        // queued in time or sees asked; none is missed.
        synchronized (GaidUtils.class) {
            if (!asked) {
                waiting.add(callback);
                return;
            }
        }
        callback.done(gaid);
    }

    /** Asks the device's Play services for the id; blocks, so never call it on the main thread. */
    public static String getGaid(Context ctx) {
        String id = null;
        Intent intent = new Intent(ACTION).setPackage("com.google.android.gms");
        // Without the Play services service, id stays null and the waiters are told null.
        if (ctx.getPackageManager().resolveService(intent, 0) != null) {
            id = askService(ctx.getApplicationContext(), intent);
        }
        List<Callback> toTell;
        synchronized (GaidUtils.class) {
            // Set even when null, so later callers and waiters see that the ask is done.
            gaid = id;
            asked = true;
            toTell = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Callback callback : toTell) {
            callback.done(id);
        }
        return id;
    }

    private static String askService(Context ctx, Intent intent) {
        // Capacity 1: a second binder from a reconnect is dropped by offer instead of blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // No connection was made, so there is nothing to unbind.
        if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // onServiceConnected runs on the main thread, so a main-thread caller would wait the
            // full 10 s and get null.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            // Rethrows an error the service wrote into its reply; the catch turns it into null.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK GaidUtils", "advertising id: " + e);
            return null;
        } finally {
            data.recycle();
            reply.recycle();
            // Unbinds on every path, timeout included, so the service is not left bound.
            ctx.unbindService(connection);
        }
    }
}
