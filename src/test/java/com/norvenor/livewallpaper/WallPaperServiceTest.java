/*
 * Runs WallPaperService's engine with no real window: an anonymous engine subclass returns a
 * FakeSurfaceHolder, and the layers are stub PNGs copied into the external Files folder. Drawing
 * lands in the screen bitmap, so the checks read single pixels, polling with Idle while the layers
 * load in the background. The first test follows visibility, a preference-driven reload and a
 * rotated surface; the second only has to finish without throwing.
 */
package com.norvenor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallPaperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Not final: the rotation step swaps in a 160x90 bitmap, and lockCanvas reads this field on
     * each call.
     */
    private Bitmap screen = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

    /** What WallpaperFinal leaves for the engine: a wallpaper's three layers under Files/. */
    private void saveLayers(String wallpaper) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/Files");
        dir.mkdirs();
        for (String name : new String[] {"wall1.png", "wall2.png", "wall3.png"}) {
            // REPLACE_EXISTING lets a second wallpaper overwrite the first.
            Files.copy(new File("stubs/wallpapers/" + wallpaper, name).toPath(), new File(dir, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private boolean shows(int x, int y, int colour) throws InterruptedException {
        // Returns false if the colour never appears within Idle's limit.
        return Idle.until(() -> screen.getPixel(x, y) == colour);
    }

    @Test
    public void engineDrawsTheSavedLayersWhileVisibleAndReloadsOnParallaxChange() throws Exception {
        saveLayers("wall0");
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Needed so the engine's layers can register; three listeners are expected below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        WallPaperService service = Robolectric.setupService(WallPaperService.class);
        // The wallpaper system's part: a surface whose canvas draws into the screen bitmap.
        final SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };
        // service.new is needed because WallpaperEngine is an inner class of the service.
        WallPaperService.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        engine.onSurfaceCreated(surface);
        engine.onVisibilityChanged(true);
        // One listener for each of the three layers while visible.
        assertEquals(3, shadowOf(sensors).getListeners().size());
        // Top, bottom and middle points, each expecting a colour from the stub layers.
        assertTrue(shows(45, 10, 0xFF7B1FA2));
        assertTrue(shows(45, 150, 0xFFFBC02D));
        assertTrue(shows(45, 50, 0xFFD32F2F));

        saveLayers("wall1");
        // Writing the parallax preference makes the engine reload the layers just copied.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("parallax", "NEWTOKEN").commit();
        assertTrue(shows(45, 10, 0xFF00796B));

        // Turned sideways: the layers are laid out again over the whole new surface.
        screen = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        // The bitmap is swapped before the surface change, so the redraw goes into the new one.
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 160, 90);
        assertTrue(shows(150, 85, 0xFF5D4037));

        engine.onVisibilityChanged(false);
        // Once hidden, the engine stops all sensor listening.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void engineStartsBeforeTheLayersAreSavedAndOnASurfaceWithNoCanvas() {
        WallPaperService service = Robolectric.setupService(WallPaperService.class);
        // A surface that is not ready: no canvas, and like Surface it refuses to post a canvas
        // that it never gave.
        final SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                if (canvas == null) {
                    throw new IllegalArgumentException("canvas object must be the same instance that was previously returned by lockCanvas");
                }
            }
        };
        WallPaperService.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        // With no layer files saved and no canvas, creating, resizing and reloading must all pass
        // without an exception.
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 90, 160);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("parallax", "NEWTOKEN").commit();
    }
}
