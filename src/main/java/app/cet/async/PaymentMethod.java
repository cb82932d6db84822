package app.cet.async;

/**
 * The payment methods of the VIP screen. A plan shows Alipay unless its alipayPayVisible is false,
 * and WeChat only when its wechatPayVisible is true; only Alipay can pay (VipClickListener).
 */
public enum PaymentMethod {
    ALIPAY("支付宝"),
    WECHAT("微信支付");

    public final String label;

    PaymentMethod(String label) {
        this.label = label;
    }
}
