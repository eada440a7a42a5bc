/*
 * Runs the plugin's tab strip. It builds one item view per Tab into the tabs container, switches
 * the visible tab fragment through PlugFragmentManager transactions, and keeps the notice "new"
 * badge in step with cafe info. onViewCreated builds the default tabs and applies the StartTo
 * target. onTabsLoaded and a successful channel change replace the tab list, keep an already added
 * banners tab, and rebuild the item views. The tabs list, currentTabType and dataLoaded are shared
 * state across these paths, and TabHolder binds each item view to its Tab and sends clicks to
 * showTab.
 */
package com.naver.plug.ui.tab;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.StatisticsLogger;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Instances come only from create, because the constructor is private.
 */
public class TabsPresenter implements TabsPresenterView {
    private TabsFragmentView fragmentView;

    private StartTo startTo;
    /**
     * Type of the tab last shown by showTab, or null before any tab has been shown; it picks the
     * outgoing tab for onHidden and the item marked activated.
     */
    private Tab.Type currentTabType;
    /**
     * Null until buildTabViews fills it with default tabs; after updateTabList it is an
     * unmodifiable list, so changes replace the whole list instead of editing it.
     */
    private List<Tab> tabs;

    private ViewGroup tabsContainer;
    private PlugProgressbar progressBar;

    /**
     * Lets only the first tabs-loaded response after reloadTabs rebuild the tabs; reloadTabs
     * clears it again.
     */
    private boolean dataLoaded;

    private TabsPresenter(TabsFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static TabsPresenterView create(TabsFragmentView view) {
        return new TabsPresenter(view);
    }

    @Override
    public void onViewCreated() {
        CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        startTo = fragmentView.getStartTo();

        tabsContainer = (ViewGroup) fragmentView.findViewById(R.id.tabs_view);
        progressBar = (PlugProgressbar) fragmentView.findViewById(R.id.tab_progress);

        // A restored instance restarts the SDK instead of building tabs, so tabs stays null and
        // findTab returns null for every type.
        if (fragmentView.savedInstanceState != null) {
            GlinkSdkHolder.restart(fragmentView.getContext());
        } else {
            reloadTabs();
        }
    }

    @Override
    public void onResume() {
        // Cafe info is requested again on every resume, so the notice badge reflects updates that
        // arrived while the view was paused.
        requestTabsInfo();
    }

    @Override
    public void onItemsDialogResult(final ItemsDialogFragmentView.SelectedItem result) {
        // Only the channels dialog is handled; results from dialogs with any other tag are
        // ignored.
        if (TextUtils.equals(result.tag, TabsFragmentView.CHANNELS_DIALOG_TAG)) {
            CafeRequests.forMootChannelsRequest.execute(fragmentView.getContext(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    onLoungesReceived((MootResponses.MootLoungesResponse) response);
                }

                public void onLoungesReceived(@NonNull MootResponses.MootLoungesResponse response) {
                    AlertDialogFragmentView.builder(
                            fragmentView.getContext(), fragmentView.getString(R.string.menu_change_channel))
                            .setClickListener(new AlertDialogFragmentView.ClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item right after the lounge list switches to the "ko" channel
                                    if (GlinkSdkHolder.getChannelSettings().hasKoreanCafe() && result.position == response.data.size()) {
                                        LoginHelper.saveLoungeNo(GlinkSdkHolder.getContext(), -1);
                                        GlinkSdkHolder.getChannelSettings().setLoungeNo(-1);
                                        StatisticsLogger.log(JackpotEvent.CLICK.POPUP_CHANNEL_CHANGE, -1, "ko");

                                        loadChannel("ko", -1);
                                    } else {
                                        // Any other position indexes the lounge list directly;
                                        // choosing the lounge that is already set does nothing, so
                                        // no channel request is sent.
                                        int position = result.position;
                                        Lounge lounge = response.data.get(position);
                                        boolean changedChannel = lounge.loungeNo != GlinkSdkHolder.getChannelSettings().getLoungeNo();

                                        if (changedChannel) {
                                            // Lounge numbers are cast to int for preferences, the
                                            // log, channel settings and the change request alike.
                                            LoginHelper.saveLoungeNo(GlinkSdkHolder.getContext(), (int) lounge.loungeNo);
                                            StatisticsLogger.log(JackpotEvent.CLICK.POPUP_CHANNEL_CHANGE, (int) lounge.loungeNo, lounge.langCode);
                                            GlinkSdkHolder.getChannelSettings().setLoungeNo((int) lounge.loungeNo);

                                            loadChannel(lounge.langCode, (int) lounge.loungeNo);
                                        }
                                    }
                                }
                            })
                            .show();
                }
            });
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The requested tab is selected first so the content opens inside it; MENU and WRITE pass
     * opposite flags to openMenuById, and a type outside these five cases only selects the tab.
     */
    private void handleStartTo(StartTo startTo) {
        selectTabType(startTo.tabType);

        switch (startTo.type) {
            case ARTICLE:
                TabsController.openArticle(startTo.articleId);
                break;
            case MENU:
                TabsController.openMenuById(startTo.menuId, false, true);
                break;
            case ALL_VIDEOS:
                TabsController.openMenu(Menu.allVideos(null));
                break;
            case ALL_IMAGES:
                TabsController.openMenu(Menu.allImages(null));
                break;
            case WRITE:
                TabsController.openMenuById(startTo.writeMenuId, true, false);
                break;
        }
    }

