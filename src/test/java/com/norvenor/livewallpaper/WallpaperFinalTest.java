/*
 * Robolectric tests for the WallpaperFinal preview activity, each built by preview() with a "path"
 * extra naming a wallpaper folder. The first test serves copied sample folders from a local
 * WallpaperHost and checks that all three layer bitmaps load and that each layer's tilt
 * sensitivity matches the folder. The other tests start no host. They click the setwalll button,
 * then inspect the saved PNGs, the "parallax" preference, started intents, dialogs and toasts.
 */
package com.norvenor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wallpaperhost.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFinalTest {
    /**
     * Each test gets a fresh folder, deleted afterwards, which the host serves as its root.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible, so callers get the activity as
     * it stands once shown.
     */
    private static ActivityController<WallpaperFinal> preview(String path) {
        return Robolectric.buildActivity(WallpaperFinal.class,
                new Intent(RuntimeEnvironment.getApplication(), WallpaperFinal.class).putExtra("path", path)).setup();
    }

    @Test
    public void previewLoadsTheThreeLayersAndSetsSensitivitiesByWidth() throws Exception {
        // wall0 is copied under the name equal and wall2 under unequal, and the row name picks the
        // expected sensitivities below.
        MainTest.copy(new File("stubs/wallpapers/wall0"), folder.newFolder("equal"));
        MainTest.copy(new File("stubs/wallpapers/wall2"), folder.newFolder("unequal"));
        // try-with-resources stops the server even when an assertion fails.
        try (WallpaperHost host = new WallpaperHost(folder.getRoot())) {
            for (String row : new String[] {"equal", "unequal"}) {
                WallpaperFinal preview = preview(host.baseUrl() + row + "/").get();
                // A hidden loading view marks loading as finished, so only then are the bitmaps
                // read.
                assertTrue(Idle.until(() -> preview.loadingView.getVisibility() == View.GONE));
                assertNotNull(preview.bitmap1);
                assertNotNull(preview.bitmap2);
                assertNotNull(preview.bitmap3);
                // Layer 1 stays at 1 in both folders. Layers 2 and 3 expect 1.25 and 1.5 for
                // equal, and 2 and 3 for unequal.
                assertEquals(1f, preview.wall1View.tiltSensor.getSensitivity(), 0f);
                assertEquals(row.equals("equal") ? 1.25f : 2f, preview.wall2View.tiltSensor.getSensitivity(), 0f);
                assertEquals(row.equals("equal") ? 1.5f : 3f, preview.wall3View.tiltSensor.getSensitivity(), 0f);
            }
        }
    }

    /**
     * Clicks apply and waits until the latest dialog has closed, so the work started by the click
     * is over before results are checked.
     */
    private void apply(WallpaperFinal preview) throws InterruptedException {
        preview.findViewById(R.id.setwalll).performClick();
        assertTrue(Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void applySavesTheLayersAndOpensThePicker() throws Exception {
        // No host is started for "first". The next lines still expect loading to be finished right
        // after setup, with a layer 1 bitmap 90 pixels wide.
        WallpaperFinal preview = preview("first").get();
        assertEquals(View.GONE, preview.loadingView.getVisibility());
        assertEquals(90, preview.bitmap1.getWidth());
        apply(preview);

        // The layers are expected under Android/data/<package>/Files in external storage, each
        // decoding back at 90 pixels wide.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/Files");
        for (String name : new String[] {"wall1.png", "wall2.png", "wall3.png"}) {
            assertEquals(90, BitmapFactory.decodeFile(new File(dir, name).getPath()).getWidth());
        }
        // The "" default makes the regex fail if apply stored no token, and the message shows the
        // actual value.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("parallax", "");
        assertTrue(token, token.matches("[A-Z0-9]{18}"));
        // With no live wallpaper of this app set, apply must open the live-wallpaper picker
        // preselected on WallPaperService.
        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(context, WallPaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("Click Apply", ShadowToast.getTextOfLatestToast());

        // The permission lets the test make WallPaperService the current live wallpaper, so the
        // second apply takes the other branch. It stores a new token, starts no picker and shows a
        // different toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, WallPaperService.class));
        apply(preview);
        assertFalse(token.equals(PreferenceManager.getDefaultSharedPreferences(context).getString("parallax", "")));
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Wallpaper Apply", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyWaitsUntilEveryLayerHasLoaded() {
        WallpaperFinal preview = preview("missing/").get();
        preview.findViewById(R.id.setwalll).performClick();
        // Robolectric resets the latest dialog between tests, so null means this click showed
        // none.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void offlineShowsRetryDialogAndSkipsSetup() throws Exception {
        // A null active network makes the device look offline before the activity is built.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<WallpaperFinal> controller = preview("first");
        WallpaperFinal preview = controller.get();
        assertNull(preview.wall1View);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is expected to finish this activity and restart it with the same
        // path extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.frames();
        assertTrue(preview.isFinishing());
        assertEquals("first", shadowOf(preview).getNextStartedActivity().getStringExtra("path"));
        // Pausing and resuming must not throw even though setup was skipped.
        controller.pause().resume();
    }
}
