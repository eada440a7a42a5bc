/*
 * Click listener that hands each click, with the clicked view and its owning player, to
 * VideoPlayer.handlePlayerTap.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.view.View;

final class PlayerTapListener implements View.OnClickListener {
    private final VideoPlayer owner;

    private PlayerTapListener(VideoPlayer owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VideoPlayer owner) {
        return new PlayerTapListener(owner);
    }

    @Override
    public void onClick(final View v) {
        VideoPlayer.handlePlayerTap(owner, v);
    }
}
