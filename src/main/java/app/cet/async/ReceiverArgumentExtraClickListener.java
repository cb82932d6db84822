/*
 * A single click listener that runs one of eight unrelated actions chosen by kind, with receiver,
 * argument and extra cast to whatever that branch needs. A wrong object for a kind shows up only
 * as a ClassCastException when the view is clicked. The branches toggle a collapsible "mastered"
 * list and open a speech-speed picker and a theme popup. They also check unit access, open a type
 * list, toggle a subtitle favourite, and validate password-reset and password-change input before
 * launching coroutines.
 */
package app.cet.async;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.CetAccess;
import com.ixdalix.kaoyan.bean.CetSubtitle;
import com.ixdalix.kaoyan.bean.CetUnit;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;
import com.ixdalix.kaoyan.util.SpeechSettings;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.Continuation;

import app.account.task.UpdatePasswordDialogTask;
import app.login.coroutine.ResetPasswordFlowKt;
import dialogs.DialogBinding;
import base.BaseActivity;

public final class ReceiverArgumentExtraClickListener implements View.OnClickListener {
    /**
     * Expected objects as receiver/argument/extra: 0 LinearLayout/TextView/ArrayList; 1
     * CetSpeechControls/TextView/PassageAudioBar; 2 CetTypeListActivity/CetUnit/CetAccess; 3
     * BaseActivity/TextView/Function0; 4 PracticeHomeFragment/Context/TypeItem; 5
     * ListeningActivity/CetSubtitle/ImageView; 6 DialogBinding/LoginActivity/Dialog. Any other
     * kind expects ChangePasswordInputs/AccountInfoActivity/Dialog.
     */
    public final int kind;
    public final Object receiver;
    public final Object argument;
    public final Object extra;

