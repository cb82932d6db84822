/*
 * Drives the account screens as a logged-in user. Each action's result is checked in the app,
 * through toasts, dialogs, prefs and activity results, and on the server through direct HTTP
 * calls. Users come from newPhone and loginAs, and vipUser also creates an order and has the
 * server mark it paid. Dialog steps use dialogView, fields and confirm. The avatar test passes
 * results by hand between the account screen, ChangeAvatarActivity, the picker and UCropActivity,
 * in the order the real screens would return them.
 */
package com.ixdalix.kaoyan.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.KaoyanApplication;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;
import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: account info, change password, log out, delete the account, change the avatar; the token refresh. */
public class AccountTest extends AppTest {

    private static String token() {
        // The access token as loginAs and the app store it; null once the session has ended.
        return prefs("token_prefs").getString("token", null);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String masked(String phone) {
        // Example: "13901230005" gives "139" + "****" + "0005" = "139****0005". It needs at least
        // 7 characters.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The account screen as the 我的 tab's header opens it, with the user's info loaded. */
    private static AccountInfoActivity account(String phone) {
        // Built with no extras. The wait is on the masked phone, which appears only once the
        // server's reply is shown.
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        waitUntil("the user's info", () -> masked(phone).equals(activity.getBinding().accountValue.getText().toString()));
        return activity;
    }

    /** GET from the server with a token: the HTTP status and the reply. */
    private JsonObject get(String path, String token) throws IOException {
        // Unlike AppTest.post, an error status does not throw. The body is read from the error
        // stream, and the status is added as "http", for example 401 for a dead token.
        HttpURLConnection c = (HttpURLConnection) new URL(api + path).openConnection();
        c.setRequestProperty("tenant-id", "1");
        c.setRequestProperty("Authorization", "Bearer " + token);
        // getErrorStream is used for 400 and above, where getInputStream would throw.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        JsonObject out = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        out.addProperty("http", c.getResponseCode());
        return out;
    }

    /** The text fields under root, in layout order. */
    private static List<EditText> fields(View root) {
        List<EditText> out = new ArrayList<>();
        // An EditText is not searched inside, and views that are not ViewGroups add nothing.
        // Unlike find, hidden fields are included too.
        if (root instanceof EditText) {
            out.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(fields(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Confirms the dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, such as the logout clearing and finish.
        idle();
    }

    /** A logged-in user who bought a month of VIP (the test marks the order paid, as Alipay's service would). */
    private String vipUser(String phone) throws IOException {
        String token = loginAs(phone);
        JsonObject order = post("cet/vip/order/create", "{\"planId\":1}", token).getAsJsonObject("data");
        // markPaid must report success, or the user would have no VIP for the checks that follow.
        assertTrue(StubServer.markPaid(order.get("payOrderId").getAsLong()));
        return token;
    }

    @Test
    public void theMineHeaderOpensTheAccountInfo() throws IOException {
        String phone = newPhone();
        vipUser(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        // The header text starts the account screen with a plain start, which is read back from
        // the started list.
        click(main, "查看账号信息");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), intent.getComponent().getClassName());

        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get();
        waitUntil("the user's info", () -> shows(activity, masked(phone)));
        // VIP and its expiry show because vipUser's order was paid.
        assertTrue(shows(activity, "VIP 会员"));
        assertTrue(shows(activity, "有效期至 "));
    }

    @Test
    public void changeThePassword() throws IOException {
        String phone = newPhone();
        loginAs(phone);
        AccountInfoActivity activity = account(phone);
        click(activity, "修改密码");
        View dialog = dialogView();
        EditText first = fields(dialog).get(0);
        EditText second = fields(dialog).get(1);

        // "abc" is too short. The next pair differs. Each fails with its own toast while the
        // dialog stays open.
        first.setText("abc");
        second.setText("abc");
        click(dialog, "确认修改");
        assertEquals(activity.getString(R.string.login_password_length), toast());
        first.setText("newpass1");
        second.setText("newpass2");
        click(dialog, "确认修改");
        assertEquals(activity.getString(R.string.psw_inconsistent), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        second.setText("newpass1");
        click(dialog, "确认修改");
        // The dialog closes only once the change has gone through, hence the wait.
        waitUntil("the change", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.password_update_success), toast());
        // The new password logs in over the API, which shows the server has it; code 0 means
        // success.
        JsonObject reply = post("member/auth/login", "{\"mobile\":\"" + phone + "\",\"password\":\"newpass1\"}", null);
        assertEquals(0, reply.get("code").getAsInt());
    }

    @Test
    public void logOut() throws IOException {
        String phone = newPhone();
        vipUser(phone);
        // MainActivity is kept in a controller so it can be paused and resumed after the logout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(2131230833)).getChildAt(2).performClick();
        AccountInfoActivity activity = account(phone);
        // The vip flag was set from the paid order; the logout must clear it.
        assertTrue(prefs("cet_session").getBoolean("vip", false));
        click(activity, "退出登录");
        confirm();
        assertTrue(activity.isFinishing());
        assertNull(token());
        assertNull(prefs("token_prefs").getString("refresh_token", null));
        assertFalse(prefs("cet_session").getBoolean("vip", true));
        assertFalse(prefs("cet_session").contains("vip_expiry"));
        assertNull(KaoyanApplication.currentUser);

        // Resuming shows the logged-out prompt again in the header.
        controller.pause().resume();
        assertTrue(shows(controller.get(), "点击登录"));
    }

    @Test
    public void deleteTheAccount() throws IOException {
        String phone = newPhone();
        // Two logins for the same phone. otherDevice's token plays a second device and must be
        // ended by the deletion too.
        String otherDevice = loginAs(phone);
        String token = vipUser(phone);
        long id = get("member/user/get", token).getAsJsonObject("data").get("id").getAsLong();
        // Scene 4 with reset-password gives the account a password, so the test can later check
        // that it no longer logs in.
        post("member/auth/send-sms-code", "{\"mobile\":\"" + phone + "\",\"scene\":4}", null);
        post("member/auth/reset-password", "{\"mobile\":\"" + phone + "\",\"code\":\"" + StubServer.smsCode(phone)
                + "\",\"password\":\"secret12\"}", null);
        AccountInfoActivity activity = account(phone);
        click(activity, "注销账户");
        confirm();
        waitUntil("the deletion", activity::isFinishing);
        assertEquals("注销成功", toast());
        assertNull(token());
        // Both the screen's token and the other device's token are now refused with 401.
        assertEquals(401, get("member/user/get", token).get("http").getAsInt());
        assertEquals(401, get("member/user/get", otherDevice).get("http").getAsInt());
        // The account is gone: its password no longer logs in, and an SMS login makes a new, plain user.
        JsonObject reply = post("member/auth/login", "{\"mobile\":\"" + phone + "\",\"password\":\"secret12\"}", null);
        assertNotEquals(0, reply.get("code").getAsInt());
        JsonObject user = get("member/user/get", loginAs(phone)).getAsJsonObject("data");
        // The SMS login made a new user with a different id and no VIP.
        assertNotEquals(id, user.get("id").getAsLong());
        assertFalse(user.get("vip").getAsBoolean());
    }

    @Test
    public void changeTheAvatar() throws IOException {
        String phone = newPhone();
        String token = loginAs(phone);
        AccountInfoActivity account = account(phone);
        account.findViewById(0x7f08011a).performClick();
        ShadowActivity.IntentForResult toChange = shadowOf(account).getNextStartedActivityForResult();
        ChangeAvatarActivity change = Robolectric.buildActivity(ChangeAvatarActivity.class, toChange.intent).setup().get();

        click(change, "从相册选择并裁剪");
        ShadowActivity.IntentForResult picker = shadowOf(change).getNextStartedActivityForResult();
        File photo = new File(change.getCacheDir(), "photo.png");
        // A 300×200 PNG is written to the cache and handed back as the picker's result.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(change).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        ShadowActivity.IntentForResult toCrop = shadowOf(change).getNextStartedActivityForResult();
        // Building UCropActivity runs the crop during setup, and its result is read straight from
        // the shadow.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        ShadowActivity cropped = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        Uri out = cropped.getResultIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), size);
        // The 200×200 output is a square as long as the image's shorter side.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
        // Passing the crop result back makes ChangeAvatarActivity upload the file.
        shadowOf(change).receiveResult(toCrop.intent, cropped.getResultCode(), cropped.getResultIntent());

        waitUntil("the upload", () -> "头像已更新".equals(toast()));
        String url = get("member/user/get", token).getAsJsonObject("data").get("avatar").getAsString();
        // The server keeps the avatar under a .jpg URL. The screen returns that URL and deletes
        // the cropped file.
        assertTrue(url.endsWith(".jpg"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        Intent result = shadowOf(change).getResultIntent();
        assertEquals(url, result.getStringExtra("extra_avatar_url"));
        assertFalse(new File(out.getPath()).exists());

        // Handing that result to the account screen sets avatarUrl and loads the picture.
        shadowOf(account).receiveResult(toChange.intent, Activity.RESULT_OK, result);
        assertEquals(url, account.avatarUrl);
        waitUntil("the avatar", () -> account.getBinding().avatarImage.getDrawable() != null);
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndAFailedRefreshEndsTheSession() throws IOException {
        String phone = newPhone();
        String first = loginAs(phone);
        // false: the access token expires but the refresh still works. Opening the screen
        // refreshes once and stores a new token.
        StubServer.expireTokens(phone, false);
        account(phone);
        String refreshed = token();
        assertNotEquals(first, refreshed);
        assertEquals(0, get("member/user/get", refreshed).get("code").getAsInt());

        // true: the refresh fails as well. The app clears both stored tokens, ending the session.
        StubServer.expireTokens(phone, true);
        Robolectric.buildActivity(AccountInfoActivity.class).setup();
        waitUntil("the session's end", () -> token() == null);
        assertNull(prefs("token_prefs").getString("refresh_token", null));
    }
}
