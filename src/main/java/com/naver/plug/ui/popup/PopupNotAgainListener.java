/*
 * Records the "don't show again" choice for one popup under the preference key "popup" plus its
 * id: checking stores the current time in milliseconds and unchecking stores 0. showPopups treats
 * a stored 0 as not dismissed, so unchecking lets the popup appear on its next run.
 */
package com.naver.plug.ui.popup;

import android.widget.CompoundButton;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.AppPreferences;

final class PopupNotAgainListener implements CompoundButton.OnCheckedChangeListener {
  private final GamePopupFragment fragment;
  private final Responses.PopupListResponse.PopupItem popup;

  private PopupNotAgainListener(GamePopupFragment fragment, Responses.PopupListResponse.PopupItem popup) {
    this.fragment = fragment;
    this.popup = popup;
  }

  public static CompoundButton.OnCheckedChangeListener create(GamePopupFragment fragment, Responses.PopupListResponse.PopupItem popup) {
    return new PopupNotAgainListener(fragment, popup);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      AppPreferences.setLongPreference(fragment.getActivity(), "popup" + popup.id, System.currentTimeMillis());
    } else {
      AppPreferences.setLongPreference(fragment.getActivity(), "popup" + popup.id, 0);
    }
  }
}
