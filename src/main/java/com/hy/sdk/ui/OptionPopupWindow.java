/*
 * Popup that lists strings in a ListView inside a vertical container, with delete icons wired
 * through the adapter. Picking a row dismisses the popup and then reports the row's position to
 * the picked listener. The list height is fixed when the view is built: more than three rows gives
 * 79dp, otherwise the list wraps its content. Dismissing with three or fewer rows rebuilds the
 * view, so the next show uses the current items and a freshly computed height.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hy.mid.ContextUtil;
import com.hy.mid.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class OptionPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private StringSelectAdapter adapter;
	private ResourceManager resourceManager;
	LinearLayout container;
	private Context context;
	private ListView listView;
	private int rowCount;
	private SelectAdapter.OnItemPickedListener itemListener;
	private SelectAdapter.OnItemDeleteListener deleteListener;
	private List<String> items = new ArrayList<String>();
	
	public OptionPopupWindow(Context ctx, ResourceManager rm, int rows) {
		super(ctx);
		resourceManager = rm;
		context = ctx;
		rowCount = rows;
		initView();
	}
	
	/**
	 * Stores both listeners. Only the delete listener goes to the adapter; the picked listener is
	 * called from onItemClick.
	 */
	public void setCallbacks(SelectAdapter.OnItemPickedListener itemListener, SelectAdapter.OnItemDeleteListener deleteListener) {
		this.itemListener = itemListener;
		this.deleteListener = deleteListener;
		adapter.setDeleteListener(deleteListener);
	}
	
	/**
	 * Updates the items, row count and adapter, but not the list height chosen in initView; that
	 * height changes only when dismiss rebuilds the view.
	 */
	public void setItems(List<String> rows) {
		items = rows;
		rowCount = rows.size();
		adapter.setItems(rows);
	}
	
	private void initView() {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.LTGRAY);
		setContentView(container);
		// -2 is WRAP_CONTENT in both directions, so the popup sizes itself to the list.
		setWidth(-2);
		setHeight(-2);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		listView = new ListView(context);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(1);
		adapter = new StringSelectAdapter(context, resourceManager);
		// Hands over the current items and delete listener, so a view rebuilt after dismiss keeps
		// them.
		adapter.setItems(items);
		adapter.setDeleteListener(deleteListener);
		listView.setAdapter(adapter);
		
		// more than three rows: fixed height, otherwise wrap content
		LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(-1, rowCount > 3 ? dipToPx(79.0F) : -2);

		container.addView(listView, listViewLayoutParams);
		System.out.println("ssssss");
		listView.setOnItemClickListener(this);
	}
	
	public void dismiss() {
		super.dismiss();
		if (rowCount <= 3) {
			// The old list is removed before initView adds a new one; otherwise the container
			// would hold two lists.
			container.removeAllViews();
			initView();
		}
	}
	
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Dismisses first, so the popup is already closed, and possibly rebuilt, when the pick is
		// reported.
		dismiss();
		
		if (itemListener != null) itemListener.onItemPicked(position);
	}
	
	private int dipToPx(float dip) {
		return ContextUtil.dip2px(context, dip);
	}
	
}
