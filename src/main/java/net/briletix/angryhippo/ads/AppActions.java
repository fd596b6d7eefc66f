/*
 * Shared helpers for the game screen that read and update the AppState and MenuState singletons.
 * They turn logical image names into drawable resource names with landscape, mask and
 * low-resolution suffixes, and resolve configuration values through a fixed order of plist sources
 * before filling in placeholders. Gesture handlers add catalog-configured angriness to AppState
 * and drive the activity's SoundPlayer. The scene methods rebuild the four image layers and redraw
 * up to five views back to front. Other helpers cover purchase checks, files under the app's files
 * directory, the manifest fetch task, ad unit ids and request parameters.
 */
package net.briletix.angryhippo.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.ActionImageLayer;
import net.briletix.angryhippo.action.BackColorUpdater;
import net.briletix.angryhippo.action.BackImageLayer;
import net.briletix.angryhippo.action.FrontImageLayer;
import net.briletix.angryhippo.action.LevelUpdater;
import net.briletix.angryhippo.action.LoadMemoryFromDisk;
import net.briletix.angryhippo.action.LoadPlists;
import net.briletix.angryhippo.action.MainImageLayer;
import net.briletix.angryhippo.action.ResetMemory;
import net.briletix.angryhippo.action.SaveMemoryToDisk;
import net.briletix.angryhippo.action.StatsSummary;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.billing.PurchaseUtils;
import net.briletix.angryhippo.components.androidplay.AndroidPlayChecker;
import net.briletix.angryhippo.components.angrymenu.actions.LoadInfoCollectionAction;
import net.briletix.angryhippo.components.angrymenu.actions.PurgePurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.actions.ReadPurchaseFromDiskAction;
import net.briletix.angryhippo.components.angrymenu.controller.MenuController;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.dto.PurchaseTransactionDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;
import net.briletix.angryhippo.download.ManifestFetchTask;
import net.briletix.angryhippo.dto.ImageLayer;
import net.briletix.angryhippo.service.ServiceBuildImages;
import net.briletix.angryhippo.state.AppState;

import org.w3c.dom.Document;

public class AppActions {
    /**
     * Paths relative to a base directory. findFilePath resolves them against getFilesDir(), while
     * showMenuImage puts iconCacheDir under the private "storage" directory. statsDir and
     * drawableCacheDir nest inside miscCacheDir.
     */
    public static final String iconCacheDir = "storage" + File.separator + "icon_cache";
    public static final String downloadsDir = "storage" + File.separator + "downloads";
    public static final String miscCacheDir = "storage" + File.separator + "misc_cache";
    public static final String statsDir = miscCacheDir + File.separator + "angry_stats";
    public static final String drawableCacheDir = miscCacheDir + File.separator + "drawable_cache";
    
    /**
     * Both are set from the process-wide singletons in the constructor, so every AppActions
     * instance reads and writes the same state.
     */
    private AppState state = null;
    private MenuState menu = null;
    
    public AppActions() {
        state = AppState.getInstance();
        menu  = MenuState.getInstance();
    }

    /**
     * Removes suffix only when it equals "-" plus the last dash segment that lastSegment returns.
     * For example, if lastSegment gives "sm" for "hippo-sm" and suffix is "-sm", the result is
     * "hippo". Any other ending leaves the value unchanged.
     */
    private String resolveSuffix(String value, String suffix) {
        String valuePiece = "-" + StringUtils.lastSegment(value, "-");
        if (valuePiece.equals(suffix)) 
            value = StringUtils.substringBeforeLast(value, suffix);
        
        return value;
    }
    
    public ImageView prepareImage(Context activity, ImageView image, String name) {
        return image;
    }

