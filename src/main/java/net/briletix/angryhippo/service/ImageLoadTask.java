/*
 * Background task, owned by ServiceBuildImages, that builds ImageViews for catalog images and
 * stores each prepared image in the shared AppState image cache under its key. loadImages reads
 * the levels list from the service's MenuState catalog and can run four stages: action, main, back
 * and front images. Each stage gathers keys from every level into a map, which drops duplicates,
 * then loads each key once. It marks MenuState.isRunning while working, broadcasts when the first
 * main image and when all images are ready, and on completion calls the service's stopLoading.
 * Per-stage timing is logged when timingEnabled is set.
 */
package net.briletix.angryhippo.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.ImageLayer;
import net.briletix.angryhippo.action.ImageMask;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

class ImageLoadTask extends AsyncTask {

    /**
     * The owning service, whose menuStore and appState fields this task reads; startLoading sets
     * both before it creates the task.
     */
    final ServiceBuildImages service;

    /**
     * Timing state shared by startStep, logTiming and log: startStep records the step name and
     * start time and logTiming reports the time since, so they are called in pairs around each
     * step.
     */
    private long startTime;
    private long endTime;
    /**
     * Gates both the timing output and log.
     */
    private boolean timingEnabled = false;
    private String logTag = "";
    private String currentStep;

    private boolean loadActions;
    private boolean loadMainImages;
    private boolean loadFrontImages;
    private boolean loadBackImages;
    private boolean loadFirstMain;

    ImageLoadTask(ServiceBuildImages service) {
        this.service = service;
    }

    /**
     * Splits elapsed milliseconds into seconds and remainder, e.g. 2345 ms logs as 2 sec and 345
     * ms.
     */
    private void logTiming() {

        if (timingEnabled) {

            endTime = DateUtils.now().getTime();
            int elapsedTime = (int) (endTime - startTime);

            int elapsedTimeSec = (int)(elapsedTime / 1000);
            int elapsedTimeMsec = (int)(elapsedTime - (elapsedTimeSec * 1000));

            log(currentStep);
            log(" timer: [" + elapsedTimeSec + "]sec  [" + elapsedTimeMsec + "]ms");

        }

    }

    /**
     * Builds the tag once, lazily, from the last dot segment of the class name, e.g.
     * ImageLoadTask, and writes the message under that tag and again under BAH.
     */
    private void log(String message) {

        if (timingEnabled) {

            if (logTag.equals("")) {

                String myClass = this.getClass().getName();
                if (myClass == null) myClass = "Unknown Class";

                if (myClass.equals("")) myClass = "Unknown Class";

                logTag = StringUtils.lastSegment(myClass, ".");

            }

            Log.i(logTag, message);

            if (timingEnabled) Log.i("BAH", message);

        }

    }

    /// new timer step
    private void startStep(String step) {

        if (timingEnabled) {

            currentStep = step;
            startTime = DateUtils.now().getTime();

        }

    }

