/*
 * Supplies three identifiers through a lazily created singleton: a random install id created once
 * and kept in preferences, the Google advertising id with its limit-tracking flag, and an app id
 * set by callers. The advertising id is first read from preferences. A background task then
 * refreshes it by binding to the Google Play services advertising id service, waiting for the
 * binder on a worker thread, reading both values over raw Parcel transactions and writing them
 * back to preferences. Failed lookups are logged and leave earlier values in place.
 */
package com.galdetor.core.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.galdetor.core.storage.PrefsHelper;
import com.galdetor.core.util.IdGenerator;
import com.galdetor.core.util.Logger;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdProvider {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile AdvertisingIdProvider instance;
    private String installId = null;
    private String adId = null;
    private String appId = null;
    /**
     * False until a value is read, so isAdTrackingEnabled reports true before any lookup.
     */
    private boolean adTrackingLimited = false;

    private static final class AdIdInfo {
        private String adId;
        private boolean limitTracking;
    }

    private static final class AdIdInterface implements IInterface {
        private IBinder binder;

        public AdIdInterface(IBinder iBinder) {
            this.binder = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Sends the interface token and reads the id string; readException rethrows an error
         * reported by the service. Both parcels are recycled in finally, whether or not the call
         * fails.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            String id = null;
            if (data != null) {
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    this.binder.transact(1, data, reply, 0);
                    if (reply != null) {
                        reply.readException();
                        id = reply.readString();
                    }
                } finally {
                    if (reply != null) {
                        reply.recycle();
                    }
                    if (data != null) {
                        data.recycle();
                    }
                }
            }
            return id;
        }

        /**
         * The flag argument is sent as 1 or 0; a non-zero reply int means tracking is limited.
         */
        public boolean isLimitTrackingEnabled(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limited = false;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                if (reply != null) {
                    reply.readException();
                    if (reply.readInt() != 0) {
                        limited = true;
                    }
                }
            } finally {
                if (reply != null) {
                    reply.recycle();
                }
                if (data != null) {
                    data.recycle();
                }
            }
            return limited;
        }
    }

    /**
     * Hands the binder from the service callback to the thread waiting in fetchAdInfo.
     */
    private static final class AdIdConnection implements ServiceConnection {
        private boolean connected;
        private final LinkedBlockingQueue<IBinder> queue;

        private AdIdConnection() {
            // Capacity 1 holds the single binder delivered on connect.
            this.queue = new LinkedBlockingQueue<>(1);
            this.connected = false;
        }

        /**
         * Blocks until onServiceConnected supplies a binder. It works once per connection; a
         * second call throws IllegalStateException.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (!this.connected) {
                this.connected = true;
                return this.queue.take();
            }
            throw new IllegalStateException();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                this.queue.put(iBinder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    /**
     * Rejects null, empty and any value containing a space. Example: "ab cd" is invalid and "abcd"
     * is valid.
     */
    public static boolean isValid(String str) {
        return (str == null || str.isEmpty() || str.contains(" ")) ? false : true;
    }

    // Reads the advertising id and the limit-ad-tracking flag through the Google Play services binder interface
    private static AdIdInfo fetchAdInfo(Context context) throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
        // Refuses the main thread because awaitBinder blocks until the service connects.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        AdIdConnection adIdConnection = null;
        AdIdInfo adIdInfo = null;
        try {
            // Throws NameNotFoundException when the Play Store package is absent, before any bind
            // is attempted.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            adIdConnection = new AdIdConnection();
            if (context.bindService(intent, adIdConnection, Context.BIND_AUTO_CREATE)) {
                AdIdInterface adIdInterface = new AdIdInterface(adIdConnection.awaitBinder());
                adIdInfo = new AdIdInfo();
                adIdInfo.adId = adIdInterface.getId();
                adIdInfo.limitTracking = adIdInterface.isLimitTrackingEnabled(true);
            }
        } catch (Throwable th) {
            // Unbinds before rethrowing so a failed read does not leave the service bound.
            if (adIdConnection != null) {
                context.unbindService(adIdConnection);
            }
            throw th;
        }
        context.unbindService(adIdConnection);
        // A null here means bindService returned false, which is reported as an IOException.
        if (adIdInfo == null) {
            throw new IOException("Google Play connection failed");
        }
        return adIdInfo;
    }

    public static AdvertisingIdProvider getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdProvider.class) {
                if (instance == null) {
                    instance = new AdvertisingIdProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Any failure, including the checked exceptions and the main-thread IllegalStateException, is
     * logged and leaves adId and the flag unchanged.
     */
    private void updateAdInfo(Context context) {
        AdIdInfo adIdInfo = null;
        try {
            adIdInfo = fetchAdInfo(context);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        if (adIdInfo != null) {
            this.adId = adIdInfo.adId;
            this.adTrackingLimited = adIdInfo.limitTracking;
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAdId(final Context context) {
        // Double-checked under the instance lock, so only one caller loads preferences and starts
        // a refresh.
        if (this.adId == null) {
            synchronized (this) {
                if (this.adId == null) {
                    this.adId = PrefsHelper.getAdId(context);
                    this.adTrackingLimited = PrefsHelper.isLimitAdTracking(context);
                    // Refreshes the stored advertising id from Google Play services
                    SafeRunnable adInfoTask = new SafeRunnable() {
                        @Override
                        public void runSafely() {
                            long time = System.currentTimeMillis();
                            AdvertisingIdProvider.this.updateAdInfo(context);
                            Logger.debug("SphereIdentifier", "updateADID, elapse time: " + (System.currentTimeMillis() - time));
                            // An empty string replaces null so that preferences and later calls
                            // see the lookup as done, and getAdId does not start another refresh.
                            if (AdvertisingIdProvider.this.adId == null) {
                                AdvertisingIdProvider.this.adId = "";
                            }
                            PrefsHelper.setAdId(context, AdvertisingIdProvider.this.adId);
                            PrefsHelper.setLimitAdTracking(context, AdvertisingIdProvider.this.adTrackingLimited);
                        }
                    };
                    // When preferences had no id and this is a worker thread, the timed variant
                    // with a 3000 ms limit is used. Otherwise the refresh is queued, and this call
                    // returns the stored value, which may still be null.
                    if (this.adId == null && Looper.myLooper() != Looper.getMainLooper()) {
                        TaskScheduler.executeWithTimeout(adInfoTask, 3000L);
                    } else {
                        TaskScheduler.execute(adInfoTask);
                    }
                }
            }
        }
        return this.adId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Created once per install: read from preferences, or generated and saved when absent, so
     * later calls and runs return the same id.
     */
    public String getInstallId(Context context) {
        if (this.installId == null) {
            synchronized (this) {
                if (this.installId == null) {
                    this.installId = PrefsHelper.getInstallId(context);
                    if (this.installId == null) {
                        this.installId = IdGenerator.generate();
                        PrefsHelper.setInstallId(context, this.installId);
                    }
                }
            }
        }
        return this.installId;
    }

    /**
     * Reports the inverse of the last known limit flag.
     */
    public boolean isAdTrackingEnabled() {
        return !this.adTrackingLimited;
    }
}
