/*
 * Shows the signed-in user's account screen: the account label, the avatar, the VIP status, and
 * rows for back, avatar, VIP, password, logout and account deletion. createBinding inflates the
 * layout and checks that every required view exists. onCreate fills the labels, picks the account
 * text and avatar URL from Intent extras or the cached KaoyanApplication.currentUser, loads the
 * avatar with Glide, and gives each row a RowClickListener. Each onResume re-reads VIP state from
 * CetSessionManager and starts LoadUserInfoTask in the lifecycle scope. logout clears the session
 * state, the "cet_session" VIP preferences and the cached user, then sets RESULT_OK.
 */
package com.ixdalix.kaoyan.ui.me;

import app.dispatch.TaggedDispatcher;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


import app.account.task.LoadUserInfoTask;
import account.RowClickListener;

import app.session.SessionManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.ixdalix.kaoyan.KaoyanApplication;
import com.ixdalix.kaoyan.bean.UserData;
import com.ixdalix.kaoyan.util.CetSessionManager;

import kotlin.coroutines.Continuation;

import de.hdodenhof.circleimageview.CircleImageView;

import base.BaseActivity;

import databinding.AccountInfoBinding;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

/**
 * 「账号信息」Activity：显示账号、头像与会员状态，并提供退出登录等入口。
 */
public final class AccountInfoActivity extends BaseActivity {

