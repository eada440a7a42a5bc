/*
 * Puts the arrow back to its up image when the saved-account drop-down closes.
 */
package com.hy.sdk.ui;

class PopupDismissListener implements android.widget.PopupWindow.OnDismissListener {
	final AccountDialog owner;
	
	PopupDismissListener(AccountDialog owner) {
		this.owner = owner;
	}
	
	public void onDismiss() {
		owner.setBackgroundCompat(owner.arrowView, owner.loadDrawable("ic_up.png"));
	}
}
