/*
 * Dispatches a click to one of many small screen actions, chosen by kind. The actions include
 * handing a recent unit to an access guard, finishing onboarding, storing a speech voice, jumping
 * to a paragraph, picking a payment method or plan, starting a pay-result task, requesting a login
 * code and closing dialogs before a callback. Each case casts target and argument to the types it
 * needs, so whoever builds the listener must pair each kind with matching objects. Most cases
 * forward straight to a method of the target, while the longer ones keep their checks inline.
 */
package app.cet.async;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.CetPaperSummary;
import com.ixdalix.kaoyan.bean.CetUnit;
import com.ixdalix.kaoyan.bean.VipOrderItem;
import com.ixdalix.kaoyan.bean.VipPlan;
import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity;
import com.ixdalix.kaoyan.ui.cet.CetOnboardingActivity;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;
import com.ixdalix.kaoyan.ui.cet.PaperDetailActivity;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.util.RecentUnit;
import com.ixdalix.kaoyan.util.SpeechSettings;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import dialogs.DialogBinding;
import kotlin.coroutines.Continuation;
import app.login.coroutine.SendCodeCountdownTask;
import com.ixdalix.kaoyan.util.AccessGuardTask;

/**
 * One listener serves many screens. The case decides how target and argument are cast, so
 * mismatched objects throw ClassCastException on click.
 */
public final class TargetArgumentClickListener implements View.OnClickListener {
    // Selects which click action runs.
    public final int kind;
    /**
     * What argument and target hold depends entirely on kind. The casts in onClick fix their types
     * per case.
     */
    public final Object argument;
    public final Object target;

