/*
 * Collects options through chained setters; build() then moves the activity's content into a
 * SideMenuLayout beside an inflated menu. It also wires the elevation effect, adds a drawer toggle
 * when there is a toolbar, and sets the start state. The open state outlives recreation through an
 * application-wide lifecycle callback. That callback writes the state into this activity's
 * outState and removes itself when the activity is destroyed.
 */
package com.sidemenu.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sidemenu.core.drawer.DrawerPresenter;
import com.sidemenu.core.drawer.DrawerStateAdapter;
import com.sidemenu.core.elevation.CompositeElevationHandler;
import com.sidemenu.core.elevation.ElevationEffect;
import com.sidemenu.core.elevation.ElevationHandler;

import java.util.Collections;

/**
 * Puts the activity's content view and the menu layout into a SideMenuLayout. Call it after
 * setContentView.
 */
public class SideMenuBuilder {
  /**
   * Namespaced so it cannot clash with the activity's own keys in the same Bundle.
   */
  private static final String KEY_MENU_OPENED = "com.sidemenu.core.menu_opened";
  private static final float ELEVATION_DP = 8;

  private final Activity activity;
  private Toolbar toolbar;
  private boolean menuOpened;
  private boolean menuLocked;
  private Bundle savedState;
  private int menuLayoutRes;

  public SideMenuBuilder(Activity activity) {
    this.activity = activity;
  }

  public SideMenuBuilder withToolbar(Toolbar toolbar) {
    this.toolbar = toolbar;
    return this;
  }

  public SideMenuBuilder withMenuOpened(boolean menuOpened) {
    this.menuOpened = menuOpened;
    return this;
  }

  public SideMenuBuilder withMenuLocked(boolean menuLocked) {
    this.menuLocked = menuLocked;
    return this;
  }

  /**
   * The open state saved there by an earlier instance of the activity wins over withMenuOpened.
   */
  public SideMenuBuilder withSavedState(Bundle savedState) {
    this.savedState = savedState;
    return this;
  }

  public SideMenuBuilder withMenuLayout(int menuLayoutRes) {
    this.menuLayoutRes = menuLayoutRes;
    return this;
  }

  public SideMenu build() {
    ViewGroup contentParent = activity.findViewById(android.R.id.content);
    // A view can have only one parent, so the content is detached before it is re-added under the
    // menu layout.
    View contentView = contentParent.getChildAt(0);
    contentParent.removeView(contentView);

    final SideMenuLayout layout = new SideMenuLayout(activity);
    // Inflated against layout for its layout params but not attached; setViews adds it beneath the
    // content.
    View menuView = LayoutInflater.from(activity).inflate(menuLayoutRes, layout, false);
    layout.setViews(menuView, contentView);
    contentParent.addView(layout);

    // E.g. 8 dp at density 2 gives 16 px.
    float elevation = ELEVATION_DP * activity.getResources().getDisplayMetrics().density;
    layout.setElevationEffect(new CompositeElevationHandler(
        Collections.<ElevationEffect>singletonList(new ElevationHandler(elevation))));

    // Without a toolbar both listeners stay null, and the layout's null checks skip them.
    if (toolbar != null) {
      DrawerStateAdapter drawerState = new DrawerStateAdapter(activity);
      drawerState.setAdaptee(layout);
      // The adapter takes the place of the DrawerLayout that ActionBarDrawerToggle's constructor
      // asks for.
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerState, toolbar, 0, 0);
      toggle.syncState();
      DrawerPresenter presenter = new DrawerPresenter(toggle, menuView);
      layout.setOffsetListener(presenter);
      layout.setStateListener(presenter);
    }

    layout.setMenuLocked(menuLocked);
    // E.g. withMenuOpened(false) with a bundle holding true opens the menu; a bundle without the
    // key falls back to withMenuOpened.
    boolean opened = savedState != null ? savedState.getBoolean(KEY_MENU_OPENED, menuOpened) : menuOpened;
    // Set directly rather than slid, and applied even when locked, since the lock only stops
    // slides.
    layout.setOffset(opened ? 1f : 0f);

    activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        // The callbacks hear every activity in the application, so each one checks identity.
        if (saved == activity) {
          // Mid-slide the offset is neither 0 nor 1, so a state saved then restores as closed.
          outState.putBoolean(KEY_MENU_OPENED, layout.isMenuOpened());
        }
      }

      @Override public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
          // Removing the callback lets the destroyed activity and its layout be collected.
          activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
      }

      @Override public void onActivityCreated(Activity created, Bundle savedInstanceState) {
      }

      @Override public void onActivityStarted(Activity started) {
      }

      @Override public void onActivityResumed(Activity resumed) {
      }

      @Override public void onActivityPaused(Activity paused) {
      }

      @Override public void onActivityStopped(Activity stopped) {
      }
    });
    return layout;
  }
}
