/*
 * Contract between the tabs screen and its presenter: lifecycle hooks, the items dialog result, a
 * progress indicator, the loaded tab response, and setting or reading the selected tab type.
 */
package com.naver.plug.ui.tab;

import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.core.api.Response;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

/** What the tabs screen asks of its presenter. */
public interface TabsPresenterView {
    void onViewCreated();

    void onResume();

    void onItemsDialogResult(ItemsDialogFragmentView.SelectedItem result);

    void showProgress();

    void hideProgress();

    void onTabsLoaded(Response response);

    void selectTabType(Tab.Type type);

    Tab.Type getCurrentTabType();
}