    /**
     * Returns a resource name, not an id. The id lookups only decide whether to retry with the
     * low-resolution variant.
     */
    public String findImageKey(Context activity, String name) {
        AppActions   actions            = new AppActions();
        int          resourceId         = -1;
        String       lowResAppend       = StringUtils.toSafeString(actions.lookupValue("lowResAppend"));
        // An empty configured value falls back to "-sm". buildImageName uses the same default, so
        // both methods agree on the suffix.
        if (lowResAppend.equals(""))
            lowResAppend = "-sm";
        String       fileName           = buildImageName(name);
        String       fileNameResourceId = AppUtils.toResourceName(fileName);
        
        resourceId = AppUtils.getResourceId(fileNameResourceId, activity, state.drawableClass);
        
        // Retries only when no drawable matched and the name does not already carry the low-res
        // suffix. For example, "hippo.png" is retried as "hippo-sm.png".
        if ((resourceId == -1) && (fileName.indexOf(lowResAppend) == - 1)) {
            String baseName = StringUtils.substringBefore(fileName, ".");

            fileName           = baseName + lowResAppend + "." + StringUtils.substringAfterLast(fileName, ".");
            fileNameResourceId = AppUtils.toResourceName(fileName);
            resourceId         = AppUtils.getResourceId(fileNameResourceId, activity, state.drawableClass);
        }
        
        // A missing image is reported as a printed stack trace, not thrown, and the last tried
        // name is still returned.
        if (resourceId == -1) 
            new Exception("Could not find this image. key[" + name + "] name[" + fileNameResourceId + "]").printStackTrace();
        
        return AppUtils.toResourceName(fileName);
    }

    /**
     * Joins the files directory with whichever of folder and fileName are non-empty. For example,
     * folder "storage/downloads" and file "X.plist" give <filesDir>/storage/downloads/X.plist.
     * Returns "" rather than null when that path does not exist, so callers test with equals("").
     */
    public String findFilePath(Context context, String folder, String fileName) {
        folder          = StringUtils.toSafeString(folder);
        fileName        = StringUtils.toSafeString(fileName);
        
        String filePath    = context.getFilesDir().getAbsolutePath();
        
        if (!folder.equals(""))
            filePath = filePath + File.separator + folder;
        
        if (!fileName.equals(""))
            filePath = filePath + File.separator + fileName;

        if (!new File(filePath).exists())
            return "";
        else
            return filePath;
    }
    
    /**
     * Normalises a name, then re-applies suffixes for the current device. Trace for
     * "hippo-landscape.png": "-mask" and the low-res suffix do not match the last segment, and
     * "-landscape" is stripped, leaving "hippo". In landscape with both catalog flags true, this
     * becomes "hippo-landscape". On a screen 480 pixels high it ends as "hippo-landscape-sm.png".
     */
    public String buildImageName(String source) {
        AppActions   actions          = new AppActions();
        boolean      isMask           = false;
        String       fileName         = StringUtils.toSafeString(source);
        String       lowResAppend     = StringUtils.toSafeString(actions.lookupValue("lowResAppend"));
        if (lowResAppend.equals(""))
            lowResAppend = "-sm";
        String       landscapeAppend  = StringUtils.toSafeString(actions.lookupValue("landscapeAppend"));
        if (landscapeAppend.equals(""))
            landscapeAppend = "-landscape";
        boolean      allows           = StringUtils.parseBoolean(StringUtils.toSafeString(menu.catalog.get("allowRotation")));
        boolean      uses             = StringUtils.parseBoolean(StringUtils.toSafeString(menu.catalog.get("useLandscape")));
        String       baseName         = StringUtils.substringBefore(fileName, ".");
        String       extensionName    = StringUtils.substringAfterLast(fileName, ".");
        String       newFileName      = "";
        int          indexOfMaskSuffix  = -1;
        
        // Each call strips its suffix only if it is the final segment at that moment, so the order
        // of these three calls affects which suffixes are removed.
        baseName = resolveSuffix(baseName, "-mask");
        baseName = resolveSuffix(baseName, lowResAppend);
        baseName = resolveSuffix(baseName, landscapeAppend);
        
        newFileName = baseName;
        // The fully qualified name is needed because the simple name ImageLayer refers to the
        // imported dto class. The mask marker is looked for in the extension part, not in the base
        // name.
        indexOfMaskSuffix = extensionName.indexOf(net.briletix.angryhippo.action.ImageLayer.maskSuffix);

        if (indexOfMaskSuffix > -1) {
            extensionName = StringUtils.replace(extensionName, net.briletix.angryhippo.action.ImageLayer.maskSuffix, "");
            isMask = true;
        }
        
        // Landscape images require the device to be in landscape and both catalog flags
        // allowRotation and useLandscape to be true.
        if (state.landscape && allows && uses) {
            newFileName = newFileName + landscapeAppend;
        }
        
        if (isMask) {
            newFileName = newFileName + "-mask";
        }
        
        // Small screens and low-memory devices get the low-resolution variant
        if ((state.screenHeight <= 480) || (AppUtils.getMaxMemoryMb() <= 24)) {
            newFileName = newFileName + lowResAppend;
        }
        
        return newFileName + "." + extensionName;
    }
    
