package com.hy.sdk.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AccountDialog.ToggleState owner;
	
	CloseClickListener(AccountDialog.ToggleState owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.outer.switchView(7, 1, null);
	}
}
