package codes;

import auth.AuthStatus;

import com.mobile.auth.gatewayauth.ResultCode;

/**
 * Maps a result code of the one-tap login SDK (ResultCode) to an AuthStatus. TaggedDispatcher
 * (kind 23) completes the session when a click on the SDK page is the user's cancel.
 */
public final class StatusMapper {
    private StatusMapper() {
    }

    /** The status of code, or orElse for a code that is neither success nor cancel. */
    public static AuthStatus fromCode(String code, AuthStatus orElse) {
        if (ResultCode.CODE_SUCCESS.equals(code)) {
            return AuthStatus.SUCCESS;
        }
        if (ResultCode.CODE_ERROR_USER_CANCEL.equals(code)) {
            return AuthStatus.CANCELLED;
        }
        return orElse;
    }
}
