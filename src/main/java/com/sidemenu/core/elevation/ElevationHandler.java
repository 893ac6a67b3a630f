/*
 * Sets the view's elevation from MathUtils.interpolate of the offset between 0 and the configured
 * elevation. Below Lollipop it does nothing, since setElevation is unavailable there.
 */
package com.sidemenu.core.elevation;

import android.os.Build;
import android.view.View;

import com.sidemenu.core.drawer.MathUtils;

public class ElevationHandler implements ElevationEffect {
  private final float elevation;

  public ElevationHandler(float elevation) {
    this.elevation = elevation;
  }

  @Override public void apply(float offset, View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.setElevation(MathUtils.interpolate(offset, 0, elevation));
    }
  }
}
