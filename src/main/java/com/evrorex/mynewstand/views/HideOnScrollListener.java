/*
 * Accumulates vertical scroll in the direction that would toggle the controls, calling onHide
 * after more than 20 pixels down while visible and onShow after more than 20 up while hidden, then
 * resetting the total.
 */
package com.evrorex.mynewstand.views;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

  private int scrollDistance = 0;
  private boolean controlsVisible = true;

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    // The check runs before dy is added, so at 8 pixels per event onHide fires on the fourth
    // event, after the total has reached 24.
    if (scrollDistance > 20 && controlsVisible) {
      onHide();
      controlsVisible = false;
      scrollDistance = 0;
    } else if (scrollDistance < -20 && !controlsVisible) {
      onShow();
      controlsVisible = true;
      scrollDistance = 0;
    }

    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
      scrollDistance += dy;
    }
  }

  public abstract void onHide();

  public abstract void onShow();

}
