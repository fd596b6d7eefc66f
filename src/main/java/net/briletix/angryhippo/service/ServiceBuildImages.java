/*
 * Started service that builds the image cache in the background. Each start request calls
 * startLoading, which launches an ImageLoadTask unless one is in progress, in which case it only
 * broadcasts that the request was ignored. The task calls stopLoading when done, which clears the
 * task reference, broadcasts the stop event and stops the service.
 */
package net.briletix.angryhippo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class ServiceBuildImages extends Service {

    private ImageLoadTask imageLoader = null;
    MenuState menuStore = null;
    AppState appState = null;
    private boolean loggingEnabled = false;
    private String logTag = "";

    private void startLoading() {

        log("_startService");

        // A non-null imageLoader marks a load in progress; only stopLoading resets it.
        if (imageLoader != null) {

            Intent broadcast = new Intent("EVENT_START_SERVICE_IGNORED_BUILD_IMAGES");
            broadcast.setPackage(getBaseContext().getPackageName());
            sendBroadcast(broadcast);

        } else {

            // The shared state singletons are fetched before the task is created because
            // ImageLoadTask reads them through this service.
            menuStore = MenuState.getInstance();
            appState = AppState.getInstance();

            Intent broadcast = new Intent("EVENT_START_SERVICE_BUILD_IMAGES");
            broadcast.setPackage(getBaseContext().getPackageName());
            sendBroadcast(broadcast);

            imageLoader = new ImageLoadTask(this);
            imageLoader.execute(new Context[]{this});  ///async task

        }

    }

    private void log(String message) {

        if(loggingEnabled) {

            if(logTag.equals("")) {

                String myClass = this.getClass().getName();
                if(myClass == null) myClass = "Unknown Class";

                if(myClass.equals("")) myClass = "Unknown Class";

                logTag = StringUtils.lastSegment(myClass, ".");

            }

            Log.i(logTag, message);

        }

    }

    final void stopLoading() {

        log("_stopService");

        imageLoader = null;

        Intent broadcast = new Intent("EVENT_STOP_SERVICE_BUILD_IMAGES");
        broadcast.setPackage(getBaseContext().getPackageName());
        sendBroadcast(broadcast);

        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {

        log("onStart pre 2.0");

        startLoading();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        log("onStart");

        startLoading();

        // With START_NOT_STICKY, a killed service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

}
