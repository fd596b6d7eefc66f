package net.briletix.angryhippo.components.systemalert;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Background check of the alert feed. execute must get a Context[] with the context first, because
 * doInBackground casts its whole parameter array to Context[].
 */
public class SystemAlertTask extends AsyncTask {
	private boolean debugEnabled = false;
	private AlertState alertState = AlertState.getInstance(); // access the AlertState singleton
	
	/**
	 * Returns the valid alerts in document order. It never returns null and gives an empty list
	 * when no "alert" node exists. Nodes that fail isValid are dropped without stopping the loop.
	 */
	private ArrayList parseAlerts(Context ctx, Document doc) {
		ArrayList 	entries; 
		AlertData 		alertData;
		Node		nextNode;
		
		// NOTE: list that will be returned
		entries = new ArrayList();
		
		// NOTE: get a list of all "alert" nodes
		ArrayList nodes = XmlUtils.getElementsByName(doc, "alert");
		logDebug("I found [" + nodes.size() + "] nodes with the tag alert.");
		for(int i=0; i<nodes.size(); i++) {
			// NOTE: grab the next alert node
			nextNode = (Node)nodes.get(i);
			
			// NOTE: create an alert
			alertData = new AlertData();
			
			// NOTE: load up the elements in the node
			alertData.parseXml(nextNode, ctx);
			
			// NOTE: is this item valid?
			if (alertData.isValid()) {
				logDebug("Found a valid other app object.  Adding it.");
				logDebug(alertData.toString());
				
				// NOTE: save the item
				entries.add(alertData);
			} else {
				// NOTE: hmm, the node I found was invalid;
				logDebug("Odd, one of the nodes I found was invalid.");
			}
		}
		
		// NOTE: pass the entries back
		return entries;
	}
	
	/**
	 * Posts the alert settings to the URL and parses the reply. A null or malformed reply, or a
	 * parser that cannot be built, throws inside the try; the exception is only logged and the
	 * method returns null.
	 */
	private Document fetchAlertXml(Context context, String alertUrl) {
		Document 	doc = null;
		String 		strReturn;
		AlertSettings	 settings;

		logDebug("readSystemAlertXML [" + alertUrl + "]");
		
        // define the local variables
                settings     = new AlertSettings();
                
                // try to get the result using HTTP
                strReturn = HttpUtils.postForm(alertUrl, settings.loadAlertMap(context));
                
                // display the response for logging
                logDebug("RESPONSE: START");
                logDebug(strReturn);
                logDebug("RESPONSE: STOP");
          
                // parse the response			
			try {
				// create the local variables
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// If the parser lacks this feature, the exception is ignored and parsing goes on
				// without the DOCTYPE ban.
				try {
					// refuse DOCTYPE declarations so no external entities get resolved
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// the parser does not support this feature
				}
				DocumentBuilder db  = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				
				// create document				
				is.setCharacterStream(new StringReader(strReturn));
				doc = db.parse(is); 
			} catch (Exception e) {
				logDebug("Exception: (readSystemAlertXML) " + e.toString());                        
			}
            
            // pass the final object
        return doc;
    }
	
	/**
	 * Logs only while debugEnabled is true, and it is false in this class.
	 */
	private void logDebug(String debugText) {
		if (debugEnabled) {
			Log.i("SYS_ALERT", debugText);
		}
	}
	
	/**
	 * Runs on the worker thread. At most one alert is chosen: the first that is not the same as
	 * cloudAlert and that shouldShow accepts. If none qualifies, currentAlert keeps its old value.
	 * Any exception ends the check quietly, and the context is still returned so onPostExecute
	 * runs.
	 */
	protected Context checkAlerts(Context... ctx) {
		Context 		context = ctx[0];
		AlertManager		alertManager = new AlertManager();
		
		// notify starting doInBackground();
		logDebug("TaskDownloadSystemAlerts ... do In background");
  
		// check network connection
		try {
			// network connection
			NetworkInfo networkInfoWiFi;
			NetworkInfo networkInfoMobile;
			
			Document xmlStuff;
			ArrayList alertList;
			AlertData newAlert;
	        
			
			// see if I have a network connection
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			networkInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
			// check if a network connection exists
			if (networkInfoWiFi.isAvailable() || networkInfoMobile.isAvailable()) {
				AlertSettings alertSettings = new AlertSettings();
                                
                // get the URL of the alert feed
				String alertURL = alertSettings.getAlertUrl(context);
                
                // only continue with an http(s) URL
                if (alertURL != null && alertURL != "" && alertURL.indexOf("http") == 0) {
                    // get the system alert as XML
                    xmlStuff = fetchAlertXml(context, alertURL);
                    if (xmlStuff != null) {
                        // parse it
                        alertList = parseAlerts(context, xmlStuff);
                        if (alertList != null) {
                            // -------------------------------------------------------------------------
                            // NOTE: Loop through the list of all alerts
                            for (int i = 0; i < alertList.size(); i++) {
                                // Get an alert 
                                newAlert = new AlertData();
                                newAlert.copyFrom((AlertData) alertList.get(i));
                            	
                                // An alert matching cloudAlert is skipped, and the loop tries the
                                // next one.
                                if (newAlert.isSameAs(alertState.cloudAlert)) {
                                	logDebug("[" + newAlert.title + "] has already been shown, skipping.");
                                } else {
                                	// NOTE: should the alert be displayed?
                                	if (alertManager.shouldShow(context, newAlert)) {
                                		// NOTE: remember this alert as the current one
                        				alertState.currentAlert = new AlertData();
                        				// currentAlert gets a fresh AlertData filled from the
                        				// alert, not the list entry itself.
                        				alertState.currentAlert.copyFrom(newAlert);

										// NOTE: stop after the first alert that should be shown
                            			break;
                                	}
                                }
                            }
                        }
                    }
                }
			} 
                        
		} catch(Exception e) {
			logDebug(e.toString());
		}
                
		// NOTE: pass the context on to onPostExecute
		return context;
	}
	
    /**
     * Runs on the UI thread after checkAlerts. It schedules the next check and clears
     * alertState.task even when the check failed or found nothing.
     */
    protected void onAlertsDone(Context context) {
        int             randomMinutes;
        AlertSettings        alertSettings;
        
        // log completion 
        logDebug("I have finished downloading the system alert data.");
        
        alertSettings = new AlertSettings();
        
        // get the configured minutes or default (60 minutes)
        randomMinutes = alertSettings.getResetMinutes(context);
        // Only negative values fall back to 60. Zero is kept, which makes the next check date now.
        // Example: -1 gives now plus 60 minutes; 15 gives now plus 15.
        if (randomMinutes < 0) {
	        randomMinutes = 60;
        }
        
        // set the date when I will next check
        alertState.date = DateUtils.addMinutes(DateUtils.now(), randomMinutes);

        // task is now finished
        alertState.task = null; 
    }

	protected void onAlertProgress(String... values) {
    }

	@Override
	protected Object doInBackground(Object[] parameters) {
		// A plain Object[] here throws ClassCastException, so callers must pass new
		// Context[]{...}.
		return checkAlerts((Context[])parameters);
	}

	@Override
	protected void onPostExecute(Object result) {
		onAlertsDone((Context) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
        onAlertProgress((String[])values);
	}

}
