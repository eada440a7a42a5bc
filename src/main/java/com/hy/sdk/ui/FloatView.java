/*
 * Shows a 48dp ball on the activity's content view; a click builds a fresh full-screen WebView
 * page on that view. The static pageView marks an open page: show() keeps the ball hidden while it
 * is set, and closePage clears it. JsInterface posts each command to the main looper, because
 * JavascriptInterface methods are called on a WebView background thread.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.hy.mid.ContextUtil;
import com.hy.mid.MidConfig;
import com.hy.mid.MidListener;
import com.hy.mid.MidUtils;
import com.hy.mid.R;
import com.hy.mid.ResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The floating user-centre ball shown after login. A click opens the user-centre web page (with the
 * login token); the page's JavaScript calls HYJs.call(command), run by JsCallTask on the UI thread.
 */
public class FloatView extends View {
	/**
	 * Static, so every FloatView sees the same open page.
	 */
	public static View pageView;

	Context context;
	MidListener callback;
	/**
	 * setData replaces this map with the caller's map itself.
	 */
	Map<String, String> infoMap = new HashMap<String, String>();
	WebView webView;

	public FloatView(Context context) {
		super(context);
		this.context = context;
		setId(R.id.hy_float);
		setBackground(new ResourceManager(context).getDrawable("float_ball.png"));
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage();
			}
		});
	}

	public void setData(Map<String, String> extras, MidListener callback) {
		infoMap = extras;
		this.callback = callback;
	}

	public void show() {
		// The view is added only once, and the context must be an Activity for the cast.
		if (getParent() == null) {
			int size = ContextUtil.dip2px(context, 48);
			((Activity) context).addContentView(this, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
		}
		if (pageView == null) setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void destroy() {
		closePage();
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	void openPage() {
		// Any earlier page is removed and its WebView destroyed before the new one is built.
		closePage();
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInterface(this), "HYJs");
		webView.setWebViewClient(new WebClient(this, this));
		FrameLayout page = new FrameLayout(context);
		page.setBackgroundColor(Color.WHITE);
		page.addView(webView, new FrameLayout.LayoutParams(-1, -1));
		// The page is added invisible, and a loading indicator starts just after.
		page.setVisibility(INVISIBLE);
		pageView = page;
		((Activity) context).addContentView(page, new FrameLayout.LayoutParams(-1, -1));
		MidUtils.getInstance().loadingBegin(context);
		// With no Token entry, string concatenation puts "token=null" in the query.
		webView.loadUrl(MidConfig.URL_USER_CENTER + "?token=" + infoMap.get("Token"));
	}

	void closePage() {
		if (pageView != null && pageView.getParent() != null) {
			((ViewGroup) pageView.getParent()).removeView(pageView);
		}
		// Cleared even when the page was not attached.
		pageView = null;
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	void afterClose() {
		setVisibility(VISIBLE);
	}

	/** Forgets the login of the account being left. */
	void resetAccount() {
		MidUtils.clearAccessToken();
		// Only the token is dropped; the other entries stay.
		infoMap.remove("Token");
	}

	void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		MidUtils.showToast(context, "已复制: " + text);
	}

	/** The page's bridge: HYJs.call(command). */
	public static class JsInterface {
		final FloatView floatView;
		private final Handler handler = new Handler(Looper.getMainLooper());

		JsInterface(FloatView floatView) {
			this.floatView = floatView;
		}

		@JavascriptInterface
		public void call(String command) {
			final JsCallTask task = new JsCallTask(this, command);
			handler.post(new Runnable() {
				@Override
				public void run() {
					task.call();
				}
			});
		}
	}
}
