package app.login.coroutine;

import app.callback.ActionCallback;
import app.result.EmptyResult;

/**
 * Sends the user to SMS login with a toast. The two modes differ only in the message text.
 */
public final class OneTapFailureCallback implements ActionCallback {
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
                return EmptyResult.INSTANCE;
            default:
                this.handler.showSmsFallback("一键登录初始化失败，请使用验证码登录");
                return EmptyResult.INSTANCE;
        }
    }
}
