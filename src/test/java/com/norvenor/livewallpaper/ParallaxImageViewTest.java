/*
 * Exercises ParallaxImageView against Robolectric's sensor manager with rotation-vector events
 * built by tilted, and exercises TiltSensor on its own. The view's horizontal shift is read back
 * from the image matrix.
 */
package com.norvenor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ParallaxImageViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    /** A rotation by angle radians about the phone's y axis: a tilt to the side. */
    private SensorEvent tilted(double angle) {
        return SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0, (float) Math.sin(angle / 2), 0}).build();
    }

    private static float imageX(ParallaxImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void tiltMovesTheImageFurtherForHigherSensitivity() {
        new ParallaxImageView(context).registerSensorManager();
        // No rotation vector sensor exists yet, so registerSensorManager returns before listening.
        assertTrue("no sensor, no listener", shadowOf(sensors).getListeners().isEmpty());

        shadowOf(sensors).addSensor(rotation);
        float[] moved = new float[2];
        for (int i = 0; i < 2; i++) {
            ParallaxImageView view = new ParallaxImageView(context);
            view.setImageBitmap(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
            // Laying out at the image's own 90x160 gives configureMatrix a size to work with.
            view.layout(0, 0, 90, 160);
            view.setTiltSensitivity(i + 1);
            view.registerSensorManager();
            // Before any event the tilt is 0, so this is the centred position.
            float centred = imageX(view);
            shadowOf(sensors).sendSensorEventToListeners(tilted(0));
            // The first event only sets the reference; the second one moves the image.
            shadowOf(sensors).sendSensorEventToListeners(tilted(0.3));
            // Only the magnitude counts; the direction of the shift is not asserted.
            moved[i] = Math.abs(imageX(view) - centred);
            // Unregistered so that the next round's events reach only the new view.
            view.unregisterSensorManager();
        }
        assertTrue(moved[0] > 0);
        assertTrue(moved[1] > moved[0]);
    }

    @Test
    public void tiltSensorTakesTheFirstEventAsBaseAndClampsAtOne() {
        TiltSensor sensor = new TiltSensor();
        sensor.setSensitivity(10);
        assertNull(sensor.getTilt(context, null));
        // A null event and the first event both give no tilt.
        assertNull(sensor.getTilt(context, tilted(0)));
        // Sensitivity 10 with a 1 rad turn would pass 1, and the roll comes back as exactly 1 in
        // magnitude.
        assertEquals(1f, Math.abs(sensor.getTilt(context, tilted(1.0))[2]), 0f);
    }
}