    public static final int REQUEST_CODE = 0;
    /**
     * Starts as "" and onCreate replaces it with the avatar from the extra, the cached user or "".
     * The fallbacks turn null into "", so the field is never null after onCreate.
     */
    public String avatarUrl = "";
    /**
     * Registered while the field is initialised, so registration happens before the activity
     * starts, as registerForActivityResult requires. Results from the launched activity go to a
     * TaggedDispatcher built with this activity.
     */
    public final ActivityResultLauncher avatarLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new TaggedDispatcher(25, this));

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the returned view is the detached root
        // that the binding wraps.
        View view = inflater.inflate(2131427357, null, false);
        // id always holds the ID of the view being looked up, so a failed lookup falls through to
        // the exception with that ID. For example, if the avatar row is missing, id still holds
        // the avatar-row value.
        int id = 2131231001;
        // This view, and the one checked at the 2131231355 lookup, are only tested for presence
        // and are not passed to the binding.
        if ((LinearLayout) ViewBindings.findChildViewById(view, 2131231001) != null) {
            id = 2131231002;
            LinearLayout avatarRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231002);
            if (avatarRow != null) {
                id = 2131231003;
                LinearLayout deleteRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231003);
                if (deleteRow != null) {
                    id = 2131231004;
                    LinearLayout logoutRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231004);
                    if (logoutRow != null) {
                        id = 2131231005;
                        LinearLayout vipRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231005);
                        if (vipRow != null) {
                            id = 2131231007;
                            LinearLayout passwordRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231007);
                            if (passwordRow != null) {
                                id = 2131231022;
                                CircleImageView avatarImage = (CircleImageView) ViewBindings.findChildViewById(view, 2131231022);
                                if (avatarImage != null) {
                                    id = 2131231023;
                                    ImageView backButton = (ImageView) ViewBindings.findChildViewById(view, 2131231023);
                                    if (backButton != null) {
                                        id = 2131231322;
                                        TextView accountLabel = (TextView) ViewBindings.findChildViewById(view, 2131231322);
                                        if (accountLabel != null) {
                                            id = 2131231323;
                                            TextView accountValue = (TextView) ViewBindings.findChildViewById(view, 2131231323);
                                            if (accountValue != null) {
                                                id = 2131231327;
                                                TextView avatarLabel = (TextView) ViewBindings.findChildViewById(view, 2131231327);
                                                if (avatarLabel != null) {
                                                    id = 2131231329;
                                                    TextView deleteAccountLabel = (TextView) ViewBindings.findChildViewById(view, 2131231329);
                                                    if (deleteAccountLabel != null) {
                                                        id = 2131231350;
                                                        TextView logoutLabel = (TextView) ViewBindings.findChildViewById(view, 2131231350);
                                                        if (logoutLabel != null) {
                                                            id = 2131231351;
                                                            TextView vipDetail = (TextView) ViewBindings.findChildViewById(view, 2131231351);
                                                            if (vipDetail != null) {
                                                                id = 2131231352;
                                                                TextView vipValue = (TextView) ViewBindings.findChildViewById(view, 2131231352);
                                                                if (vipValue != null) {
                                                                    id = 2131231355;
                                                                    if ((TextView) ViewBindings.findChildViewById(view, 2131231355) != null) {
                                                                        id = 2131231381;
                                                                        TextView title = (TextView) ViewBindings.findChildViewById(view,
                                                                                2131231381);
                                                                        if (title != null) {
                                                                            // Reached only when every lookup succeeded; the root
                                                                            // is cast to LinearLayout because the binding's
                                                                            // first argument is that type.
                                                                            return new AccountInfoBinding((LinearLayout) view, avatarRow,
                                                                                    deleteRow, logoutRow, vipRow, passwordRow,
                                                                                    avatarImage, backButton, accountLabel, accountValue, avatarLabel,
                                                                                    deleteAccountLabel, logoutLabel, vipDetail, vipValue, title);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; getResourceName turns the failing ID into a readable
        // name for the exception message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** The binding typed as this screen's, for Kotlin callers (`activity.binding.accountValue`). */
    @Override
    public final AccountInfoBinding getBinding() {
        // Narrows the binding that BaseActivity holds to this screen's type. This relies on
        // createBinding having produced an AccountInfoBinding.
        return (AccountInfoBinding) super.getBinding();
    }

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        ((AccountInfoBinding) getBinding()).title.setText("账号信息");
        ((AccountInfoBinding) getBinding()).avatarLabel.setText("头像");
        ((AccountInfoBinding) getBinding()).accountLabel.setText("账号");
        ((AccountInfoBinding) getBinding()).logoutLabel.setText("退出登录");
        ((AccountInfoBinding) getBinding()).deleteAccountLabel.setText("注销账户");

        // 优先使用 Intent 传入的数据，否则取内存中的用户信息
        UserData u = KaoyanApplication.currentUser;
        // The account label is taken in priority order: the Intent extra, then the masked mobile
        // number, then the nickname, then "--". Each step runs only if the previous result is
        // blank. For example, with no extra and mobile "13812345678", the label becomes
        // "138****5678".
        String label = getIntent().getStringExtra("extra_account_label");
        if (label == null) label = "";
        if (StringsKt.isBlank(label)) {
            // A null user or a null mobile becomes "", because maskPhone calls length() and cannot
            // take null.
            String phone = u != null ? u.getMobile() : "";
            if (phone == null) phone = "";
            label = maskPhone(phone);
        }
        // The label is still blank when the mobile was empty or whitespace, because maskPhone
        // returns such input unchanged.
        if (StringsKt.isBlank(label)) {
            String nickname = u != null ? u.getNickname() : null;
            label = nickname != null ? nickname : "";
        }
        if (StringsKt.isBlank(label)) {
            label = "--";
        }
        // The avatar is taken from the Intent extra first, then from the cached user, and
        // otherwise is "". Null values at either step become "".
        String savedAvatar = getIntent().getStringExtra("extra_avatar_url");
        if (savedAvatar == null) savedAvatar = "";
        if (StringsKt.isBlank(savedAvatar)) {
            String cached = u != null ? u.getAvatar() : null;
            savedAvatar = cached != null ? cached : "";
        }
        // Stored before loadAvatar is called, so the field and the image being loaded come from
        // the same URL.
        avatarUrl = savedAvatar;
        ((AccountInfoBinding) getBinding()).accountValue.setText(label);
        loadAvatar(avatarUrl);

        ((AccountInfoBinding) getBinding()).backButton.setOnClickListener(new RowClickListener(this, 0));
        ((AccountInfoBinding) getBinding()).avatarRow.setOnClickListener(new RowClickListener(this, 1));
        ((AccountInfoBinding) getBinding()).vipRow.setOnClickListener(new RowClickListener(this, 2));
        ((AccountInfoBinding) getBinding()).passwordRow.setOnClickListener(new RowClickListener(this, 3));
        ((AccountInfoBinding) getBinding()).logoutRow.setOnClickListener(new RowClickListener(this, 4));
        ((AccountInfoBinding) getBinding()).deleteRow.setOnClickListener(new RowClickListener(this, 5));
    }

    /** 手机号脱敏 */
    public static String maskPhone(String phone) {
        // Only strings of exactly 11 characters are masked, keeping the first 3 and the last 4.
        // For example, "13812345678" becomes "138" + "****" + "5678". Any other length, including
        // "", is returned unchanged.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    @Override
    public final void onResume() {
        // Runs each time the screen comes back to the front, so VIP text and user info are
        // refreshed after returning from other screens. The coroutine runs in lifecycleScope,
        // which cancels it when the activity is destroyed.
        super.onResume();
        // 刷新 VIP 状态
        refreshVipState();
        // 异步刷新用户信息
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new LoadUserInfoTask(this).invoke((Continuation) cont));
    }

    /** 刷新 VIP 状态显示 */
    public final void refreshVipState() {
        // The single isVip read decides both texts, so the status line and the detail line always
        // agree.
        boolean isVip = CetSessionManager.isVip(this);
        ((AccountInfoBinding) getBinding()).vipValue.setText(isVip ? "VIP 会员" : "未开通会员");
        // The expiry text is built only for VIP users; everyone else sees the benefits prompt.
        if (isVip) {
            ((AccountInfoBinding) getBinding()).vipDetail.setText(
                    com.bumptech.glide.UiHelper.vipExpiryText(CetSessionManager.getVipExpiry(this)));
        } else {
            ((AccountInfoBinding) getBinding()).vipDetail.setText("查看会员权益 ›");
        }
    }

    /** 退出登录：清空会话与 VIP 缓存 */
    public final void logout() {
        // Runs in order: clear the session state, reset the VIP preferences, drop the cached user,
        // then set the result.
        SessionManager sessions = SessionManager.getInstance(this);
        sessions.getSessionState().clear();
        // Writes VIP as false in the private "cet_session" preferences instead of only removing
        // the key.
        SharedPreferences.Editor editor = getSharedPreferences("cet_session", MODE_PRIVATE).edit()
                .putBoolean("vip", false);
        // The session id is read after the state was cleared; a null id is stored as "".
        String account = sessions.getSessionId();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.putString("vip_account", account == null ? "" : account)
                .remove("vip_expiry")
                .remove("debug_vip")
                .apply();
        // With the cached user gone, a later onCreate on this screen falls back to the Intent
        // extras or "--".
        KaoyanApplication.currentUser = null;
        // Sets RESULT_OK for the caller but does not finish the activity.
        setResult(RESULT_OK);
    }

    public final void loadAvatar(String url) {
        // The request manager is bound to this Activity, so Glide stops the load when the Activity
        // is destroyed. The URL is passed through UiHelper.avatarUrlOrNull before loading, and the image is cropped
        // to fit the circular view.
        RequestManager manager = Glide.with(this);
        String imageUrl = com.bumptech.glide.UiHelper.avatarUrlOrNull(url);
        manager.load(imageUrl).centerCrop().into(((AccountInfoBinding) getBinding()).avatarImage);
    }

}
