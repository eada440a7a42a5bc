/*
 * Builds every page in code and runs them in one lazily made FullscreenDialog. switchView replaces
 * the single child of its FrameLayout with a new LoginView or PasswordView. The widgets that
 * outside listeners reach (accountInput, accountPopup, arrowView) are package fields, set by
 * whichever LoginView built its layout last. The SMS countdown state lives on the dialog, not on a
 * page, so it lasts across page switches. A sent code posts countdownTask on the main-looper
 * handler. Successful logins and password changes are stored through HYUser.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.R;
import com.hy.mid.ResourceManager;
import com.hy.sdk.FacebookLoginActivity;
import com.hy.sdk.GoogleLoginActivity;
import com.hy.sdk.HYHttp;
import com.hy.sdk.HYUser;
import com.hy.sdk.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HY account UI: a full-screen dialog whose pages (PreviewView) are switched by switchView:
 * 1 login (account, password, saved-account drop-down, Facebook, Google), 2 change password (SMS
 * code with countdown), 7 closes the dialog.
 */
public class AccountDialog {
	static final int VIEW_LOGIN = 1;
	static final int VIEW_PASSWORD = 2;
	static final int VIEW_CLOSE = 7;

	/**
	 * The most recently constructed dialog; getInstance returns null until one has been built.
	 */
	private static AccountDialog instance;

	final Context context;
	final ResourceManager resourceManager;
	final Handler handler = new Handler(Looper.getMainLooper());
	FullscreenDialog dialog;
	FrameLayout container;
	PreviewView currentView;

	EditText accountInput;
	EditText passwordInput;
	OptionPopupWindow accountPopup;
	ImageView arrowView;

	/**
	 * Set to 60 when a code is sent, and shown in the send button's label while counting is true.
	 */
	long countdown;
	boolean counting;
	final Runnable countdownTask = new RefreshCountdownTask(this);
	/**
	 * One slot, overwritten with the new send button each time a PasswordView lays out; the button
	 * of an older page is dropped.
	 */
	final TextView[] sendButtons = new TextView[1];

	/** A page's show/hide toggles for its one or two password fields, and its close button. */
	static class ToggleState {
		final AccountDialog accountDialog;
		/**
		 * One flag shared by both toggles of a page: each click flips it, then applies the new
		 * value to that click's own field.
		 */
		boolean toggled;
		EditText passwordField;
		EditText confirmField;

		ToggleState(AccountDialog accountDialog) {
			this.accountDialog = accountDialog;
		}
	}

	public AccountDialog(Context context) {
		this.context = context;
		resourceManager = new ResourceManager(context);
		instance = this;
	}

	public static AccountDialog getInstance() {
		return instance;
	}

	public void show() {
		showView(VIEW_LOGIN);
	}

	public void showChangePassword() {
		showView(VIEW_PASSWORD);
	}

