/*
 * Single-method callback that receives a float offset. DrawerPresenter forwards it as a drawer
 * slide.
 */
package com.sidemenu.core.listener;

public interface OffsetListener {
  void onOffset(float offset);
}
