/*
 * Holds app flags and counters and turns them into a line-based key=value text record and back
 * again. toSerializedString writes each scalar field on its own newline-ended line, then the
 * thingSelection map as a brace-wrapped, comma-separated list, then an END_OF_SERIALIZATION
 * marker. load reads the same text by taking what lies between each key and the next newline, and
 * reads the map up to the marker. isValid tells whether a load filled the required counters and
 * the map. equals compares every field, including each map entry.
 */
package net.briletix.angryhippo.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.briletix.angryhippo.components.utils.StringUtils;

public class AngryMenuInfo {

	// -- App flags and values
	public int maxAngriness = -1;
	/**
	 * Like maxAngriness, this starts at -1, so isValid fails on an instance that no load has
	 * filled.
	 */
	public int resumeCounter = -1;
	public int versionResumeCounter = -1;
	public float versionLastLaunched = -1;
	public float versionLastReviewed = -1;
	public float versionLastReviewDeclined = -1;
	/**
	 * Maps String keys to Integer counts, as the casts in serializeSelection and equals show. It
	 * stays null until load succeeds, and toSerializedString needs it to be non-null because
	 * serializeSelection calls keySet on it.
	 */
	public HashMap thingSelection = null;
	
	/**
	 * These three strings default to "" and are stored as plain text, so a value holding a newline
	 * would cut the field short on reload.
	 */
	public String showFullScreenAds = "";
	public String probabilityOfInterstitialAdOnThingSelect = "";
	public String probabilityOfInterstitialAdOnThingDownload = "";
	
	public boolean viewedSocialNag = false;
	public boolean zoomedIn = false;
	
	

	
	
	/**
	 * Returns without changing anything when the input is null, empty or missing any of six
	 * required keys, so the fields keep their defaults. resumeCounter, versionResumeCounter,
	 * showFullScreenAds, both probability fields and zoomedIn have no presence check and are read
	 * whatever between yields.
	 */
	public void load(String serializedValues) {
		if (serializedValues == null) {
			return;
		}
		if (serializedValues.equals("")) {
			return;
		}
		if (serializedValues.indexOf("maxAngriness=") == -1) {
			return;
		}
		if (serializedValues.indexOf("thingSelection=") == -1) {
			return;
		}
		if (serializedValues.indexOf("versionLastReviewed=") == -1) {
			return;
		}
		if (serializedValues.indexOf("versionLastReviewDeclined=") == -1) {
			return;
		}
		if (serializedValues.indexOf("versionLastLaunched=") == -1) {
			return;
		}
		if (serializedValues.indexOf("viewedSocialNag=") == -1) {
			return;
		}
		
		// -- Dump the values
		this.maxAngriness = StringUtils.parseIntOrMinusOne(StringUtils.between(serializedValues, "maxAngriness=", "\n"));
		this.resumeCounter = StringUtils.parseIntOrMinusOne(StringUtils.between(serializedValues, "resumeCounter=", "\n"));
		this.versionResumeCounter = StringUtils.parseIntOrMinusOne(StringUtils.between(serializedValues, "versionResumeCounter=", "\n"));
		this.versionLastLaunched = StringUtils.parseFloatOrMinusOne(StringUtils.between(serializedValues, "versionLastLaunched=", "\n"));
		this.versionLastReviewed = StringUtils.parseFloatOrMinusOne(StringUtils.between(serializedValues, "versionLastReviewed=", "\n"));
		this.versionLastReviewDeclined = StringUtils.parseFloatOrMinusOne(StringUtils.between(serializedValues, "versionLastReviewDeclined=", "\n"));
		this.showFullScreenAds = StringUtils.toSafeString(StringUtils.between(serializedValues, "showFullScreenAds=", "\n"));
		this.probabilityOfInterstitialAdOnThingDownload = StringUtils.toSafeString(StringUtils.between(serializedValues, "probabilityOfInterstitialAdOnThingDownload=", "\n"));
		this.probabilityOfInterstitialAdOnThingSelect = StringUtils.toSafeString(StringUtils.between(serializedValues, "probabilityOfInterstitialAdOnThingSelect=", "\n"));
		this.viewedSocialNag = StringUtils.parseBoolean(StringUtils.between(serializedValues, "viewedSocialNag=", "\n"));
		this.zoomedIn = StringUtils.parseBoolean(StringUtils.between(serializedValues, "zoomedIn=", "\n"));
		// The map is the last field and has no trailing newline, so it is read up to the end
		// marker rather than to "\n".
		this.thingSelection = parseSelection(StringUtils.between(serializedValues, "thingSelection=", "END_OF_SERIALIZATION"));
	}

