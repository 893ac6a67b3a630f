/*
 * Drives the Main activity under Robolectric against a WallpaperHost on a temporary folder.
 * startWithConfig writes an optional wallpaper.json, starts the host, publishes its address
 * through the wallpaper.baseUrl property and runs the activity to resumed. The @After method
 * closes the host. The tests poll with Idle for background work, then read dialogs, started
 * intents, permission requests and the side menu's state.
 */
package com.norvenor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sidemenu.core.SideMenuLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import wallpaperhost.WallpaperHost;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * A valid config with no wallpapers, for tests that need the activity running but no rows.
     */
    private static final String EMPTY = "{\"wallpaper\":[]}";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private WallpaperHost host;

    @After
    public void stopHost() {
        // Every test calls startWithConfig, so host is always set here.
        host.close();
    }

    private ActivityController<Main> startWithConfig(String json) throws Exception {
        // Null leaves the folder without wallpaper.json.
        if (json != null) {
            Files.write(new File(folder.getRoot(), "wallpaper.json").toPath(), json.getBytes());
        }
        host = new WallpaperHost(folder.getRoot());
        // Set before setup so it is already in place when the activity starts.
        System.setProperty("wallpaper.baseUrl", host.baseUrl());
        return Robolectric.buildActivity(Main.class).setup();
    }

    static void copy(File from, File to) throws Exception {
        // Copies only the files at the top level of the folder.
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    @Test
    public void listsOneRowMoreThanTheTotalAndLoadsEachRow() throws Exception {
        for (String row : new String[] {"wall0", "wall1"}) {
            copy(new File("stubs/wallpapers", row), folder.newFolder(row));
        }
        // A total of 1 gives two rows, wall0 and wall1, as the URL list below asserts.
        Main main = startWithConfig("{\"wallpaper\":[{\"total\":\"1\"}]}").get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please Wait ...", ((TextView) wait.findViewById(R.id.text)).getText().toString());
        RecyclerView list = main.findViewById(R.id.listr);
        // Rows load off the main thread, so this polls until the adapter is set.
        assertTrue(Idle.until(() -> list.getAdapter() != null));
        assertEquals(Arrays.asList(host.baseUrl() + "wall0/", host.baseUrl() + "wall1/"), main.wallpaperUrls);
        assertFalse(wait.isShowing());
        assertTrue(Idle.until(() -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.loadingg).getVisibility() == View.GONE));

        // A tap on the second row opens its prefix.
        View row = list.getChildAt(1);
        // Row positions are relative to the list, so this is the row's centre in the list's own
        // coordinates, which dispatchTouchEvent expects.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart read as a tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // getNextStartedActivity takes the oldest started intent not yet read.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperFinal.class.getName(), opened.getComponent().getClassName());
        assertEquals(host.baseUrl() + "wall1/", opened.getStringExtra("path"));
    }

    @Test
    public void missingConfigFinishes() throws Exception {
        Main main = startWithConfig(null).get();
        // Finishing can happen after setup returns, so it is polled.
        assertTrue(Idle.until(main::isFinishing));
    }

    @Test
    public void emptyArrayClosesTheDialogWithoutAList() throws Exception {
        Main main = startWithConfig(EMPTY).get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(Idle.until(() -> !wait.isShowing()));
        assertNull(((RecyclerView) main.findViewById(R.id.listr)).getAdapter());
        // Unlike a missing config, an empty one leaves the activity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void offlineShowsRetryDialogThatRestarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No active network reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Main main = startWithConfig(EMPTY).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the retry dialog is shown; no wait dialog comes before it when offline.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Internet Connection Required", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.frames();
        assertTrue(main.isFinishing());
        // Restarting means finishing and then starting the very same Intent object.
        assertSame(main.getIntent(), shadowOf(main).getNextStartedActivity());
    }

    private static SideMenuLayout menuOf(Main main) {
        // SideMenuBuilder put its layout at child 0 of android.R.id.content.
        return (SideMenuLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void clickNavigation(Main main) throws InterruptedException {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked, and the navigation button is one
            // of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // 500 ms outlasts the 200 ms slide, so the menu has settled afterwards.
        Idle.frames();
    }

    @Test
    public void toolbarButtonTogglesTheMenuAndBackClosesItFirst() throws Exception {
        Main main = startWithConfig(EMPTY).get();
        SideMenuLayout menu = menuOf(main);
        // Child 1 is the content, since setViews adds the menu first.
        View content = menu.getChildAt(1);
        DrawerArrowDrawable icon = (DrawerArrowDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon();

        clickNavigation(main);
        assertTrue(menu.isMenuOpened());
        assertTrue(content.getTranslationX() > 0);
        assertTrue(content.getElevation() > 0);
        // Progress 1 is the icon's fully turned state.
        assertEquals(1f, icon.getProgress(), 0f);
        clickNavigation(main);
        assertTrue(menu.isMenuClosed());
        assertEquals(0f, content.getTranslationX(), 0f);

        clickNavigation(main);
        // The first back closes the open menu instead of finishing; only the second back finishes.
        main.onBackPressed();
        Idle.frames();
        assertTrue(menu.isMenuClosed());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openMenuSurvivesRecreationAndLockedMenuStays() throws Exception {
        ActivityController<Main> controller = startWithConfig(EMPTY);
        clickNavigation(controller.get());
        // Recreation saves the open state through the builder's lifecycle callback, and the new
        // activity starts with the menu open.
        controller.recreate();
        SideMenuLayout menu = menuOf(controller.get());
        assertTrue(menu.isMenuOpened());

        menu.setMenuLocked(true);
        // A locked menu ignores the toggle, so it stays open.
        clickNavigation(controller.get());
        assertTrue(menu.isMenuOpened());
    }

    @Test
    public void menuItemsShareAndExitAndTintTheSelection() throws Exception {
        Main main = startWithConfig(EMPTY).get();
        RecyclerView options = main.findViewById(R.id.list);
        // Child 2 starts the share intent and becomes the tinted selection; child 4 finishes the
        // activity.
        options.getChildAt(2).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Runs pending frames so the tint change has been applied.
        Idle.frames();
        TextView shared = options.getChildAt(2).findViewById(R.id.title);
        TextView home = options.getChildAt(0).findViewById(R.id.title);
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), shared.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.textColorPrimary), home.getCurrentTextColor());

        options.getChildAt(4).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeAsksForStorageUntilGranted() throws Exception {
        ActivityController<Main> controller = startWithConfig(EMPTY);
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // The first storage request is made during setup, with request code 1.
        assertEquals(1, first.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions[0]);
        controller.pause().resume();
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        // Each resume without the grant makes a new request.
        assertNotSame(first, second);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        // Once the permission is granted, a resume makes no request, so the last one is unchanged.
        assertSame(second, shadow.getLastRequestedPermission());
    }
}
