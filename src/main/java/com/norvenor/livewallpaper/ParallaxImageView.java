/*
 * Places the picture through the image matrix so it covers the view with room to spare, then moves
 * it within that room as rotation-vector events arrive. Every input that changes the result ends
 * in configureMatrix: intensity, axis mode, drawable, view size or a new tilt. configureMatrix
 * rebuilds the whole matrix from the current fields rather than adjusting the last one. Listening
 * is bracketed by registerSensorManager and unregisterSensorManager, and the tilt kept between
 * events lets a resize or a new image keep the current shift.
 */
package com.norvenor.livewallpaper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One wallpaper layer. The image is scaled to cover the view enlarged by the parallax intensity,
 * and rotation-vector events, read through TiltSensor, shift it within the margin that this leaves.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {

    final TiltSensor tiltSensor = new TiltSensor();
    private SensorManager sensorManager;
    /**
     * Factor over the smallest cover scale; at 1.2 the image is 20% larger than needed to fill the
     * view, and that excess is the room tilt can use.
     */
    private float parallaxIntensity = 1.2f;
    /**
     * False: both axes move within the smaller of the two margins. True: each axis within its own.
     */
    private boolean scaledIntensities;
    /**
     * Both are 0 until the first tilt, so the image starts centred; they are kept so
     * configureMatrix can reapply them after a size or drawable change.
     */
    private float xTilt, yTilt;

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Under any other scale type ImageView computes its own matrix and ignores the one set by
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setParallaxIntensity(float parallaxIntensity) {
        this.parallaxIntensity = parallaxIntensity;
        configureMatrix();
    }

    public void setTiltSensitivity(float sensitivity) {
        tiltSensor.setSensitivity(sensitivity);
    }

    public void setScaledIntensities(boolean scaledIntensities) {
        this.scaledIntensities = scaledIntensities;
        configureMatrix();
    }

    /**
     * Without a rotation vector sensor nothing is registered and the image stays centred. The next
     * event becomes the reference orientation.
     */
    public void registerSensorManager() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            return;
        }
        tiltSensor.reset();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensorManager() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] tilt = tiltSensor.getTilt(getContext(), event);
        if (tilt == null) {
            return;
        }
        // Roll moves the image sideways, pitch up and down.
        xTilt = tilt[2];
        yTilt = tilt[1];
        configureMatrix();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        configureMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        configureMatrix();
    }

    private void configureMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before the first layout the size is 0, and drawables without an intrinsic size report
        // -1; either would break the division in the scale below.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // E.g. a 200x100 image in a 100x100 view: max(0.5, 1) x 1.2 gives 1.2, so the image
        // becomes 240x120, with xMargin 70 and yMargin 10; when scaledIntensities is false, both
        // become 10.
        float scale = Math.max(viewWidth / width, viewHeight / height) * parallaxIntensity;
        float xMargin = (width * scale - viewWidth) / 2;
        float yMargin = (height * scale - viewHeight) / 2;
        if (!scaledIntensities) {
            xMargin = yMargin = Math.min(xMargin, yMargin);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The first terms centre the scaled image (-70 and -10 in that example). A tilt from -1 to
        // 1 then moves it by up to one margin each way, so while the tilt stays in that range no
        // edge enters the view.
        matrix.postTranslate((viewWidth - width * scale) / 2 + xTilt * xMargin,
                (viewHeight - height * scale) / 2 + yTilt * yMargin);
        setImageMatrix(matrix);
    }
}
