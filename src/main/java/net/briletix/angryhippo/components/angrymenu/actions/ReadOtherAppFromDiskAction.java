/*
 * Loads one cached other-app entry, chosen by index, from a file in the app's private storage into
 * a new OtherAppDto.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;

public class ReadOtherAppFromDiskAction extends Action { 

	public ReadOtherAppFromDiskAction() { debug = false; } 

	public OtherAppDto readOtherAppFromDisk(Context context, int index) {
		if(context == null) { throw sneakyThrow(new Exception("ActionReadOtherAppFromDisk: You must set the context before you can execute this action.")); }
		
		OtherAppDto dto = new OtherAppDto();; 
		// The index is appended as text, so index 3 reads other_app3 in the same cache folder the
		// purchase file uses.
		String filename = "other_app" + index;
		String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + AppActions.miscCacheDir + File.separator + filename;

		String raw = FileUtils.readFile(filepath);
		// Parsing of the raw file text is left to the dto, which is also given the context.
		dto.loadFromString(raw, context);
		
		return dto; 
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
