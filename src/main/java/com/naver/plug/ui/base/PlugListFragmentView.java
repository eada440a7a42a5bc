/*
 * Base for list screens. The one-argument constructor leaves the layout id at 0, so
 * PlugFragmentView.createView returns null and a subclass has to supply its own view. That view
 * must hold list_view, fragment_error_view with a message text, and retry. setListAdapter,
 * showError and hideError use fields set in onViewCreated, so they work only after it has run.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;

/**
 * A screen part whose view holds a list (list_view) and an error view with a retry button
 * (fragment_error_view); retry calls onRefresh. It is on the EventBus while it is attached.
 */
public abstract class PlugListFragmentView extends PlugFragmentView {
    private ListView listView;
    private View errorView;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.list_view);
        errorView = view.findViewById(R.id.fragment_error_view);
        // The error is hidden before onRefresh, so a new failure can show it again.
        view.findViewById(R.id.retry).setOnClickListener(v -> {
            hideError();
            onRefresh();
        });
    }

    public abstract void onRefresh();

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public String getLocalizedString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Sets the message from the error, then makes the error view visible over the list.
     */
    public void showError(PlugError error) {
        ((TextView) errorView.findViewById(R.id.message)).setText(error.errorMessage);
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }

    /** Posts an event on the EventBus. */
    public void post(Object event) {
        EventBus.post(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }
}