    /**
     * Substitution runs only when the template holds at least two "%" characters. For example,
     * "Beat all %angriesCount%" with 12 menu things becomes "Beat all 12". %appName% is replaced
     * with the appName config value, and %plusPrice% with an empty string.
     */
    public String fillTemplate(String key, String template) {
        String buffer = template;

        if (template.indexOf("%") != -1) { 
            if (StringUtils.countOccurrences(template, "%") >= 2) {
                if (buffer.indexOf("%angriesCount%") > -1) {
                    String replaceValue = StringUtils.intToString(menu.things.size());
                    buffer = StringUtils.replace(buffer, "%angriesCount%", replaceValue);
                }
                if (buffer.indexOf("%appName%") > -1) {
                    String replaceValue = lookupValue("appName");
                    buffer = StringUtils.replace(buffer, "%appName%", replaceValue);
                }
                if (buffer.indexOf("%plusPrice%") > -1) {
                    String replaceValue = "";
                    buffer = StringUtils.replace(buffer, "%plusPrice%", replaceValue);
                }
            }
        }
        
        return buffer;
    }
    
    /**
     * When rotation is allowed, the unspecified orientation lets the system choose, so the
     * activity can rotate. Otherwise it is locked to portrait.
     */
    public void applyOrientation(Activity activity) {
        if (StringUtils.isTruthy(menu.catalog.get("allowRotation")))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void startBuildService(Context context) {
        Intent  intent          = new Intent(context, ServiceBuildImages.class);
        // Restricting the explicit intent to this app's own package keeps the service start within
        // the app.
        intent.setPackage(context.getPackageName());
        try {
            // Failures, such as the IllegalStateException newer Android versions raise for
            // background service starts, are only logged under tag "BAH".
            context.startService(intent);
        }
        catch (Exception e) {
            Log.i("BAH", e.toString());
        }
    }

    public void showMenuImage(Context context, ImageView imageView, MenuThing menuThing, int defaultResourceId) {
        String      filePath = "";
        
        // A bundled resource id wins. Then comes a cached copy of a remote icon, and finally the
        // default resource.
        if (menuThing.iconRef > 0)
            imageView.setImageResource(menuThing.iconRef);
        else {
            if (menuThing.iconName.indexOf("http") > -1) {
                Drawable lastImage  = null;
                
                // The cached file name is the last "/" segment of the icon URL (File.separator is
                // "/" on Android). For example, a URL ending in "/icons/hippo.png" is read from
                // the icon cache as "hippo.png".
                filePath     = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.iconCacheDir + File.separator + StringUtils.lastSegment(menuThing.iconName, File.separator);
                lastImage    = FileUtils.loadDrawable(filePath);

                if (lastImage != null)
                    imageView.setImageDrawable(lastImage);
                else            
                    imageView.setImageResource(defaultResourceId);
            }
            else
                imageView.setImageResource(defaultResourceId);
        }
    }
    
    /**
     * state.manifestTask acts as a single-task guard: nothing here clears it, so while it stays
     * set no second fetch starts. Without force, a fetch starts only when no manifest date is
     * recorded or the current time is later than lastManifestDate.
     */
    public void startBackgroundTask(Context activity, boolean force) {
        if (state.manifestTask == null) {
            if (force || (state.lastManifestDate == null) || (DateUtils.isLaterThan(DateUtils.now(), state.lastManifestDate))) {
                state.manifestTask = new ManifestFetchTask();
                state.manifestTask.execute(new Context[]{activity});
            }
        }
    }
    
    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a non-empty directory. Failed deletes return false and are ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File    file    = null;
            String  list[] = fileOrDirectory.list();

            for (int i = 0; i < list.length; i++) {
                file = new File(fileOrDirectory, list[i]);
                if (file.isDirectory())
                    deleteRecursive(file);
                else
                    file.delete();
            }
        }

