package com.hy.sdk.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final SelectAdapter owner;
	final int position;
	
	ItemClickListener(SelectAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	public void onClick(View v) 
	{
		owner.listener.onItemSelected(position);
	}
}
