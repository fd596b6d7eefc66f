/*
 * POSTs the app's request parameters as a form and parses the reply as XML, giving null when the
 * request fails or the reply is empty.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

import org.w3c.dom.Document;

public class XmlDownloader {

	public Document download(Context context, String url) {
		return XmlUtils.parseDocument(HttpUtils.postForm(url, new AppActions().buildParams(context)));
	}
}
