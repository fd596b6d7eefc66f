/*
 * Holds two untyped maps that share keys: a key counts as set only when its entry in flags prints
 * as "1", and its entry in values is read through getValue only when that holds.
 */
package net.briletix.angryhippo.dto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.briletix.angryhippo.components.utils.StringUtils;

public class AppInfo {

	public HashMap flags = new HashMap();
	public HashMap values = new HashMap();
	
	/**
	 * An unset flag gives the empty string, even if values has an entry for the key; for flags
	 * {a:"0"}, getValue("a") returns "".
	 */
	public String getValue(String key) {
		if (isFlagSet(key)) {
			return (String)this.values.get(key);
		}
		return "";
	}
	
	/**
	 * The map references are shared, not copied, so later changes through either object show in
	 * both.
	 */
	public void copyFrom(AppInfo obj) {
		if (obj != null) {
			this.flags = obj.flags;
			this.values = obj.values;
		}
	}
	
	public boolean isFlagSet(String flag) {
		return StringUtils.toSafeString(this.flags.get(flag)).equals("1");
	}
	
	@Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n-------------------------------------[DTOAppInfo]\n");
        // Only flag keys are listed, each with its values entry, so a value with no flag entry is
        // never printed.
        Set set = this.flags.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            String value = (String)this.values.get(key);
            sb.append("  key[" + key + "] = value[" + value + "]\n");
        }
        sb.append("\n");
        return sb.toString();
    }
}
