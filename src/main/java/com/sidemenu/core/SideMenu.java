/*
 * Exposes only closing and the fully-open query; opening and locking stay on SideMenuLayout.
 */
package com.sidemenu.core;

/**
 * What the activity keeps of its side menu; SideMenuBuilder.build() returns it.
 */
public interface SideMenu {
  void closeMenu();

  boolean isMenuOpened();
}
