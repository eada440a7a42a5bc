package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

/** Requests of the community (cafe) API. */
public class CafeRequests {
    public static final Request<Responses.CafeInfoResponse> forStreamingCafeRequest =
            new Request<>("GET", "cafe", Responses.CafeInfoResponse.class);
    public static final Request<MootResponses.MootLoungesResponse> forMootChannelsRequest =
            new Request<>("GET", "lounges", MootResponses.MootLoungesResponse.class);
    public static final Request<Responses.MenuListResponse> menusRequest =
            new Request<>("GET", "menus", Responses.MenuListResponse.class);
    private static final Request<Responses.PopupListResponse> popupListRequest =
            new Request<>("GET", "popups", Responses.PopupListResponse.class);
    private static final Request<Responses.CafeInfoResponse> cafeInfoRequest =
            new Request<>("GET", "cafe", Responses.CafeInfoResponse.class).checkNetworkConnected(true);

    /** Loads the cafe info of the current channel; the loaded info is kept by CafeManager. */
    public static void requestCafeInfo(Context context, final RequestListener<Response> listener) {
        cafeInfoRequest.execute(context, new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                CafeManager.getInstance().setCafeInfo(response);
                GlinkSdkHolder.getInstance().cafeInfo.id = response.cafeId;
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                listener.onFailure(error);
            }
        });
    }

    /** Loads the game popups of the current channel; the list is kept by CafeManager. */
    public static void requestPopupList(Context context, final RequestListener<Responses.PopupListResponse> listener) {
        popupListRequest.execute(context, new RequestListener<Responses.PopupListResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.PopupListResponse response) {
                CafeManager.getInstance().setPopupList(response);
                listener.onSuccess(response);
            }
        });
    }

    /**
     * Switches the community to another language channel (a lounge, or -1 for "ko"); the answer is
     * the new channel's cafe info, kept by CafeManager.
     */
    public static void requestChannelChange(Context context, String langCode, int loungeNo, final RequestListener<Response> listener) {
        new Request<>("POST", "channel", Responses.CafeInfoResponse.class, "langCode", langCode, "loungeNo", loungeNo)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.CafeInfoResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.CafeInfoResponse response) {
                        CafeManager.getInstance().setCafeInfo(response);
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        listener.onFailure(error);
                    }
                });
    }

    /** Whether a nickname may be taken (messageCode 200 free, 401 taken, 402 a prohibited word). */
    public static Request<Responses.NicknameCheckResponse> checkNickname(String nickname) {
        return new Request<>("GET", "members/nickname", Responses.NicknameCheckResponse.class, "nickname", nickname);
    }

    /** The logged-in user joins the cafe under a nickname, linked to the game's user id. */
    public static Request<Responses.SuccessResponse> joinCafe(String nickname, String gameUserId, boolean agreeTerms) {
        return new Request<>("POST", "members/join", Responses.SuccessResponse.class,
                "nickname", nickname, "gameUserId", gameUserId, "agreeTerms", agreeTerms);
    }

    public static Request<Responses.SuccessResponse> updateMemberProfile(String memberId, String nickname, String gender, String realName) {
        return new Request<>("POST", "members/profile", Responses.SuccessResponse.class,
                "memberId", memberId, "nickname", nickname, "gender", gender, "realName", realName);
    }

    /** A member's profile; a null id is the logged-in user, who must have joined the cafe. */
    public static Request<Responses.MemberProfileResponse> memberProfile(String memberId) {
        return new Request<>("GET", "members/profile", Responses.MemberProfileResponse.class, "memberId", memberId == null ? "" : memberId);
    }

    /** A page of the articles a member wrote ("W"), commented on ("C") or liked ("L"). */
    public static Request<Responses.ArticlePageResponse> memberArticles(String memberId, String type, int offset) {
        return new Request<>("GET", "members/articles", Responses.ArticlePageResponse.class,
                "memberId", memberId, "type", type, "offset", offset);
    }

    /** Forgets what was loaded for the previous channel or user, and drops answers still on the way. */
    public static void reset() {
        CafeManager.getInstance().setCafeInfo(null);
        cafeInfoRequest.cancel();
        forMootChannelsRequest.cancel();
        forStreamingCafeRequest.cancel();
        menusRequest.cancel();
    }
}
