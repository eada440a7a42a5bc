/*
 * Removes every view from the NoticeDialog's content layout before dismissing it.
 */
package com.hy.sdk.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final NoticeDialog owner;
	
	DismissClickListener(NoticeDialog owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		owner.contentLayout.removeAllViews();
		
		owner.dismiss();
	}
	
}
