/*
 * Two callbacks. DrawerPresenter maps onToggle(true) to drawer opened and onToggle(false) to
 * drawer closed.
 */
package com.sidemenu.core.listener;

public interface StateListener {
  void onSettle();

  void onToggle(boolean open);
}