    /**
     * Loads images for the enabled stages and returns the first context for onPostExecute. The
     * catalog must hold a levels list, and for each enabled stage every level must hold the
     * matching list, such as tapImages or mainImages, or the loop throws. Each image goes through
     * the same steps: findImageKey resolves its path, a masked key loads as a bitmap and any other
     * as a drawable resource, and prepareImage's result is cached under the key.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    protected Context loadImages(Context... contexts) {

        Context context = contexts[0];

        ArrayList<HashMap<String, Object>> catalogLevels = (ArrayList<HashMap<String, Object>>) service.menuStore.catalog.get("levels");

        // Set for the run and cleared just before the method returns.
        service.menuStore.isRunning = true;

        AppActions appActions = new AppActions();

        // All five stage flags are reset on each run; each stage block below runs only when its
        // flag is true.
        loadActions = false;
        loadFirstMain = false;
        loadMainImages = false;
        loadFrontImages = false;
        loadBackImages = false;

    /// Load Action Menu


        if (loadActions) {

            startStep("Collecting Action Image List");

            HashMap<String, Object> actionImages = new HashMap<>();
            HashMap<String, Object> catalogLevel;
            ArrayList<String> imageList;

            // Names repeated across the tap, rub, shake and shake-end lists, or across levels,
            // collapse into one map key, so each action image is loaded once.
            for (int currentLevel = 0; currentLevel < catalogLevels.size(); currentLevel++) {

                catalogLevel = catalogLevels.get(currentLevel);

                imageList = (ArrayList<String>) catalogLevel.get("tapImages");
                for (int i = 0; i < imageList.size(); i++)
                    actionImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

                imageList = (ArrayList<String>) catalogLevel.get("rubImages");
                for (int i = 0; i < imageList.size(); i++)
                    actionImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

                imageList = (ArrayList<String>) catalogLevel.get("shakeImages");
                for (int i = 0; i < imageList.size(); i++)
                    actionImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

                imageList = (ArrayList<String>) catalogLevel.get("shakeEndImages");
                for (int i = 0; i < imageList.size(); i++)
                    actionImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

            }

            logTiming();

            startStep("Loading Action Images");

            String actionImageKey;
            String actionImagePath;
            for (Object next : actionImages.keySet()) {

                actionImageKey = StringUtils.toSafeString(next);
                actionImagePath = appActions.findImageKey(context, actionImageKey);

                ImageView newImage = new ImageView(context);
                newImage.setScaleType(appActions.getScaleType(context, actionImageKey));
                newImage.setVisibility(View.VISIBLE);

                // A key containing ImageLayer.maskSuffix anywhere is treated as masked. This stage
                // also passes the path through toResourceName before looking up the drawable id,
                // which the other stages do not.
                int actionImageMaskIndex = actionImageKey.indexOf(ImageLayer.maskSuffix);
                if (actionImageMaskIndex > -1) {

                    ImageMask imageMask = new ImageMask();
                    newImage.setImageBitmap(imageMask.loadMasked(actionImagePath, context));

                } else {

                    newImage.setImageResource(AppUtils.getResourceId(AppUtils.toResourceName(actionImagePath), context, R.drawable.class));

                }

                if (newImage != null)
                    service.appState.imageCache.put(actionImageKey, appActions.prepareImage(context, newImage, actionImageKey));

            }

            logTiming();

        }

    /// Load Main Menu
        if (loadMainImages || loadFirstMain) {

            startStep("Collecting Main Image List");

            ArrayList<String> imageList;
            HashMap<String, Object> mainImages = new HashMap<>();
            HashMap<String, Object> catalogLevelObject;
            String firstImageName = "";

            // firstImageName becomes the first entry of level 0's mainImages list; if that list is
            // empty it stays an empty string.
            for (int currentLevel = 0; currentLevel < catalogLevels.size(); currentLevel++) {

                catalogLevelObject = catalogLevels.get(currentLevel);

                imageList = (ArrayList<String>) catalogLevelObject.get("mainImages");
                for (int i = 0; i < imageList.size(); i++) {

                    mainImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

                    if (currentLevel == 0 && i == 0)
                        firstImageName = StringUtils.toSafeString(imageList.get(i));

                }

            }
            logTiming();


            String actionImageKey;
            String actionImagePath;
            String firstImagePath = firstImageName;

            // The first main image is loaded and announced with
            // EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED before the remaining main images load.
            if (loadFirstMain) {

                startStep("Loading FIRST main image.");

                actionImageKey = firstImageName;
                actionImagePath = appActions.findImageKey(context, actionImageKey);

                ImageView newImage = new ImageView(context);
                newImage.setScaleType(appActions.getScaleType(context, actionImageKey));
                newImage.setVisibility(View.VISIBLE);

                int actionImageMaskIndex = actionImageKey.indexOf(ImageLayer.maskSuffix);
                if (actionImageMaskIndex > -1) {

                    ImageMask imageMask = new ImageMask();
                    newImage.setImageBitmap(imageMask.loadMasked(actionImagePath, context));

                } else {

                    newImage.setImageResource(AppUtils.getResourceId(actionImagePath, context, R.drawable.class));

                }

                if (newImage != null)
                    service.appState.imageCache.put(actionImageKey, appActions.prepareImage(context, newImage, actionImageKey));

                Intent broadcast = new Intent("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED");
                broadcast.setPackage(service.getBaseContext().getPackageName());
                service.sendBroadcast(broadcast);

                logTiming();

                firstImagePath = actionImagePath;

            }

            if (loadMainImages) {

                startStep("Loading Main Images");

                for (Object next : mainImages.keySet()) {

                    actionImageKey = StringUtils.toSafeString(next);
                    actionImagePath = appActions.findImageKey(context, actionImageKey);

                    // Skips by resolved path, not key, so any key resolving to the first image's
                    // path is not loaded again; when loadFirstMain is off, firstImagePath is still
                    // the unresolved first name.
                    if (actionImagePath.equals(firstImagePath)) continue;

                    ImageView newImage = new ImageView(context);
                    newImage.setScaleType(appActions.getScaleType(context, actionImageKey));
                    newImage.setVisibility(View.VISIBLE);

                    int actionImageMaskIndex = actionImageKey.indexOf(ImageLayer.maskSuffix);
                    if (actionImageMaskIndex > -1) {

                        ImageMask imageMask = new ImageMask();
                        newImage.setImageBitmap(imageMask.loadMasked(actionImagePath, context));

                    } else {

                        newImage.setImageResource(AppUtils.getResourceId(actionImagePath, context, R.drawable.class));

                    }

                    if (newImage != null)
                        service.appState.imageCache.put(actionImageKey, appActions.prepareImage(context, newImage, actionImageKey));

                }
                logTiming();

            }

        }

    /// Load Back Image
        if (loadBackImages) {

            startStep("Collecting Back Image List");

            ArrayList<String> imageList;
            HashMap<String, Object> backImages = new HashMap<>();
            HashMap<String, Object> catalogLevelObject;

            for (int currentLevel = 0; currentLevel < catalogLevels.size(); currentLevel++) {

                catalogLevelObject = catalogLevels.get(currentLevel);

                imageList = (ArrayList<String>) catalogLevelObject.get("backImages");
                for (int i = 0; i < imageList.size(); i++)
                    backImages.put(StringUtils.toSafeString(imageList.get(i)), "true");

            }

            logTiming();

            startStep("Loading Back Images");

            String actionImageKey;
            String actionImagePath;
            for (Object next : backImages.keySet()) {

                actionImageKey = StringUtils.toSafeString(next);
                actionImagePath = appActions.findImageKey(context, actionImageKey);

                ImageView newImage = new ImageView(context);
                newImage.setScaleType(appActions.getScaleType(context, actionImageKey));
                newImage.setVisibility(View.VISIBLE);

                int actionImageMaskIndex = actionImageKey.indexOf(ImageLayer.maskSuffix);
                if (actionImageMaskIndex > -1) {

                    ImageMask imageMask = new ImageMask();
                    newImage.setImageBitmap(imageMask.loadMasked(actionImagePath, context));

                } else {

                    newImage.setImageResource(AppUtils.getResourceId(actionImagePath, context, R.drawable.class));

                }

                if (newImage != null)
                    service.appState.imageCache.put(actionImageKey, appActions.prepareImage(context, newImage, actionImageKey));

            }

            logTiming();

        }

    /// Load Front Image
        if (loadFrontImages) {

            startStep("Collecting Front Image List");

            ArrayList<String> imageList;
            HashMap<String, Object> frontImages = new HashMap<>();
            HashMap<String, Object> catalogLevelObject;

            for (int currentLevel = 0; currentLevel < catalogLevels.size(); currentLevel++) {

                catalogLevelObject = catalogLevels.get(currentLevel);

                imageList = (ArrayList<String>) catalogLevelObject.get("frontImages");
                for (int i = 0; i < imageList.size(); i++)
                    frontImages.put(StringUtils.toSafeString(imageList.get(i)), "true");


            }
            logTiming();

            startStep("Loading Front Images");

            String actionImageKey;
            String actionImagePath;
            for (Object next : frontImages.keySet()) {

                actionImageKey = StringUtils.toSafeString(next);
                actionImagePath = appActions.findImageKey(context, actionImageKey);

                ImageView newImage = new ImageView(context);
                newImage.setScaleType(appActions.getScaleType(context, actionImageKey));
                newImage.setVisibility(View.VISIBLE);

                int actionImageMaskIndex = actionImageKey.indexOf(ImageLayer.maskSuffix);
                if (actionImageMaskIndex > -1) {

                    ImageMask imageMask = new ImageMask();
                    newImage.setImageBitmap(imageMask.loadMasked(actionImagePath, context));

                } else {

                    newImage.setImageResource(AppUtils.getResourceId(actionImagePath, context, R.drawable.class));

                }

                if (newImage != null)
                    service.appState.imageCache.put(actionImageKey, appActions.prepareImage(context, newImage, actionImageKey));

            }

            logTiming();

        }


        // When the first-image stage did not run, the main-image event is sent here, just before
        // the all-images event.
        if (!loadFirstMain) {

            Intent broadcast = new Intent("EVENT_UPDATE_SERVICE_MAIN_IMAGE_LOADED");
            broadcast.setPackage(service.getBaseContext().getPackageName());
            service.sendBroadcast(broadcast);

        }

        log("A total of [" + service.appState.imageCache.size() + "] imageviews have been loaded into memory");

        Intent broadcast = new Intent("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED");
        broadcast.setPackage(service.getBaseContext().getPackageName());
        service.sendBroadcast(broadcast);

        service.menuStore.isRunning = false;

        return context;

    }

    /**
     * Runs on the main thread after loadImages and hands control back to the service, which clears
     * its task reference, broadcasts the stop event and stops itself.
     */
    protected void finishLoading(Context context) {

        service.stopLoading();

    }

    protected void handleProgress(String... values) {
    }

    /**
     * ServiceBuildImages passes a Context[] array, which this cast requires.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        return loadImages((Context[]) objects);

    }

    @Override
    protected void onProgressUpdate(Object[] objects) {

        handleProgress((String[])objects);

    }

    @Override
    protected void onPostExecute(Object o) {

        finishLoading((Context) o);

    }
}
