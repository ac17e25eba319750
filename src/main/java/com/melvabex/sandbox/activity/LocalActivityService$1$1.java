package com.melvabex.sandbox.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * On every global layout pass, hands the decor view and a Rect reused across passes to
 * getViewBounds.
 */
final class LocalActivityService$1$1 implements ViewTreeObserver.OnGlobalLayoutListener
{
  private View decorView;
  private Rect visibleRect;

  LocalActivityService$1$1(View paramView)
  {
    this.decorView = paramView;
    this.visibleRect = new Rect();
  }

  @Override
  public final void onGlobalLayout()
  {
    LocalActivityService.getViewBounds(this.decorView, this.visibleRect);
  }
}
