/*
 * Bundles several menu and dialog actions into one Kotlin Function0, with the kind field choosing
 * the branch that invoke runs. Kinds 0 to 9 treat target as a MineFragment and context as a
 * Context, and either open a screen or clear cached audio files. Any other kind treats target as a
 * TongpingSplashActivity and context as a PrivacyAction, and shows an agreement dialog. invoke
 * always returns Unit.INSTANCE, so callers use it only for its side effects.
 */
package app.cet.async;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.UiHelper;
import com.ixdalix.kaoyan.ui.cet.AboutActivity;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity;
import com.ixdalix.kaoyan.ui.cet.FeedbackActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.session.SessionManager;

import p3.PrivacyAction;

import kotlin.Unit;

import java.io.File;

public final class CetMenuAction implements Function0 {

    /**
     * Picks the branch in invoke. It must match the runtime types of context and target, because
     * each branch casts them unchecked and a mismatch throws ClassCastException.
     */
    public final int kind;
    /**
     * Holds a Context for kinds 0 to 9, and the PrivacyAction passed to the dialog for any other
     * kind.
     */
    public final Object context;
    /**
     * Holds the MineFragment for kinds 0 to 9, and the TongpingSplashActivity for any other kind.
     */
    public final Object target;

    /**
     * Typed constructor whose argument types match the casts made by kinds 0 to 9.
     */
    public CetMenuAction(int kind, Context context, MineFragment fragment) {
        this.kind = kind;
        this.context = context;
        this.target = fragment;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1 build the same intent, as do 2 and 4, and also 3 and 5. Review screens
        // carry a "tab" extra of 0 or 1.
        switch (kind) {
            case 0: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetReviewActivity.class).putExtra("tab", 0);
                Intrinsics.checkNotNullExpressionValue(i, "putExtra(...)");
                // Review and stats screens open through fragment.launchAccount, while kinds 6, 7
                // and 9 call startActivity directly.
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 1: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetReviewActivity.class).putExtra("tab", 0);
                Intrinsics.checkNotNullExpressionValue(i, "putExtra(...)");
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 2: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetReviewActivity.class).putExtra("tab", 1);
                Intrinsics.checkNotNullExpressionValue(i, "putExtra(...)");
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 3: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetStatsActivity.class);
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 4: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetReviewActivity.class).putExtra("tab", 1);
                Intrinsics.checkNotNullExpressionValue(i, "putExtra(...)");
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 5: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetStatsActivity.class);
                fragment.launchAccount(i);
                return Unit.INSTANCE;
            }
            case 6: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, CetSpeechSettingsActivity.class);
                fragment.startActivity(i);
                return Unit.INSTANCE;
            }
            case 7: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                String token = SessionManager.getInstance(ctx).getToken();
                // A null token, or a blank one such as a string of spaces, opens LoginActivity
                // instead of FeedbackActivity.
                if (token == null || StringsKt.isBlank(token)) {
                    Intent i = new Intent(ctx, LoginActivity.class);
                    fragment.startActivity(i);
                } else {
                    Intent i = new Intent(ctx, FeedbackActivity.class);
                    fragment.startActivity(i);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                File cacheDir = ctx.getCacheDir();
                // listFiles returns null when the directory can't be listed. In that case nothing
                // is deleted, but the toast below is still shown.
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    int length = files.length;
                    int i = 0;
                    while (i < length) {
                        File file = files[i];
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        // The match is case-sensitive because ignoreCase is false. The boolean
                        // result of delete is not checked.
                        if (StringsKt.startsWith(name, "cet_audio_", false)) {
                            file.delete();
                        }
                        i++;
                    }
                }
                // The 0 is Toast.LENGTH_SHORT.
                Toast.makeText(ctx, "\u5df2\u6e05\u9664", 0).show();
                TextView badge = fragment.badgeView;
                // The badge may not exist yet; when it does, it is set to "0 MB" without measuring
                // the cache again, and the rebuild key takes the emptied cache, so a cache of the
                // old size made later still rebuilds the page.
                if (badge != null) {
                    badge.setText("0 MB");
                    fragment.setLastCetUiKey(fragment.buildCetUiKey());
                }
                return Unit.INSTANCE;
            }
            case 9: {
                MineFragment fragment = (MineFragment) target;
                Context ctx = (Context) context;
                Intent i = new Intent(ctx, AboutActivity.class);
                fragment.startActivity(i);
                return Unit.INSTANCE;
            }
            default: {
                // Reached for any kind below 0 or above 9. Besides context, the dialog receives a
                // new PrivacyAction for the activity with code 0.
                TongpingSplashActivity activity = (TongpingSplashActivity) target;
                UiHelper.showAgreementDialog(activity, "\u6211\u4eec\u975e\u5e38\u91cd\u89c6\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u3002\u82e5\u60a8\u4e0d\u540c\u610f%s\u548c%s\uff0c\u5c06\u65e0\u6cd5\u4f7f\u7528\u56db\u516d\u7ea7\u667a\u5b66\u63d0\u4f9b\u7684\u670d\u52a1\u3002\n\n\u60a8\u53ef\u4ee5\u518d\u6b21\u67e5\u770b\u534f\u8bae\u540e\u9009\u62e9\u540c\u610f\uff0c\u6216\u9000\u51fa\u5e94\u7528\u3002", "\u9000\u51fa\u5e94\u7528", "\u540c\u610f\u5e76\u7ee7\u7eed", new PrivacyAction(activity, 0), (PrivacyAction) context);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Untyped constructor, which the default branch needs. Its order is target, kind, then the
     * value stored as context, unlike the typed constructor.
     */
    public CetMenuAction(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.context = payload;
    }
}
