/*
 * Finds the things manifest as a parsed DOM Document. It tries the cached manifest.xml in private
 * storage first and falls back to the manifest resource bundled under res/raw. Both helpers catch
 * their own errors and return null, so a failure surfaces only in readThingManifest, as an
 * exception thrown when neither source yields a document.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

import org.w3c.dom.Document;

public class ThingManifestReader {
	
	public Document readThingManifest(Context context) {
		
		if(context == null) { throw sneakyThrow(new Exception("ActionReadThingManifest: You must set the context before you can execute this action.")); }
		
		// Whenever the cached copy parses, it takes precedence over the bundled resource.
		Document d = readManifestFromCache(context);
		
		if(d == null) { d = readManifestFromRaw(context); }
		
		if(d == null) { throw sneakyThrow(new Exception("ActionReadThingManifest: I could not read the manifest file from disk.")); }
		
		else { return d; }
	}
	
	private Document readManifestFromCache(Context context) {
		Document doc = null;
		try {
			String filepath = context.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
			filepath+= "/manifest.xml";
			String contents = FileUtils.readFile(filepath);
			// An empty read is treated as a missing cache. The thrown exception is caught below
			// and turns into a null result.
			if(contents.equals("")) { throw new Exception("Manifest.xml file is not yet in the local cache."); }
			doc = XmlUtils.parseDocument(contents);
			// Logs the case where the contents were non-empty yet parsing gave no document.
			if(doc == null && contents.length() > 0) { Log.i("BAH", "The file was [" + contents.length() + "] long, but I got no XML document from it. [" + filepath + "]"); }
		} catch (Exception e) { doc = null; }
		return doc;
	}
	
	private Document readManifestFromRaw(Context context) {
		
		int fileRefId = AppUtils.getResourceId("manifest", context, R.raw.class);
		
		Document d = null;
		// A result of -1 is taken to mean no raw resource named manifest exists, so this fallback
		// yields null.
		if(fileRefId == -1) {
			d = null;
		} else {
			try {
		        DocumentBuilderFactory I = DocumentBuilderFactory.newInstance();
			    DocumentBuilder b = I.newDocumentBuilder();
		        // try-with-resources closes the resource stream whether or not parsing succeeds.
		        try (InputStream raw = context.getResources().openRawResource(fileRefId)) {
		        	d = b.parse(raw);
		        }
			}
			catch(Exception E) { Log.i("BAH", "Exception processing the bundle manifest. [" + E.toString() + "]"); }
		}
		
		// Any error in parser setup, reading or parsing is logged and leaves d null, which the
		// caller turns into its single exception.
		return d;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
