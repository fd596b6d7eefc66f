package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import java.util.ArrayList;

import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;
import net.briletix.angryhippo.dto.AppInfo;
import net.briletix.angryhippo.state.AppState;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseThingManifestAction { 
	
	public ParseThingManifestAction() {} 
	
	/**
	 * Returns the valid groups under the collection element as MenuThing objects. As side effects,
	 * it copies appInfo values into AppState and rebuilds menuState.thingsByGroup. A null context
	 * or document throws.
	 */
	public ArrayList parseThingManifest(Context context, Document doc) { 
		if(context == null) {
			throw sneakyThrow(new Exception("ActionParseThingManifest: You must set the context before you can execute this action."));
		}
		if(doc == null) {
			throw sneakyThrow(new Exception("ActionParseThingManifest: You must provide the XML document that contains the Things manifest."));
		}
    	
    	MenuState menuState = MenuState.getInstance();
		
    	MenuThing group = null;
		ArrayList mthings = new ArrayList();
		
		ArrayList groups = XmlUtils.getElementsByName(doc, "appInfo");
		// A section is read only when exactly one matching element exists. Zero or several are
		// ignored.
		if(groups != null && groups.size() == 1) {
			Node gnode = (Node) groups.get(0);
			if(gnode != null) {
				NodeList lnode = gnode.getChildNodes();
				if(lnode != null && lnode.getLength() > 0) {
					AppInfo info = new AppInfo();
					for(int x=0; x < lnode.getLength(); x++) {
						Node cnode = lnode.item(x);
						String key = XmlUtils.getNodeName(cnode);
						String val = XmlUtils.getText(cnode);
						// Unlike the group loop, no node-type check is made here, so every child
						// node is recorded. A later node with the same key overwrites an earlier
						// one.
						info.flags.put(key, "1");
						info.values.put(key, val);
					}
					AppState.getInstance().manifestAppInfo.copyFrom(info);
				}
			}
		}
		
		groups = XmlUtils.getElementsByName(doc, "collection");
		if(groups != null && groups.size() == 1) {
			Node gnode = (Node) groups.get(0);
			if(gnode != null) {
				NodeList lnode = gnode.getChildNodes();
				// thingsByGroup is cleared whenever a single collection element is found, even if
				// it holds no groups.
				menuState.thingsByGroup.clear();
				if(lnode != null && lnode.getLength() > 0) {
					for(int x = 0; x < lnode.getLength(); x++) {
						Node cnode = lnode.item(x);
						String key = XmlUtils.getNodeName(cnode);
						if(key.equals("group")) {
							group = new MenuThing();
							NodeList propertyNodes = cnode.getChildNodes();
							// A group with no child nodes is skipped and never added.
							if(propertyNodes == null || propertyNodes.getLength() <= 0) { continue; }
							for(int y = 0; y < propertyNodes.getLength(); y++) {
						        Node pnode = propertyNodes.item(y);
						        
								// Only element children are read, so whitespace text between
								// properties is skipped.
								if(pnode.getNodeType() == Node.ELEMENT_NODE) {
						          String keyName = XmlUtils.getNodeName(pnode);
						 
						          if(keyName.equals("name")) {
						        	  String nm = XmlUtils.getText(pnode);
						        	  group.title = StringUtils.toSafeString(nm);
						        	  // The key is the title with its spaces removed, e.g. "Big
						        	  // Pack" gives "BigPack".
						        	  group.key = StringUtils.replace(StringUtils.toSafeString(nm), " ", "");
						          }
						 
						          else if(keyName.equals("description")) {
						        	  group.description = StringUtils.toSafeString(XmlUtils.getText(pnode));
						          }
						          
						          else if(keyName.equals("heading")) {
						        	  group.groupHeading = StringUtils.toSafeString(XmlUtils.getText(pnode));
						          }
						          
						          else if(keyName.equals("icon")) {
						        	  group.iconName = StringUtils.toSafeString(XmlUtils.getText(pnode));
						        	  group.iconRef = 0;
						        	  // Icon names containing "http" keep iconRef 0. Any other
						        	  // name is looked up as a drawable resource.
						        	  if(group.iconName.indexOf("http") == -1) { group.iconRef = AppUtils.getResourceId(AppUtils.toResourceName(group.iconName), context, menuState.drawableClass); }
						          }
						          
						          else if(keyName.equals("download")) {
						        	  group.download = StringUtils.toSafeString(XmlUtils.getText(pnode));
						          }
						          
						          else if(keyName.equals("version")) {
						        	  group.version = StringUtils.parseIntOrMinusOne(XmlUtils.getText(pnode));
						          }
						          
						          else if(keyName.equals("free")) {
						        	  if(StringUtils.parseBoolean(XmlUtils.getText(pnode))) {
						        		  group.includedFree = true;
						        	  } else { group.includedFree = false; }
						          }
						          
						          else if(keyName.equals("promotion")) {
						        	  String start = XmlUtils.getAttribute(pnode, "start");
						        	  String stop = XmlUtils.getAttribute(pnode, "stop");
						        	  group.promotionStart = StringUtils.toSafeString(start);
						        	  group.promotionEnd = StringUtils.toSafeString(stop);
						          }
						        }
							}
							if(group.isValid()) { mthings.add(group); }
							// Only the first valid group seen for a heading is mapped. Later
							// groups with the same heading don't replace its title.
							if(group.isValid() && !group.groupHeading.equals("") && !menuState.thingsByGroup.containsKey(group.groupHeading)) { menuState.thingsByGroup.put(group.groupHeading, group.title); }
						}
					}
				}
			}
		}
		return mthings;
	}
	
	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
