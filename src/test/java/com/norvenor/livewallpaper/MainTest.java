package com.norvenor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wallpaperhost.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private WallpaperHost host;

    @After
    public void stopHost() {
        if (host != null) host.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Main startWithConfig(String json) throws Exception {
        if (json != null) {
            Files.write(new File(folder.getRoot(), "wallpaper.json").toPath(), json.getBytes());
        }
        host = new WallpaperHost(folder.getRoot());
        System.setProperty("wallpaper.baseUrl", host.baseUrl());
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void listsOneRowMoreThanTheTotalAndLoadsEachRow() throws Exception {
        for (String row : new String[] {"wall0", "wall1"}) {
            copy(new File("stubs/wallpapers", row), folder.newFolder(row));
        }
        Main main = startWithConfig("{\"wallpaper\":[{\"total\":\"1\"}]}");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please Wait ...", ((TextView) wait.findViewById(R.id.text)).getText().toString());
        RecyclerView list = main.findViewById(R.id.listr);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList(host.baseUrl() + "wall0/", host.baseUrl() + "wall1/"), main.wallpaperUrls);
        assertFalse(wait.isShowing());
        waitFor(() -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.loadingg).getVisibility() == View.GONE);
    }

    @Test
    public void missingConfigFinishes() throws Exception {
        Main main = startWithConfig(null);
        waitFor(main::isFinishing);
    }

    @Test
    public void emptyArrayClosesTheDialogWithoutAList() throws Exception {
        Main main = startWithConfig("{\"wallpaper\":[]}");
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertNull(((RecyclerView) main.findViewById(R.id.listr)).getAdapter());
        assertFalse(main.isFinishing());
    }

    static void copy(File from, File to) throws Exception {
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }
}
