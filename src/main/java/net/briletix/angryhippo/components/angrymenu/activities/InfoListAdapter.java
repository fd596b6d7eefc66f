/*
 * Builds each row of the info menu list from the menu items held by the owning info activity and
 * picks one of four layouts for each row: an image, a pair of other-app icons, a row of social
 * icons, or plain text. The ArrayAdapter superclass is backed by the same menuItems list that
 * getView indexes, so the activity's model and the adapter read the same items. getView inflates a
 * row only when no recycled view is passed in, then looks up every child view by id. For an item
 * in range, each branch sets the clickable flag and the visibility of all four content areas, so a
 * recycled row keeps nothing from the item it showed before.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.angrymenu.dto.MenuItemInfo;
import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.dto.SocialAccount;
import net.briletix.angryhippo.components.angrymenu.dto.SocialNetwork;
import net.briletix.angryhippo.components.angrymenu.views.ViewOtherAppsIcon;
import net.briletix.angryhippo.components.angrymenu.views.ViewSocialIcon;

class InfoListAdapter extends ArrayAdapter<MenuItemInfo> {

    // Views
    final ActivityAngryMenuInfo info;
    private Context context = null;

    // Constructors
    public InfoListAdapter(ActivityAngryMenuInfo info, Context context) {
        // The model's menuItems list is handed straight to the superclass as the backing list,
        // with info_item as the row layout and the activity as the adapter's context.
        super(info, R.layout.info_item, info.menuModel.menuItems);
        this.info = info;
        // This separate context is used only to fill the other-app data objects in getView.
        this.context = context;
    }

    // Overrides
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Create the list item
        if(convertView == null) {
            LayoutInflater inflater = info.getLayoutInflater();
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // and leaves attaching it to the ListView.
            convertView = inflater.inflate(R.layout.info_item, parent, false);
        }

        // Find the views
        TextView lblInfoItemTitle = (TextView) convertView.findViewById(R.id.lblInfoItemTitle);
        TextView lblInfoItemContent = (TextView) convertView.findViewById(R.id.lblInfoItemContent);
        ImageView imgInfoItemBody = (ImageView) convertView.findViewById(R.id.imgInfoItemBody);
        LinearLayout pnlInfoOtherApps = (LinearLayout) convertView.findViewById(R.id.pnlInfoOtherApps);
        ImageView imgInfoAppIcon1 = (ImageView) convertView.findViewById(R.id.imgInfoAppIcon1);
        ImageView imgInfoAppIcon2 = (ImageView) convertView.findViewById(R.id.imgInfoAppIcon2);
        TextView lblInfoAppName1 = (TextView) convertView.findViewById(R.id.lblInfoAppName1);
        TextView lblInfoAppName2 = (TextView) convertView.findViewById(R.id.lblInfoAppName2);
        LinearLayout pnlInfoApp1 = (LinearLayout) convertView.findViewById(R.id.pnlInfoApp1);
        LinearLayout pnlInfoApp2 = (LinearLayout) convertView.findViewById(R.id.pnlInfoApp2);
        ViewOtherAppsIcon imgOtherAppIcon1 = (ViewOtherAppsIcon) convertView.findViewById(R.id.imgOtherAppIcon1);
        ViewOtherAppsIcon imgOtherAppIcon2 = (ViewOtherAppsIcon) convertView.findViewById(R.id.imgOtherAppIcon2);
        ViewSocialIcon imgSocial1 = (ViewSocialIcon) convertView.findViewById(R.id.imgSocial1);
        ViewSocialIcon imgSocial2 = (ViewSocialIcon) convertView.findViewById(R.id.imgSocial2);
        ViewSocialIcon imgSocial3 = (ViewSocialIcon) convertView.findViewById(R.id.imgSocial3);
        LinearLayout pnlInfoSocial = (LinearLayout) convertView.findViewById(R.id.pnlInfoSocial);
        // Positions past the end of the list fall to the blank branch below instead of reading out
        // of range.
        if(position < info.menuModel.menuItems.size()) {
            // Put the details into the view
            MenuItemInfo menuItem = info.menuModel.menuItems.get(position);
            lblInfoItemTitle.setText(menuItem.title);
            lblInfoItemContent.setText(menuItem.description);
            // A positive imageRef is used as a drawable resource id, and it takes priority over
            // any app names or social items on the same item.
            if(menuItem.imageRef > 0) {
                // Image content
                imgInfoItemBody.setImageResource(menuItem.imageRef);
                // The row is made clickable when touchUrl is the empty string, so touchUrl has to
                // be non-null here.
                convertView.setClickable(menuItem.touchUrl.equals(""));
                imgInfoItemBody.setVisibility(View.VISIBLE);
                lblInfoItemContent.setVisibility(View.GONE);
                pnlInfoOtherApps.setVisibility(View.GONE);
                pnlInfoSocial.setVisibility(View.GONE);
            }
            else {
                // Both app names must be non-empty for the other-apps layout. With only one set,
                // the item falls through to the social and text checks.
                if(!menuItem.appName1.equals("") && !menuItem.appName2.equals("")) {
                    // Other apps
                    convertView.setClickable(false);
                    imgOtherAppIcon1.otherAppsItem = new OtherAppDto();
                    // Each icon view gets a new OtherAppDto filled from slot 1 or slot 2 of the
                    // same menu item, so the two icons and any recycled rows never share one
                    // object.
                    imgOtherAppIcon1.otherAppsItem.loadFromTransactionInfo(menuItem, 1, context);
                    imgInfoAppIcon1.setImageDrawable(menuItem.icon);
                    lblInfoAppName1.setText(menuItem.appName1);
                    pnlInfoApp1.setVisibility(View.GONE);
                    imgOtherAppIcon2.otherAppsItem = new OtherAppDto();
                    imgOtherAppIcon2.otherAppsItem.loadFromTransactionInfo(menuItem, 2, context);
                    imgInfoAppIcon2.setImageDrawable(menuItem.appIcon2);
                    lblInfoAppName2.setText(menuItem.appName2);
                    pnlInfoApp2.setVisibility(View.GONE);
                    imgInfoItemBody.setVisibility(View.GONE);
                    lblInfoItemContent.setVisibility(View.GONE);
                    pnlInfoOtherApps.setVisibility(View.VISIBLE);
                    pnlInfoSocial.setVisibility(View.GONE);
                }
                else if(menuItem.socialItems.size() > 0) {
                    // Social items
                    convertView.setClickable(false);
                    // This branch reads indexes 0, 1 and 2, so any item that reaches it needs at
                    // least three social accounts.
                    SocialAccount item1 = menuItem.socialItems.get(0);
                    SocialAccount item2 = menuItem.socialItems.get(1);
                    SocialAccount item3 = menuItem.socialItems.get(2);
                    // An account whose network is UNKNOWN hides its icon slot. For example,
                    // accounts with networks [known, known, UNKNOWN] show two icons, but the third
                    // account is still copied into its hidden view.
                    if(item1.network == SocialNetwork.UNKNOWN) imgSocial1.setVisibility(View.GONE);
                    else imgSocial1.setVisibility(View.VISIBLE);
                    // The icon view gets its own new SocialAccount filled through copyFrom rather
                    // than holding the model's instance.
                    imgSocial1.socialItem = new SocialAccount();
                    imgSocial1.socialItem.copyFrom(item1);
                    if(item2.network == SocialNetwork.UNKNOWN) imgSocial2.setVisibility(View.GONE);
                    else imgSocial2.setVisibility(View.VISIBLE);
                    imgSocial2.socialItem = new SocialAccount();
                    imgSocial2.socialItem.copyFrom(item2);
                    if(item3.network == SocialNetwork.UNKNOWN) imgSocial3.setVisibility(View.GONE);
                    else imgSocial3.setVisibility(View.VISIBLE);
                    imgSocial3.socialItem = new SocialAccount();
                    imgSocial3.socialItem.copyFrom(item3);
                    imgInfoItemBody.setVisibility(View.GONE);
                    lblInfoItemContent.setVisibility(View.GONE);
                    pnlInfoOtherApps.setVisibility(View.GONE);
                    pnlInfoSocial.setVisibility(View.VISIBLE);
                }
                else {
                    // Text content
                    lblInfoItemContent.setText(menuItem.description);
                    // The text branch uses the same clickable rule as the image branch.
                    convertView.setClickable(menuItem.touchUrl.equals(""));
                    imgInfoItemBody.setVisibility(View.GONE);
                    lblInfoItemContent.setVisibility(View.VISIBLE);
                    pnlInfoOtherApps.setVisibility(View.GONE);
                    pnlInfoSocial.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Blank content
            lblInfoItemTitle.setText("");
            lblInfoItemContent.setText("");
            lblInfoItemContent.setVisibility(View.VISIBLE);
            imgInfoItemBody.setVisibility(View.VISIBLE);
        }

        // Return the view to the caller
        return convertView;
    }

}
