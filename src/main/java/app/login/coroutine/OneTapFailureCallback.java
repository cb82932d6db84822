/*
 * Switches the login screen to SMS code login with one of two fixed hints. Mode 0 reports that
 * one-tap login is not enabled, and any other mode reports that its initialization failed.
 */
package app.login.coroutine;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OneTapFailureCallback implements Function0 {
    public final int mode;
    public final SmsFallbackHandler handler;

    public OneTapFailureCallback(SmsFallbackHandler smsFallbackHandler, int i) {
        this.mode = i;
        this.handler = smsFallbackHandler;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.handler.showSmsFallback("一键登录尚未开通，请使用验证码登录");
                return Unit.INSTANCE;
            default:
                this.handler.showSmsFallback("一键登录初始化失败，请使用验证码登录");
                return Unit.INSTANCE;
        }
    }
}
