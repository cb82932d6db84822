/*
 * Exposes a single compile-time app id through a static getter; the private constructor prevents
 * instantiation.
 */
package pay;

/**
 * The app's own Alipay configuration: the Alipay app id its pay orders must name. An order string
 * from the server whose app_id differs is refused (PayOrderSubmitCoroutine).
 */
public final class AlipayConfig {

    private static final String APP_ID = "2021000000000000";

    private AlipayConfig() {
    }

    public static String appId() {
        return APP_ID;
    }
}
