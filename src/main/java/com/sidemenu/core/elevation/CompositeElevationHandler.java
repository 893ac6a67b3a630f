/*
 * Applies every wrapped effect in list order with the same offset and view. An empty list does
 * nothing.
 */
package com.sidemenu.core.elevation;

import android.view.View;

import java.util.List;

public class CompositeElevationHandler implements ElevationEffect {
  private List<ElevationEffect> elevations;

  public CompositeElevationHandler(List<ElevationEffect> elevations) {
    this.elevations = elevations;
  }

  @Override public void apply(float offset, View view) {
    for (ElevationEffect effect : elevations) {
      effect.apply(offset, view);
    }
  }
}
