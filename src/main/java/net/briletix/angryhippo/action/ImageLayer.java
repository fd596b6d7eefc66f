/*
 * Holds the shared machinery for the image layers. It selects the per-level image list, steps
 * through it cyclically, throttles frames by a catalog interval, and loads each frame as an
 * ImageView sized to cover the screen. Subclasses copy their gameState layer into layerState, call
 * selectImageList, isFrameReady, nextImageName and loadImage in that order, then copy layerState
 * back. Loaded views are shared through gameState.imageCache, with gameState.imageUseCounts used
 * to evict the least-used entry.
 */
package net.briletix.angryhippo.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class ImageLayer extends ImageMask {
    /**
     * The list chosen by the last selectImageList call, or null when that list has no entry for
     * the current level.
     */
    public ArrayList images = null;
    public static String maskSuffix = "|maskOFF";
    /**
     * Working copy of one layer's progress: frame index, last frame time, current image name and
     * orientation, and sampled pixel.
     */
    public net.briletix.angryhippo.dto.ImageLayer layerState = new net.briletix.angryhippo.dto.ImageLayer();
    public ImageLayer() {
        super();
        enabled = false;
    }

    /**
     * If the drawable is smaller than the screen on either axis, both minimum dimensions grow by
     * the larger gap. For a 1080x1920 screen and an 800x1200 image, the gaps are 280 and 720, so
     * the minimum becomes 1520x1920. Any exception, such as a view without a drawable, leaves the
     * size unchanged.
     */
    private void fitMinimumSize(ImageView theImage) {
        try {
            Drawable aDrawable = theImage.getDrawable();
            if (gameState.screenWidth > aDrawable.getIntrinsicWidth()
                    || gameState.screenHeight > aDrawable.getIntrinsicHeight()) {

                int difference = Math.abs(gameState.screenWidth - aDrawable.getIntrinsicWidth());
                int differenceY = Math.abs(gameState.screenHeight - aDrawable.getIntrinsicHeight());

                difference = Math.max(difference, differenceY);
                int destWidth = aDrawable.getIntrinsicWidth() + difference;
                int destHeight = aDrawable.getIntrinsicHeight() + difference;

                theImage.setMinimumWidth(destWidth);
                theImage.setMinimumHeight(destHeight);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses how a frame fills the layout. A null view or drawable is returned untouched.
     */
    public ImageView applyScaleType(Context context, String changedName, ImageView theImage) {
        if (theImage == null || theImage.getDrawable() == null) return theImage;

        int difference = 0;
        int differenceY = 0;

        AppActions helper = new AppActions();
        int imageWidth = theImage.getDrawable().getIntrinsicWidth();
        int imageHeight = theImage.getDrawable().getIntrinsicHeight();

        //We have an image smaller than the device:
        if (gameState.screenWidth > imageWidth || gameState.screenHeight > imageHeight) {

            // Applies only when the image is narrower or shorter than the screen.
            difference = Math.abs(gameState.screenWidth - imageWidth);
            differenceY = Math.abs(gameState.screenHeight - imageHeight);

            // When not zoomed in, the view grows by the larger gap on both axes and is
            // center-cropped to fill the screen. When zoomed in, the whole image is fitted inside
            // instead.
            if (gameState.sessionInfo.zoomedIn == false) {
                difference = Math.max(difference, differenceY);
                theImage.setMinimumWidth(imageWidth + difference);
                theImage.setMinimumHeight(imageHeight + difference);

                theImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                theImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            // Images at least as large as the screen take the scale type that AppActions assigns
            // to this image name.
            theImage.setScaleType(helper.getScaleType(context, changedName));
        }

        return theImage;
    }
    
    /**
     * Returns null when the converted name and orientation match what this layer already shows;
     * callers read null as "keep the current view". Otherwise it returns a visible, scaled view
     * and records its name and orientation in layerState.
     */
    public ImageView loadImage(String newImageName, Context context) {
        AppActions helper = new AppActions();
        String changedName = helper.buildImageName(newImageName);

        // Comparing orientation as well makes a rotation reload and rescale the same image.
        if (gameState.landscape == layerState.isInLandscape
                && changedName.equals(layerState.imageName)) {

            return null;
        }

        // The cache is looked up by the converted name.
        ImageView imageResource = (ImageView) gameState.imageCache.get(changedName);

        if (imageResource == null) {
            // Downloaded files are searched under downloadsDir/<selected title>/ in the
            // MainImages, ActionImages, BackImages and FrontImages folders, in that order. The
            // first non-empty path wins, and an empty string means not found.
            String imagePath = AppActions.downloadsDir + File.separator + menuState.selected.title + File.separator;
            String fileName = helper.findFilePath(context, imagePath + "MainImages", changedName);
            if (fileName.equals("")) fileName = helper.findFilePath(context, imagePath + "ActionImages", changedName);
            if (fileName.equals("")) fileName = helper.findFilePath(context, imagePath + "BackImages", changedName);
            if (fileName.equals("")) fileName = helper.findFilePath(context, imagePath + "FrontImages", changedName);

            if (!fileName.equals("")) {
                imageResource = new ImageView(context);
                Bitmap fileBitmap = BitmapFactory.decodeFile(fileName);
                imageResource.setImageBitmap(fileBitmap);
                fitMinimumSize(imageResource);
            } else {
                // If no downloaded file matches, the image falls back to a bundled drawable whose
                // id is resolved from the key by reflection on R.drawable.
                String resourceKey = helper.findImageKey(context, changedName);
                int resourceId = AppUtils.getResourceId(resourceKey, context, R.drawable.class);
                imageResource = new ImageView(context);
                imageResource.setImageResource(resourceId);
                fitMinimumSize(imageResource);
            }
        }

        imageResource.setVisibility(View.VISIBLE);
        ImageView prepared = applyScaleType(context, changedName, imageResource);
        // Name and orientation are recorded only for a usable view, so a failed load is retried on
        // the next call.
        if (prepared != null) {
            layerState.imageName = changedName;
            layerState.isInLandscape = gameState.landscape;
        }

        return prepared;
    }

    /**
     * Counts a use of a view under the given key and adds the view to the cache when the key is
     * new. Use counts are stored as strings, and a missing or unparsable count reads as -1.
     */
    public void cacheImage(String effectImageList, ImageView activeMaskView) {
        int cachePosition = 0;

        if (gameState.imageCache.get(effectImageList) == null) {
            // Eviction starts once the cache holds imageCacheSize or more entries. The key with
            // the lowest count is removed, and among equal counts the first one met in key-set
            // iteration wins.
            if (gameState.imageCache.size() > (gameState.imageCacheSize - 1)) {
                // cache is full: evict one entry
                int theLowestValue = Integer.MAX_VALUE;

                String theLowestKey = "";
                Set<String> keys = gameState.imageCache.keySet( );
                for (String key: keys) {
                    // search set for every item and find the least used one.
                    String thisValue = (String) gameState.imageUseCounts.get(key);
                    int thisValueInteger = StringUtils.parseIntOrMinusOne(thisValue);
                    if (thisValueInteger < theLowestValue) {
                        theLowestKey = key;
                        theLowestValue = thisValueInteger;
                    }
                }
                gameState.imageCache.remove(theLowestKey);
                gameState.imageUseCounts.remove(theLowestKey);

            }
            gameState.imageCache.put(effectImageList, activeMaskView);
            cachePosition = 1;
            String positionValue = (String) gameState.imageUseCounts.get(effectImageList);
            // A first insert has no stored count, so 1 + (-1) gives a starting count of 0. A key
            // re-added after eviction also starts at 0, because its count was removed along with
            // it.
            cachePosition += StringUtils.parseIntOrMinusOne(positionValue);
            gameState.imageUseCounts.put(effectImageList, StringUtils.intToString(cachePosition));

        } else {
            String positionValue = (String) gameState.imageUseCounts.get(effectImageList);
            cachePosition = StringUtils.parseIntOrMinusOne(positionValue);
            cachePosition++;
            // Counts wrap to 0 after 20000 to stay small, which makes a long-used image the most
            // likely one to be evicted next.
            if (cachePosition > 20000) cachePosition = 0;
            gameState.imageUseCounts.put(effectImageList, StringUtils.intToString(cachePosition));
        }

    }


    /**
     * Steps cyclically from layerState.index: with three images and an index of 2, the next index
     * is 0. It returns "" for a missing or empty list and stores the new index in layerState.
     */
    public String nextImageName() {
        String result = "";
        if (images == null || images.size() == 0) return result;

        // increment the effect index
        int maxImageIndex = images.size();
        maxImageIndex--;

        int effectIndex = layerState.index + 1;
        if (effectIndex > maxImageIndex) {
            effectIndex = 0;
        }
        layerState.index = effectIndex;

        result = StringUtils.toSafeString(images.get(effectIndex));
        return result;
    }

    /**
     * The interval is read in seconds from the catalog, so 0.25 allows a frame every 250 ms. A
     * missing or unparsable value gives -1, which puts the next draw time in the past, so every
     * call is ready. The timestamp moves only when a frame is allowed.
     */
    public boolean isFrameReady(String menuValueLabel) {
        String menuValue = StringUtils.toSafeString(menuState.catalog.get(menuValueLabel));
        float frameInterval = StringUtils.parseFloatOrMinusOne(menuValue);

        long nextDrawTime = layerState.timestamp + (long)(frameInterval * 1000f);
        if (DateUtils.now().getTime() < nextDrawTime) return false;

        layerState.timestamp = DateUtils.now().getTime();
        return true;
    }

    public void selectImageList(String listName) {
        String choice = StringUtils.toSafeString(listName);

        // Cleared first, so an unknown name leaves the list as null.
        images = null;

        // Each named list holds one sub-list per level, picked by gameState.levelIndex. Sound
        // names map to the image list of the same gesture.
        if (choice.equals("mainImages")) {
            ArrayList tempMainImages = menuState.catalog.getMainImages();
            if (tempMainImages != null) {
                images = (ArrayList)tempMainImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("tapImages") || choice.equals("tapSounds")) {
            ArrayList tempTapImages = menuState.catalog.getTapImages();
            if (tempTapImages != null) {
                images = (ArrayList)tempTapImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("rubImages") || choice.equals("rubSounds")) {
            ArrayList tempRubImages = menuState.catalog.getRubImages();
            if (tempRubImages != null) {
                images = (ArrayList)tempRubImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("shakeImages") || choice.equals("shakeSounds")) {
            ArrayList tempShakeImages = menuState.catalog.getShakeImages();
            if (tempShakeImages != null) {
                images = (ArrayList)tempShakeImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("shakeEndImages") || choice.equals("shakeEndSounds")) {
            ArrayList tempShakeEndImages = menuState.catalog.getShakeEndImages();
            if (tempShakeEndImages != null) {
                images = (ArrayList)tempShakeEndImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("backImages")) {
            ArrayList tempBackImages = menuState.catalog.getBackImages();
            if (tempBackImages != null) {
                images = (ArrayList)tempBackImages.get(gameState.levelIndex);
            }

        } else if (choice.equals("frontImages")) {
            ArrayList tempFrontImages = menuState.catalog.getFrontImages();
            if (tempFrontImages != null) {
                images = (ArrayList)tempFrontImages.get(gameState.levelIndex);
            }
        } else if (choice.equals("idleImages") || choice.equals("idleSounds")) {
            // The idle images are one flat list shared by all levels. Each entry is copied as a
            // string into a new list.
            images = new ArrayList();
            ArrayList idleProps = (ArrayList)menuState.catalog.get("idleImages");
            for (int i = 0; idleProps != null && i < idleProps.size(); i++) {
                String thingPlistName = StringUtils.toSafeString(idleProps.get(i));
                images.add(thingPlistName);
            }
        }
    }
}
