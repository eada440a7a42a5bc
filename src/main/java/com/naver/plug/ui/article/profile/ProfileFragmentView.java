/*
 * Shows one member's profile, or the signed-in user's own when memberId is null, and load() is the
 * single entry point. It is called when the view is shown, after a login, on join and
 * profile-modified events, and on logout. load() chooses between the login button, the join form
 * and the profile through show(int). On success, bind() fills the header and counts, then rebuilds
 * the tab fragments and checks the WRITE tab. Checking that tab fires the radio listener, which
 * hands the choice to ProfileTabs.selectTab. The fields profile, tabs, joinView and request carry
 * state between these calls.
 */
package com.naver.plug.ui.article.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.profile.articles.ProfileTabs;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.ProfileImageUrls;
import com.naver.plug.ui.base.PlugFragmentView;
import com.naver.plug.ui.dialog.ProfileModifyDialogFragmentView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * A member's profile: the nickname and image, then the written / commented / liked lists
 * (ProfileTabs). Without a member id it is the logged-in user's own (the PROFILE tab): logged out it
 * offers the login; a user who has not joined the cafe gets the join form under the cafe header;
 * one's own profile can be edited (ProfileModifyDialogFragmentView).
 */
public class ProfileFragmentView extends PlugFragmentView implements CafeJoinView.CafeJoinListener {
    /**
     * Null means the signed-in user's own profile; otherwise the member to show.
     */
    private final String memberId;
    /**
     * The last bound response; the edit button's click reads it when clicked, not when the
     * listener was set.
     */
    private Responses.MemberProfileResponse profile;
    /**
     * Null until the first bind, which is why the radio listener ignores checks before then.
     */
    private List<ProfileTab> tabs;
    private CafeJoinView joinView;
    /**
     * The in-flight profile request, kept so load() can cancel it before starting another.
     */
    private Request<Responses.MemberProfileResponse> request;

    public ProfileFragmentView(Context context, String memberId) {
        super(context, R.layout.fragment_profile_main);
        this.memberId = memberId;
    }

    /**
     * Also true when memberId equals the stored user id. Example: memberId "m1" with stored id
     * "m1" gives true; with the stored id cleared to null on logout it gives false.
     */
    private boolean isMine() {
        return memberId == null || memberId.equals(CafeManager.getInstance().getUserId());
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        ((RadioGroup) findViewById(R.id.profile_menu_radio_group)).setOnCheckedChangeListener((group, checkedId) -> {
            // bind() calls clearCheck(), which reports View.NO_ID; that call and any check before
            // tabs exist are ignored here.
            if (tabs != null && checkedId != View.NO_ID) {
                ProfileTabs.selectTab(tabs, this, checkedId);
            }
        });
        findViewById(R.id.header_nickname_setting).setOnClickListener(v -> ProfileModifyDialogFragmentView.show(getContext(), profile));
        // The login callback reloads whatever the outcome is, and load() then picks the logged-in
        // or logged-out branch.
        findViewById(R.id.btn_login).setOnClickListener(v ->
                LoginHelper.currentLoginType().builder(getContext(), loggedIn -> load()).setLoginRequired(true).login());
    }

