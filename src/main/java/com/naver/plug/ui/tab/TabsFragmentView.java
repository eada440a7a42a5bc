/*
 * A FrameLayout that inflates the tab screen, rearranges it for portrait and leaves tab logic to a
 * presenter made by PresenterFactory. On attach it registers on the EventBus and listens to plug
 * fragment manager changes to refresh the header. It then tells the presenter the view exists and
 * requests the cafe info. On success it binds the header, passes the response to the presenter and
 * resumes it; on failure it shows the error view. The retry button runs the same load, and the
 * header's channel area fetches the lounge list and shows it as a checkable items dialog.
 */
package com.naver.plug.ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;
import com.squareup.otto.Subscribe;

/**
 * The plug screen: the tab bar, the tabs' contents and a header with the channel, which opens the
 * channel list. It loads the cafe info that the tabs are built from; a failed load shows its error
 * with a retry button.
 */
public class TabsFragmentView extends FrameLayout {
    /**
     * The tag under which the channel list dialog is shown.
     */
    static final String CHANNELS_DIALOG_TAG = "CHANNELS_DIALOG_TAG";

    Bundle savedInstanceState;
    private final StartTo startTo;
    private final TabsPresenterView presenter;
    private final View errorView;

    public TabsFragmentView(Context context, StartTo startTo) {
        super(context);
        this.startTo = startTo;
        LayoutInflater.from(context).inflate(R.layout.fragment_tabs, this, true);
        // In landscape the inflated arrangement is kept as it is.
        if (!GlinkSdkHolder.isLandscape()) {
            // Portrait: the contents on top, the tab bar in a row below them.
            LinearLayout root = (LinearLayout) getChildAt(0);
            View tabs = findViewById(R.id.tabs_view);
            root.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) tabs).setOrientation(LinearLayout.HORIZONTAL);
            // A height of 0 with weight 1 makes the contents take all the height the tab bar
            // leaves.
            findViewById(R.id.contents).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            // The bar is removed and added again so that it becomes the last child, below the
            // contents.
            root.removeView(tabs);
            root.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        errorView = findViewById(R.id.fragment_error_view);
        // Retry runs the same load as attaching does: progress shown, error hidden, cafe info
        // requested.
        findViewById(R.id.retry).setOnClickListener(v -> loadTabs());
        findViewById(R.id.channel_name_layout).setOnClickListener(v -> showChannels());
        TabsController.attach(this);
        presenter = PresenterFactory.create(this);
    }

    public StartTo getStartTo() {
        return startTo;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /** Removes what is not a tab's content (screens opened over the tabs). */
    public void clearContents() {
        ViewGroup contents = (ViewGroup) findViewById(R.id.tab_contents);
        // Walks backwards so that removing a child does not shift the children still to be
        // checked.
        for (int i = contents.getChildCount() - 1; i >= 0; i--) {
            View child = contents.getChildAt(i);
            boolean tabContent = false;
            for (Tab.Type type : Tab.Type.values()) {
                // A child is kept if it is the fragment registered under any tab type's tag; every
                // other child is removed.
                tabContent |= PlugFragmentManager.getInstance().findFragmentByTag(type.fragmentTag) == child;
            }
            if (!tabContent) {
                contents.removeViewAt(i);
            }
        }
    }

    public void onResume() {
        presenter.onResume();
    }

    public void selectTabType(Tab.Type type) {
        presenter.selectTabType(type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered on detach, so EventBus results reach
        // onItemsDialogResult only while the view is attached.
        EventBus.register(this);
        // Each change in the plug fragment manager rebinds the header text.
        PlugFragmentManager.getInstance().addListener(this::bindHeader);
        presenter.onViewCreated();
        // Every attach loads the cafe info again.
        loadTabs();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onItemsDialogResult(ItemsDialogFragmentView.SelectedItem result) {
        presenter.onItemsDialogResult(result);
    }

    private void loadTabs() {
        // The error view is hidden while loading; onFinally hides the progress whether the load
        // succeeded or failed.
        presenter.showProgress();
        errorView.setVisibility(GONE);
        CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // The header is bound from CafeManager's cafe info before the presenter builds the
                // tabs from the response and resumes.
                bindHeader();
                presenter.onTabsLoaded(response);
                presenter.onResume();
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                ((TextView) findViewById(R.id.message)).setText(error.errorMessage);
                // The failure's message fills the error view, whose retry button loads again.
                errorView.setVisibility(VISIBLE);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                presenter.hideProgress();
            }
        });
    }

    /** The header names the cafe and the channel of the loaded cafe info. */
    private void bindHeader() {
        // Nothing changes while no cafe info is held.
        Responses.CafeInfoResponse info = CafeManager.getInstance().getCafeInfo();
        if (info != null) {
            // For example, cafeName "Demo" with a channel in "en" shows "Demo · en"; without a
            // channel, just "Demo".
            Responses.ChannelInfo channel = info.getChannel();
            ((TextView) findViewById(R.id.channel_name)).setText(
                    channel == null ? info.cafeName : info.cafeName + " · " + channel.language);
        }
    }

    /** The channel list: the lounges in the server's order, then the Korean cafe where there is one. */
    private void showChannels() {
        CafeRequests.forMootChannelsRequest.execute(getContext(), new RequestListener<MootResponses.MootLoungesResponse>() {
            @Override
            public void onSuccess(@NonNull MootResponses.MootLoungesResponse response) {
                ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.builder()
                        .addHeader(getString(R.string.select_channel_title), R.drawable.channel_name_background);
                // The current lounge number decides which row is checked; -1 checks the Korean
                // cafe row.
                int current = GlinkSdkHolder.getChannelSettings().getLoungeNo();
                for (Lounge lounge : response.data) {
                    if (lounge.loungeNo == current) {
                        // getItemCount is read before addItem, so the checked index is the one at
                        // which this lounge's row is added.
                        builder.setCheckedIndex(builder.getItemCount());
                    }
                    // Each row shows the lounge's language code and carries a null Runnable, so
                    // nothing runs from the row itself.
                    builder.addItem(Pair.create(lounge.langCode, (Runnable) null));
                }
                // The Korean cafe row always comes last, and it is checked when the current lounge
                // number is -1.
                if (GlinkSdkHolder.getChannelSettings().hasKoreanCafe()) {
                    if (current == -1) {
                        builder.setCheckedIndex(builder.getItemCount());
                    }
                    builder.addItem(Pair.create("ko", (Runnable) null));
                }
                builder.show(getContext(), CHANNELS_DIALOG_TAG);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // A failure only shows the error message in a toast; no dialog opens.
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
