/*
 * Closes the drop-down first, then asks AccountDialog to confirm deleting the name now in the
 * account field.
 */
package com.hy.sdk.ui;

class ConfirmDeleteListener implements SelectAdapter.OnItemDeleteListener {
	final AccountDialog owner;
	
	ConfirmDeleteListener(AccountDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemDelete(int position) {
		owner.accountPopup.dismiss();

		owner.confirmDeleteAccount();
	}
}
