package com.hy.sdk.ui;

import android.view.View;
import android.widget.ImageView;

class ToggleOneClickListener
		implements View.OnClickListener {
	final AccountDialog.ToggleState owner;
	final ImageView icon;

	ToggleOneClickListener(AccountDialog.ToggleState owner, ImageView imageview)
	{
		this.owner = owner;
		icon = imageview;
	}

	public void onClick(View v)
	{
		owner.toggled = !owner.toggled;
		owner.outer.applyToggle(owner.toggled, icon, owner.firstTarget);
	}
}
