/*
 * Forwards side-menu offset and state callbacks to a DrawerLayout.DrawerListener, always passing
 * the one drawer view given at construction. Offsets become slide events. onSettle reports the
 * dragging state. onToggle reports opened or closed and then the idle state.
 */
package com.sidemenu.core.drawer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.sidemenu.core.listener.OffsetListener;
import com.sidemenu.core.listener.StateListener;

public class DrawerPresenter implements OffsetListener, StateListener {
  private DrawerLayout.DrawerListener drawerListener;
  private View drawerView;

  public DrawerPresenter(DrawerLayout.DrawerListener drawerListener, View drawerView) {
    this.drawerListener = drawerListener;
    this.drawerView = drawerView;
  }

  @Override public void onSettle() {
    drawerListener.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
  }

  @Override public void onOffset(float offset) {
    drawerListener.onDrawerSlide(drawerView, offset);
  }

  @Override public void onToggle(boolean open) {
    if (open) {
      drawerListener.onDrawerOpened(drawerView);
    } else {
      drawerListener.onDrawerClosed(drawerView);
    }
    drawerListener.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
  }
}
