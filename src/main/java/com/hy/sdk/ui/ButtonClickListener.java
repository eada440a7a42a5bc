/*
 * Handles clicks on PayDialog buttons by their Integer tag. The pay tag runs the dialog's action,
 * and every click then dismisses the dialog.
 */
package com.hy.sdk.ui;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final PayDialog owner;
	
	ButtonClickListener(PayDialog owner) {
		this.owner = owner;
	}
	
	public void onClick(View v) {
		switch (((Integer)v.getTag()).intValue()) {
		case PayDialog.ACTION_PAY: 
			owner.performAction();
			break;

		}
		
		
		owner.dismiss();
	}
}
