/*
 * Resolves the manifest's launcher activity through the package manager and runs it to resumed
 * against a WallpaperHost. It waits for the rows to load and reports the toolbar title, row URLs
 * and side-menu titles, then draws the window to a PNG. Native graphics mode makes the drawing
 * produce real pixels. The qualifiers fix the screen at 360x640 px, since mdpi is density 1.
 */
package com.norvenor.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import wallpaperhost.WallpaperHost;

/**
 * The start, not a test (the normal test run leaves it out): does the host's part under
 * Robolectric. It serves stubs/wallpapers (or -Dwallpapers=folder) from the stand-in host, starts
 * the launcher activity of the manifest, prints what its screen shows and writes target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Try-with-resources closes the host even when a later step throws.
        try (WallpaperHost host = new WallpaperHost(new File(System.getProperty("wallpapers", "stubs/wallpapers")))) {
            System.setProperty("wallpaper.baseUrl", host.baseUrl());
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            RecyclerView rows = activity.findViewById(R.id.listr);
            // Waits until every adapter item has a row and the last row's loadingg view is GONE.
            // The result is ignored, so after a time-out the output shows whatever has loaded.
            Idle.until(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount()
                    && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.loadingg).getVisibility() == View.GONE);

            System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            // Without an adapter the rows print as none; the cast to Main relies on the launcher
            // being Main.
            System.out.println("Rows: " + (rows.getAdapter() == null ? "none" : ((Main) activity).wallpaperUrls));
            RecyclerView menu = activity.findViewById(R.id.list);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < menu.getChildCount(); i++) {
                titles.append(i == 0 ? "" : ", ").append(((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText());
            }
            System.out.println("Menu: " + titles);

            View screen = activity.getWindow().getDecorView();
            // Sized to the decor view so that draw covers the whole window.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(picture));
            // The path is relative to the working directory, and target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/main.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/main.png");
        }
    }
}