	/**
	 * The first call makes the container and the dialog, and later calls reuse them; the new
	 * page's "from" is the current page's preView, or 0 when no page exists yet.
	 */
	private void showView(int view) {
		if (dialog == null) {
			container = new FrameLayout(context);
			dialog = new FullscreenDialog(context, container);
		}
		switchView(view, currentView == null ? 0 : currentView.getPreView(), null);
		if (!dialog.isShowing()) dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	/**
	 * VIEW_CLOSE dismisses the dialog and keeps the current page; any target other than 2, for
	 * example 5, builds the login page.
	 */
	void switchView(int target, int from, Map<String, Object> params) {
		if (target == VIEW_CLOSE) {
			dismiss();
			return;
		}
		currentView = target == VIEW_PASSWORD ? new PasswordView(from, params) : new LoginView(from, params);
		// The container holds only one page at a time.
		container.removeAllViews();
		// 320dp wide, with -2 (wrap content) height, centered.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip(320), -2, Gravity.CENTER);
		container.addView(currentView, lp);
	}

	/** Deletes the saved account in the account field, after a confirm. */
	void confirmDeleteAccount() {
		// The name is captured now, so the confirm deletes the name shown when the dialog opened,
		// even if the field changes meanwhile.
		final String name = accountInput.getText().toString();
		new AlertDialog.Builder(context)
				.setTitle("删除账号")
				.setMessage("删除已保存的账号 " + name + "?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						HYUser.getInstance().removeUserItem(name);
						// The list is reloaded from HYUser, so the drop-down no longer offers the
						// removed name.
						accountPopup.setItems(savedNames());
						new ClearInputListener(AccountDialog.this).onItemPicked(0);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	void applyToggle(boolean shown, ImageView icon, EditText target) {
		// Keeps the text class and swaps only the variation, so the typed text stays and only its
		// masking changes.
		target.setInputType(InputType.TYPE_CLASS_TEXT
				| (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
		setBackgroundCompat(icon, loadDrawable(shown ? "ic_eye_open.png" : "ic_eye_close.png"));
	}

	@SuppressLint({"NewApi"})
	void setBackgroundCompat(View view, Drawable drawable) {
		// View.setBackground exists only from API 16; older devices use the older setter.
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
	}

	Drawable loadDrawable(String fileName) {
		return resourceManager.getDrawable(fileName);
	}

	private int dip(float dip) {
		return ContextUtil.dip2px(context, dip);
	}

	/**
	 * Keeps HYUser's order, so a position in the drop-down equals the index in getAllUserItem,
	 * which the pick listener relies on.
	 */
	private static List<String> savedNames() {
		List<String> names = new ArrayList<String>();
		for (HYUser.UserItem item : HYUser.getInstance().getAllUserItem()) names.add(item.name);
		return names;
	}

	private static String text(TextView view) {
		// Trimmed; the password fields are read elsewhere without this helper, so their spaces are
		// kept.
		return view.getText().toString().trim();
	}

	/** Common parts of the pages: a white card of rows. */
	abstract class Page extends PreviewView {
		LinearLayout card;
		ToggleState state;

		Page(int preView, Map<String, Object> params) {
			super(AccountDialog.this.context, preView, params);
		}

		/**
		 * Must run first in initLayout, because row() adds to card and the toggles need the state
		 * made here.
		 */
		void begin(String title) {
			state = new ToggleState(AccountDialog.this);
			card = new LinearLayout(context);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setPadding(dip(16), dip(12), dip(16), dip(12));
			card.setBackground(DrawableUtil.createRoundedDrawable(Color.WHITE, dip(8)));
			addView(card);
			LinearLayout top = row();
			TextView titleView = label(title, 18);
			top.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
			Button close = button("关闭", Color.GRAY);
			close.setOnClickListener(new CloseClickListener(state));
			top.addView(close);
		}

		LinearLayout row() {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Rows fill the card's width (-1) and wrap their height.
			card.addView(row, new LinearLayout.LayoutParams(-1, -2));
			return row;
		}

		TextView label(String text, int size) {
			TextView view = new TextView(context);
			view.setText(text);
			view.setTextSize(size);
			view.setTextColor(Color.BLACK);
			return view;
		}

		Button button(String text, int color) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.WHITE);
			button.setBackground(DrawableUtil.createStateDrawable(
					DrawableUtil.createRoundedDrawable(Color.DKGRAY, dip(4)), DrawableUtil.createRoundedDrawable(color, dip(4))));
			return button;
		}

		EditText input(LinearLayout row, String hint, boolean password) {
			EditText input = new EditText(context);
			input.setHint(hint);
			input.setSingleLine();
			input.setTextColor(Color.BLACK);
			input.setInputType(InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
			// A width of 0 with weight 1 gives the field all the row's width that the icon or
			// button beside it leaves.
			row.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
			return input;
		}

		ImageView icon(LinearLayout row, String image) {
			ImageView icon = new ImageView(context);
			setBackgroundCompat(icon, loadDrawable(image));
			row.addView(icon, new LinearLayout.LayoutParams(dip(24), dip(24)));
			return icon;
		}

		@Override
		public void refresh() {
			removeAllViews();
			initLayout();
		}
	}

	/** Page 1: account and password login. */
	class LoginView extends Page {
		LoginView(int preView, Map<String, Object> params) {
			super(preView, params);
		}

		@Override
		protected void initLayout() {
			begin("账号登录");
			LinearLayout row = row();
			// Stored on the dialog so that ConfirmDeleteListener, the delete confirm and the
			// password page can read it.
			accountInput = input(row, "账号", false);
			arrowView = icon(row, "ic_up.png");
			arrowView.setId(R.id.hy_arrow);
			row = row();
			passwordInput = input(row, "密码", true);
			// Only passwordField is set, so confirmField stays null on this page.
			state.passwordField = passwordInput;
			ImageView eye = icon(row, "ic_eye_close.png");
			eye.setOnClickListener(new PasswordToggleClickListener(state, eye));

			// The fields are filled from the first saved account.
			HYUser.UserItem first = HYUser.getInstance().getFirstUserItem();
			accountInput.setText(first.name);
			passwordInput.setText(first.password);

			List<String> names = savedNames();
			// The popup is sized by the number of saved accounts when the page is built.
			accountPopup = new OptionPopupWindow(context, resourceManager, names.size());
			accountPopup.setItems(names);
			// a picked saved account fills the fields
			accountPopup.setCallbacks(new SelectAdapter.OnItemPickedListener() {
				@Override
				public void onItemPicked(int position) {
					// The position indexes getAllUserItem directly, matching the order that
					// savedNames produced.
					HYUser.UserItem item = HYUser.getInstance().getAllUserItem().get(position);
					accountInput.setText(item.name);
					passwordInput.setText(item.password);
				}
			}, new ConfirmDeleteListener(AccountDialog.this));
			accountPopup.setOnDismissListener(new PopupDismissListener(AccountDialog.this));
			arrowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored while the popup is open; PopupDismissListener restores
					// the up arrow when it closes.
					if (accountPopup.isShowing()) return;
					setBackgroundCompat(arrowView, loadDrawable("ic_down.png"));
					// Gives the drop-down the account field's current width.
					accountPopup.setWidth(accountInput.getWidth());
					accountPopup.showAsDropDown(accountInput);
				}
			});

			Button login = button("登录", Color.rgb(0x1e, 0x88, 0xe5));
			card.addView(login, new LinearLayout.LayoutParams(-1, -2));
			login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});

			row = row();
			Button change = button("修改密码", Color.GRAY);
			change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchView(VIEW_PASSWORD, VIEW_LOGIN, null);
				}
			});
			row.addView(change, new LinearLayout.LayoutParams(0, -2, 1));
			addStarter(row, "Facebook", Color.rgb(0x3b, 0x59, 0x98), FacebookLoginActivity.class);
			addStarter(row, "Google", Color.rgb(0xdb, 0x44, 0x37), GoogleLoginActivity.class);
		}

		private void addStarter(LinearLayout row, String text, int color, final Class<?> activity) {
			Button button = button(text, color);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the login activity from the dialog's context.
					context.startActivity(new Intent(context, activity));
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
		}

		private void login() {
			final String account = text(accountInput);
			// Unlike the account, the password is not trimmed.
			final String password = passwordInput.getText().toString();
			if (account.isEmpty() || password.isEmpty()) {
				MidUtils.showToast(context, "请输入账号和密码");
				return;
			}
			// The loading indicator is ended in the callback whatever the result.
			MidUtils.getInstance().loadingBegin(context);
			HYHttp.getInstance().login(account, password, new MidListener() {
				@Override
				public void onCallback(MidResult result) {
					MidUtils.getInstance().loadingEnd();
					// Only opt 3 saves the account, while every result goes on to the global login
					// listener.
					if (result.opt == 3) HYUser.getInstance().addUserItem(new HYUser.UserItem(account, password));
					HYHttp.getInstance().loginListener.onCallback(result);
				}
			});
		}
	}

	/** Page 2: change the password with an SMS code. */
	class PasswordView extends Page {
		PasswordView(int preView, Map<String, Object> params) {
			super(preView, params);
		}

		@Override
		protected void initLayout() {
			begin("修改密码");
			final EditText account = input(row(), "账号", false);
			// Copies the login page's account if that page has been built.
			if (accountInput != null) account.setText(accountInput.getText());
			LinearLayout row = row();
			final EditText code = input(row, "验证码", false);
			// The label depends on the dialog's counting state, so a page rebuilt mid-countdown
			// shows the running count, for example the label followed by 42.
			Button send = button(counting ? "重新发送" + countdown : "发送验证码", Color.rgb(0x43, 0xa0, 0x47));
			sendButtons[0] = send;
			row.addView(send);
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendCode(text(account));
				}
			});
			row = row();
			final EditText password = input(row, "新密码", true);
			state.passwordField = password;
			ImageView eye = icon(row, "ic_eye_close.png");
			eye.setOnClickListener(new PasswordToggleClickListener(state, eye));
			row = row();
			final EditText confirm = input(row, "确认密码", true);
			state.confirmField = confirm;
			ImageView eye2 = icon(row, "ic_eye_close.png");
			eye2.setOnClickListener(new ConfirmToggleClickListener(state, eye2));

			row = row();
			Button back = button("返回", Color.GRAY);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchView(VIEW_LOGIN, VIEW_PASSWORD, null);
				}
			});
			row.addView(back, new LinearLayout.LayoutParams(0, -2, 1));
			Button ok = button("确定", Color.rgb(0x1e, 0x88, 0xe5));
			row.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changePassword(text(account), text(code), password.getText().toString(), confirm.getText().toString());
				}
			});
		}

		private void sendCode(String account) {
			// Clicks are ignored while a countdown runs, before the empty-account check.
			if (counting) return;
			if (account.isEmpty()) {
				MidUtils.showToast(context, "请输入账号");
				return;
			}
			HYHttp.getInstance().sendCode(account, new MidListener() {
				@Override
				public void onCallback(MidResult result) {
					MidUtils.showToast(context, result.data);
					// Only opt 0 starts the countdown at 60, and the toast shows on every result.
					if (result.opt == 0) {
						counting = true;
						countdown = 60;
						handler.post(countdownTask);
					}
				}
			});
		}

		private void changePassword(final String account, String code, final String password, String confirm) {
			// Empty fields are checked before the match, so an empty confirm with a filled
			// password is reported as a mismatch.
			if (account.isEmpty() || code.isEmpty() || password.isEmpty()) {
				MidUtils.showToast(context, "请填写完整");
				return;
			}
			if (!password.equals(confirm)) {
				MidUtils.showToast(context, "两次输入的密码不一致");
				return;
			}
			HYHttp.getInstance().changePassword(account, code, password, new MidListener() {
				@Override
				public void onCallback(MidResult result) {
					MidUtils.showToast(context, result.data);
					if (result.opt == 0) {
						// On success the new password is saved for the account and the login page
						// is shown again.
						HYUser.getInstance().addUserItem(new HYUser.UserItem(account, password));
						switchView(VIEW_LOGIN, VIEW_PASSWORD, null);
					}
				}
			});
		}
	}
}
