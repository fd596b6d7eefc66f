/*
 * Records one image layer's index, image id, timestamp, name, orientation and color int, with -1,
 * "" and false as unset defaults; copyFrom, equals and toString each handle all six fields.
 */
package net.briletix.angryhippo.dto;

import android.graphics.Color;

public class ImageLayer {

	public int index = -1;
	public int imageId = -1;
	public long timestamp = -1;
	public String imageName = "";
	public boolean isInLandscape = false;
	public int pixel = -1;
	
	public ImageLayer() {
		this.index = -1;
		this.imageId = -1;
		this.timestamp = -1;
		this.imageName = "";
		this.pixel = -1;
		this.isInLandscape = false;
	}
	/**
	 * A null argument leaves every field unchanged rather than resetting them.
	 */
	public void copyFrom(ImageLayer obj) {
		if (obj != null) {
			this.index = obj.index;
			this.imageId = obj.imageId;
			this.timestamp = obj.timestamp;
			this.imageName = obj.imageName;
			this.pixel = obj.pixel;
			this.isInLandscape = obj.isInLandscape;
		}
	}
	
	@Override
    public boolean equals(Object o) {
		if (this == o) { return true; }
        if (!(o instanceof ImageLayer)) { return false; }
        
        ImageLayer a = (ImageLayer)o;
        if (!(this.index == a.index)) { return false; }
        if (!(this.imageId == a.imageId)) { return false; }
        if (!(this.timestamp == a.timestamp)) { return false; }
        if (!(this.imageName.equals(a.imageName))) { return false; }
        if (!(this.isInLandscape == a.isInLandscape)) { return false; }
        if (!(this.pixel == a.pixel)) { return false; }
        
        // -- If we get here then we're ok!
        return true;
    }

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// These extract the 8-bit channels of the color int; for the default pixel of -1
		// (0xFFFFFFFF), red, green and blue are each 255.
		int r = Color.red(pixel);
		int b = Color.blue(pixel);
		int g = Color.green(pixel);
		
		sb.append("\n-------------------------------------[DTOImageLayer]\n");
		sb.append("  index  \t\t\t[" + this.index + "]\n");
		sb.append("  imageId  \t\t\t[" + this.imageId + "]\n");
		sb.append("  timestamp  \t\t[" + this.timestamp + "]\n");
		sb.append("  imageName  \t\t[" + this.imageName + "]\n");
		sb.append("  pixel  \t\t\t[" + this.pixel + "]  r[" + r + "], g[" + g + "], b[" + b + "]\n");
		// The two conditions are complementary, so exactly one isInLandscape line is appended.
		if (isInLandscape) {
			sb.append("  isInLandscape  \t\t[true]\n");
		}
		if (!isInLandscape) {
			sb.append("  isInLandscape  \t\t[false]\n");
		}
		sb.append("\n");
		return sb.toString();
	}	
	
}
