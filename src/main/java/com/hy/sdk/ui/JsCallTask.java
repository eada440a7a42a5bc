/*
 * Runs one command string received through the float view's JavaScript interface. Each known
 * command acts on the FloatView: close the page, open the change-password view, switch account,
 * copy the QQ group text, or open a QQ chat. An unknown command does nothing, and the call always
 * returns null.
 */
package com.hy.sdk.ui;

import android.content.Intent;
import android.net.Uri;

import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;

import java.util.concurrent.Callable;

class JsCallTask implements Callable<Void> 
{
	final FloatView.JsInterface jsInterface;
	final String command;

	JsCallTask(FloatView.JsInterface jsInterface, String command)
	{
		this.jsInterface = jsInterface;
		this.command = command;
	}

	public Void call() { return runCommand(); }

	public Void runCommand() {
		MidLog.dumpR("param: " + command);
		if (command.equals("close"))
		{
			jsInterface.floatView.closePage();
			// Closes the page first, then runs the float view's after-close step.
			jsInterface.floatView.afterClose();
		}
		else if (command.equals("changepass"))
		{
			AccountDialog.getInstance().showChangePassword();
		} else if (command.equals("changeaccount"))
		{
			// Resets the account and closes the page before reporting result code 6 to the float
			// view's callback.
			jsInterface.floatView.resetAccount();
			jsInterface.floatView.closePage();
			jsInterface.floatView.callback.onCallback(new MidResult(6));
		}
		else if (command.equals("qqcopy"))
		{
			jsInterface.floatView.copyText(jsInterface.floatView.infoMap.get("QQGroup"));
		}
		else if (command.equals("qqcontact"))
		{
			if (MidUtils.hasPackageName(jsInterface.floatView.context, "com.tencent.mobileqq"))
			{
				// Builds a mqqwpa chat URI from the QQNum entry of infoMap and opens it with
				// ACTION_VIEW; this is tried only when the QQ package is installed.
				jsInterface.floatView.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("mqqwpa://im/chat?chat_type=wpa&uin=").append(jsInterface.floatView.infoMap.get("QQNum")).append("&version=1").toString())));
			}
			else
			{
				// Without QQ installed, shows a toast asking the user to check that QQ is
				// installed.
				MidUtils.showToast(jsInterface.floatView.context, "请检查本机是否已安装QQ!");
			}
		}
		return null;
	}
}
