/*
 * Linear interpolation: offset 0.25 from 10 to 30 gives 15, and offsets outside 0 to 1
 * extrapolate.
 */
package com.sidemenu.core.drawer;

public class MathUtils {

  /**
   * Offset 0 gives from, offset 1 gives to, and values between lie on the straight line.
   */
  public static float interpolate(float offset, float from, float to) {
    return from + (to - from) * offset;
  }
}
