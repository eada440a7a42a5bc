/*
 * Ticks the AccountDialog's resend countdown. While the count is positive, the task reposts itself
 * one second later, decrements the count and shows the remaining number on each non-null send
 * button. At zero it clears the counting flag and restores the send text.
 */
package com.hy.sdk.ui;

class RefreshCountdownTask implements Runnable
{
	final AccountDialog owner;

	RefreshCountdownTask(AccountDialog owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		if (owner.countdown > 0) {
			// Reposts owner.countdownTask, so the loop continues only if the dialog stores this
			// task there.
			owner.handler.postDelayed(owner.countdownTask, 1000L);
			// The decrement happens after scheduling. From 3 the buttons show 2, then 1, then 0,
			// and the next run resets them.
			owner.countdown--;
			for (int i = 0; i < owner.sendButtons.length; ++i) {
				if (owner.sendButtons[i] == null) {
					continue;
				}
				owner.sendButtons[i].setText("重新发送" + owner.countdown);
			}
		}
		else {
			owner.countdown = 0;
			owner.counting = false;

			for (int i = 0; i < owner.sendButtons.length; ++i) {
				if (owner.sendButtons[i] == null) {
					continue;
				}

				owner.sendButtons[i].setText("发送验证码");
			}
		}
	}
}
