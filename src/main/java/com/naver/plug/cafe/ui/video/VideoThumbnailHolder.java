/*
 * Binds a video attachment's thumbnail inside an article detail view. bind sizes the root to full
 * width with the height from computeThumbnailHeight, gives the gradient half that height, loads
 * the image with Glide unless the same URL is already loading, and attaches a VideoClickListener.
 * The URL kept in the ImageView's tag is the one piece of state shared between binds and Glide's
 * callbacks.
 */
package com.naver.plug.cafe.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.detail.ArticleDetailHandler;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

public class VideoThumbnailHolder {
    private final View rootView;
    private final ImageView thumbnail;
    private final View gradientView;

    public VideoThumbnailHolder(View rootView) {
        this.rootView = rootView;
        this.thumbnail = (ImageView) rootView.findViewById(R.id.video_log);
        this.gradientView = rootView.findViewById(R.id.video_gradient);
    }

    public void bind(final ArticleDetailFragmentView view, final VideoAttachment attachment, final ArticleDetailHandler handler) {
        // A null view returns before anything changes, leaving the previous size, image and click
        // listener in place.
        if (view == null) return;

        int height = computeThumbnailHeight(view.getContext());

        DisplayUtil.setLayoutSize(rootView, LayoutParams.MATCH_PARENT, height);
        // Example: a height of 586 px gives a gradient of 293 px.
        DisplayUtil.setLayoutSize(gradientView, LayoutParams.MATCH_PARENT, height / 2);

        String url = attachment.getArticleLogoImage();
        // The tag holds a URL only while its load is running, so binding the same URL again during
        // that load skips a second request.
        if (!TextUtils.equals(url, (String) thumbnail.getTag(R.id.glide_image_url_tag))) {
            thumbnail.setTag(R.id.glide_image_url_tag, url);
            Glide.with(view.getContext())
                .load(url)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Clearing the tag on failure lets the next bind with this URL try again;
                        // returning false leaves Glide's default handling in place.
                        thumbnail.setTag(R.id.glide_image_url_tag, null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The tag is also cleared on success, so a later bind with the same URL
                        // loads it again.
                        thumbnail.setTag(R.id.glide_image_url_tag, null);
                        return false;
                    }
                })
                .into(thumbnail);
        }
        // Rebound on every call, so a click uses the latest view, handler and attachment.
        thumbnail.setOnClickListener(VideoClickListener.create(view, handler, attachment));
    }

    // 좌우 여백을 뺀 화면 너비의 0.56배를 높이로 사용한다.
    private int computeThumbnailHeight(Context context) {
        // Example: a 1080 px wide screen with a 16 px margin gives (1080 - 32) * 0.56 = 586.88,
        // truncated to 586.
        int margin = (int) (context.getResources()
                .getDimension(R.dimen.article_media_item_margin) * 2);
        return (int) ((GlinkSdkHolder.getScreenInfo().getScreenSize().x - margin) * 0.56);
    }

}
