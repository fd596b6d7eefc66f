/*
 * Touchable linear layout that, on any touch event, stores a fresh copy of its assigned social
 * account as the shared menu state's current social entry, or clears that entry when none is
 * assigned.
 */
package net.briletix.angryhippo.components.angrymenu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.briletix.angryhippo.components.angrymenu.dto.SocialAccount;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class ViewSocialIcon extends LinearLayout {

  private MenuState menuState = MenuState.getInstance();

  public SocialAccount socialItem = null;

  public ViewSocialIcon(Context context) { super(context); }
  public ViewSocialIcon(Context context, AttributeSet attrs) { super(context, attrs); }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (socialItem != null) {
      // A new object is stored rather than socialItem itself, so the menu state never holds this
      // view's own instance.
      SocialAccount thisItem = new SocialAccount();
      thisItem.copyFrom(socialItem);
      menuState.currentSocial = thisItem;
    }
    else {
      menuState.currentSocial = null;
    } 
    
    // Returning false leaves the event unconsumed, so for a down event Android stops sending this
    // view the rest of that gesture.
    return false;
  } 
}
