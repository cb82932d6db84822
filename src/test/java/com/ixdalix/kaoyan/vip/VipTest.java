/*
 * Tests buying membership through Alipay's PayTask against the stub server. PayTask.answerNext
 * sets the result the next payment returns, and payNothingMore resets it and the app id property
 * after each test, so a paid answer cannot leak into another test. A purchase starts on
 * VipActivity, which loads plans from the server. After payment the app asks the server to confirm
 * and stores membership in cet_session, from which CetSessionManager.isVip decides. Tests wait on
 * toasts and loading flags because every step is asynchronous.
 */
package com.ixdalix.kaoyan.vip;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity;
import com.ixdalix.kaoyan.util.CetSessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying VIP with Alipay (its stand-in answers unpaid unless the test says otherwise), the order list, their rules. */
public class VipTest extends AppTest {

    private static VipActivity vipScreen(Intent intent) {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        // Loading done and a plan name visible together mean the plan list has arrived; either
        // alone can hold before it does.
        waitUntil("the plans", () -> !vip.loading && shows(vip, "季度会员"));
        return vip;
    }

    private static void waitForToast(String text) {
        // Toasts follow asynchronous replies, so this polls the latest toast's text.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MainActivity mineTab() {
        // Unlike the other tests' helpers, this does not wait; each caller waits for the text it
        // needs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        return main;
    }

    private long unpaidOrder(String token) throws Exception {
        // Creates the order directly through the API with the user's token, bypassing the screen,
        // and returns payOrderId from the response's data object.
        return post("cet/vip/order/create", "{\"planId\":1}", token).getAsJsonObject("data").get("payOrderId").getAsLong();
    }

    @After
    public void payNothingMore() {
        // null restores the default answer for the next payment.
        PayTask.answerNext(null);
        System.clearProperty("kaoyan.stub.alipayAppId");
    }

    @Test
    public void aNewUserFindsThePlansUnderMineAndAnUnpaidPaymentLeavesNoMembership() throws Exception {
        loginAs(newPhone());
        MainActivity main = mineTab();
        waitUntil("the mine tab", () -> shows(main, "开通 VIP 会员"));
        click(main, "开通 VIP 会员");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());

        VipActivity vip = vipScreen(intent);
        // Buying before agreeing to the terms only shows a prompt and starts no payment.
        click(vip, "立即开通 ¥45");
        assertEquals("请先阅读并同意付费服务协议", ShadowToast.getTextOfLatestToast());
        click(vip, "《付费服务协议》");
        assertEquals("type_paid", shadowOf(vip).getNextStartedActivity().getStringExtra("extra_policy_type"));

