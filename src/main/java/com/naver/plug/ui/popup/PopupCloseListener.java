package com.naver.plug.ui.popup;

import android.view.View;

/**
 * Closes the popup: its back stack entry is popped (the activity's own back would end the game on
 * this platform).
 */
final class PopupCloseListener implements View.OnClickListener {
  private final GamePopupFragment fragment;

  private PopupCloseListener(GamePopupFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GamePopupFragment fragment) {
    return new PopupCloseListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.dismiss();
  }
}
