/*
 * Click listener that hands each click, with the clicked view and its owning player, to
 * VideoPlayer.handlePlayerClick.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.view.View;

final class PlayerClickListener implements View.OnClickListener {
    private final VideoPlayer owner;

    private PlayerClickListener(VideoPlayer owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VideoPlayer owner) {
        return new PlayerClickListener(owner);
    }

    @Override
    public void onClick(final View v) {
        VideoPlayer.handlePlayerClick(owner, v);
    }
}