        vip.agreeCheckBox.performClick();
        click(vip, "月度会员");
        // Choosing another plan changes the price on the button, so the button is found by its new
        // text.
        click(vip, "立即开通 ¥18");
        waitForToast("已取消支付，可在订单中继续支付");
        // An unpaid result stores no membership, and the button is offered again.
        assertFalse(CetSessionManager.isVip(vip));
        assertFalse(prefs("cet_session").getBoolean("vip", false));
        assertTrue(shows(vip, "立即开通 ¥18"));
    }

    @Test
    public void aPaidOrderConfirmedByTheServerOpensTheVipUnits() throws Exception {
        loginAs(newPhone());
        PaperDetailActivity paper = Robolectric.buildActivity(PaperDetailActivity.class,
                new Intent().putExtra("paperId", "cet4_2024_06_set1")).setup().get();
        waitUntil("the paper", () -> shows(paper, "Section C Passage One"));
        // Without membership, this unit opens the VIP screen.
        click(paper, "Section C Passage One");
        Intent intent = started(paper);
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());

        VipActivity vip = vipScreen(intent);
        vip.agreeCheckBox.performClick();
        // With "9000" as the answer, the payment succeeds, as the success toast below shows.
        PayTask.answerNext("9000");
        click(vip, "立即开通 ¥45");
        waitForToast("支付成功，会员权益已生效");
        assertTrue(CetSessionManager.isVip(vip));
        assertTrue(prefs("cet_session").getBoolean("vip", false));
        waitUntil("the header", () -> shows(vip, "有效期至"));

        // With membership, the same unit now opens the reading screen.
        click(paper, "Section C Passage One");
        assertEquals(ReadingActivity.class.getName(), started(paper).getComponent().getClassName());

        MainActivity main = mineTab();
        waitUntil("the mine tab", () -> shows(main, "VIP 会员"));
        assertTrue(shows(main, "续费"));
    }

    @Test
    public void theOrderListShowsAnUnpaidOrderThatCanBePaidAgain() throws Exception {
        String token = loginAs(newPhone());
        VipActivity vip = vipScreen(null);
        click(vip, "我的订单");
        VipOrdersActivity orders = Robolectric.buildActivity(VipOrdersActivity.class,
                shadowOf(vip).getNextStartedActivity()).setup().get();
        waitUntil("the empty list", () -> !orders.loading && shows(orders, "暂无订单"));

        // The order is created behind the screen, so the list needs a refresh to show it.
        unpaidOrder(token);
        click(orders, "刷新");
        waitUntil("the order", () -> !orders.loading && shows(orders, "待支付"));
        assertTrue(shows(orders, "月度会员"));
        click(orders, "继续支付");
        // With no answer set the payment stays unpaid, and the list reloads with the order still
        // pending.
        waitForToast("已取消支付");
        waitUntil("the reload", () -> !orders.loading && shows(orders, "待支付"));

        PayTask.answerNext("9000");
        click(orders, "继续支付");
        waitForToast("支付成功，会员权益已生效");
        waitUntil("the paid order", () -> !orders.loading && shows(orders, "已支付 · 会员已生效"));
        assertFalse(shows(orders, "继续支付"));
        assertTrue(CetSessionManager.isVip(orders));
    }

    @Test
    public void anOrderNamingAnotherAlipayAppIsNotPaid() throws Exception {
        loginAs(newPhone());
        VipActivity vip = vipScreen(null);
        vip.agreeCheckBox.performClick();
        // The server names a different Alipay app id, so the payment is refused even though the
        // answer is a success.
        System.setProperty("kaoyan.stub.alipayAppId", "2021000000000001");
        PayTask.answerNext("9000");
        click(vip, "立即开通 ¥45");
        waitForToast("支付宝应用配置不一致，请联系管理员");
        assertFalse(CetSessionManager.isVip(vip));
    }

    @Test
    public void anOrderClosedWhileThePaymentIsConfirmedEndsThePoll() throws Exception {
        String phone = newPhone();
        loginAs(phone);
        VipActivity vip = vipScreen(null);
        vip.agreeCheckBox.performClick();
        // "8000" leaves the payment unconfirmed, so the screen keeps asking the server while the
        // button shows the confirming text.
        PayTask.answerNext("8000");
        click(vip, "立即开通 ¥45");
        waitUntil("the confirmation", () -> vip.payButton.getText().toString().equals("正在确认支付结果…"));
        StubServer.expireOrders(phone);
        waitUntil("the poll's end", () -> {
            // Each poll step advances the looper 200 ms so the screen's delayed server requests
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("订单已关闭，请重新下单", ShadowToast.getTextOfLatestToast());
        assertFalse(CetSessionManager.isVip(vip));
    }

    @Test
    public void aStoredMembershipHoldsOnlyForItsAccountAndUntilItsExpiry() throws Exception {
        String phone = newPhone();
        // Paying on the server alone does not mark the device; only the VIP screen's load with the
        // server's confirmation does.
        StubServer.markPaid(unpaidOrder(loginAs(phone)));
        assertFalse(CetSessionManager.isVip(context()));
        waitUntil("the server's confirmation", () -> shows(vipScreen(null), "有效期至"));
        assertTrue(CetSessionManager.isVip(context()));

        SharedPreferences session = prefs("cet_session");
        String expiry = session.getString("vip_expiry", null);
        // An expiry one second in the past, as epoch milliseconds, makes isVip false.
        session.edit().putString("vip_expiry", String.valueOf(System.currentTimeMillis() - 1000)).commit();
        assertFalse(CetSessionManager.isVip(context()));
        // A date written in this format is not accepted as an expiry either.
        session.edit().putString("vip_expiry", "2099-12-31").commit();
        assertFalse(CetSessionManager.isVip(context()));
        // Putting back the original value brings membership back.
        session.edit().putString("vip_expiry", expiry).commit();
        assertTrue(CetSessionManager.isVip(context()));

        // Another account on this phone does not inherit it, nor does a new login before the server confirms it.
        loginAs(newPhone());
        // The stored vip flag stays set, yet isVip is false for another account, so isVip checks
        // more than this flag.
        assertTrue(session.getBoolean("vip", false));
        assertFalse(CetSessionManager.isVip(context()));
        loginAs(phone);
        // Logging back in also needs the server's confirmation before membership counts.
        assertFalse(CetSessionManager.isVip(context()));
        waitUntil("the server's confirmation", () -> shows(vipScreen(null), "有效期至"));
        assertTrue(CetSessionManager.isVip(context()));
    }
}
