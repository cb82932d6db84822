/*
 * isBlocked is true when sdkInfo is null or holds only whitespace, so any visible character makes
 * it false.
 */
package strings;

/**
 * The check of the login screen (LoginClickListener mode 5) before one-tap login: with no SDK key
 * configured, one-tap login is not available and the screen offers SMS login instead.
 */
public final class Util {
    private Util() {
    }

    public static boolean isBlocked(String sdkInfo) {
        return sdkInfo == null || sdkInfo.trim().isEmpty();
    }
}
