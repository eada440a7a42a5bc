/*
 * Full-screen dialog that shows one entry of the popup list held by CafeManager, picked by the
 * index passed to newInstance. onCreateView reads that index from the arguments and wires the
 * close button and the "don't show again" check box, and onStart dims the dialog window and sizes
 * it for the screen's orientation. The CafeArticlePresenter is created in onViewCreated, so
 * onResume, onPause and onDestroy depend on it being set by then.
 */
package com.naver.plug.ui.popup;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.LocaleUtil;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.article.detail.cafe.CafeArticlePresenter;

public class GamePopupFragment extends DialogFragment {
	private CafeArticlePresenter presenter;

	/**
	 * Position in CafeManager's popup list; stays 0 until onCreateView reads the argument, so
	 * getDetailId called earlier reads entry 0.
	 */
	int index = 0;

	public static GamePopupFragment newInstance(int index) {
		GamePopupFragment fragment = new GamePopupFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web_view_article_popup, null, false);

		v.findViewById(R.id.iv_game_popup_close).setOnClickListener(PopupCloseListener.create(this));
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.iv_game_popup_not_again);

		index = getArguments().getInt("index");

		// The list must hold more than index entries, otherwise get throws.
		Responses.PopupListResponse.PopupItem popupItem = CafeManager.getInstance().getPopupList().data.get(index);
		// The check box is only ever made visible here; when stopOption is false it keeps the
		// layout's visibility, yet its listener is still attached.
		if (popupItem.stopOption) {
			checkBox.setVisibility(View.VISIBLE);
		}
		checkBox.setOnCheckedChangeListener(PopupNotAgainListener.create(this, popupItem));

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();


		Window window = getDialog().getWindow();

		// getWindow can return null, in which case the dim, size and animation steps are all
		// skipped.
		if (window != null) {
			int gameWidth = LocaleUtil.getGameWidth(getActivity());

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.75f;
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(lp);

			int width;
			int height;

			if( GlinkSdkHolder.isLandscape() ) {
				// landscape: popup is half as tall as it is wide
				width = (GlinkSdkHolder.getScreenInfo().getScreenSize().x - gameWidth);
				// Width is the screen width left beside the game view, e.g. 1920 - 720 = 1200, so
				// height is 600 plus 35 dp converted to pixels.
				height = width/2 + DisplayUtil.dpToPx( 35.0f );
			}
			else {
				// portrait: popup keeps a fixed tall aspect ratio
				width = GlinkSdkHolder.getScreenInfo().getScreenSize().x;
				// For a 1080 px wide screen, 1080 * 1.552941176470588 is about 1677.2, truncated
				// to 1677, and then 35 dp in pixels is added.
				height = (int)(width * 1.552941176470588) + DisplayUtil.dpToPx( 35.0f );
			}

			CafeManager.getInstance().log("Popup :" + width + ", " + height);
			window.setLayout(width, height);
			window.setWindowAnimations(R.style.GamePopupAnimation_Window);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

		super.onViewCreated(view, savedInstanceState);

		presenter = PresenterFactory.create(this);
		presenter.initialize();
	}

	@Override
	public void onResume() {
		// presenter.onResume runs before super.onResume, and onDestroy likewise calls the
		// presenter before super.
		presenter.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		presenter.onPause();
	}

	@Override
	public void onDestroy() {
		presenter.onDestroy();
		super.onDestroy();
	}

	/**
	 * Loads the popup list and shows its first popup whose "don't show again" was not chosen. It
	 * goes on the back stack, so that back (and its close button) takes it away.
	 */
	public static void showPopups(final Activity activity) {
		CafeRequests.requestPopupList(activity, new RequestListener<Responses.PopupListResponse>() {
			@Override
			public void onSuccess(@NonNull Responses.PopupListResponse response) {
				for (int i = 0; i < response.data.size() && !activity.isFinishing(); i++) {
					if (AppPreferences.getLongPreference(activity, "popup" + response.data.get(i).id) == 0) {
						newInstance(i).show(activity.getFragmentManager().beginTransaction().addToBackStack(null), "GAME_POPUP");
						return;
					}
				}
			}
		});
	}

	public int getDetailId(){
		return CafeManager.getInstance().getPopupList().data.get(index).details.getPostNo();
	}
}
