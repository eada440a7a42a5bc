/*
 * On click, asks the AccountDialog held in the toggle state to switch from the close view to the
 * login view, passing no extra data.
 */
package com.hy.sdk.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AccountDialog.ToggleState state;
	
	CloseClickListener(AccountDialog.ToggleState state) {
		this.state = state;
	}
	
	public void onClick(View v) {
		state.accountDialog.switchView(AccountDialog.VIEW_CLOSE, AccountDialog.VIEW_LOGIN, null);
	}
}
