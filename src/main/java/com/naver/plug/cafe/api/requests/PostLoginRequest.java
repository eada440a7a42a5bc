/*
 * Links the game user id once per stored value: send posts it only while AppPreferences reports it
 * unsynced, and records it after a successful answer.
 */
package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/** After a login: links the game's user id to the member once; the link is remembered. */
public class PostLoginRequest {
    public static void send(final Context context) {
        // The id is read once and captured, so the value recorded is the one that was posted.
        final AppPreferences.GameUserId gameUserId = AppPreferences.getGameUserId(context);
        if (gameUserId.isSyncedWith(context)) {
            return;
        }
        new Request<>("POST", "members/game-user", Responses.SuccessResponse.class, "gameUserId", gameUserId.id)
                .execute(context, new RequestListener<Responses.SuccessResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.SuccessResponse response) {
                        // A failure, or an answer with success false, skips the record, so the
                        // next send posts the id again.
                        if (response.success) {
                            AppPreferences.setSyncedGameUserId(context, gameUserId.id);
                        }
                    }
                });
    }
}
