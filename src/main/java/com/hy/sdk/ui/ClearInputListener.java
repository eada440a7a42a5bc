/*
 * Whenever an item is picked, empties the owning AccountDialog's account and password fields; the
 * picked position is ignored.
 */
package com.hy.sdk.ui;

class ClearInputListener implements SelectAdapter.OnItemPickedListener {
	final AccountDialog owner;
	
	ClearInputListener(AccountDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemPicked(int position) {
		owner.accountInput.setText("");
		owner.passwordInput.setText("");
	}
}