    public TargetArgumentClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // Every case returns right after its action, so no case falls through to the next.
        switch (this.kind) {
            case 0:
                RecentUnit unit = (RecentUnit) this.argument;
                CetHistoryActivity cetHistoryActivity = (CetHistoryActivity) this.target;
                // The history activity fills two parameters of guard. The passage id, kind and
                // title come from the RecentUnit.
                AccessGuardTask.INSTANCE.guard(cetHistoryActivity, unit.passageId, cetHistoryActivity, unit.kind, unit.title);
                return;
            case 1:
                CetOnboardingActivity onboardingActivity = (CetOnboardingActivity) this.target;
                Object obj = this.argument;
                // The done flag is written before navigating. apply() commits asynchronously, so
                // finish() does not wait for the write.
                SharedPreferences.Editor edit = onboardingActivity.getSharedPreferences("cet_onboarding", 0).edit();
                edit.putBoolean("done", true).apply();
                Intent intent = new Intent(onboardingActivity, MainActivity.class);
                // argument is cast to the same activity type as target. It, not target, starts the
                // main screen and finishes.
                CetOnboardingActivity cetOnboardingActivity = (CetOnboardingActivity) obj;
                cetOnboardingActivity.startActivity(intent);
                cetOnboardingActivity.finish();
                return;
            case 2:
                // The callback in target receives the image view from argument, and its return
                // value is dropped.
                ImageView imageView = (ImageView) this.argument;
                ((Function1) this.target).invoke(imageView);
                return;
            // argument must be an ArrayList. It is passed on unchanged to redoMistakes.
            case 3:
                ((CetReviewActivity) this.target).redoMistakes((ArrayList) this.argument);
                return;
            case 4:
                String voice = (String) this.argument;
                CetSpeechSettingsActivity cetSpeechSettingsActivity = (CetSpeechSettingsActivity) this.target;
                // If either value is null, these checks throw before anything is stored or played.
                Intrinsics.checkNotNullParameter(cetSpeechSettingsActivity, "ctx");
                Intrinsics.checkNotNullParameter(voice, "voice");
                // The voice is stored only if the check passes for some entry of VOICES. The loop
                // stops at the first such entry.
                Iterator it = SpeechSettings.VOICES.iterator();
                while (true) {
                    if (it.hasNext()) {
                        // Only the first element of each pair is compared, using equals. A voice
                        // that matches no pair leaves the stored voice as it was, and the loop
                        // ends through the else branch.
                        if (Intrinsics.areEqual(((Pair) it.next()).getFirst(), voice)) {
                            cetSpeechSettingsActivity.getApplicationContext().getSharedPreferences("cet_speech_settings", 0).edit().putString("voice", voice).apply();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Content is rebuilt and the preview played even when the voice was not stored.
                cetSpeechSettingsActivity.buildSettingsContent();
                cetSpeechSettingsActivity.playPreview(voice);
                return;
            // The tab switch and the scroll act on the same MatchingActivity. The key must match a
            // key of paragraphBlocks for any scrolling to happen.
            case 5:
                final MatchingActivity activity = (MatchingActivity) this.target;
                String key = (String) this.argument;
                ViewGroup viewGroup = activity.tabSwitcher;
                // This switches to the second tab (child index 1) by simulating its click. It only
                // runs if that child exists and is a TextView.
                View childAt = viewGroup != null ? viewGroup.getChildAt(1) : null;
                TextView textView = childAt instanceof TextView ? (TextView) childAt : null;
                if (textView != null) {
                    textView.performClick();
                }
                // No scroll happens when key has no paragraph block or the container's parent is
                // not a ScrollView.
                final View view2 = activity.paragraphBlocks.get(key);
                if (view2 != null) {
                    View view3 = activity.container;
                    // A null container ends this branch in throw null.
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("container");
                        throw null;
                    }
                    ViewParent parent = view3.getParent();
                    // Only the container's direct parent is checked. A ScrollView further up the
                    // tree is not found, so nothing scrolls.
                    ScrollView scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
                    if (scrollView != null) {
                        // The scroll is posted, so it runs after the current message, once the tab
                        // switch above has been handled.
                        scrollView.post(new androidx.emoji2.text.ScrollToCardRunnable(scrollView, activity, view2, 3));
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // The static call runs first. If it throws, the dialog in target stays open.
                MineFragment.copyEmail((Context) this.argument);
                ((Dialog) this.target).dismiss();
                return;
            case 7:
                // Cases 7 and 8 forward the argument unchanged to the target's own method.
                PaperDetailActivity paperDetailActivity = (PaperDetailActivity) this.target;
                paperDetailActivity.showUnit((CetUnit) this.argument);
                return;
            case 8:
                CetPaperListFragment cetPaperListFragment = (CetPaperListFragment) this.target;
                cetPaperListFragment.openPaper((CetPaperSummary) this.argument);
                return;
            case 9:
                LinearLayout linearLayout = (LinearLayout) this.target;
                TextView textView2 = (TextView) this.argument;
                // GONE becomes VISIBLE and any other state becomes GONE. The label is read
                // afterwards, so it matches the new state.
                linearLayout.setVisibility(linearLayout.getVisibility() == 8 ? 0 : 8);
                // The first text is shown only while the layout is VISIBLE after the toggle. Every
                // other state shows the second text.
                textView2.setText(linearLayout.getVisibility() == 0 ? "收起参考" : "查看参考译文");
                return;
            case 10:
                VipActivity vipActivity = (VipActivity) this.target;
                // The choice is stored before updatePayButton runs, so that call can read the new
                // payment method.
                vipActivity.selectedPayment = (PaymentMethod) this.argument;
                vipActivity.updatePayButton();
                return;
            case 11:
                ((VipActivity) this.target).selectPlan((VipPlan) this.argument);
                return;
            case 12:
                // The order id is read before the exhausted check. A null argument therefore
                // throws even when further taps would otherwise do nothing.
                long payOrderId = ((VipOrderItem) this.argument).getPayOrderId();
                VipOrdersActivity vipOrdersActivity = (VipOrdersActivity) this.target;
                // exhausted works as a one-shot guard: once set, further taps do nothing. Nothing
                // here resets it.
                if (!vipOrdersActivity.exhausted) {
                    vipOrdersActivity.exhausted = true;
                    View view4 = vipOrdersActivity.progressBar;
                    if (view4 != null) {
                        // The task runs in the activity's lifecycle scope, so it is cancelled when
                        // the activity is destroyed. EmptyCoroutineContext adds no dispatcher, so
                        // the scope's own main-thread dispatcher applies.
                        view4.setVisibility(0);
                        // The progress bar is shown before the task launches. A missing bar throws
                        // before any task starts.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(vipOrdersActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> PayResultTaskKt.payResultTask(payOrderId, vipOrdersActivity, (Continuation) cont));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                }
                return;
            case 13:
                DialogBinding bind = (DialogBinding) this.target;
                // The phone number is read at tap time, not when the listener is made, so it
                // matches what is in the input field now.
                String phone = ((EditText) bind.currentPhoneInput).getText().toString();
                LoginActivity loginActivity = (LoginActivity) this.argument;
                // An invalid phone number only shows a toast; no code request is launched.
                if (!LoginActivity.isValidPhone(phone)) {
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.login_phone_invalid), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown task gets the activity, the dialog binding and the phone number
                // read above. It runs in the activity's lifecycle scope on the main dispatcher.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(loginActivity), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, cont) -> new SendCodeCountdownTask(loginActivity, bind, phone).invoke((Continuation) cont));
                return;
            case 14:
                Dialog dialog = (Dialog) this.target;
                // The dialog is dismissed before the callback runs, so it is already closed even
                // if the callback throws.
                dialog.dismiss();
                ((Function0) this.argument).invoke();
                return;
            default:
                // The default case serves every kind other than 0 to 14. Like case 14, it
                // dismisses first, but it then runs a Runnable instead of a Kotlin Function0.
                Dialog dialog2 = (Dialog) this.target;
                dialog2.dismiss();
                ((Runnable) this.argument).run();
                return;
        }
    }
}
