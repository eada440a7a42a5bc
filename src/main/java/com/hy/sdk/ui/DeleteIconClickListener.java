/*
 * Remembers one row's position and hands it to the adapter's deleteListener on click. The adapter
 * needs that listener set before any click.
 */
package com.hy.sdk.ui;

import android.view.View;

class DeleteIconClickListener implements View.OnClickListener {
	final SelectAdapter owner;
	final int position;
	
	DeleteIconClickListener(SelectAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	public void onClick(View v) 
	{
		owner.deleteListener.onItemDelete(position);
	}
}