    public ReceiverArgumentExtraClickListener(Object receiver, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            // GONE (8) becomes VISIBLE (0), and any other state becomes GONE, including INVISIBLE.
            // The header is then rebuilt from the new state: a visible list of 3 items reads "▾
            // 已掌握 (3)" and a hidden one "▸ 已掌握 (3)".
            case 0:
                ((LinearLayout) this.receiver).setVisibility(((LinearLayout) this.receiver).getVisibility() == 8 ? 0 : 8);
                ((TextView) this.argument).setText((((LinearLayout) this.receiver).getVisibility() == 0 ? "▾" : "▸") + " 已掌握 (" + ((ArrayList) this.extra).size() + ")");
                return;
            case 1: {
                // The labels follow the order of SPEED_OPTIONS, so a dialog index maps straight
                // back to the same speed array.
                float[] speedOptions = SpeechSettings.SPEED_OPTIONS;
                ArrayList arrayList = new ArrayList(speedOptions.length);
                for (float f3 : speedOptions) {
                    arrayList.add(SpeechSettings.formatRate(f3));
                }
                String[] strArr = (String[]) arrayList.toArray(new String[0]);
                CetSpeechControls cetSpeechControls = (CetSpeechControls) this.receiver;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cetSpeechControls.activity);
                dialogBuilder.setTitle("朗读语速");
                float[] options = SpeechSettings.SPEED_OPTIONS;
                int length = options.length;
                // position of the current speed in the options, -1 if absent
                int selectedIndex = 0;
                while (true) {
                    if (selectedIndex >= length) {
                        selectedIndex = -1;
                        break;
                    }
                    // The match uses exact float equality, so a current speed that is not exactly
                    // one of the options leaves -1 and no item is checked.
                    if (options[selectedIndex] == cetSpeechControls.speed) {
                        break;
                    }
                    selectedIndex++;
                }
                // Applying the picked speed is left to SpeedOptionClickListener. It gets the speed
                // label view and the audio bar to update.
                SpeedOptionClickListener speedListener = new SpeedOptionClickListener(cetSpeechControls, (TextView) this.argument, (PassageAudioBar) this.extra);
                dialogBuilder.setSingleChoiceItems(strArr, selectedIndex, speedListener);
                dialogBuilder.create().show();
                return;
            }
            case 2:
                ((CetTypeListActivity) this.receiver).checkUnitAccess((CetUnit) this.argument, (CetAccess) this.extra);
                return;
            // Builds a dropdown with one row per ColorPalette constant, in enum order, anchored
            // under the argument TextView.
            case 3: {
                BaseActivity baseActivity = (BaseActivity) this.receiver;
                LinearLayout linearLayout = new LinearLayout(baseActivity);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(ThemeViews.dp(baseActivity, 8), ThemeViews.dp(baseActivity, 8), ThemeViews.dp(baseActivity, 8), ThemeViews.dp(baseActivity, 8));
                linearLayout.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.surface, ThemeViews.dp(baseActivity, 14)));
                // Both sizes wrap the content, and true makes the popup focusable; together with
                // outside touch, a tap outside dismisses it.
                PopupWindow popupWindow = new PopupWindow(linearLayout, -2, -2, true);
                popupWindow.setOutsideTouchable(true);
                // A transparent background, so only the layout's own rounded drawable shows around
                // the rows.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setElevation(ThemeViews.dp(baseActivity, 12));
                ColorPalette[] values = ColorPalette.values();
                int length = values.length;
                int i6 = 0;
                while (i6 < length) {
                    ColorPalette colorPalette = values[i6];
                    // The row for the active theme uses its own selectedFill and selectedText with
                    // a bold label. Every other row uses the current theme's surface and
                    // textColor.
                    boolean z4 = colorPalette == ThemeViews.currentTheme;
                    LinearLayout linearLayout2 = new LinearLayout(baseActivity);
                    linearLayout2.setOrientation(0);
                    linearLayout2.setGravity(16);
                    linearLayout2.setPadding(ThemeViews.dp(baseActivity, 10), ThemeViews.dp(baseActivity, 9), ThemeViews.dp(baseActivity, 18), ThemeViews.dp(baseActivity, 9));
                    linearLayout2.setBackground(ThemeViews.createRoundedDrawable(z4 ? colorPalette.selectedFill : ThemeViews.currentTheme.surface, ThemeViews.dp(baseActivity, 10)));
                    TextView textView2 = new TextView(baseActivity);
                    // An "A" sample drawn in each palette's text colour on an oval (shape 1) with
                    // that palette's fill and a 1 dp stroke, sized 13 sp (unit 2).
                    textView2.setText("A");
                    textView2.setGravity(17);
                    textView2.setTextColor(colorPalette.textColor);
                    textView2.setTypeface(textView2.getTypeface(), 1);
                    textView2.setTextSize(2, 13.0f);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(1);
                    gradientDrawable.setColor(colorPalette.fillColor);
                    gradientDrawable.setStroke(ThemeViews.dp(baseActivity, 1), colorPalette.strokeColor);
                    textView2.setBackground(gradientDrawable);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ThemeViews.dp(baseActivity, 30), ThemeViews.dp(baseActivity, 30));
                    layoutParams.rightMargin = ThemeViews.dp(baseActivity, 10);
                    textView2.setLayoutParams(layoutParams);
                    linearLayout2.addView(textView2);
                    TextView textView3 = new TextView(baseActivity);
                    textView3.setText(colorPalette.label);
                    textView3.setTextColor(z4 ? colorPalette.selectedText : ThemeViews.currentTheme.textColor);
                    textView3.setTypeface(textView3.getTypeface(), z4 ? 1 : 0);
                    textView3.setTextSize(2, 15.0f);
                    linearLayout2.addView(textView3);
                    // Choosing a row is handled by ThemeOptionClickListener, which gets the
                    // palette, activity, anchor view, the Function0 callback and the popup.
                    linearLayout2.setOnClickListener(new ThemeOptionClickListener(colorPalette, baseActivity, (TextView) this.argument, (Function0) this.extra, popupWindow));
                    linearLayout.addView(linearLayout2);
                    i6++;
                }
                // Shown 4 dp below the anchor, with no horizontal offset.
                popupWindow.showAsDropDown((TextView) this.argument, 0, ThemeViews.dp(baseActivity, 4));
                return;
            }
            case 4: {
                Intent intent = new Intent((Context) this.argument, (Class<?>) CetTypeListActivity.class);
                PracticeHomeFragment practiceHomeFragment = (PracticeHomeFragment) this.receiver;
                // Tab 0 means CET4 with the title prefix "四级"; any other tab means CET6 and "六级".
                // Tab 1 with a type named "X" gives the title "六级 · X".
                Intent intent1 = intent.putExtra("level", practiceHomeFragment.selectedTab == 0 ? "CET4" : "CET6");
                TypeItem typeItem = (TypeItem) this.extra;
                practiceHomeFragment.startActivity(intent1.putExtra("kind", typeItem.kind).putExtra("title", (practiceHomeFragment.selectedTab == 0 ? "四级" : "六级") + " · " + typeItem.name));
                return;
            }
            case 5: {
                CetSubtitle subtitle = (CetSubtitle) this.argument;
                String englishText = subtitle.getEnglishText();
                String chineseTranslation = subtitle.getChineseTranslation();
                // toggleFavorite's boolean picks the icon tint: true uses the accent colour, false
                // the subtitle colour.
                int tint = ((ListeningActivity) this.receiver).toggleFavorite(englishText, chineseTranslation) ? ThemeViews.currentTheme.accent : ThemeViews.currentTheme.subtitleText;
                ((ImageView) this.extra).setColorFilter(tint);
                return;
            }
            case 6: {
                DialogBinding inputs = (DialogBinding) this.receiver;
                String string = ((EditText) inputs.currentPhoneInput).getText().toString();
                String string2 = ((EditText) inputs.codeInput).getText().toString();
                String string3 = ((EditText) inputs.phoneInput).getText().toString();
                LoginActivity loginActivity = (LoginActivity) this.argument;
                // Checks run in order: phone, then a code of 4–6 digits, then a new password of
                // 4–16 characters, and the first failure shows its toast. A code of "12a4" passes
                // the length check but fails the digit loop, giving the code_verifycode toast.
                if (LoginActivity.isValidPhone(string)) {
                    int length2 = string2.length();
                    // 4 <= length < 7 allows codes of 4, 5 or 6 characters; an empty code fails
                    // here.
                    if (4 <= length2 && length2 < 7) {
                        boolean z2;
                        int i7 = 0;
                        while (true) {
                            if (i7 >= string2.length()) {
                                z2 = true;
                                break;
                            } else {
                                if (!Character.isDigit(string2.charAt(i7))) {
                                    z2 = false;
                                    break;
                                }
                                i7++;
                            }
                        }
                        if (z2) {
                            int length3 = string3.length();
                            // Allows 4 to 16 characters; 3 or 17 shows the length toast.
                            if (4 <= length3 && length3 < 17) {
                                // The reset runs on the main dispatcher in the activity's
                                // lifecycle scope, so it is cancelled when that lifecycle is
                                // destroyed. It receives the phone, dialog, code and new password.
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(loginActivity), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, cont) -> ResetPasswordFlowKt.resetPasswordFlow(loginActivity, string, (Dialog) this.extra, string2, string3, (Continuation) cont));
                                return;
                            } else {
                                Toast.makeText(loginActivity, loginActivity.getString(R.string.login_reset_password_length), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.code_verifycode), 0).show();
                    return;
                }
                Toast.makeText(loginActivity, loginActivity.getString(R.string.phone_error), 0).show();
                return;
            }
            default: {
                // Reached by any kind outside 0–6. The new password must be 4–16 characters and
                // must match the confirmation, checked in that order.
                N.ChangePasswordInputs inputs = (N.ChangePasswordInputs) this.receiver;
                String string4 = inputs.newPassword.getText().toString();
                String string5 = inputs.confirmation.getText().toString();
                int length4 = string4.length();
                AccountInfoActivity accountInfoActivity = (AccountInfoActivity) this.argument;
                if (4 <= length4 && length4 < 17) {
                    if (string4.equals(string5)) {
                        // The loading state is shown before the update task starts; the task gets
                        // the dialog and the new password.
                        accountInfoActivity.showLoading();
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(accountInfoActivity), Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, cont) -> new UpdatePasswordDialogTask(accountInfoActivity, (Dialog) this.extra, string4).invoke((Continuation) cont));
                    } else {
                        Toast.makeText(accountInfoActivity, accountInfoActivity.getString(R.string.psw_inconsistent), 0).show();
                    }
                } else {
                    Toast.makeText(accountInfoActivity, accountInfoActivity.getString(R.string.login_password_length), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
