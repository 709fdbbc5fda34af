/*
 * Service that watches the public DCIM directory recursively with AiRecursiveFileObserver and
 * listens for battery and screen broadcasts, but only while no client is bound. onBind and
 * onRebind stop the observers and onUnbind starts them, returning true so later binds go through
 * onRebind. onStartCommand only returns START_STICKY, so a started service asks the system to
 * recreate it after being killed. The two receivers only log, and FileSystemServiceBinder hands
 * the service instance to a local client.
 */
package com.ai.aicam.photoviewer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class FileObserverService extends Service {
    /**
     * Absolute path of the public DCIM directory with a trailing separator.
     */
    final private static String PATH_TO_OBSERVE = Environment.getExternalStoragePublicDirectory
            (Environment.DIRECTORY_DCIM).getAbsolutePath()
            + File.separator;
    public final String TEST_TAG = "FileObserverService";
    /**
     * Created lazily on the first startObservers and kept for later starts.
     */
    AiRecursiveFileObserver fileObserver;
    FileSystemSyncProvider fileSystemSyncProvider;
    BroadcastReceiver batteryBroadcastReceiver;
    BroadcastReceiver screenLockBroadcastReceiver;

    public FileObserverService() {
    }

    @Override
    public void onCreate() {
        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " Created");
        super.onCreate();
    }

    /**
     * The file observer is created once and reused after stopObservers. The receivers are
     * recreated and registered on every call, stopObservers unregisters them, and they only log.
     */
    public void startObservers() {
        if (fileObserver == null) {
            fileObserver = new AiRecursiveFileObserver(PATH_TO_OBSERVE, getApplicationContext());
        }

        fileObserver.startWatching();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        IntentFilter screenLockFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenLockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenLockFilter.addAction(Intent.ACTION_USER_PRESENT);

        screenLockBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // If this is SCREEN ON/OFF
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d(TEST_TAG, "screen is unlocked");
                }

                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d(TEST_TAG, "screen is locked");
                }

                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                }

            }
        };

        batteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // how are we charging?
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (chargePlug) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        Log.d(TEST_TAG, "battery pluged ac");
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        Log.d(TEST_TAG, "battery pluged usb");
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        Log.d(TEST_TAG, "battery pluged wireless");
                        break;
                }
            }
        };

        registerReceiver(batteryBroadcastReceiver, batteryFilter);
        registerReceiver(screenLockBroadcastReceiver, screenLockFilter);
        Log.d(TEST_TAG, "Observers started watching");
    }

    public void stopObservers() {
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver.close();
        }

        // Both receivers are assigned and registered together, so one null check covers both;
        // nulling them keeps a second stop from unregistering again, which would throw
        // IllegalArgumentException.
        if (batteryBroadcastReceiver != null) {
            unregisterReceiver(batteryBroadcastReceiver);
            unregisterReceiver(screenLockBroadcastReceiver);
            batteryBroadcastReceiver = null;
            screenLockBroadcastReceiver = null;
        }

        if (fileSystemSyncProvider != null) {
            fileSystemSyncProvider = null;
        }
        Log.d(TEST_TAG, "Observers stopped watching");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " started");
        // Only logs; starting the service does not start the observers, which begin on unbind.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " bound");
        // Observers stay off while a client is bound.
        stopObservers();
        return new FileSystemServiceBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " rebound");
        stopObservers();
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " unbound");
        startObservers();
        // Returning true makes the next bind call onRebind instead of onBind.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stopObservers unregisters the receivers, which exist only while observers were started.
        stopObservers();

        if (fileSystemSyncProvider != null) {
            fileSystemSyncProvider = null;
        }

        Log.d(TEST_TAG, "Service " + this.getClass().getName() + " destroyed");
    }

    /**
     * Lets a client in the same process call startObservers and stopObservers directly.
     */
    public class FileSystemServiceBinder extends Binder {
        public FileObserverService getService() {
            return FileObserverService.this;
        }
    }
}
