/*
 * Turns each "application" element of an XML document into an OtherAppDto, keeping in document
 * order only those whose isValid returns true.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.util.ArrayList;

import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OtherAppsParser {

	public ArrayList parse(Document doc, Context context) {
		// A document with no application elements, or none valid, yields an empty list rather than
		// null.
		ArrayList apps = new ArrayList();
		for (Node node : XmlUtils.getElementsByName(doc, "application")) {
			OtherAppDto app = new OtherAppDto();
			app.loadFromNode(node, context);
			if (app.isValid()) {
				apps.add(app);
			}
		}
		return apps;
	}
}
