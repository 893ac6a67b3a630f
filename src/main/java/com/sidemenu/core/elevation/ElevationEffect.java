/*
 * SideMenuLayout calls apply on every offset change, passing its content view.
 */
package com.sidemenu.core.elevation;

import android.view.View;

/**
 * An effect on the content view as the menu slides; the offset runs from 0 (closed) to 1 (open).
 */
public interface ElevationEffect {
  void apply(float offset, View view);
}
