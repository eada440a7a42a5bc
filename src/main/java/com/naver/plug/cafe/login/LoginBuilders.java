/*
 * Defines the chainable login builder contract and a base class holding the settings each concrete
 * builder reads in login(): whether login may open a UI, an optional alert shown first, and the
 * result listener. Setters store the value and return the same instance, so calls chain before
 * login().
 */
package com.naver.plug.cafe.login;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

public class LoginBuilders {

    public interface LoginBuilder {
        /**
         * ask permission dialog 메시지를 설정한다.
         */
        LoginBuilder withAlert(String message, AlertDialogFragmentView.ClickListener listener);

        /**
         * login 환경에 맞게 최종 동작에서 login 을 실행할 것인지 기본 셋팅 한다.
         *
         * @param loginRequired 로그인이 필요한 것인지 아닌지에 대한 flag
         */
        LoginBuilder setLoginRequired(boolean loginRequired);

        /**
         * 로그인을 실행한다.
         */
        void login();
    }

    public static abstract class BaseLoginBuilder implements LoginBuilder {
        /**
         * Defaults to true; NaverLoginBuilder.startLogin reports false instead of opening a login
         * screen when this is false.
         */
        protected boolean loginRequired = true;
        protected String alertMessage;
        protected AlertDialogFragmentView.ClickListener alertDialogListener;
        protected final Glink.OnLoggedInListener loginListener;

        public BaseLoginBuilder(Glink.OnLoggedInListener loginListener) {
            this.loginListener = loginListener;
        }

        @Override
        public LoginBuilder withAlert(String message, AlertDialogFragmentView.ClickListener listener) {
            return setAlert(message, listener);
        }

        /**
         * Returns the base type rather than the interface, so chained calls on a subclass keep the
         * base-class API.
         */
        public BaseLoginBuilder setAlert(String message, AlertDialogFragmentView.ClickListener listener) {
            this.alertMessage = message;
            this.alertDialogListener = listener;
            return this;
        }

        @Override
        public LoginBuilder setLoginRequired(boolean loginRequired) {
            this.loginRequired = loginRequired;
            return this;
        }

    }
}
