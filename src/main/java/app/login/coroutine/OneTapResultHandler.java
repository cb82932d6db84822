/*
 * Acts on a one-tap login result string once it is given an SmsFallbackHandler. Mode 0 passes the
 * string to oneClickLoginFlow, together with the handler's activity and session, in a coroutine on
 * the main dispatcher. That coroutine lives in the activity's lifecycle scope, so it is cancelled
 * when the activity is destroyed. Any other mode treats the string as an error code and falls back
 * to SMS login with a matching hint.
 */
package app.login.coroutine;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class OneTapResultHandler implements Function1 {
    public final int mode;
    public final String code;

    public OneTapResultHandler(String str, int i) {
        this.mode = i;
        this.code = str;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = this.code;
        switch (this.mode) {
            case 0:
                SmsFallbackHandler it = (SmsFallbackHandler) obj;
                LoginActivity loginActivity = it.activity;
                // launch returns at once, so this invoke finishes before the flow runs, and any
                // result of the flow is handled inside oneClickLoginFlow.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(loginActivity), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, cont) -> OneClickLoginFlowKt.oneClickLoginFlow(loginActivity, it.session, str, cont));
                return Unit.INSTANCE;
            default:
                SmsFallbackHandler it2 = (SmsFallbackHandler) obj;
                // Map the one-tap login error code to a user-facing hint
                String message;
                // The codes map to four hints: 600007 to the no-SIM hint, 600008 to the
                // mobile-data hint, 600015 and 600031 to the timeout or network hint, and 600017,
                // 600033, 600034 and 600036 to the not-enabled hint. Unknown and null codes get
                // the generic failure hint.
                if (str != null) {
                    switch (str) {
                        case "600007":
                            message = "未检测到 SIM 卡，请使用验证码登录";
                            break;
                        case "600008":
                            message = "请开启移动数据后重试，或使用验证码登录";
                            break;
                        case "600015":
                            message = "一键登录超时或网络异常，请重试或使用验证码登录";
                            break;
                        case "600017":
                            message = "一键登录尚未开通，请使用验证码登录";
                            break;
                        case "600031":
                            message = "一键登录超时或网络异常，请重试或使用验证码登录";
                            break;
                        case "600033":
                            message = "一键登录尚未开通，请使用验证码登录";
                            break;
                        case "600034":
                            message = "一键登录尚未开通，请使用验证码登录";
                            break;
                        case "600036":
                            message = "一键登录尚未开通，请使用验证码登录";
                            break;
                        default:
                            message = "一键登录失败，请使用验证码登录";
                            break;
                    }
                } else {
                    message = "一键登录失败，请使用验证码登录";
                }
                // Every error path ends here, which clears loading, switches to SMS mode and shows
                // the hint as a toast.
                it2.showSmsFallback(message);
                return Unit.INSTANCE;
        }
    }
}
