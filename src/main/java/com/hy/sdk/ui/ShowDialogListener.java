package com.hy.sdk.ui;

class ShowDialogListener implements SelectAdapter.OnItemSelectedListener {
	final AccountDialog owner;
	
	ShowDialogListener(AccountDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemSelected(int position) {
		owner.accountPopup.dismiss();

		owner.showDialog();
	}
}
