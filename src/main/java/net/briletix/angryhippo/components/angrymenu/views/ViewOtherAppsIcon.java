/*
 * Each touch on this layout sets the shared menu state's current app to a copy of this view's
 * other-app item, or clears it when the view has no item or the state has no other-apps list.
 */
package net.briletix.angryhippo.components.angrymenu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.briletix.angryhippo.components.angrymenu.dto.OtherAppDto;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;

public class ViewOtherAppsIcon extends LinearLayout {

  private MenuState menuState = MenuState.getInstance();

  public OtherAppDto otherAppsItem = null;

  public ViewOtherAppsIcon(Context context) { super(context); }
  public ViewOtherAppsIcon(Context context, AttributeSet attrs) { super(context, attrs); }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (otherAppsItem != null && menuState.otherApps != null) {
      // A fresh object keeps the current app separate from the view's own item.
      OtherAppDto thisOtherApp = new OtherAppDto();
      thisOtherApp.copyFrom(otherAppsItem);
      menuState.currentApp = thisOtherApp;
    }
    else {
      menuState.currentApp = null;
    }
    
    // Returning false leaves the event unconsumed, so the parent may handle it.
    return false;
  } 
}
