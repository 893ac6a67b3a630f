/*
 * Keeps one offset between 0 and 1 and routes every change through setOffset. setOffset translates
 * the content, applies the elevation effect and tells the offset listener. slideTo animates the
 * offset with a ValueAnimator: the state listener hears onSettle when a slide starts and onToggle
 * only when it ends uncancelled. Opened and closed mean exactly 1 and 0, so neither holds
 * mid-slide.
 */
package com.sidemenu.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.sidemenu.core.elevation.ElevationEffect;
import com.sidemenu.core.listener.OffsetListener;
import com.sidemenu.core.listener.StateListener;

/**
 * Holds the menu behind the activity's content and slides the content sideways by the menu's
 * width times the offset (0 closed, 1 open).
 */
public class SideMenuLayout extends FrameLayout implements SideMenu {
  /**
   * In milliseconds, for any slide: closing from 0.5 also takes 200 ms.
   */
  private static final long SLIDE_DURATION = 200;

  private View menuView;
  private View contentView;
  private boolean menuLocked;
  private float offset;
  private ValueAnimator animator;
  private OffsetListener offsetListener;
  private StateListener stateListener;
  private ElevationEffect elevationEffect;

  public SideMenuLayout(Context context) {
    super(context);
  }

  void setViews(View menuView, View contentView) {
    this.menuView = menuView;
    this.contentView = contentView;
    // Menu first, so FrameLayout draws the content over it.
    addView(menuView);
    addView(contentView);
  }

  void setOffsetListener(OffsetListener offsetListener) {
    this.offsetListener = offsetListener;
  }

  void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  void setElevationEffect(ElevationEffect elevationEffect) {
    this.elevationEffect = elevationEffect;
  }

  public void setMenuLocked(boolean menuLocked) {
    this.menuLocked = menuLocked;
  }

  public boolean isMenuLocked() {
    return menuLocked;
  }

  public boolean isMenuClosed() {
    return offset == 0f;
  }

  @Override public boolean isMenuOpened() {
    return offset == 1f;
  }

  public void openMenu() {
    slideTo(1f);
  }

  @Override public void closeMenu() {
    slideTo(0f);
  }

  /**
   * Moves the content at once, without the settle and toggle calls of a slide.
   */
  void setOffset(float offset) {
    this.offset = offset;
    // E.g. a 280 px menu at offset 0.5 moves the content 140 px to the right.
    contentView.setTranslationX(offset * menuView.getWidth());
    if (elevationEffect != null) {
      elevationEffect.apply(offset, contentView);
    }
    if (offsetListener != null) {
      offsetListener.onOffset(offset);
    }
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The menu's width is known only now, so an offset set before the first layout is placed here.
    contentView.setTranslationX(offset * menuView.getWidth());
  }

  /**
   * A slide moves the content from where it is laid out. Before the first layout it has no place
   * yet, so the builder's start state stands.
   */
  private void slideTo(final float target) {
    // The lock blocks both directions, so a locked open menu stays open.
    if (menuLocked || !ViewCompat.isLaidOut(this)) {
      return;
    }
    if (animator != null) {
      // Cancelling fires the old listener's onAnimationCancel and then onAnimationEnd, and its
      // cancelled flag stops that end from reporting onToggle.
      animator.cancel();
    }
    // Starts from the current offset, so a reversal mid-slide runs, for example, from 0.6 to 0
    // without a jump.
    animator = ValueAnimator.ofFloat(offset, target).setDuration(SLIDE_DURATION);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Float) animation.getAnimatedValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      // Scoped to one slide, since each slide adds its own listener.
      private boolean cancelled;

      @Override public void onAnimationStart(Animator animation) {
        if (stateListener != null) {
          stateListener.onSettle();
        }
      }

      @Override public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override public void onAnimationEnd(Animator animation) {
        if (!cancelled && stateListener != null) {
          // The animator ends exactly at target, which is what makes isMenuOpened or isMenuClosed
          // true afterwards.
          stateListener.onToggle(target == 1f);
        }
      }
    });
    animator.start();
  }
}
