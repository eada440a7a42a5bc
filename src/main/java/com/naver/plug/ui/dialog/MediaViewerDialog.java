/*
 * Opened through show(), which turns the attachments into ArticleMedia and builds one
 * InlineMediaView per item. open() registers on the EventBus, shows the dialog and moves to the
 * chosen page. select() starts the media of the page in view and switches off the previous one.
 * With start bounds the pager stays hidden until an AnimationEndEvent; then the page is made
 * ready. Bus events close the viewer or set the overlay's visibility, and onStop unregisters,
 * switches off the current page and hides every page.
 */
package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.mediaplayer.InlineMediaView;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.ui.widget.dragviewer.DragViewAnimator;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.util.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The media viewer over the plug screen: pictures and videos, one InlineMediaView page each, in a
 * DragView (a swipe down closes it). Opened from a thumbnail, the picture grows from the
 * thumbnail's place (DragViewAnimator). Its overlay (close, page number) hides while a video plays.
 */
public class MediaViewerDialog extends Dialog {
    /** Where the media came from: an article, or a home banner (closing its video closes the viewer). */
    public enum From {
        /**
         * Passed to every page's showMedia call.
         */
        ARTICLE, BANNER
    }

    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    public static class CloseEvent {
    }

    private final From from;
    /**
     * Parallel to pages: page i shows media i.
     */
    private final List<ArticleMedia> media = new ArrayList<>();
    private final List<InlineMediaView> pages = new ArrayList<>();
    private final ViewPager pager;
    private final View overlay;
    /**
     * -1 until the first select(); it is used to skip a repeated position and to switch off the
     * previous page.
     */
    private int current = -1;

    private MediaViewerDialog(Context context, From from, List<ArticleMedia> media) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.from = from;
        this.media.addAll(media);
        LayoutInflater inflater = LayoutInflater.from(context);
        DragView dragView = (DragView) inflater.inflate(R.layout.fragment_media_viewer, null);
        pager = dragView.findViewById(R.id.viewer_view_pager);
        overlay = inflater.inflate(R.layout.item_media_viewer_article_details, dragView, false);
        dragView.addView(overlay);
        setContentView(dragView);
        // All pages are built up front; the adapter only adds and removes these same views.
        for (int i = 0; i < media.size(); i++) {
            pages.add(new InlineMediaView(inflater.inflate(R.layout.item_video_media_viewer, pager, false)));
        }
        ((TextView) overlay.findViewById(R.id.viewer_total_page)).setText(String.valueOf(media.size()));
        overlay.findViewById(R.id.viewer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's view is its own key, so identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position).getView();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view leaves the pager; the InlineMediaView stays in pages and is
                // reused.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /**
     * Opens the viewer on the article's attachments at the selected one; a video there plays at once
     * if play. With the thumbnail's screen bounds (DragViewAnimator's keys) the picture grows from it.
     */
    public static MediaViewerDialog show(Context context, List<Attachment> attachments, Attachment selected, boolean play, Bundle startBounds) {
        // Converted in order, so positions in attachments and media match.
        List<ArticleMedia> media = new ArrayList<>();
        for (Attachment attachment : attachments) {
            media.add(ArticleMedia.of(attachment));
        }
        MediaViewerDialog dialog = new MediaViewerDialog(context, From.ARTICLE, media);
        // The selected attachment must be in the list; indexOf gives -1 otherwise, and
        // pages.get(-1) throws.
        int position = attachments.indexOf(selected);
        // Set before open(), which makes the page ready either at once or when the animation ends.
        dialog.pages.get(position).setPendingStart(play);
        dialog.open(position, startBounds);
        return dialog;
    }

    private void open(int position, Bundle startBounds) {
        // Registered before show(), so events during showing and the opening animation are
        // received.
        EventBus.register(this);
        show();
        // select() is called directly because the pager does not report a page change when the
        // position is already current, such as page 0 at start.
        pager.setCurrentItem(position, false);
        select(position);
        // Without bounds there is no animation, so the page is ready at once.
        if (startBounds == null) {
            pages.get(position).onReady();
            return;
        }
        // the picture grows from the thumbnail over the dimmed viewer; the page shows when it ends
        pager.setVisibility(View.INVISIBLE);
        final View root = pager.getRootView();
        final ImageView picture = new ImageView(getContext());
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ViewGroup) pager.getParent()).addView(picture, new ViewGroup.LayoutParams(0, 0));
        // dontAnimate() stops Glide's own fade so only the grow animation plays.
        Glide.with(getContext()).load(media.get(position).getImageUrl(false)).dontAnimate().into(picture);
        // Posted so the root has been laid out and its width and height are real before the
        // animation uses them.
        root.post(new Runnable() {
            @Override
            public void run() {
                DragViewAnimator.animateFromBundle(startBounds, picture, new Rect(0, 0, root.getWidth(), root.getHeight()));
            }
        });
    }

    private void select(int position) {
        if (position == current) {
            return;
        }
        // The previous page's media is switched off before the new page is switched on.
        if (current >= 0) {
            pages.get(current).showMedia(getContext(), from, media.get(current), false);
        }
        current = position;
        ((TextView) overlay.findViewById(R.id.viewer_page)).setText(String.valueOf(position + 1));
        pages.get(position).showMedia(getContext(), from, media.get(position), true);
    }

    @Subscribe
    public void onAnimationEnd(DragViewAnimator.AnimationEndEvent event) {
        // The pager was hidden for the animation; it shows again and the current page is made
        // ready.
        pager.setVisibility(View.VISIBLE);
        pages.get(current).onReady();
    }

    @Subscribe
    public void onDrag(DragView.DragStateEvent event) {
        // Only the drag's END state closes the viewer.
        if (event.state == DragView.DragState.END) {
            dismiss();
        }
    }

    @Subscribe
    public void onVisibility(VisibilityEvent event) {
        overlay.setVisibility(event.visibility);
    }

    @Subscribe
    public void onClose(CloseEvent event) {
        dismiss();
    }

    @Override
    protected void onStop() {
        EventBus.unregister(this);
        // The current page is switched off before every page gets onHidden; current is already set
        // by open().
        pages.get(current).showMedia(getContext(), from, media.get(current), false);
        for (InlineMediaView page : pages) {
            page.onHidden();
        }
        super.onStop();
    }
}
