package com.hy.sdk.ui;

class DismissDialogListener implements android.widget.PopupWindow.OnDismissListener {
	final AccountDialog owner;
	
	DismissDialogListener(AccountDialog owner) {
		this.owner = owner;
	}
	
	public void onDismiss() {
		owner.setBackgroundCompat(owner.arrowView, owner.loadDrawable("ic_up.png"));
	}
}
