/*
 * Live wallpaper that draws three stacked ParallaxImageView layers, decoded from wall1.png to
 * wall3.png in the app's external data folder. Each engine builds its views in its constructor,
 * starts sensor listening and starts a redraw loop. In that loop redrawTask, run by a Handler,
 * starts a thread that draws one frame and posts redrawTask again while the engine is visible.
 * Visibility and surface callbacks start and stop the loop and the sensors. A change to the
 * "parallax" preference decodes the files again and resets the sensitivities.
 */
package com.norvenor.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;

public class WallPaperService extends WallpaperService {
    /**
     * Fields of the service rather than of the engine, so every engine it creates reads and
     * overwrites the same bitmaps and file handles.
     */
    Bitmap bitmap1, bitmap2, bitmap3;
    File wall1File,wall2File,wall3File;

    /**
     * Each call builds a separate engine with its own views, handler loop and preference listener,
     * all sharing the service's bitmap and file fields.
     */
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public class WallpaperEngine extends Engine  {

        private final String debugTag = "PERSONAL DEBUG DATA";
        /**
         * The same value is passed to all three layers; only the tilt sensitivity sets them apart.
         */
        private float parallaxIntensity = 1.1f;
        /**
         * Decides whether drawAndReschedule posts the next frame. Only onVisibilityChanged sets
         * it, so the post made in the constructor draws a single frame and stops until the engine
         * first becomes visible.
         */
        private boolean visible = false;
        /**
         * Created with no looper argument, so posts go to the looper of the thread that constructs
         * the engine.
         */
        private final Handler handler = new Handler();
        /**
         * Each run starts a fresh max-priority thread, so drawing happens away from the handler's
         * thread. That thread then posts this same task again through drawAndReschedule, which
         * closes the loop.
         */
        private final Runnable redrawTask = new Runnable() {
            @Override
            public void run() {

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        drawAndReschedule();
                    }
                });
                t.setPriority(Thread.MAX_PRIORITY);
                t.start();
            }
        };

        private int surfaceWidth;
        private int surfaceHeight;
        private ParallaxImageView wall1View, wall2View, wall3View;
        /**
         * Kept in a field so that the same instance given to register can later be passed to
         * unregister in onSurfaceDestroyed.
         */
        public SharedPreferences.OnSharedPreferenceChangeListener prefListener;

        public WallpaperEngine() {

            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                // Only the "parallax" key is acted on. WallpaperFinal writes a new random token
                // there after saving the layer files, so a change to it means new images on disk;
                // the value itself is never read.
                public void onSharedPreferenceChanged(SharedPreferences pre, String s) {
                    Log.e("Preference Changed",""+s);
                    switch (s) {
                        case "parallax":

                            bitmap1 = BitmapFactory.decodeFile(wall1File.toString());
                            bitmap2 = BitmapFactory.decodeFile(wall2File.toString());
                            bitmap3 = BitmapFactory.decodeFile(wall3File.toString());
                            // Equal widths on all three layers give sensitivities 1.01/1.25/1.5.
                            // Any difference, or a file that could not be decoded, gives 1.01/2/3.
                            if(bitmap1!=null&&bitmap2!=null&&bitmap3!=null&&bitmap1.getWidth()==bitmap2.getWidth()&&bitmap1.getWidth()==bitmap3.getWidth()){
                                wall1View.setTiltSensitivity(1.01f);
                                wall2View.setTiltSensitivity(1.25f);
                                wall3View.setTiltSensitivity(1.5f);
                            }else {
                                wall1View.setTiltSensitivity(1.01f);
                                wall2View.setTiltSensitivity(2f);
                                wall3View.setTiltSensitivity(3f);
                            }
                            wall1View.setImageBitmap(bitmap1);
                            wall2View.setImageBitmap(bitmap2);
                            wall3View.setImageBitmap(bitmap3);


                            break;
                    }
                }
            };
            Log.d(debugTag, "Initializing Engine");

            // These paths match the ones WallpaperFinal.getImageFile builds for saving: external
            // storage, then Android/data/<package>/Files, then wall1.png to wall3.png.
            wall1File = new File(Environment.getExternalStorageDirectory()+"/Android/data/"
                    +getApplicationContext().getPackageName()+"/Files/wall1.png" );
            wall2File = new File(Environment.getExternalStorageDirectory()+"/Android/data/"
                    +getApplicationContext().getPackageName()+"/Files/wall2.png" );
            wall3File = new File(Environment.getExternalStorageDirectory()+"/Android/data/"
                    +getApplicationContext().getPackageName()+"/Files/wall3.png");


            // Decoded at once so that layers saved earlier appear without waiting for a preference
            // change; each stays null if its file does not exist yet.
            bitmap1 = BitmapFactory.decodeFile(wall1File.toString());
            bitmap2 = BitmapFactory.decodeFile(wall2File.toString());
            bitmap3 = BitmapFactory.decodeFile(wall3File.toString());

            // The views are not added to any window here. The engine lays them out by hand in the
            // surface callbacks and draws them onto the surface canvas itself.
            wall1View = new ParallaxImageView(getApplicationContext());
            wall1View.setParallaxIntensity(parallaxIntensity);
            wall1View.setTiltSensitivity(1.01f);
            wall1View.setScaledIntensities(true);
            wall1View.registerSensorManager();
            wall1View.setImageBitmap(bitmap1);

            wall2View = new ParallaxImageView(getApplicationContext());
            wall2View.setParallaxIntensity(parallaxIntensity);
            wall2View.setTiltSensitivity(1.5f);
            wall2View.setScaledIntensities(true);
            wall2View.registerSensorManager();
            wall2View.setImageBitmap(bitmap2);

            wall3View = new ParallaxImageView(getApplicationContext());
            wall3View.setParallaxIntensity(parallaxIntensity);
            wall3View.setTiltSensitivity(2f);
            wall3View.setScaledIntensities(true);
            wall3View.registerSensorManager();
            wall3View.setImageBitmap(bitmap3);

            // This width check replaces the tilt sensitivities set on each view above. Here equal
            // widths give 1.01/1.5/2, and different widths or missing files (none saved yet) give
            // 1.01/2/3.
            if(bitmap1!=null&&bitmap2!=null&&bitmap3!=null&&bitmap1.getWidth()==bitmap2.getWidth()&&bitmap1.getWidth()==bitmap3.getWidth()){
                wall1View.setTiltSensitivity(1.01f);
                wall2View.setTiltSensitivity(1.5f);
                wall3View.setTiltSensitivity(2f);
            }else {
                wall1View.setTiltSensitivity(1.01f);
                wall2View.setTiltSensitivity(2f);
                wall3View.setTiltSensitivity(3f);
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(prefListener);
            // At this point visible is still false, so this first run draws once and does not post
            // again.
            handler.post(redrawTask);

        }

        /*
         * Draws the three parallax layers onto the wallpaper surface.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // Drawing order sets the stacking: each later layer paints over the earlier ones,
                // so wall3 ends up in front.
                wall1View.draw(c);
                wall2View.draw(c);
                wall3View.draw(c);
            } catch (NullPointerException e) {
                Log.d(debugTag, "Canvas or bitmap do not exist", e);
            }

            // Unlock is attempted even after a failed draw, but only for a canvas that was locked.
            // It throws IllegalStateException once the surface is gone while a draw thread is
            // still running.
            try {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            } catch (IllegalStateException e) {
                Log.d(debugTag, "Surface destroyed, but thread is still running", e);
            }

        }

        /**
         * Called on the worker thread started by redrawTask. Posting to the Handler from here
         * queues the next run on the handler's looper.
         */
        private void drawAndReschedule() {

            drawFrame();

            // Removing before posting means a copy already queued by onVisibilityChanged is
            // replaced, not doubled.
            handler.removeCallbacks(redrawTask);
            if (visible) {
                handler.post(redrawTask);
            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(debugTag, "SurfaceChanged");
            // Stores the new size, lays the layers out to it and draws one frame at once. Removing
            // the pending task means the loop restarts only when redrawTask is posted again, for
            // example by onVisibilityChanged(true).
            surfaceWidth = width;
            surfaceHeight = height;
            super.onSurfaceChanged(holder, format, surfaceWidth, surfaceHeight);
            wall1View.layout(0,0,surfaceWidth,surfaceHeight);
            wall2View.layout(0,0,surfaceWidth,surfaceHeight);
            wall3View.layout(0,0,surfaceWidth,surfaceHeight);
            // This frame is drawn on the calling thread itself, not through redrawTask.
            drawFrame();
            handler.removeCallbacks(redrawTask);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // No size is passed to this callback, so it locks a canvas once to read the size. If
            // lockCanvas returns null, the previous size is used for layout, which is 0 by 0
            // before any surface change.
            Canvas c = holder.lockCanvas();
            if (c != null) {
                surfaceWidth = c.getWidth();
                surfaceHeight = c.getHeight();
            }
            wall1View.layout(0,0,surfaceWidth,surfaceHeight);
            wall2View.layout(0,0,surfaceWidth,surfaceHeight);
            wall3View.layout(0,0,surfaceWidth,surfaceHeight);
            if (c != null) {
                // The canvas must be posted back before the surface can be locked again by
                // drawFrame.
                holder.unlockCanvasAndPost(c);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(debugTag, "SurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            // Undoes the constructor's setup. Removing the pending task ends the loop, though a
            // draw thread already started may still finish.
            handler.removeCallbacks(redrawTask);
            wall1View.unregisterSensorManager();
            wall2View.unregisterSensorManager();
            wall3View.unregisterSensorManager();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(prefListener);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(debugTag, "VisibilityChanged from " + this.visible + " to " + visible);
            super.onVisibilityChanged(visible);
            // The parameter hides the field, so this.visible is used. Becoming visible restarts
            // the sensors and the loop. Becoming hidden removes the queued task, so the loop ends
            // after any draw already in progress.
            if (visible) {
                this.visible = true;
                wall1View.registerSensorManager();
                wall2View.registerSensorManager();
                wall3View.registerSensorManager();
                handler.post(redrawTask);
            } else {
                this.visible = false;
                handler.removeCallbacks(redrawTask);
                wall1View.unregisterSensorManager();
                wall2View.unregisterSensorManager();
                wall3View.unregisterSensorManager();

            }

        }

    }

}
