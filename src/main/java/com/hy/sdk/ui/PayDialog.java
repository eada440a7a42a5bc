/*
 * Shows the product name, price and order id, plus two buttons that share one ButtonClickListener
 * and carry their action code as a tag. performAction marks the dialog done and starts
 * GooglePayActivity with the same params and listener. dismiss sends opt 10 only while done is
 * false, so the listener hears a cancel at most once and never after a payment has started.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.IMidSdk;
import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.sdk.pay.GooglePayActivity;
import com.hy.sdk.util.DrawableUtil;

/**
 * Confirms an HY order: "Google Play" (tag 16) pays through GooglePayActivity; closing it any other
 * way cancels (opt 10).
 */
public class PayDialog extends FullscreenDialog {
	static final int ACTION_PAY = 16;
	static final int ACTION_CANCEL = 17;

	private final IMidSdk.PayParams params;
	private final MidListener listener;
	/**
	 * Becomes true on the first pay or cancel and never resets.
	 */
	private boolean done;

	public PayDialog(Context context, IMidSdk.PayParams params, MidListener listener) {
		super(context, new LinearLayout(context));
		this.params = params;
		this.listener = listener;
		LinearLayout layout = (LinearLayout) contentView;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = ContextUtil.dip2px(context, 12);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackground(DrawableUtil.createRoundedDrawable(Color.WHITE, pad));
		addText(layout, "支付", 18);
		addText(layout, params.productName, 16);
		// The cast to long cuts any fraction, so a price of 4.99 would show as 4.
		addText(layout, "价格: " + (long) params.price, 14);
		addText(layout, "订单: " + params.orderId, 12);
		addButton(layout, "Google Play", ACTION_PAY);
		addButton(layout, "取消", ACTION_CANCEL);
	}

	private void addText(LinearLayout layout, String text, int size) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.BLACK);
		layout.addView(view);
	}

	private void addButton(LinearLayout layout, String text, int action) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTag(Integer.valueOf(action));
		button.setOnClickListener(new ButtonClickListener(this));
		layout.addView(button, new LinearLayout.LayoutParams(-1, -2));
	}

	void performAction() {
		// Set before paying, so a later dismiss does not also report a cancel.
		done = true;
		GooglePayActivity.pay(getContext(), params, listener);
	}

	@Override
	public void dismiss() {
		// The dialog closes first, then the cancel result is sent.
		super.dismiss();
		if (!done) {
			done = true;
			listener.onCallback(new MidResult(10));
		}
	}
}