	/**
	 * Every counter must be zero or more and the map must be non-null. A fresh instance (all -1,
	 * map null) fails, and so does one where load returned early.
	 */
	public boolean isValid() {
		int minZero = 0;
		// The float checks use !(x < 0), so 0 passes and -1 fails.
		return ((maxAngriness >= minZero)
			 && (resumeCounter >= minZero)
			 && (versionResumeCounter >= minZero)
		     && !(versionLastLaunched < minZero)
		     && !(versionLastReviewed < minZero)
		     && !(versionLastReviewDeclined < minZero)
		     && !(thingSelection == null));
	}
	
	/**
	 * The field order here does not need to match load, because load finds each key by name. Only
	 * the map has to come last, directly before END_OF_SERIALIZATION.
	 */
	public String toSerializedString() {
		StringBuffer sb = new StringBuffer();
		sb.append("maxAngriness=" + StringUtils.intToString(this.maxAngriness) + "\n");
		sb.append("resumeCounter=" + StringUtils.intToString(this.resumeCounter) + "\n");
		sb.append("versionResumeCounter=" + StringUtils.intToString(this.versionResumeCounter) + "\n");
		sb.append("versionLastLaunched=" + StringUtils.floatToString(this.versionLastLaunched) + "\n");
		sb.append("versionLastReviewed=" + StringUtils.floatToString(this.versionLastReviewed) + "\n");
		sb.append("versionLastReviewDeclined=" + StringUtils.floatToString(this.versionLastReviewDeclined) + "\n");
		sb.append("showFullScreenAds=" + StringUtils.toSafeString(this.showFullScreenAds) + "\n");
		sb.append("probabilityOfInterstitialAdOnThingDownload=" + StringUtils.toSafeString(this.probabilityOfInterstitialAdOnThingDownload) + "\n");
		sb.append("probabilityOfInterstitialAdOnThingSelect=" + StringUtils.toSafeString(this.probabilityOfInterstitialAdOnThingSelect) + "\n");
		sb.append("viewedSocialNag=" + StringUtils.boolToString(this.viewedSocialNag) + "\n");
		sb.append("zoomedIn=" + StringUtils.boolToString(this.zoomedIn) + "\n");
		// Gives text like thingSelection={a=2,b=5}END_OF_SERIALIZATION, with no newline before the
		// marker.
		sb.append("thingSelection=" + serializeSelection(thingSelection));
		sb.append("END_OF_SERIALIZATION");
		return sb.toString();
	}
	
	
	
	/**
	 * Builds "{k=v,...}" by adding "k=v," for each entry, then trimming from the last comma
	 * onward. An empty map has no comma and gives "{}". The order follows HashMap iteration, so it
	 * is not fixed.
	 */
	private String serializeSelection(HashMap settings) {
		String output = "";
		
		output += "{";
		Iterator keysIt = settings.keySet().iterator();
		while (keysIt.hasNext()) {
			String key = (String)keysIt.next();
			String value = StringUtils.intToString(StringUtils.intOrZero((Integer)settings.get(key)));
			// Keys are escaped so that a raw "=", ",", "{" or "}" cannot break parseSelection's
			// splitting. For example, key "a=b" with count 3 is written as a_EQUAL_b=3.
			output +=  escapeKey(key) + "=" + unescapeKey(value) + ",";
		}
		// -- Strip the extra comma if one exists
		if (output.indexOf(",") > -1) {
			output = StringUtils.substringBeforeLast(output, ",");
		}
		output += "}";
		return output;
	}

	/**
	 * Reverses serializeSelection. For "{a_EQUAL_b=3,c=1}" it takes the text after the last "{"
	 * and before the last "}", giving "a_EQUAL_b=3,c=1". It splits that on ",", takes the key
	 * before the first "=" and the value after the last "=", and unescapes the key to get a=b -> 3
	 * and c -> 1.
	 */
	private HashMap parseSelection(String raw) {
		HashMap selection = new HashMap();
		ArrayList items = new ArrayList();
		
		raw = StringUtils.substringAfterLast(raw, "{");
		raw = StringUtils.substringBeforeLast(raw, "}");
		items = StringUtils.split(raw, ",", false);
		for (int i = 0; i < items.size(); i++) {
			String item = (String)items.get(i);
			String key = StringUtils.substringBefore(item, "=");
			String value = StringUtils.substringAfterLast(item, "=");
			// -- Values that are not numbers are stored as null
			Integer count = null;
			try {
				// A value that is not a number throws NumberFormatException and is stored as a
				// null count, so the key is still present.
				count = Integer.valueOf(unescapeKey(value));
			}
			catch (NumberFormatException ex) {
				count = null;
			}
			selection.put(unescapeKey(key), count);
		}
		
		return selection;
	}
	
