package com.naver.plug.ui.popup;

import android.view.View;

/**
 * Closes the popup through the activity's back handling rather than dismissing the dialog
 * directly.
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
    // The fragment must still be attached, or getActivity() returns null.
    fragment.getActivity().onBackPressed();
  }
}