    private void requestTabsInfo() {
        CafeRequests.requestCafeInfo(fragmentView.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // Only the NOTICE tab gets a badge from cafe info: with event 500, notice 800 and
                // last read 700, the max is 800, which is newer than 700, so hasNew becomes true.
                // Badges are rebound even when the response is another type or no notice tab
                // exists.
                Tab tab = findTab(Tab.Type.NOTICE);
                if (response instanceof Responses.CafeInfoResponse && tab != null) {
                    long lastEventOrNoticeUpdate = Math.max(
                            ((Responses.CafeInfoResponse) response).eventUpdateTimestamp,
                            ((Responses.CafeInfoResponse) response).noticeUpdateTimestamp);
                    long lastReadTimestamp = AppPreferences.getLastNewArticle(fragmentView.getContext());
                    tab.hasNew = lastReadTimestamp < lastEventOrNoticeUpdate;
                }
                refreshTabBadges();
            }
        });
    }

    /**
     * Builds item views from the current or default tabs and applies StartTo; clearing dataLoaded
     * lets the next onTabsLoaded replace these tabs.
     */
    private void reloadTabs() {
        showProgress();
        hideProgress();

        dataLoaded = false;

        buildTabViews(tabsContainer);
        handleStartTo(startTo);
    }

    @Override
    public void onTabsLoaded(Response response) {
        // Returns early for repeat loads, null responses, and calls that arrive before
        // buildTabViews has set tabs.
        if (dataLoaded || response == null || tabs == null) {
            return;
        }

        dataLoaded = true;

        // Fresh Tab objects are built from the current tab types; updateTabList then keeps the old
        // banners tab so its already added fragment survives.
        ArrayList tempTabs = new ArrayList<>(TabsController.getTabTypes(false));
        List newTabs = TabsController.createTabs(tempTabs);
        updateTabList(newTabs);

        // The kept banners fragment is refreshed in place when attached, because it is not added
        // again.
        for (Tab tab : tabs) {
            if (tab.fragment != null
                    && tab.fragment.isAttachedToWindow()
                    && tab.type == Tab.Type.BANNERS) {
                tab.fragment.refresh();
            }
        }

        GlinkSdkHolder.setReloadNeeded(fragmentView.getContext(), false);

        // Old item views are removed first; without this the container would hold both the old and
        // the new set.
        tabsContainer.removeAllViews();
        buildTabViews(tabsContainer);

        // StartTo is applied again so the rebuilt strip shows the requested target.
        handleStartTo(startTo);
    }

    /**
     * Keeps newTabs' order but puts the old banners tab in place of the new one when it was
     * already added, and removes every other old fragment in one transaction. Old [BANNERS added,
     * NOTICE] with new [BANNERS', NOTICE', X] gives [old BANNERS, NOTICE', X].
     */
    private void updateTabList(List<Tab> newTabs) {
        List distTabs = new ArrayList<>();
        PlugFragmentManager.PlugFragmentTransaction ft = PlugFragmentManager.getInstance().beginTransaction();
        Tab bannerTab = null;

        // Only an already added banners tab is kept; every other tab's fragment is removed
        for (Tab tab : tabs) {
            if (!tab.added || tab.type != Tab.Type.BANNERS) {
                ft.remove(tab.fragment);
                continue;
            }
            bannerTab = tab;
        }

        for (Tab newTab : newTabs) {
            if (bannerTab != null && bannerTab.type == newTab.type) {
                distTabs.add(bannerTab);
                continue;
            }
            distTabs.add(newTab);
        }

        // The removals are committed once after both loops, and only then does tabs point to the
        // merged list.
        ft.commit();
        tabs = Collections.unmodifiableList(distTabs);
    }

    /**
     * Falls back to default tabs when none exist. The container is sized along one axis only,
     * width in landscape and height in portrait, while every item gets tabWidth by tabHeight.
     */
    private void buildTabViews(ViewGroup container) {
        container.setBackgroundColor(ContextCompat.getColor(fragmentView.getContext(), R.color.black2));
        if (tabs == null) {
            tabs = TabsController.createDefaultTabs();
        }

        ViewGroup.LayoutParams containerLp = container.getLayoutParams();

        if (GlinkSdkHolder.isLandscape()) {
            containerLp.width = GlinkSdkHolder.getDimensions().tabWidth;
        } else {
            containerLp.height = GlinkSdkHolder.getDimensions().tabHeight;
        }

        container.setLayoutParams(containerLp);

        for (Tab tab : tabs) {
            View view = LayoutInflater.from(fragmentView.getContext()).inflate(R.layout.item_tab, container, false);
            View imageView = view.findViewById(R.id.image_view);

            view.setBackgroundColor(ContextCompat.getColor(fragmentView.getContext(), R.color.black2));
            view.setContentDescription(tab.type.name());
            GlinkSdkHolder.getTheme().apply(imageView);

            // The holder is stored as the view's tag so refreshTabBadges can rebind the view later
            // without rebuilding it.
            TabHolder tabHolder = new TabHolder(tab.type, view);
            tabHolder.bind(tab);
            view.setTag(tabHolder);

            int width = GlinkSdkHolder.getDimensions().tabWidth;
            int height = GlinkSdkHolder.getDimensions().tabHeight;

            container.addView(view, new LinearLayout.LayoutParams(width, height));
        }
    }

    /**
     * Rebinds each item view to the tab of its holder's type; children without a TabHolder tag are
     * skipped.
     */
    private void refreshTabBadges() {
        for (int i = 0; i < tabsContainer.getChildCount(); ++i) {
            View childView = tabsContainer.getChildAt(i);
            if (childView.getTag() instanceof TabHolder) {
                TabHolder holder = (TabHolder) childView.getTag();
                holder.bind(findTab(holder.type));
            }
        }
    }

    @Override
    public void selectTabType(Tab.Type type) {
        showTab(findTab(type));
    }

    /**
     * When the tab or its fragment is null, the call still hides progress, clears contents and
     * prepares the tab change, but nothing else happens.
     */
    private void showTab(Tab tab) {
        hideProgress();
        fragmentView.clearContents();

        TabsController.prepareTabChange();

        if (tab != null && tab.fragment != null) {
            PlugFragmentManager.PlugFragmentTransaction ft = PlugFragmentManager.getInstance().beginTransaction();

            // In one transaction the target fragment is added the first time, when it is not yet
            // marked added and its tag is not registered, and shown otherwise; every other
            // fragment whose tag is registered is hidden.
            for (Tab item : tabs) {
                if (item.fragment == null) {
                    continue;
                }

                if (item.equals(tab)) {
                    if (!item.added && PlugFragmentManager.getInstance().findFragmentByTag(item.type.fragmentTag) == null) {
                        item.added = true;
                        ft.add(item.fragment, item.type.fragmentTag, fragmentView, R.id.tab_contents);
                    } else {
                        ft.show(item.fragment);
                    }
                } else if (PlugFragmentManager.getInstance().findFragmentByTag(item.type.fragmentTag) != null) {
                    ft.hide(item.fragment);
                }
            }

            ft.commit();

            // currentTabType still holds the previous type at this point, so onHidden reaches the
            // outgoing tab before onShown reaches the new one.
            Tab currentTab = findTab(currentTabType);
            if (currentTab != null) {
                currentTab.fragment.onHidden();
            }
            tab.fragment.onShown();

            // Opening NOTICE stores the current time as last read, so its badge stays off until
            // cafe info reports a later event or notice update.
            if (Tab.Type.NOTICE.equals(tab.type)) {
                AppPreferences.setLastNewArticle(fragmentView.getContext(), System.currentTimeMillis());
                tab.hasNew = false;
            }

            currentTabType = tab.type;
            refreshTabBadges();
        }
    }

    /**
     * Returns the first tab of the given type, or null when none matches or no tabs are built yet
     * (a restored instance). Callers must handle null.
     */
    private Tab findTab(Tab.Type tabType) {
        for (Tab tab : tabs == null ? Collections.<Tab>emptyList() : tabs) {
            if (tab.type == tabType) {
                return tab;
            }
        }
        return null;
    }

    @Override
    public Tab.Type getCurrentTabType() {
        return currentTabType;
    }

    /**
     * On success it repeats onTabsLoaded's rebuild, resets CafeRequests, requests cafe info for
     * badges and selects BANNERS, but it does not apply StartTo. On failure it only shows a toast,
     * and the lounge settings the caller saved beforehand remain.
     */
    private void loadChannel(String languageCode, int loungeNo) {
        CafeRequests.requestChannelChange(fragmentView.getContext(), languageCode, loungeNo, new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                ArrayList tempTabs = new ArrayList<>(TabsController.getTabTypes(false));
                List newTabs = TabsController.createTabs(tempTabs);
                updateTabList(newTabs);

                for (Tab tab : tabs) {
                    if (tab.fragment != null
                            && tab.fragment.isAttachedToWindow()
                            && tab.type == Tab.Type.BANNERS) {
                        tab.fragment.refresh();
                    }
                }

                GlinkSdkHolder.setReloadNeeded(fragmentView.getContext(), false);

                tabsContainer.removeAllViews();
                buildTabViews(tabsContainer);

                CafeRequests.reset();

                requestTabsInfo();
                selectTabType(Tab.Type.BANNERS);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(fragmentView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wraps one tab item view with its icon and new badge; type fixes the only kind of Tab it will
     * bind.
     */
    class TabHolder {
        final Tab.Type type;

        final View itemView;
        final ImageView imageView;
        final ImageView newIcon;

        TabHolder(Tab.Type type, View itemView) {
            this.type = type;
            this.itemView = itemView;

            this.imageView = (ImageView) itemView.findViewById(R.id.image_view);

            GlinkSdkHolder.getDimensions().setSize(imageView, 19, 19);

            int width = GlinkSdkHolder.getDimensions().tabWidth;
            int height = GlinkSdkHolder.getDimensions().tabHeight;

            // The icon is made square at the smaller tab side, so tabWidth 60 and tabHeight 48
            // give a 48 by 48 icon.
            imageView.getLayoutParams().width = Math.min(width, height);
            imageView.getLayoutParams().height = Math.min(width, height);

            newIcon = (ImageView) itemView.findViewById(R.id.new_icon);
            newIcon.setImageResource(R.drawable.cf_blt_tag_new);
            GlinkSdkHolder.getDimensions().setSize(newIcon, 14, 14);

            // In landscape the badge is pinned to the top right with 6dp top and 4dp right
            // margins; in portrait the right margin is 16dp.
            if (GlinkSdkHolder.isLandscape()) {
                DisplayUtil.addRules(newIcon, Arrays.asList(new Integer[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT}));
                DisplayUtil.setMargins(newIcon, 0, DisplayUtil.dpToPx(6f), DisplayUtil.dpToPx(4f), 0);
            } else {
                DisplayUtil.addRules(newIcon, Arrays.asList(new Integer[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_RIGHT}));
                DisplayUtil.setMargins(newIcon, 0, DisplayUtil.dpToPx(6f), DisplayUtil.dpToPx(16f), 0);
            }
        }

        void bind(Tab tab) {
            // A Tab of any other type is ignored, so the view keeps its earlier state.
            if (tab.type != type) {
                return;
            }

            // NONE items hide both icon and badge and get no click listener.
            if (tab.type == Tab.Type.NONE) {
                imageView.setVisibility(View.GONE);
                newIcon.setVisibility(View.GONE);
            } else {
                // Only the tab last shown is marked activated, and a click shows this exact Tab
                // object.
                itemView.setActivated(type == currentTabType);
                itemView.setOnClickListener(v -> showTab(tab));
                imageView.setImageResource(tab.iconResId);
                newIcon.setVisibility(tab.hasNew ? View.VISIBLE : View.GONE);
            }
        }
    }
}
