/*
 * Builds a vertical white card inside a FullscreenDialog: a title, a WebView that loads the given
 * URL, and a close button. The page starts loading in the constructor, before the dialog is shown.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.sdk.util.DrawableUtil;

/** The notice shown after login: the notice web page and a close button. */
public class NoticeDialog extends FullscreenDialog {
	LinearLayout contentLayout;

	public NoticeDialog(Context context, String url) {
		super(context, new LinearLayout(context));
		contentLayout = (LinearLayout) contentView;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = ContextUtil.dip2px(context, 12);
		contentLayout.setPadding(pad, pad, pad, pad);
		// The corner radius is the same 12dp as the padding.
		contentLayout.setBackground(DrawableUtil.createRoundedDrawable(Color.WHITE, pad));

		TextView title = new TextView(context);
		title.setText("公告");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		contentLayout.addView(title);

		WebView page = new WebView(context);
		page.loadUrl(url);
		// The page fills the card's width, and its height is fixed at 240dp whatever the page's
		// length.
		contentLayout.addView(page, new LinearLayout.LayoutParams(-1, ContextUtil.dip2px(context, 240)));

		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(new DismissClickListener(this));
		contentLayout.addView(close);
	}
}