    /** Loads the profile each time it shows (another profile may have taken the lists' tags). */
    @Override
    public void onShown() {
        load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so onJoined and onModified receive events only then.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /** A join or a profile change anywhere shows the new state. */
    @Subscribe
    public void onJoined(CafeJoinView.JoinEvent event) {
        load();
    }

    @Subscribe
    public void onModified(ProfileModifyDialogFragmentView.ProfileModifiedEvent event) {
        load();
    }

    void load() {
        View header = findViewById(R.id.cafe_info_layout);
        // Only one's own profile gets the cafe header; the logged-out branch below hides it again.
        header.setVisibility(memberId == null ? VISIBLE : GONE);
        if (memberId == null && !LoginHelper.currentLoginType().isLogin(getContext())) {
            header.setVisibility(GONE);
            show(R.id.btn_login);
            // The stored id is cleared so isMine() no longer matches the previous user.
            CafeManager.getInstance().setUserId(null);
            return;
        }
        // Cancels an earlier request so an older response does not bind over this one.
        if (request != null) {
            request.cancel();
        }
        request = CafeRequests.memberProfile(memberId);
        request.execute(getContext(), new RequestListener<Responses.MemberProfileResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MemberProfileResponse response) {
                // For one's own profile the id comes from the response and is stored before
                // bind(), so isMine() and the header are up to date.
                if (memberId == null) {
                    CafeManager.getInstance().setUserId(response.memberId);
                    bindHeader(header);
                }
                bind(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // An agree-terms error on one's own profile means the user has not joined.
                // joinView() creates the form before show(View.NO_ID) runs, so the form exists to
                // be made visible.
                if (memberId == null && error.isAgreeTermsError()) {
                    bindHeader(header);
                    joinView().showJoinForm(getContext(), error);
                    show(View.NO_ID);
                } else {
                    // Any other failure only shows a toast, and the views keep their previous
                    // state.
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** The cafe header over one's own profile or the join form (the cafe info is loaded anew after a login). */
    private void bindHeader(final View header) {
        // Only success is handled; if the cafe info fails, the header stays unbound.
        CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                joinView().bindCafeHeader(getContext(), header, (Responses.CafeInfoResponse) response, true);
            }
        });
    }

    /**
     * Created once on first use: hidden at first, listening through this view, and appended to the
     * profile container.
     */
    private CafeJoinView joinView() {
        if (joinView == null) {
            joinView = new CafeJoinView(getContext());
            joinView.setVisibility(GONE);
            joinView.setCafeJoinListener(this);
            ((ViewGroup) findViewById(R.id.linear_profile_container)).addView(joinView);
        }
        return joinView;
    }

    /** One of the login button, the profile (or neither: the join form). */
    private void show(int id) {
        // Each of the three views is visible only when the id matches it. Example:
        // show(R.id.btn_login) hides the lists and the join form, and View.NO_ID shows only the
        // join form.
        findViewById(R.id.btn_login).setVisibility(id == R.id.btn_login ? VISIBLE : GONE);
        findViewById(R.id.profile_articles_layout).setVisibility(id == R.id.profile_articles_layout ? VISIBLE : GONE);
        if (joinView != null) {
            joinView.setVisibility(id == View.NO_ID ? VISIBLE : GONE);
        }
    }

    private void bind(Responses.MemberProfileResponse response) {
        profile = response;
        show(R.id.profile_articles_layout);
        ((TextView) findViewById(R.id.header_nickname)).setText(response.nickname);
        findViewById(R.id.header_nickname_setting).setVisibility(isMine() ? VISIBLE : GONE);
        ((TextView) findViewById(R.id.profile_write_tab)).setText(getContext().getString(R.string.article_count_txt, response.count.write));
        ((TextView) findViewById(R.id.profile_comment_tab)).setText(getContext().getString(R.string.written_comment_count_txt, response.count.comment));
        ((TextView) findViewById(R.id.profile_like_tab)).setText(getContext().getString(R.string.like_article_count_txt, response.count.like));
        ImageView image = (ImageView) findViewById(R.id.profile_image);
        // An empty image value shows the no-photo icon. Otherwise the URL is built from the member
        // id, and the image value is used as the Glide signature, so the cached picture changes
        // when that value changes.
        if (TextUtils.isEmpty(response.profileImage)) {
            image.setImageResource(R.drawable.cf_icon_nophoto);
        } else {
            Glide.with(getContext().getApplicationContext()).load(ProfileImageUrls.getImageUrl(response.memberId, MootAccount.USER_PROFILE))
                    .signature(new StringSignature(response.profileImage)).placeholder(R.drawable.cf_icon_nophoto).into(image);
        }
        // The lists are made anew for each load; the old ones leave the fragment manager first.
        PlugFragmentManager.PlugFragmentTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        // Each tab type's fragment is looked up by its tag and removed in one transaction before
        // new tabs are made.
        for (ProfileTab.Type type : ProfileTab.Type.values()) {
            transaction.remove(PlugFragmentManager.getInstance().findFragmentByTag(type.fragmentTag));
        }
        transaction.commit();
        tabs = ProfileTabs.getTabs(response.memberId);
        RadioGroup group = (RadioGroup) findViewById(R.id.profile_menu_radio_group);
        // Clearing first makes the WRITE check a real change even when WRITE was already checked,
        // so the listener selects the fresh tab.
        group.clearCheck();
        group.check(ProfileTabs.getTabId(tabs, ProfileTab.Type.WRITE));
    }

    @Override
    public void onLogout() {
        // After logout, load() takes the logged-out branch if the login type now reports no login.
        LoginHelper.currentLoginType().logout(getContext());
        load();
    }

    @Override
    public void onJoinError(PlugError error) {
        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing is done here; onJoined reloads when a JoinEvent arrives on the bus.
     */
    @Override
    public void onJoinSuccess(Response response) {
    }
}