	/**
	 * The replacement order only matters in one direction: unescapeKey must reverse exactly these
	 * four tokens for a key to survive a round trip.
	 */
	private String escapeKey(String key) {
		key = StringUtils.replace(key, "=", "_EQUAL_");
		key = StringUtils.replace(key, ",", "_DELIM_");
		key = StringUtils.replace(key, "{", "_OPEN_");
		key = StringUtils.replace(key, "}", "_CLOSE_");
		return key;
	}
	
	private String unescapeKey(String key) {
		key = StringUtils.replace(key, "_EQUAL_", "=");
		key = StringUtils.replace(key, "_DELIM_", ",");
		key = StringUtils.replace(key, "_OPEN_", "{");
		key = StringUtils.replace(key, "_CLOSE_", "}");
		return key;
	}
	
	/**
	 * Requires both thingSelection maps to be non-null, with non-null counts, since size and
	 * intValue are called on them.
	 */
	@Override
    public boolean equals(Object o) {
		if (this == o) { return true; }
        if (!(o instanceof AngryMenuInfo)) { return false; }
        
        AngryMenuInfo a = (AngryMenuInfo)o;
        if (!(this.maxAngriness == a.maxAngriness)) { return false; }
        if (!(this.resumeCounter == a.resumeCounter)) { return false; }
        if (!(this.versionResumeCounter == a.versionResumeCounter)) { return false; }
        if (!(this.versionLastLaunched == a.versionLastLaunched)) { return false; }
        if (!(this.versionLastReviewed == a.versionLastReviewed)) { return false; }
        if (!(this.versionLastReviewDeclined == a.versionLastReviewDeclined)) { return false; }
        // The string fields are compared with equals on this side, so this instance's strings must
        // be non-null. The "" defaults and toSafeString in load keep them so.
        if (!(this.showFullScreenAds.equals(a.showFullScreenAds))) { return false; }
        if (!(this.probabilityOfInterstitialAdOnThingDownload.equals(a.probabilityOfInterstitialAdOnThingDownload))) { return false; }
        if (!(this.probabilityOfInterstitialAdOnThingSelect.equals(a.probabilityOfInterstitialAdOnThingSelect))) { return false; }
        if (!(this.viewedSocialNag == a.viewedSocialNag)) { return false; }
        if (!(this.zoomedIn == a.zoomedIn)) { return false; }
        
        // -- We have to check the thing selection as well...
        if (!(this.thingSelection.size() == a.thingSelection.size())) { return false; }
        Set keys = this.thingSelection.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
        	String key = (String)it.next();
        	if (!a.thingSelection.containsKey(key)) {
        		return false;
        	}
        	int v1 = ((Integer)this.thingSelection.get(key)).intValue();
        	int v2 = ((Integer)a.thingSelection.get(key)).intValue();
        	if (!(v1 == v2)) {
        		return false;
        	}
        }
        
        // -- If we get here then we're ok!
        return true;
    }

	/**
	 * A debug dump. The map is printed with HashMap's own toString, not the escaped serialized
	 * form.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n-------------------------------------[DTOAngryMenuInfo]\n");
		sb.append("  maxAngriness  \t\t\t[" + this.maxAngriness + "]\n");
		sb.append("  thingSelection  \t\t\t[" + this.thingSelection + "]\n");
		sb.append("  resumeCounter  \t\t\t[" + this.resumeCounter + "]\n");
		sb.append("  versionResumeCounter  \t[" + this.versionResumeCounter + "]\n");
		sb.append("  versionLastReviewed\t\t[" + this.versionLastReviewed + "]\n");
		sb.append("  versionLastReviewDeclined\t[" + this.versionLastReviewDeclined + "]\n");
		sb.append("  versionLastLaunched  \t\t[" + StringUtils.floatToString(this.versionLastLaunched) + "]\n");
		sb.append("  showFullScreenAds  [" + StringUtils.toSafeString(this.showFullScreenAds) + "]\n");
		sb.append("  probabilityOfInterstitialAdOnThingDownload  [" + StringUtils.toSafeString(this.probabilityOfInterstitialAdOnThingDownload) + "]\n");
		sb.append("  probabilityOfInterstitialAdOnThingSelect  [" + StringUtils.toSafeString(this.probabilityOfInterstitialAdOnThingSelect) + "]\n");
		sb.append("  viewedSocialNag  [" + StringUtils.boolToString(this.viewedSocialNag) + "]\n");
		sb.append("  zoomedIn  [" + StringUtils.boolToString(this.zoomedIn) + "]\n");
		sb.append("\n");
		return sb.toString();
	}	
	

}
