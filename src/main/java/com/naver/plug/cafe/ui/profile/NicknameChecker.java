/*
 * Checks a typed nickname against the server and sends join or profile-update requests, reporting
 * each outcome through a NicknameCallback. checkNickname answers empty or unchanged names at once.
 * With isForce set, it signals onReset and waits one second before sending, so only the last name
 * typed within that second reaches the server. pendingRequest is the shared marker: a scheduled or
 * returning request that no longer matches it by identity is dropped. Server message codes map to
 * string resources, and unknown codes count as not available.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.util.ByteLengthFilter;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class NicknameChecker {
    /**
     * Passed to ByteLengthFilter when the SDK reports Korean, otherwise to the platform
     * LengthFilter, which counts chars.
     */
    private static final int MAX_NICKNAME_LENGTH = 20;

    /**
     * Maps the server's messageCode to a string resource; handleResponse falls back to the
     * not-available message for codes missing here.
     */
    private static final Map<Integer, Integer> MESSAGE_BY_CODE = new HashMap<>();

    static {
        MESSAGE_BY_CODE.put(200, R.string.available_nickname_message);
        MESSAGE_BY_CODE.put(400, R.string.not_available_nickname_message);
        MESSAGE_BY_CODE.put(401, R.string.already_exist_nickname_message);
        MESSAGE_BY_CODE.put(402, R.string.exist_prohibit_word_nickname_message);
    }

    private NicknameCallback callback;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so delayed checks run on
     * that thread, and construction needs a Looper there.
     */
    private Handler handler = new Handler();
    /**
     * The latest scheduled or in-flight check, or null; compared by identity so stale checks can
     * be discarded.
     */
    Request<Responses.NicknameCheckResponse> pendingRequest;

    public static InputFilter[] createNicknameFilters() {
        InputFilter inputFilter = GlinkSdkHolder.isKorean()
                ? new ByteLengthFilter(MAX_NICKNAME_LENGTH)
                : new InputFilter.LengthFilter(MAX_NICKNAME_LENGTH);
        return new InputFilter[]{inputFilter};
    }

    public static String nicknameRuleMessage(Context context) {
        return context.getString(GlinkSdkHolder.isKorean() ?
                R.string.nickname_rule_message : R.string.nickname_rule_global_message);
    }

    public interface NicknameCallback {
        /**
         * 닉네임 중복확인의 시작을 알린다.
         */
        void onReset();

        /**
         * 닉네임에 대한 중복확인 결과를 전달한다.
         * @param result 닉네임 중복확인 결과
         * @param message 닉네임 중복 메시지
         * @param enableJoin Join 버튼의 활성화 여부
         * @param colorRes 메시지에 적용할 컬러
         */
        void onResult(Responses.NicknameCheckResponse result, String message, boolean enableJoin, int colorRes);

        void onSubmitted(Response response);
        void onError(PlugError error);
    }

    public NicknameChecker(NicknameCallback callback) {
        this.callback = callback;
    }

    /**
     * Any pending check is cancelled first in every branch, so even an empty or unchanged name
     * stops an older result from arriving. A non-empty name with isForce false only cancels and
     * reports nothing.
     */
    public void checkNickname(final String nickname, boolean isEdit, boolean isForce,
                              final Responses.MemberProfileResponse originalProfile, final Context context) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        // check for available nickname
        if (TextUtils.isEmpty(nickname)) {
            if (callback != null) {
                callback.onResult(null, nicknameRuleMessage(context), false, R.color.gray4);
            }
        } else if (isEdit && originalProfile != null
                && TextUtils.equals(originalProfile.nickname, nickname)) {
            // 변경전 닉네임을 그대로 사용하는 경우 false 로 표시
            if (callback != null) {
                callback.onResult(null, nicknameRuleMessage(context), false, R.color.gray4);
            }
        } else if (isForce) {
            if (callback != null) {
                callback.onReset();
            }
            // Created now but executed only after the delay; storing it in pendingRequest lets a
            // newer call replace or clear it.
            final Request<Responses.NicknameCheckResponse> request = CafeRequests.checkNickname(nickname);
            pendingRequest = request;
            // The 1000 ms delay means rapid typing sends only the final name.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A newer call replaced or cleared pendingRequest during the delay, so this
                    // request is abandoned without being sent.
                    if (request != pendingRequest) {
                        return;
                    }

                    request.execute(context, new RequestListener() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            handleResponse((Responses.NicknameCheckResponse) response);
                        }

                        public void handleResponse(@NonNull Responses.NicknameCheckResponse response) {
                            // Checked again because another call may have started while this
                            // request was in flight.
                            if (request != pendingRequest) {
                                return;
                            }
                            pendingRequest = null;

                            // For example, code 401 yields the already-exists message, while an
                            // unmapped code such as 500 yields the not-available message. The
                            // color is blue only when available is true, red otherwise.
                            Integer messageId = MESSAGE_BY_CODE.get(response.messageCode);
                            if (messageId == null) {
                                messageId = R.string.not_available_nickname_message;
                            }
                            String message = context.getString(messageId);
                            if (callback != null) {
                                callback.onResult(response, message, response.available, response.available
                                        ? R.color.blue2
                                        : R.color.red1);
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     *
     * @param nickname 입력한 닉네임
     * @param originalProfile 회원 프로필 정보 (null 이면 요청하지 않는다)
     * @param gender 성별
     * @param realName 실제 이름
     */
    public void submitJoin(String nickname, Responses.MemberProfileResponse originalProfile,
                          String gender, String realName, Context context) {
        // Does nothing without a profile or context, or when the profile carries an error.
        // Otherwise it sends the profile update with a progress display and forwards the reply to
        // onSubmitted or the failure to onError; callback is used without a null check, so it must
        // be set.
        if (originalProfile == null || context == null) {
            return;
        }
        if (originalProfile.getError() != null) {
            return;
        }

        CafeRequests.updateMemberProfile(originalProfile.memberId, nickname, gender, realName)
                .showProgress(true)
                .execute(context, new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                callback.onSubmitted(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Called from the join button with the field's current text; the nickname is sent as typed,
     * without another availability check here.
     */
    void requestCafeJoin(String nickname, Context context) {
        // The join uses the game user id stored in preferences, and its result goes to onSubmitted
        // or onError.
        String userId = AppPreferences.getGameUserId(context).id;

        CafeRequests.joinCafe(nickname, userId, true)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.SuccessResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.SuccessResponse response) {
                // callback is used without a null check here, so it must be set before a join is
                // requested.
                callback.onSubmitted(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                callback.onError(error);
            }
        });
    }
}