        fileOrDirectory.delete();
    }
    
    /**
     * All gesture handlers do nothing when the activity, its sound player or the catalog is
     * missing.
     */
    public void handleTap(MainActivity activity, Context context) {
        int     tapAngriness            = 0;
        String  tapAngrinessText        = "";
        String  tapPlayingAngrinessText = "";
        
        if ((activity != null) && (activity.soundPlayer != null) && (menu.catalog != null)) {
            tapAngrinessText        = StringUtils.toSafeString(menu.catalog.get("tapAngriness"));
            tapPlayingAngrinessText = StringUtils.toSafeString(menu.catalog.get("tapPlayingAngriness"));
            
            // A tap during playback adds tapPlayingAngriness and starts no sound. An idle tap adds
            // tapAngriness and plays a tap sound. For example, a catalog value of "5" raises
            // state.angriness by 5.
            if (activity.soundPlayer.isPlaying()) {
                tapAngriness = StringUtils.parseInt(tapPlayingAngrinessText, false);
                state.angriness += tapAngriness;
            }
            else {
                tapAngriness = StringUtils.parseInt(tapAngrinessText, false);
                state.angriness += tapAngriness;
                activity.soundPlayer.playTapSound(context);
            }
        }
    }

    /**
     * A full reset: it stops music, replaces the four layer models, clears memory, then redraws.
     */
    public void resetScene(MainActivity activity, View backgroundLayer, RelativeLayout backImageLayer, RelativeLayout mainImageLayer, RelativeLayout actionImageLayer, RelativeLayout frontImageLayer) {
        activity.soundPlayer.stopMusic();
        state.backLayer        = new ImageLayer();
        state.actionLayer      = new ImageLayer();
        state.frontLayer    = new ImageLayer();
        state.mainLayer        = new ImageLayer();
        
        new ResetMemory().resetMemory();
        
        // Visibility must be restored before playSceneAnimations, which skips GONE views. Without
        // this, layers hidden earlier would stay blank.
        backgroundLayer.setVisibility(View.VISIBLE);
        backImageLayer.setVisibility(View.VISIBLE);
        mainImageLayer.setVisibility(View.VISIBLE);
        actionImageLayer.setVisibility(View.VISIBLE);
        frontImageLayer.setVisibility(View.VISIBLE);
        
        playSceneAnimations(activity, 
                            backgroundLayer, 
                            backImageLayer, 
                            mainImageLayer,
                            actionImageLayer,
                            frontImageLayer);
    }
    
    /**
     * True only while the item's download progress is not "100" and
     * <filesDir>/storage/downloads/<title>/<title>.plist exists. For example, progress "40" with
     * the file present gives true; progress "100" gives false even if the file is there.
     */
    public boolean hasPlistFile(Context context, MenuThing menuThing) {
        boolean result = false,
                showRubberIcon = false;
        
        showRubberIcon = !StringUtils.toSafeString(menu.downloadProgress.get(menuThing.title)).equals("100");
        
        if (showRubberIcon) {
            String plistFileName = menuThing.title + ".plist";
            String filePath      = findFilePath(context, downloadsDir + File.separator + menuThing.title, plistFileName);
    
            if (!filePath.equals(""))
                result = true;
        }
        
        return result;
    }
    
    /**
     * CENTER_INSIDE shows the whole image in landscape, possibly with borders. CENTER_CROP fills
     * the view in portrait and crops the overflow.
     */
    public ScaleType getScaleType(Context context, String keyName) {
        ScaleType scaleType       = ScaleType.CENTER_CROP;

        if (state.landscape)
            scaleType = ScaleType.CENTER_INSIDE;

        return scaleType;
    }

    /**
     * Sources are tried in a fixed order: overridePlist, manifestAppInfo, appInfoAndroidPlist,
     * angryAppAndroidPlist, appInfoPlist, angryAppPlist, appleInfoPlist. The first non-empty value
     * is template-filled and returned, and "" is returned when none has the key. An empty string
     * in a higher source counts as absent, so it cannot blank out a lower source's value.
     */
    public String lookupValue(String key) {
        String value = StringUtils.toSafeString(AppState.getInstance().overridePlist.get(key));
        
        if (!value.equals(""))
            value = fillTemplate(key, value);
        else {
            value = StringUtils.toSafeString(AppState.getInstance().manifestAppInfo.getValue(key));
            
            if (!value.equals(""))
                value = fillTemplate(key, value);
            else {
                value = StringUtils.toSafeString(AppState.getInstance().appInfoAndroidPlist.get(key));
                
                if (!value.equals(""))
                    value = fillTemplate(key, value);
                else {
                    value = StringUtils.toSafeString(AppState.getInstance().angryAppAndroidPlist.get(key));
                    
                    if (!value.equals(""))
                        value = fillTemplate(key, value);
                    else {
                        value = StringUtils.toSafeString(AppState.getInstance().appInfoPlist.get(key));
                        
                        if (!value.equals(""))
                            value = fillTemplate(key, value);
                        else {
                            value = StringUtils.toSafeString(AppState.getInstance().angryAppPlist.get(key));
                            
                            if (!value.equals("")) 
                                value = fillTemplate(key, value);
                            else {
                                value = StringUtils.toSafeString(AppState.getInstance().appleInfoPlist.get(key));
                                
                                if (!value.equals(""))
                                    value = fillTemplate(key, value);
                            }
                        }
                    }
                }
            }
        }
        
        return value;
    }
    
    /**
     * A file under the files directory takes priority over a bundled raw resource with the derived
     * resource name. Returns null when neither is found.
     */
    public Document loadDocument(Context context, String folderName, String fileName) {
        Document    document = null;
        String      filePath = null;
        
        filePath = findFilePath(context, folderName, fileName);

        if (!filePath.equals(""))
            document = XmlUtils.parseDocument(FileUtils.readFile(filePath));
        else {
            String  resourceName = AppUtils.toResourceName(fileName);
            int     resourceId   = AppUtils.getResourceId(resourceName, context, R.raw.class);

            if (resourceId > -1) {
                document = AppUtils.parseRawXml(resourceId, context);
            }
        }

        return document;
    }
    
    public void refreshMenu(Context context) {
        ReadPurchaseFromDiskAction  readPurchase  = null;
        MenuController              menuController = null;
        PurchaseTransactionDto      purchase       = null;
        PurgePurchaseFromDiskAction purgePurchase  = null;
        
        // Starts as an empty DTO so a failed read still leaves an object to test.
        purchase = new PurchaseTransactionDto();
        
        try {
            readPurchase = new ReadPurchaseFromDiskAction();
            purchase     = readPurchase.readPurchaseFromDisk(context);
        }
        catch(Exception e) {}
        
        // An invalid stored purchase is purged from disk. A valid one not yet saved to the cloud
        // starts the record-purchase service. Failures in reading and purging are ignored.
        if (!purchase.isValid()) {
            try {
                purgePurchase = new PurgePurchaseFromDiskAction();
                purgePurchase.purgePurchaseFromDisk(context);
            }
            catch(Exception e) {}
        }
        else {
            if (!purchase.savedToCloud) {
                menuController = new MenuController();
                menuController.startRecordPurchaseService(context);
            }
        }
    }
    
    /**
     * Deletes the item's folder under the downloads directory, then forgets the item in
     * state.manifestThings by title.
     */
    public void removeFiles(Context activity, MenuThing thing) {
        String   filePath    = findFilePath(activity, downloadsDir, thing.title);
                  
        deleteRecursive(new File(filePath));        

        state.manifestThings.remove(thing.title);
    }
    
    public void handleRub(MainActivity activity, Context context) {
        int     rubAngriness        = 0;
        String  rubAngrinessText    = "";
        
        if ((activity != null) && (activity.soundPlayer != null) && (menu.catalog != null)) {
            // Rubbing adds angriness only when no sound is playing and a new rub sound is started,
            // so rubs during playback have no effect.
            if (!activity.soundPlayer.isPlaying()) {
                activity.soundPlayer.playRubSound(context);
                
                rubAngrinessText        = StringUtils.toSafeString(menu.catalog.get("rubAngriness"));
                rubAngriness            = StringUtils.parseInt(rubAngrinessText, false);
                
                state.angriness += rubAngriness;
            }
        }
    }

    /**
     * Unlike resetScene, this keeps the music, memory and view visibility, so views already GONE
     * stay undrawn.
     */
    public void restartScene(MainActivity activity, View backgroundLayer, RelativeLayout backImageLayer, RelativeLayout mainImageLayer, RelativeLayout actionImageLayer, RelativeLayout frontImageLayer) {
        state.backLayer = new ImageLayer();
        state.actionLayer = new ImageLayer();
        state.frontLayer = new ImageLayer();
        state.mainLayer = new ImageLayer();
        
        playSceneAnimations(activity, 
                            backgroundLayer, 
                            backImageLayer, 
                            mainImageLayer,
                            actionImageLayer,
                            frontImageLayer);
    }

    public String getValue(Context context, String key) {
        return lookupValue(key);
    }
    
    /**
     * With playRubWhileTouchingOnly enabled, any playing sound is stopped.
     */
    public void handleTouchHold(MainActivity activity, Context context) {
        if ((activity != null) && (activity.soundPlayer != null)  && (menu.catalog != null)) {
            boolean touchOnly = StringUtils.isTruthy(menu.catalog.get("playRubWhileTouchingOnly"));
        
            if (touchOnly && activity.soundPlayer.isPlaying()) {
                activity.soundPlayer.stopMusic();
            }
        }
    }
    
    public void playSceneAnimations(MainActivity activity, View backgroundLayer, RelativeLayout backImageLayer, RelativeLayout mainImageLayer, RelativeLayout actionImageLayer, RelativeLayout frontImageLayer) {
        // The level is updated before any layer is drawn. Layers are then drawn back to front;
        // null or GONE views are skipped, while INVISIBLE ones are still drawn.
        new LevelUpdater().updateLevel();
        
        if ((backgroundLayer != null) && (backgroundLayer.getVisibility() != View.GONE))
            new BackColorUpdater().applyBackColor(backgroundLayer);
        
        if ((backImageLayer != null) && (backImageLayer.getVisibility() != View.GONE))
            new BackImageLayer().drawLayer(activity, backImageLayer);
        
        if ((mainImageLayer != null) && (mainImageLayer.getVisibility() != View.GONE))
            new MainImageLayer().drawLayer(activity, mainImageLayer);

        if ((actionImageLayer != null) && (actionImageLayer.getVisibility() != View.GONE)) 
            new ActionImageLayer().drawLayer(activity, actionImageLayer);
        
        if ((frontImageLayer != null) && (frontImageLayer.getVisibility() != View.GONE))
            new FrontImageLayer().drawLayer(activity, frontImageLayer);
    }
    
    /**
     * A config value plusIncluded that parses true makes every user plus. Otherwise the stored
     * purchase decides; a failed read falls back to an empty DTO's isValid result.
     */
    public boolean isPlusUser(Context context) {
        boolean result = false;
        
        if (StringUtils.parseBoolean(StringUtils.toSafeString(getValue(context, "plusIncluded"))))
            result = true;
        else {
            PurchaseTransactionDto purchase = null;
            
            purchase = new PurchaseTransactionDto();
            try {
                purchase = new ReadPurchaseFromDiskAction().readPurchaseFromDisk(context);
            }
            catch(Exception e) {
                // do nothing
            }
            
            result = purchase.isValid();
        }
        
        return result;
    }
    
    /**
     * Builds a config key and returns its value, or "" when absent. For example, "banner" with
     * useTestAdMobUnitIds "YES" on Android Play becomes key "GOOGLE-banner-DEV". On the Amazon
     * marketplace the key is "AMAZON-GOOGLE-banner-DEV". The test flag match is case-sensitive, so
     * "true" does not count.
     */
    public String buildAdUnitId(Context context, String adUnitId) {
        PurchaseUtils     purchaseUtils       = new PurchaseUtils();
        AndroidPlayChecker androidPlayChecker = new AndroidPlayChecker();
        String useTestAdMobUnitId = "";

        if ((adUnitId == null) || adUnitId.equals(""))
            return "";
        
        useTestAdMobUnitId = getValue(context, "useTestAdMobUnitIds");
        
        if (useTestAdMobUnitId.equals("TRUE") || useTestAdMobUnitId.equals("YES") || useTestAdMobUnitId.equals("1"))
            adUnitId = adUnitId + "-DEV";
        
        if (androidPlayChecker.isAndroidPlay())
            adUnitId = "GOOGLE-" + adUnitId;
        
        if (purchaseUtils.isAmazonMarketplace()) {
            adUnitId = getValue(context, "AMAZON-" + adUnitId);
        }
        else {
            adUnitId = getValue(context, adUnitId);
        }
        
        return adUnitId;
    }

    /**
     * Load errors are printed and swallowed, so callers continue with whatever plists were loaded.
     */
    public void loadPlists(Context context) {
        try {
            new LoadPlists().loadPlists(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleShake(MainActivity activity, Context context) {
        int     shakeAngriness      = 0;
        String  shakeAngrinessText  = "";
        
        if ((activity != null) && (activity.soundPlayer != null) && (menu.catalog != null)) {
            // Like rubbing, shaking adds angriness only when it starts a new sound.
            if (!activity.soundPlayer.isPlaying()) {
                activity.soundPlayer.playShakeSound(context);
                
                shakeAngrinessText      = StringUtils.toSafeString(menu.catalog.get("shakeAngriness"));
                shakeAngriness          = StringUtils.parseInt(shakeAngrinessText, false);
                
                state.angriness += shakeAngriness;
            }
        }
    }

    /**
     * Both steps share one try block, so if building the stats text throws, the info collection is
     * not loaded and the error is dropped silently.
     */
    public void loadMenuState(Context context) {
        try {
            StatsSummary action = null;
            LoadInfoCollectionAction newAction = null;
            action = new StatsSummary();
            MenuState.getInstance().statsText = action.buildStatsText();
            newAction = new LoadInfoCollectionAction();
            newAction.loadInfoCollection(context);
        }
        catch (Exception e) {}
    }

    public void handleShakeEnd(MainActivity activity, Context context) {
        int     shakeEndAngriness   = 0;
        String  shakeEndAngrinessText = "";
        
        // Shake end always interrupts playback, plays its sound and adds shakeEndAngriness.
        if ((activity != null) && (activity.soundPlayer != null) && (menu.catalog != null)) {
            if (activity.soundPlayer.isPlaying()) {
                activity.soundPlayer.stopMusic();
            }
            
            activity.soundPlayer.playShakeEndSound(context);
            
            shakeEndAngrinessText   = StringUtils.toSafeString(menu.catalog.get("shakeEndAngriness"));
            shakeEndAngriness       = StringUtils.parseInt(shakeEndAngrinessText, false);
            
            state.angriness += shakeEndAngriness;
        }
    }

    public void loadMemory(Context context) {
        try {
            LoadMemoryFromDisk action = null;
            action = new LoadMemoryFromDisk();
            // On failure state.sessionInfo keeps its previous value. buildParams reads its
            // counters.
            state.sessionInfo = action.loadMemory(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Idle replaces whatever is playing with an idle sound and does not change angriness.
     */
    public void handleIdle(MainActivity activity, Context context) {
        if ((activity != null) && (activity.soundPlayer != null) && (menu.catalog != null)) {
            if (activity.soundPlayer.isPlaying()) {
                activity.soundPlayer.stopMusic();
            }
            
            activity.soundPlayer.playIdleSound(context);
        }
    }

    /**
     * Save errors are silently dropped.
     */
    public void saveMemory(Context context) {
        try {
            SaveMemoryToDisk saver = null;
            saver = new SaveMemoryToDisk();
            saver.saveMemory(context);
        }
        catch (Exception e) {}
    }

    /**
     * Only the purchasesLoaded flag changes; the context is not used.
     */
    public void enableMenu(Context context) {
        menu.purchasesLoaded = true;
    }

    public void disableMenu(Context context) {
        menu.purchasesLoaded = false;
    }

    /**
     * Builds request parameters as an untyped map. The local menu hides the field but refers to
     * the same singleton. menu.selected must be set before this call.
     */
    public HashMap buildParams(Context context) {
        AppActions     actions        = null;
        MenuController controller     = null;
        MenuState      menu           = null;
        AppState       appState       = null;
        HashMap        hashMap        = null;
        
        actions  = new AppActions();
        controller = new MenuController();
        menu       = MenuState.getInstance();
        appState   = AppState.getInstance();
        
        hashMap  = new HashMap();
        hashMap.put("APP_GROUP",  menu.selected.title);
        hashMap.put("APPID",      actions.lookupValue("CFBundleIdentifier"));
        // "N" is the default, replaced by "Y" at the end when isPlusUser holds.
        hashMap.put("PLUS",       "N");
        hashMap.put("UID",        controller.getDeviceUuid(context));
        hashMap.put("H",          StringUtils.intToString(appState.screenHeight));
        hashMap.put("W",          StringUtils.intToString(appState.screenWidth));
        hashMap.put("DEVICE",     AppUtils.getDeviceModel());
        // lookupValue returns "" rather than null, so the toLowerCase call has a string to work on
        // even when marketplace is unset.
        hashMap.put("PLATFORM",   lookupValue("marketplace").toLowerCase());
        hashMap.put("APPVERSION", StringUtils.trim(AppUtils.getAppVersion(context)));
        hashMap.put("BUILDVERSION", actions.lookupValue("buildVersion"));
        hashMap.put("LAUNCHCOUNT", StringUtils.intToString(state.sessionInfo.versionResumeCounter));
        hashMap.put("TOTALLAUNCHCOUNT", StringUtils.intToString(state.sessionInfo.resumeCounter));
        hashMap.put("OSVERSION", AppUtils.getSdkVersion());
        hashMap.put("MANUFACTURER", AppUtils.getManufacturer());
        hashMap.put("DENSITY", AppUtils.getDensityName(appState.screenDensity));
        
        if (isPlusUser(context))
            hashMap.put("PLUS", "Y");
        
        return hashMap;
    }

    /**
     * Non-forced, so the fetch still respects the running-task guard and lastManifestDate.
     */
    public void startTask(Context context) {
        startBackgroundTask(context, false);
    }
    
    /**
     * state.newIndicator caches the answer: "unknown" means not yet checked. The check sets it to
     * "new" when new.txt exists in the private storage directory, or "" otherwise. Later calls
     * then skip the file system.
     */
    public boolean isNewUser(Context context) {
        boolean result = false;
        
        if (state.newIndicator.equals("unknown")) {
            File    file     = null;
            String  filePath = "";
            
            filePath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + "/new.txt";
    
            try {
                file = new File(filePath);
                
                if (file.exists())
                    state.newIndicator = "new";
                else
                    state.newIndicator = "";
            }
            catch (Exception ex) {
                state.newIndicator = "";
            }
        }
        
        if (state.newIndicator.equals("new"))
            result = true;
        
        return result;
    }
}
