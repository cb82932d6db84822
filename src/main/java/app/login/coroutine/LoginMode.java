/*
 * The two ways the login screen accepts credentials: SMS code or password.
 */
package app.login.coroutine;

public enum LoginMode {
    SMS,
    PASSWORD
}
