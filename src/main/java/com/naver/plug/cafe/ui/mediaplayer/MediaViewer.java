package com.naver.plug.cafe.ui.mediaplayer;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.ui.dialog.MediaViewerDialog;

/** One page of the media viewer. */
public interface MediaViewer {
    View getView();

    /** True shows the media on the page; false stops it. */
    void showMedia(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean show);

    /** The viewer finished opening. */
    void onReady();

    /** The viewer closed. */
    void onHidden();
}
