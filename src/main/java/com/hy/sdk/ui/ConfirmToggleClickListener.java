/*
 * Flips the page's shared ToggleState flag and applies it to the confirm field and this icon.
 * Clicks on the other toggle flip the same flag.
 */
package com.hy.sdk.ui;

import android.view.View;
import android.widget.ImageView;

class ConfirmToggleClickListener
		implements View.OnClickListener {
	final AccountDialog.ToggleState state;
	final ImageView icon;

	ConfirmToggleClickListener(AccountDialog.ToggleState state, ImageView icon)
	{
		this.state = state;
		this.icon = icon;
	}

	public void onClick(View v)
	{
		state.toggled = !state.toggled;
		state.accountDialog.applyToggle(state.toggled, icon, state.confirmField);
	}
}
