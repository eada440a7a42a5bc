package com.hy.sdk;

import android.content.Context;

import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.sdk.ui.AccountDialog;

/**
 * The HY login front: login() opens the account UI with the last saved account filled in. Every
 * login (account UI, Facebook, Google) ends here: the UI closes and the listener gets opt 3 with the
 * LoginData JSON; a failure shows the server's message.
 */
public class HYSdk {
	private final AccountDialog accountDialog;

	public HYSdk(final Context context, final MidListener listener) {
		HYUser.init(context);
		HYHttp.getInstance().loginListener = new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				if (result.opt == 3) {
					accountDialog.dismiss();
					listener.onCallback(result);
				} else {
					MidUtils.showToast(context, result.data);
				}
			}
		};
		accountDialog = new AccountDialog(context);
	}

	public void login() {
		accountDialog.show();
	}
}
