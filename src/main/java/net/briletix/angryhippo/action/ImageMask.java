package net.briletix.angryhippo.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

/**
 * All that this class does is compare two images and apply an image mask to another image
 *
 */
public class ImageMask extends TimedLogger{
	
	Bitmap image = null;
	Bitmap mask = null;
	int [] pixels = new int[0];

	public ImageMask()
	{
		this.enabled = false;
	}
	
	
	/**
	 * Applies the image mask to the given image and returns the bitmap.
	 * @param imageName
	 * @param maskName
	 * @param context 
	 * @param c
	 * @throws Exception 
	 */
	private Bitmap applyMask(String imageName, String maskName, Context context, Class c) throws Exception
	{
		startTimer("applying mask for image [" + imageName + "]");
		
		if(StringUtils.toSafeString(maskName).equals("") ){
			throw new Exception("The mask name can not be empty.");
		}
		if( StringUtils.toSafeString(imageName).equals("") ){
			throw new Exception("The master name can not be empty.");
		}
		if( context == null){
			throw new Exception("The context can not be null.");
		}
		if (c == null){
			throw new Exception("The class can not be null.");			
		}
		
		// create an image we can work with
		int resourceId = AppUtils.getResourceId(imageName, context, c);
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		bm = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_4444);
		bm.setPixels(pixels, 0, w, 0, 0, w, h);
		
		// create a mask we can work with
		int maskId = AppUtils.getResourceId(maskName, context, c);
		Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskId);
		
		if(maskBitmap.getWidth() != w){
			String imgName = StringUtils.toSafeString(imageName);
			String width = StringUtils.intToString(w);
			String maskWidth = StringUtils.intToString(maskBitmap.getWidth());
			throw new Exception("Applying the mask to ["+imgName+"] has failed because the mask width["+maskWidth+"] does not match the image width["+width+"]");
		}
		
		if(maskBitmap.getHeight() != h){
			String imgName = StringUtils.toSafeString(imageName);
			String height = StringUtils.intToString(h);
			String maskHeight = StringUtils.intToString(maskBitmap.getHeight());
			throw new Exception("Applying the mask to ["+imgName+"] has failed because the mask height["+maskHeight+"] does not match the image height["+height+"]");
		}
		
		int [] line = new int [w];
		int [] maskLine = new int [w];
		
		for(int i=0 ; i<h ; i++){
			
			// to do pixel manipulation by line
			bm.getPixels(line, 0, w, 0, i, w, 1);
			maskBitmap.getPixels(maskLine, 0, w, 0, i, w, 1);
			
			for(int j=0 ; j<w ; j++){
				
				int lineArgb = line[j];
				int maskArgb = maskLine[j];
				
				if(maskArgb == 0xffffffff){			// pure white is 0% alpha
					line[j]=0;
				} else if(maskArgb == 0xff000000 ){	// pure black is 100% alpha
					line[j]=lineArgb & 0xffffffff;
				} else {
					int maskLevel = (maskArgb>>16) & 0x000000ff;
					int newAlpha = 0xff - maskLevel;   // alphas are opposite
					
					int r = (lineArgb>>16) & 0x000000ff;
					int g = (lineArgb>>8) & 0x000000ff;
					int b = lineArgb & 0x000000ff;
					
					line[j] = Color.argb(newAlpha, r,g,b);
				}
			}
			
			bm.setPixels(line, 0, w, 0, i, w,  1);
		}
		
		logElapsedTime();
		return bm;
	}
	
	/**
	 * Loads an image that has a mask applied to it
	 * @param imageName
	 * @param context
	 */
	public Bitmap loadMasked(String imageName, Context context) {
		
		Bitmap img = null;
		
		if(imageName.indexOf("_mask")<=-1){
			return null;  // this image did not have a mask on it
		}
		
		try{
			// parse the mask and image name
			String maskName = StringUtils.toSafeString(imageName);
			String name = StringUtils.replace(imageName, "_mask", ""); 
			
			// create the image with a mask applied
			try {
				img = applyMask(name, maskName, context, R.drawable.class);
			} catch (Exception e) {
				throw new Exception("I could not process the image mask.");
			}
		} catch(Exception e){}
		return img;
	}
	
}
