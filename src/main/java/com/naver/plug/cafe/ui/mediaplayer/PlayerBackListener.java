/*
 * Click listener that hands each click, with the clicked view and its owning player, to
 * VideoPlayer.handlePlayerBack.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.view.View;

final class PlayerBackListener implements View.OnClickListener {

    private final VideoPlayer owner;

    private PlayerBackListener(VideoPlayer owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(VideoPlayer owner) {
        return new PlayerBackListener(owner);
    }

    @Override
    public void onClick(final View v) {
        VideoPlayer.handlePlayerBack(owner, v);
    }
}
