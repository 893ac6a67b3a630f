package com.norvenor.livewallpaper;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Turns rotation-vector events into tilt relative to the first orientation seen, with each axis
 * scaled into -1..1.
 */
class TiltSensor {

    private static final String TAG = "TiltSensor";

    private float[] angles = new float[3];  // Output tilt values in x, y, z
    /**
     * False until a reference orientation is stored. The first event after construction or reset()
     * becomes that reference.
     */
    private boolean hasBase = false;
    private float[] baseRotation = new float[16];
    private float[] rotation = new float[16];
    private float[] remappedRotation = new float[16];

    private float sensitivity;
    private float[] valueBuffer;

    TiltSensor() {
        sensitivity = 2f;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void reset() {
        hasBase = false;
    }

    public void setSensitivity(float value) {
        if (value <= 0f) {
            throw new IllegalArgumentException("Tilt sensitivity must be positive");
        }
        sensitivity = value;
    }

    protected void captureBase(float[] rotationVector) {
        SensorManager.getRotationMatrixFromVector(baseRotation, rotationVector);
        hasBase = true;
    }

    /**
     * Returns null for a null event and for the event that only records the reference. Otherwise
     * it returns the same angles array on every call, and the next call overwrites it.
     */
    public float[] getTilt(Context context, SensorEvent event) {
        if (event == null)
            return null;

        float[] rotationVector = readValues(event);

        if (!hasBase) {
            captureBase(rotationVector);
            return null;
        }

        SensorManager.getRotationMatrixFromVector(rotation, rotationVector);

        // Get device orientation compared to natural orientation.
        Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // This local int shadows the matrix field, so the matrix is reached as this.rotation
        // below.
        int rotation = display.getRotation();

        if (rotation == Surface.ROTATION_0) {
            SensorManager.getAngleChange(angles, this.rotation, baseRotation);
        } else {
            // Between a device's natural and current orientation, the axes might be swapped and
            // flipped. Calling remapCoordinateSystem() with the correct arguments will get corrected
            // rotation matrix.
            switch (rotation) {
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(this.rotation,
                            SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedRotation);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(this.rotation,
                            SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedRotation);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(this.rotation,
                            SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedRotation);
                    break;
            }
            SensorManager.getAngleChange(angles, remappedRotation, baseRotation);
        }

        // Angle changes arrive in radians. With sensitivity 2, a change of 0.25π becomes 0.25 and
        // then 0.5. Anything past π/2 is clamped to 1.
        for (int i = 0; i < angles.length; i++) {
            angles[i] /= Math.PI; // Normalize to 1.0.
            angles[i] *= sensitivity; // Scale by sensitivity.

            // Clamp.
            if (angles[i] > 1f) {
                angles[i] = 1f;
            } else if (angles[i] < -1f) {
                angles[i] = -1f;
            }
        }

        return angles;
    }

    /**
     * Extract raw values from SensorEvent, keeping at most the first four of them.
     *
     * @param event the rotation SensorEvent
     * @return the event's values, or a copy of their first four if there are more
     */
    float[] readValues(SensorEvent event) {
        // Only the first four components are passed on. The buffer is allocated once and reused,
        // so its contents change with each event.
        if (event.values.length > 4) {
            if (valueBuffer == null)
                valueBuffer = new float[4];
            System.arraycopy(event.values, 0, valueBuffer, 0, 4);  // Copy only the first 4.
            return valueBuffer;

        } else {
            return event.values;
        }
    }
}
