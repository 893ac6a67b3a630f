/*
 * Lets DrawerLayout-based code query and drive a SideMenuLayout: lock mode, visibility, open and
 * close all delegate to the adaptee. The gravity argument is ignored. setAdaptee must be called
 * before any of these overrides, which dereference the adaptee directly. An unlocked menu reports
 * unlocked; a locked one reports locked open or locked closed by its current state.
 */
package com.sidemenu.core.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import com.sidemenu.core.SideMenuLayout;

public class DrawerStateAdapter extends DrawerLayout {
  private SideMenuLayout adaptee;

  public DrawerStateAdapter(Context context) {
    super(context);
  }

  @Override public int getDrawerLockMode(int i) {
    if (!adaptee.isMenuLocked()) {
      return LOCK_MODE_UNLOCKED;
    }

    return adaptee.isMenuClosed() ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_LOCKED_OPEN;
  }

  public void setAdaptee(SideMenuLayout adaptee) {
    this.adaptee = adaptee;
  }

  @Override public boolean isDrawerVisible(int i) {
    return !adaptee.isMenuClosed();
  }

  @Override public void openDrawer(int i) {
    adaptee.openMenu();
  }

  @Override public void closeDrawer(int i) {
    adaptee.closeMenu();
  }
}
