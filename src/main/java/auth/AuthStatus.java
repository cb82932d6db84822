/*
 * Lists the login-screen outcomes of a one-tap SDK result code.
 */
package auth;

/**
 * What a result code of the one-tap login SDK means for the login screen (see codes.StatusMapper).
 */
public enum AuthStatus {
    SUCCESS,
    CANCELLED
}
