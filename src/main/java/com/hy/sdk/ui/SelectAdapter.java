/*
 * Adapter that shows each item as a horizontal row: its text, a spacer that takes the free width,
 * and a delete icon. The icon's click goes to a DeleteIconClickListener made with that row's
 * position. setItems copies the caller's list, so later changes to the caller's list stay unseen
 * until setItems is called again. getView builds a new row on every call and does not use
 * convertView.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectAdapter<T> extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<T> items = new ArrayList();
	private int selected = 0;
	OnItemDeleteListener deleteListener;
	ResourceManager resourceManager;
	
	/**
	 * Callback given the position of a row whose delete icon was used.
	 */
	public interface OnItemDeleteListener {
		void onItemDelete(int position);
	}
	
	/**
	 * Callback given the position of a picked row; OptionPopupWindow calls it from its item click
	 * handler.
	 */
	public interface OnItemPickedListener {
		void onItemPicked(int position);
	}
	
	public SelectAdapter(Context ctx, ResourceManager rm) {
		resourceManager = rm;
		initContext(ctx);
	}
	
	private void initContext(Context ctx) {
		context = ctx;
		inflater = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		// Returns the item's string form, not the item itself, so getView can always treat a row
		// as text whatever T is.
		return items.get(position).toString();
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(-2302756);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.textView = new TextView(context);
		viewHolder.textView.setTextColor(Color.BLACK);
		viewHolder.textView.setTextSize(16.0F);
		viewHolder.textView.setSingleLine();

		// -2 is WRAP_CONTENT; these margins are raw pixels, while the icon size below is converted
		// from dp.
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		textViewLayoutParams.setMargins(0, 8, 0, 8);

		linearLayout.addView(viewHolder.textView, textViewLayoutParams);

		viewHolder.divider = new View(context);

		// A weight of 1 gives this empty view all the leftover width, which pushes the icon to the
		// right end of the row.
		LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(-2, -2, 1.0F);

		linearLayout.addView(viewHolder.divider, dividerLayoutParams);

		viewHolder.imageView = new ImageView(context);
		// The icon is 15dp square, converted to pixels for the device's density.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(dipToPx(15.0F), dipToPx(15.0F));

		imageLayoutParams.setMargins(0, 8, 8, 8);

		linearLayout.addView(viewHolder.imageView, imageLayoutParams);

		// getItem already returns a String, so this cast holds for any T.
		String item = (String)getItem(position);

		viewHolder.textView.setText(item);

		setBackgroundCompat(viewHolder.imageView, loadDrawable("btn_account_del.png"));
		// The position is captured when the row is built, so the listener reports the row this
		// view was made for.
		viewHolder.imageView.setOnClickListener(new DeleteIconClickListener(this, position));

		return linearLayout;
	}
	
	public void setItems(List<T> items) {
		// Copies the list so the adapter's contents change only through this method, then asks the
		// list view to redraw.
		this.items = new ArrayList<T>(items);
		notifyDataSetChanged();
	}
	
	public void setDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	@SuppressLint({"NewApi"})
	private void setBackgroundCompat(View view, Drawable drawable)
	{
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
	}
	
	private Drawable loadDrawable(String image) {
		// Reloaded through the ResourceManager each time a row is built.
		return resourceManager.getDrawable(image);
	}
	
	private int dipToPx(float dip)
	{
		return ContextUtil.dip2px(context, dip);
	}
	
	/**
	 * Holds the three views of one row; a new holder is made on each getView call and is not kept
	 * afterwards.
	 */
	public static class ViewHolder
	{
		public TextView textView;
		public ImageView imageView;
		public View divider;
	}
}
