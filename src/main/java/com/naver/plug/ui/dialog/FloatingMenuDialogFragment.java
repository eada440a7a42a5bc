/*
 * Shows a full-screen, transparent floating menu of widget actions (cafe, capture, video, live,
 * trash). It opens with a slide that starts from the widget position passed in as the X and Y
 * arguments. newInstance keeps at most one instance in a static field, which only onDismiss
 * clears, so a second call while a menu is up returns null. onCreateView builds the view, then
 * onViewCreated wires the clicks and starts the slide; MenuAnimationListener swaps the sliding
 * view for the real menu when the slide ends. Each resume refreshes which items show, and a pause,
 * a background tap or a menu close dismisses the dialog.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.github.clans.fab.AbsFloatingActionMenu;
import com.github.clans.fab.FloatingActionButton;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.ui.floating.FloatingWidgetController;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class FloatingMenuDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Shortest slide in milliseconds; computeAnimDuration adds up to MAX_ANIM_SCALE more for each
     * half screen of travel.
     */
    private static final int BASE_ANIM_DURATION = 80;
    private static final int MAX_ANIM_SCALE = 160;

    /**
     * Shared single instance; it holds a fragment that references its activity, so it must be
     * cleared in onDismiss or later newInstance calls keep returning null.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatingMenuDialogFragment INSTANCE;

    public interface OnMenuDismissListener {
        void onDismissed();
    }

    private OnMenuDismissListener dismissListener;

    /**
     * Returns null while a menu is already shown, so callers must check before showing; x and y
     * are read back in runOpenAnimation as the slide's start point.
     */
    public static FloatingMenuDialogFragment newInstance(int x, int y) {
        if (INSTANCE == null) {
            final Bundle args = new Bundle();
            INSTANCE = new FloatingMenuDialogFragment();
            args.putInt("X", x);
            args.putInt("Y", y);
            INSTANCE.setArguments(args);
            return INSTANCE;
        }

        return null;
    }

    private class TransparentDialog extends Dialog {
        TransparentDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() is whatever style the caller set on the fragment; the title feature must be
        // requested before the dialog gets content.
        Dialog dialog = new TransparentDialog(getActivity(), getTheme());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Edits the window's attribute object in place; the flags and animation set below are
            // what make the window full screen, transparent and animated.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.x = 0;
            // screenSize was filled in onCreateView, which runs before onStart, so it is not zero
            // here.
            params.y = screenSize.y / 2;
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(R.style.widget_show_animation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so item visibility follows preference changes made while the menu
        // was hidden.
        updateLiveItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu never survives the host going to the background, and state-loss tolerance
        // avoids an exception if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Display size in pixels, filled once per view creation; every position and duration
     * calculation divides it by two.
     */
    private Point screenSize = new Point();

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_dialog, container, false);

        // Must run before runOpenAnimation, which reads screenSize for direction, position and
        // duration.
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Created on the thread that builds the view; MenuAnimationListener posts the delayed menu
        // opening to it.
        handler = new Handler();
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Tapping the background outside the menu items dismisses the dialog through dismissOnParentClick.
        rootView.setOnClickListener(ParentClickListener.createListener(this));
        bindClickListeners(rootView);
        updateCaptureVisibility(rootView);
        runOpenAnimation(rootView);
    }

    /**
     * 부모 클릭시 처리.
     */
    static void dismissOnParentClick(FloatingMenuDialogFragment fragment, View view) {
        fragment.dismiss();
    }

    /**
     * Routes a background tap to dismissOnParentClick, which ignores the view and always
     * dismisses.
     */
    void onParentClick(View view) { dismissOnParentClick(this, view); }

    // =============================================================================================
    // Live Stream
    // =============================================================================================
    private void updateLiveItem() {
        // Resets the items first. The live button stays hidden unless the request below succeeds.
        updateMenuItems();

        // When streaming is unsupported no request is sent, so the live item stays hidden as
        // updateMenuItems left it.
        if (GlinkSdkHolder.isStreamingSupported()) {
            CafeRequests.forStreamingCafeRequest
                    .execute(getActivity(), new RequestListener<Responses.CafeInfoResponse>() {
                        @Override
                        public void onSuccess(@NonNull Responses.CafeInfoResponse cafeInfoResponse) {
                            // The live button shows when the cafe gives the user the right to go
                            // live. A failure leaves the button hidden.
                            hideLiveButton(cafeInfoResponse);
                        }

                        @Override
                        public void onFailure(@NonNull PlugError plugError) {
                        }

                        public void hideLiveButton(@NonNull Responses.CafeInfoResponse response) {
                            final FloatingActionButton liveButton = (FloatingActionButton) rootView.findViewById(R.id.float_item_live);
                            liveButton.setVisibility(response.liveAuthority ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }

    /**
     * Video shows only when the user enabled recording and the SDK supports it; live is forced
     * hidden here and updateLiveItem's request may show it again. The layout requests re-measure
     * the menu after these visibility changes.
     */
    private void updateMenuItems() {
        final FloatingActionButton recordButton = (FloatingActionButton) rootView.findViewById(R.id.float_item_video);
        recordButton.setVisibility(canRecordVideo() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.float_item_live).setVisibility(View.GONE);

        FloatingActionButton cafeButton = (FloatingActionButton) rootView.findViewById(R.id.float_item_cafe);
        cafeButton.setShowNewIcon(false);

        cafeButton.requestLayout();
        rootView.requestLayout();
    }

    private boolean canRecordVideo() {
        return AppPreferences.isUseRecord(getActivity()) && GlinkSdkHolder.isRecordSupported();
    }

    private View.OnClickListener clickListener;

    /**
     * All five menu items route here through bindClickListeners; clicks are dropped until
     * setClickListener has been called.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void bindClickListeners(View root) {
        if (root != null) {
            root.findViewById(R.id.float_item_cafe).setOnClickListener(this);
            root.findViewById(R.id.float_item_capture).setOnClickListener(this);
            root.findViewById(R.id.float_item_video).setOnClickListener(this);
            root.findViewById(R.id.float_item_live).setOnClickListener(this);
            root.findViewById(R.id.float_item_trash).setOnClickListener(this);
        }
    }

    private void updateCaptureVisibility(View root) {
        // The capture item follows only the screenshot preference, checked once when the view is
        // created.
        boolean showCapture = AppPreferences.isUseScreenshot(getActivity());
        final View capture = root.findViewById(R.id.float_item_capture);
        capture.setVisibility(showCapture ? View.VISIBLE : View.GONE);
    }


    // =============================================================================================
    // Animation
    // =============================================================================================
    Handler handler;

    /**
     * The menu stays GONE while aniView slides from the widget position to the menu's spot, so the
     * user sees one button moving and not the whole menu.
     */
    private void runOpenAnimation(View view) {
        final AbsFloatingActionMenu menu = (AbsFloatingActionMenu) view.findViewById(R.id.float_menu);
        final View aniView = view.findViewById(R.id.ani_view);

        FloatingWidgetController.setButtonBackground(aniView);

        // Missing arguments fall back to 0, which gives a top-left start.
        int x = getArguments().getInt("X", 0);
        int y = getArguments().getInt("Y", 0);
        int openDirection = computeOpenDirection(x, y);
        Point start = makePoint(x, y);
        Point to = computeMenuPosition(openDirection, x);
        // Only vertical travel sets the duration, even for the horizontal landscape directions.
        int duration = computeAnimDuration(start.y, to.y);

        menu.setVisibility(View.GONE);
        // The toggle listener leads to onFabToggle, which closes the dialog once the menu reports
        // it closed.
        menu.setOnMenuToggleListener(ParentMenuListener.createListener(this));

        final Configuration configuration = getResources().getConfiguration();
        // In portrait, a widget in the right half pins the menu to the right edge so it opens
        // under the widget; the layout params are changed in place and applied on the next layout.
        if (x > screenSize.x / 2 && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            menu.setOpenLabel(0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        menu.setOpenDirection(openDirection);
        view.invalidate();

        Animation animation = createTranslateAnimation(duration, start.x, start.y, to.x, to.y);
        animation.setAnimationListener(new MenuAnimationListener(this, aniView, menu));
        aniView.startAnimation(animation);
        aniView.setVisibility(View.VISIBLE);

    }


    /**
     * Opening the menu is ignored; only a close (opened false) dismisses.
     */
    static void dismissOnMenuClose(FloatingMenuDialogFragment fragment, boolean opened) {
        if (!opened) {
            fragment.dismiss();
        }
    }

    void onFabToggle(boolean opened) { dismissOnMenuClose(this, opened); }

    // 0, 1: vertical directions in portrait; 2, 3: horizontal directions in landscape
    private int computeOpenDirection(int x, int y) {
        final Configuration configuration = getResources().getConfiguration();
        // 1 is the fallback, used for a portrait widget in the top half and for any orientation
        // that is neither portrait nor landscape.
        int openDirection = 1;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (y > screenSize.y / 2) {
                openDirection = 0;
            }
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (x > screenSize.x / 2) {
                openDirection = 2;
            } else {
                openDirection = 3;
            }
        }
        return openDirection;
    }

    private Point makePoint(int x, int y) {
        Point point = new Point();
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Example with a 1080x1920 screen, size 150 and padding 30: direction 0 with x 900 (right of
     * 540) gives (900, 1740); direction 3 gives (30, 885), centred vertically. An unknown
     * direction leaves (0, 0).
     */
    private Point computeMenuPosition(int openDirection, int x) {
        final Resources res = getResources();
        final int size = res.getDimensionPixelSize(R.dimen.glink_widget_size_normal);
        final int padding = res.getDimensionPixelSize(R.dimen.glink_widget_padding);

        Point to = new Point();
        switch (openDirection) {
            case 0:
                if (x > screenSize.x / 2) {
                    to.x = screenSize.x - size - padding;
                } else {
                    to.x = padding;
                }
                to.y = screenSize.y - size - padding;
                break;
            case 1:
                if (x > screenSize.x / 2) {
                    to.x = screenSize.x - size - padding;
                } else {
                    to.x = padding;
                }
                to.y = padding;
                break;
            case 2:
                to.x = screenSize.x - size - padding;
                to.y = screenSize.y / 2 - size / 2;
                break;
            case 3:
                to.x = padding;
                to.y = screenSize.y / 2 - size / 2;
                break;
        }
        return to;
    }

    /**
     * Scales travel against half the screen height. With height 1920, start y 1500 and menu y 40:
     * length 1460, percent 146000/960 = 152, progress 160*152/100 = 243, so 80+243 = 323 ms.
     * Integer division truncates each step, and percent can pass 100.
     */
    private int computeAnimDuration(int y, int menuY) {
        final int length = Math.abs(y - menuY);
        final int half = screenSize.y / 2;
        final int percent = length * 100 / half;
        int divider = 100;
        int progress = MAX_ANIM_SCALE * percent / divider;
        return BASE_ANIM_DURATION + progress;
    }

    private Animation createTranslateAnimation(long duration, int fromX, int fromY, int toX, int toY) {
        // This constructor takes absolute pixel deltas, so the start and end points are offsets
        // from aniView's own laid-out position.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setStartOffset(0);
        animation.setDuration(duration);

        // false keeps the set from imposing its own interpolator on the child.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        return set;
    }


    // =============================================================================================
    // Events
    // =============================================================================================
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the instance is cleared, so it still sees this menu as current.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        // Allows the next newInstance call to create a menu again.
        INSTANCE = null;
        super.onDismiss(dialog);
    }

    public void setDismissListener(OnMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
