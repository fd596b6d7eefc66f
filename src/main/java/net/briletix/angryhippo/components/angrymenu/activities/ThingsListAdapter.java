/*
 * Renders each row of the things list from the owning activity's menu state, showing a thing's
 * status as deleting, downloading, installing, pending, or an idle overlay. getView asks the
 * activity about each state in a fixed priority order, and the first check that matches decides
 * the row. Only the idle branch looks at the selection, installable and update checks. That branch
 * also reads and writes the shared appsByUrl map, keyed by thing title, as a per-title counter
 * that decides whether the installed overlay shows. Download percentages come from the MenuState
 * singleton's downloadProgress map, and version numbers come from the activity's installed-version
 * lookup.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import static net.briletix.angryhippo.components.utils.StringUtils.intToString;
import static net.briletix.angryhippo.components.utils.StringUtils.parseIntOrMinusOne;
import static net.briletix.angryhippo.components.utils.StringUtils.toSafeString;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

class ThingsListAdapter extends ArrayAdapter<MenuThing> {

    // Views
    final ActivityAngryMenuThings things;

    // Constructors
    public ThingsListAdapter(ActivityAngryMenuThings things) {
        // The superclass is backed by the activity's menuState.things list with things_item as the
        // row layout.
        super(things, R.layout.things_item, things.menuState.things);
        this.things = things;
    }

    // Overrides
    @Override
    public int getCount() {
        // The count is read live from the activity's list, the same list getView indexes.
        return things.menuState.things.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Create the list item
        if(convertView == null) {
            LayoutInflater inflater = things.getLayoutInflater();
            convertView = inflater.inflate(R.layout.things_item, parent, false);
        }

        // Find the views
        TextView lblThingTitle = (TextView) convertView.findViewById(R.id.lblThingTitle);
        TextView lblThingsDescription = (TextView) convertView.findViewById(R.id.lblThingsDescription);
        TextView lblThingsVersion = (TextView) convertView.findViewById(R.id.lblThingsVersion);
        ImageView imgThingsOverlay = (ImageView) convertView.findViewById(R.id.imgThingsOverlay);
        ImageView imgThingsIcon = (ImageView) convertView.findViewById(R.id.imgThingsIcon);
        ProgressBar prgThingProgress = (ProgressBar) convertView.findViewById(R.id.prgThingProgress);
        ProgressBar prgThingsSpinner = (ProgressBar) convertView.findViewById(R.id.prgThingsSpinner);
        TextView lblThingsGroupHeading = (TextView) convertView.findViewById(R.id.lblThingsGroupHeading);
        // Positions past the end of the list fall to the blank branch instead of reading out of
        // range.
        if(position < things.menuState.things.size()) {
            // Put the details into the view
            MenuThing thing = things.menuState.things.get(position);

            // Show the group heading - if necessary
            if(things.isFirstOfGroup(thing)) {
                lblThingsGroupHeading.setText(thing.groupHeading);
                lblThingsGroupHeading.setVisibility(View.VISIBLE);
            }
            else {
                lblThingsGroupHeading.setText("");
                lblThingsGroupHeading.setVisibility(View.GONE);
            }

            // Put the rest of the details into the view
            if(things.isDeleting(thing)) {
                // The overlay's content description doubles as the row's state tag. The overlay
                // itself is hidden in every transient state.
                imgThingsOverlay.setContentDescription("DELETING");
                imgThingsOverlay.setVisibility(View.GONE);
                lblThingTitle.setText("Deleting");
                lblThingsDescription.setText("Removing local copy.");
                lblThingsVersion.setText("");
                things.loadThingImage(imgThingsIcon, thing);
                lblThingsDescription.setVisibility(View.VISIBLE);
                prgThingProgress.setVisibility(View.GONE);
                prgThingsSpinner.setVisibility(View.VISIBLE);
            }
            else if(things.isPartiallyDownloaded(thing)) {
                imgThingsOverlay.setContentDescription("DOWNLOADING");
                imgThingsOverlay.setVisibility(View.GONE);
                lblThingTitle.setText("Downloading");
                lblThingsDescription.setText("");
                lblThingsVersion.setText("");
                things.loadThingImage(imgThingsIcon, thing);
                lblThingsDescription.setVisibility(View.GONE);
                prgThingProgress.setVisibility(View.VISIBLE);
                prgThingsSpinner.setVisibility(View.GONE);
                // The progress entry is looked up by title and passed through toSafeString and
                // parseIntOrMinusOne before it is set on the bar.
                prgThingProgress.setProgress(parseIntOrMinusOne(toSafeString(MenuState.getInstance().downloadProgress.get(thing.title))));
            }
            else if(things.isFullyDownloaded(thing)) {
                imgThingsOverlay.setContentDescription("INSTALLING");
                imgThingsOverlay.setVisibility(View.GONE);
                lblThingTitle.setText("Installing");
                lblThingsDescription.setText("");
                lblThingsVersion.setText("");
                things.loadThingImage(imgThingsIcon, thing);
                lblThingsDescription.setVisibility(View.GONE);
                prgThingProgress.setVisibility(View.GONE);
                prgThingsSpinner.setVisibility(View.VISIBLE);
                // The installing state shows the spinner and hides the bar, but still sets the bar
                // to 100.
                prgThingProgress.setProgress(100);
            }
            else if(things.isQueued(thing)) {
                imgThingsOverlay.setContentDescription("PENDING");
                imgThingsOverlay.setVisibility(View.GONE);
                lblThingTitle.setText("Pending");
                lblThingsDescription.setText("");
                lblThingsVersion.setText("");
                things.loadThingImage(imgThingsIcon, thing);
                lblThingsDescription.setVisibility(View.GONE);
                prgThingProgress.setVisibility(View.VISIBLE);
                prgThingsSpinner.setVisibility(View.GONE);
                // Queued things show the bar at 0 instead of the spinner.
                prgThingProgress.setProgress(0);
            }
            else {
                // Set the icon overlay and counter
                if(things.isSelected(thing)) {
                    // Show the delete overlay for a selected thing
                    imgThingsOverlay.setContentDescription("DELETE");
                    imgThingsOverlay.setImageResource(R.drawable.item_index_selectedthing);
                }
                else if(things.isInstallable(thing)) {
                    // Show the 'add me' icon for the other things
                    imgThingsOverlay.setContentDescription("PLUS");
                    imgThingsOverlay.setImageResource(R.drawable.item_index_addme);
                }
                else if(things.isUpdateNeeded(thing, position)) {
                    // Not installed yet but we can get it
                    imgThingsOverlay.setContentDescription("DOWNLOAD");
                    imgThingsOverlay.setImageResource(R.drawable.item_index_downloadme);
                }
                else {
                    // Installed - bump the display counter, capped at 10
                    int highestIndex = parseIntOrMinusOne(toSafeString(things.menuState.appsByUrl.get(thing.title)));
                    int nextCount = highestIndex + 1;
                    if(nextCount > 10) nextCount = 10;
                    things.menuState.appsByUrl.put(toSafeString(thing.title), intToString(nextCount));
                    imgThingsOverlay.setContentDescription("INSTALLED");
                    imgThingsOverlay.setImageResource(R.drawable.item_index_installed);
                }

                // The tag written above is read back here. The installed overlay is visible only
                // while the stored count is below 1. Starting from a -1 parse, the first render
                // stores 0 and shows the overlay, and the next render stores 1 and hides it, so
                // the result depends on how many times the row has been drawn.
                if(toSafeString(imgThingsOverlay.getContentDescription()).equals("INSTALLED")) {
                    // Set the overlay and only show if we are on the first install entry
                    int installs = parseIntOrMinusOne(toSafeString(things.menuState.appsByUrl.get(thing.title)));
                    if(installs >= 1) imgThingsOverlay.setVisibility(View.GONE);
                    else imgThingsOverlay.setVisibility(View.VISIBLE);
                }
                else {
                    // Set the overlay without a counter
                    things.menuState.appsByUrl.remove(toSafeString(thing.title));
                    imgThingsOverlay.setVisibility(View.VISIBLE);
                }

                // Set the labels
                lblThingTitle.setText(thing.title);
                lblThingsDescription.setText(thing.description);

                // Set the progress
                prgThingProgress.setVisibility(View.GONE);
                lblThingsDescription.setVisibility(View.VISIBLE);
                prgThingsSpinner.setVisibility(View.GONE);

                // Set the icon
                things.loadThingImage(imgThingsIcon, thing);

                // Show the version id if available
                int versionId = things.getInstalledVersion(things.getBaseContext(), thing.title);
                if(versionId == -1) lblThingsVersion.setText("");
                else lblThingsVersion.setText("v" + intToString(versionId));
            }
        }
        else {
            // Blank content
            lblThingTitle.setText("");
            lblThingsDescription.setText("");
            // The blank row uses INVISIBLE so the overlay keeps its space. It also shows the
            // placeholder icon and tags the overlay UNKNOWN.
            imgThingsOverlay.setVisibility(View.INVISIBLE);
            imgThingsIcon.setImageResource(R.drawable.no_thing_icon);
            imgThingsOverlay.setContentDescription("UNKNOWN");
        }

        // Return the view to the caller
        return convertView;
    }
}
