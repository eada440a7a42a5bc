/*
 * Builds the cafe-join form: a nickname field, an optional terms-agreement row, a join button and
 * a header filled from cafe info. Each text change goes to a NicknameChecker. Its callback reports
 * a verdict, and updateJoinState turns that verdict into a colored message and the join button's
 * enabled state, also requiring the agreement checkbox when that row is shown. Pressing join hands
 * the typed nickname to the checker's join request; a successful reply goes to the
 * CafeJoinListener and is posted as a JoinEvent on the EventBus. showJoinForm must run before
 * typing or pressing join has any effect, because it creates the checker and attaches the
 * listeners; detaching from the window drops the checker, listener and last verdict.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.ColoredTextBuilder;
import com.naver.plug.cafe.util.IntentLauncher;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.StatisticsLogger;
import com.naver.plug.cafe.util.TextValidator;
import com.naver.plug.cafe.util.ViewClickListener;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.ProfileImageUrls;

public class CafeJoinView extends RelativeLayout {
    private static final String SERVICE_URL = "http://cafe.naver.com/common/cafein_service.htm";

    Button joinButton;
    EditText nicknameInput;

    private ViewGroup agreeLayout;
    private CheckBox agreeCheck;
    private TextView agreeText;
    private TextView validCheckText;
    private View nicknameDeletion;

    /**
     * Null until showJoinForm runs and null again after detach; the listeners and callbacks check
     * it, so events arriving outside that window do nothing.
     */
    NicknameChecker nicknameChecker;
    /**
     * Most recent verdict from the checker, kept so that ticking the agreement box can re-enable
     * join only for a nickname reported available; set back to null whenever a new check starts.
     */
    Responses.NicknameCheckResponse lastCheckResult;
    /**
     * Receives logout, join success and join error; it may be null, and each call site checks it
     * first.
     */
    CafeJoinListener joinListener;

    public interface CafeJoinListener {
        void onLogout();

        void onJoinError(PlugError error);

        void onJoinSuccess(Response response);
    }

    /**
     * Posted on the EventBus with joined set to true after a successful join reply; the
     * package-private constructor means only this package creates it.
     */
    public static class JoinEvent {
        public boolean joined;

        JoinEvent(boolean joined) {
            this.joined = joined;
        }
    }

    public CafeJoinView(Context context) {
        super(context);
        initViews(context);
    }

    public CafeJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CafeJoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and sets the starting state: the rule message in the
     * status text, the nickname length filter, a hidden clear button and a disabled join button.
     * It also logs a scene-enter statistic each time a view is constructed.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.item_profile_cafe_join, this);

        validCheckText = (TextView) root.findViewById(R.id.valid_check_text);
        validCheckText.setText(NicknameChecker.nicknameRuleMessage(context));

        nicknameInput = (EditText) root.findViewById(R.id.nickname);
        nicknameInput.setFilters(NicknameChecker.createNicknameFilters());

        nicknameDeletion = root.findViewById(R.id.nickname_deletion);
        // Starts hidden because the field starts empty; the text watcher shows it once there is
        // text.
        nicknameDeletion.setVisibility(INVISIBLE);
        nicknameDeletion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this button again and runs
                // an empty-name check that disables join.
                nicknameInput.setText(null);
            }
        });

        agreeLayout = (ViewGroup) root.findViewById(R.id.agree_layout);
        agreeCheck = (CheckBox) root.findViewById(R.id.agree_check);
        GlinkSdkHolder.getDimensions().setSize(agreeCheck, 20, 20);
        agreeText = (TextView) root.findViewById(R.id.agree_text);

        joinButton = (Button) root.findViewById(R.id.join);
        // Join stays disabled until a check reports the nickname available.
        joinButton.setEnabled(false);
        joinButton.setText(getResources().getString(R.string.nick_name_join));

        StatisticsLogger.log(JackpotEvent.SCENE_ENTER.PROFILE_JOIN);
    }

    /**
     * Creates a fresh checker and attaches the text, click and checkbox listeners. The agreement
     * row is shown only when the given error is a terms-agreement error. A null error hides the
     * row, and updateJoinState then ignores the checkbox.
     */
    public void showJoinForm(final Context context, PlugError error) {
        createChecker();

        boolean agreeTerms = error != null && error.isAgreeTermsError();
        agreeLayout.setVisibility(agreeTerms ? VISIBLE : GONE);

        // Every change cancels any pending check. A non-empty name schedules a new one with
        // isForce true; an empty name shows the rule message and disables join at once. isEdit is
        // false here, so the unchanged-nickname branch of checkNickname never applies.
        nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nicknameChecker != null) {
                    nicknameDeletion.setVisibility(TextUtils.isEmpty(s.toString()) ? INVISIBLE : VISIBLE);
                    nicknameChecker.checkNickname(s.toString(), false, true, null, context);
                }
            }
        });

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nicknameChecker != null) {
                    hideKeyboard(context);
                    // Sends the field's current text; the reply comes back through the checker's
                    // onSubmitted or onError.
                    nicknameChecker.requestCafeJoin(nicknameInput.getText().toString(), context);
                }
            }
        });
        GlinkSdkHolder.getTheme().applyButtonStyle(joinButton, false);

        // Unticking always disables join. Ticking re-enables it from the last verdict only, and
        // leaves the button unchanged while there is no verdict, for example while a check is
        // pending after onReset.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (joinButton == null) {
                    return;
                }

                if (!isChecked) {
                    joinButton.setEnabled(false);
                } else if (lastCheckResult != null) {
                    joinButton.setEnabled(lastCheckResult.available);
                }
            }
        });

        agreeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SERVICE_URL when the agreement text is tapped, so the terms can be read
                // before ticking.
                IntentLauncher.openUrl(context, SERVICE_URL);
            }
        });
    }

    /**
     * 카페 아이콘과 background 이미지로 카페가입폼의 헤더를 구성.
     * @param context 화면 Glide 용
     * @param cafeHeader header 화면
     * @param cafeInfo  카페정보
     * @param isBgDefaultStyle false 이면 아무것도 하지 않는다
     */
    public void bindCafeHeader(Context context, View cafeHeader, final Responses.CafeInfoResponse cafeInfo, boolean isBgDefaultStyle) {
        // Leaves the header untouched unless cafe info, context and header are all non-null and
        // isBgDefaultStyle is true.
        if (cafeInfo == null || context == null || cafeHeader == null || !isBgDefaultStyle) {
            return;
        }

        final ImageView backgroundImage = (ImageView) cafeHeader.findViewById(R.id.cafe_background_img);
        ImageView iconImage = (ImageView) cafeHeader.findViewById(R.id.cafe_icon_img);
        TextView name = (TextView) cafeHeader.findViewById(R.id.cafe_name);
        TextView descText = (TextView) cafeHeader.findViewById(R.id.cafe_info);
        View logoutButton = cafeHeader.findViewById(R.id.btn_logout);

        GlinkSdkHolder.getDimensions().setSize(iconImage, 72, 72);
        // Glide target that rounds the loaded icon's corners, with a radius of 19 units converted
        // to pixels by the SDK's dimension helper, instead of showing the square bitmap.
        BitmapImageViewTarget bitmapImageViewTarget = new BitmapImageViewTarget(iconImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCornerRadius(GlinkSdkHolder.getDimensions().toPixel(19));
                setDrawable(circularBitmapDrawable);
            }
        };
        // The fallback icon follows the active theme.
        int defaultIconImageRes = GlinkSdkHolder.isPlugTheme()
                ? R.drawable.pl_img_thumb_none
                : R.drawable.cf_img_thumb_none;

        // With no icon URL, the default drawable is loaded through the same target so it also gets
        // rounded corners; otherwise the default is shown as a placeholder until the URL loads.
        if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
            Glide.with(context).load(defaultIconImageRes)
                    .asBitmap().fitCenter()
                    .into(bitmapImageViewTarget);
        } else {
            Glide.with(context).load(cafeInfo.iconImageUrl)
                    .asBitmap()
                    .placeholder(defaultIconImageRes)
                    .fitCenter()
                    .into(bitmapImageViewTarget);
        }

        String coverImage = cafeInfo.fullCoverImageUrl;
        // Without a cover URL, the bitmap is cleared and a solid color resource fills the
        // background.
        if (TextUtils.isEmpty(coverImage)) {
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(ContextCompat.getColor(context, R.color.green1));
        } else {
            Glide.with(context).load(coverImage).asBitmap().centerCrop().into(backgroundImage);
        }

        // When moot is enabled and a user id is known, a second load into the same ImageView
        // replaces the cover with the user's community background image; this load uses the view's
        // own context rather than the argument.
        if (GlinkSdkHolder.getSettings().isMootEnabled() && TextValidator.isNotEmpty(CafeManager.getInstance().getUserId())) {
            // 회원의 커뮤니티 배경 이미지로 배경을 덮어쓴다.
            String backgroundUrl = ProfileImageUrls.getImageUrl(CafeManager.getInstance().getUserId(), MootAccount.USER_COMMUNITY_BG);
            Glide.with(getContext())
                    .load(backgroundUrl)
                    .asBitmap()
                    .into(backgroundImage);
        }

        name.setText(cafeInfo.cafeName);
        descText.setText(cafeInfo.desc);
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null) {
                    joinListener.onLogout();
                }
            }
        });

        // The menu link row is wired only when the SDK enables it. Tapping does nothing if the
        // cafe has no URL, and passes -1 as the channel id when no channel matches the configured
        // channel code.
        if (GlinkSdkHolder.isMenuLinkEnabled()) {
            // 메뉴링크 추가
            View menuLinkLayout = cafeHeader.findViewById(R.id.menu_link_layout);
            TextView menuLinkText = (TextView) cafeHeader.findViewById(R.id.menu_link_text);
            menuLinkLayout.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
                        Responses.ChannelInfo channel = cafeInfo.findChannel(GlinkSdkHolder.getSettings().getChannelCode());
                        IntentLauncher.openCafeUrl(getContext(), cafeInfo.cafeUrl, channel == null ? -1 : channel.channelId);
                    }
                }
            });
            menuLinkText.setText(cafeInfo.cafeUrl);
        }
    }

    public void hideKeyboard(Context context) {
        KeyboardUtil.hideKeyboard(context, nicknameInput);
    }

    /**
     * Shows the message in the given color resource and sets the join button from enableJoin. When
     * the agreement row is visible, join also needs the checkbox ticked: enableJoin true with the
     * box unticked leaves join disabled.
     */
    public void updateJoinState(String nickValidMessage, boolean enableJoin, int color) {
        ColoredTextBuilder builder = new ColoredTextBuilder();
        builder.append(nickValidMessage, ContextCompat.getColor(getContext(), color));
        validCheckText.setText(builder.build());
        joinButton.setEnabled(enableJoin);

        if (agreeLayout.getVisibility() == VISIBLE) { //약관항목이 있는 경우
            joinButton.setEnabled(enableJoin && agreeCheck.isChecked());
        } else {
            joinButton.setEnabled(enableJoin);
        }
    }

    /**
     * Builds the checker whose callback drives this view. onReset disables join and forgets the
     * verdict; onResult updates the status text and stores the verdict. onSubmitted reports only a
     * SuccessResponse whose success flag is true, and onError forwards every failure.
     */
    private void createChecker() {
        nicknameChecker = new NicknameChecker(new NicknameChecker.NicknameCallback() {
            @Override
            public void onReset() {
                if (joinButton != null) {
                    joinButton.setEnabled(false);
                    lastCheckResult = null;
                }
            }

            @Override
            public void onResult(Responses.NicknameCheckResponse checkResult, String message, boolean enableJoin, final int messageColorResId) {
                // Skips results that arrive after detach, since detaching sets the checker to
                // null.
                if (nicknameChecker != null) {
                    updateJoinState(message, enableJoin, messageColorResId);
                    lastCheckResult = checkResult;
                }
            }

            @Override
            public void onSubmitted(Response response) {
                // A reply that is not a SuccessResponse, or has success false, is ignored: neither
                // the listener nor the EventBus hears of it.
                if (response != null && response instanceof Responses.SuccessResponse
                        && ((Responses.SuccessResponse) response).success) {
                    if (joinListener != null) {
                        joinListener.onJoinSuccess(response);
                    }
                    // Posted even when no listener is set.
                    EventBus.post(new JoinEvent(true));
                }
            }

            @Override
            public void onError(PlugError error) {
                if (joinListener != null) {
                    joinListener.onJoinError(error);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        nicknameChecker = null;
        joinListener = null;
        lastCheckResult = null;
    }

    public void setCafeJoinListener(CafeJoinListener listener) {
        this.joinListener = listener;
    }
}
