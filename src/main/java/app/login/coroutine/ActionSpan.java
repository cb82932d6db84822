/*
 * A clickable text span with three behaviours picked by mode. Modes 0 and 1 open the policy screen
 * from the login activity with a user or privacy type extra. Any other mode turns a tapped cloze
 * blank into a bottom-sheet word picker on the banked cloze activity. The host is cast to
 * LoginActivity or BankedClozeActivity according to mode, so a span built with the other activity
 * type throws ClassCastException on click. For the picker, onClick reads the activity's data,
 * selectedWords and wordBankByKey, sets activeBlank and stores the new sheet in activity.dialog.
 * Choosing, clearing, closing and dismissing are handed to listener objects built with the
 * activity, the blank number and the sheet.
 */
package app.login.coroutine;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.animation.ClickListener;
import base.BaseActivity;
import app.cet.async.ActionClickListener;
import app.cet.async.ClozeChoiceClickListener;
import app.cet.async.ClozeDialogDismissListener;
import app.cet.async.DialogShowListener;
import app.cet.async.ThemeViews;
import kotlin.collections.CollectionsKt;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.insets.InsetsPaddingListener;
import kotlin.text.StringsKt;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.CetBankedClozeData;
import com.ixdalix.kaoyan.bean.CetWordBankItem;
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.policy.PolicyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class ActionSpan extends ClickableSpan {
    public final BaseActivity host;
    // 0: user agreement link, 1: privacy policy link, otherwise: a cloze blank
    public final int mode;
    // Link color for the policy links, blank number for the cloze blank
    public final int color;

    /**
     * The int used as link colour or blank number comes before the mode in the argument list,
     * while the fields are assigned in the other order.
     */
    public ActionSpan(BaseActivity baseActivity, int color, int i) {
        this.mode = i;
        this.host = baseActivity;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int ignoredUser = LoginActivity.emptyValue;
                LoginActivity userLoginActivity = (LoginActivity) this.host;
                Intent intent = new Intent(userLoginActivity, PolicyActivity.class);
                // The two link cases differ only in the extra_policy_type value put on the intent.
                intent.putExtra("extra_policy_type", "type_user");
                userLoginActivity.startActivity(intent);
                return;
            case 1:
                int ignoredPrivacy = LoginActivity.emptyValue;
                LoginActivity privacyLoginActivity = (LoginActivity) this.host;
                Intent intent2 = new Intent(privacyLoginActivity, PolicyActivity.class);
                intent2.putExtra("extra_policy_type", "type_privacy");
                privacyLoginActivity.startActivity(intent2);
                return;
            default:
                BankedClozeActivity activity = (BankedClozeActivity) this.host;
                // Once the activity is marked answered, taps on blanks do nothing, so no picker
                // opens after answering.
                if (!activity.answered) {
                    int currentBlank = this.color;
                    // The tapped blank is recorded as active and the blanks are redrawn before the
                    // sheet is built, so the state is updated even if the sheet is never shown
                    // because the word bank turns out empty.
                    activity.activeBlank = currentBlank;
                    activity.refreshBlanks();
                    CetBankedClozeData cetBankedClozeData = activity.data;
                    // Missing data or a null word bank is treated as an empty list, which leads to
                    // the toast below rather than an empty sheet.
                    Iterable list = cetBankedClozeData != null ? cetBankedClozeData.getWordBank() : null;
                    if (list == null) {
                        list = CollectionsKt.emptyList();
                    }
                    List<CetWordBankItem> validBankItems = new ArrayList<>();
                    for (Object element : list) {
                        CetWordBankItem item = (CetWordBankItem) element;
                        // Only entries with both a non-blank key and a non-blank word become
                        // options. For example, a bank of five entries where one has a blank word
                        // yields four options.
                        if (!(item.getKey() == null || StringsKt.isBlank(item.getKey()))) {
                            if (!(item.getWord() == null || StringsKt.isBlank(item.getWord()))) {
                                validBankItems.add(item);
                            }
                        }
                    }
                    if (validBankItems.isEmpty()) {
                        // Duration 0 is Toast.LENGTH_SHORT. No sheet is opened when no usable
                        // entries remain.
                        Toast.makeText(activity, "\u8bcd\u5e93\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 0).show();
                        return;
                    }
                    // Dismissing any sheet the activity still holds keeps at most one picker open.
                    // The new sheet takes its place in activity.dialog further down.
                    BottomSheetDialog previousDialog = activity.dialog;
                    if (previousDialog != null) {
                        previousDialog.dismiss();
                    }
                    HashMap selectedKeys = activity.selectedWords;
                    // selectedWords maps a blank number to its chosen key. Null here means the
                    // blank is still empty, which decides the subtitle text and whether a clear
                    // button is added.
                    String currentKey = (String) selectedKeys.get(currentBlank);
                    BottomSheetDialog sheet = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
                    LinearLayout sheetContent = new LinearLayout(activity);
                    // Orientation 1 is LinearLayout.VERTICAL.
                    sheetContent.setOrientation(1);
                    // Padding is 18dp on the sides and bottom and 10dp on top. The bottom value is
                    // read again later for inset handling.
                    int dp = ThemeViews.dp(activity, 18);
                    sheetContent.setPadding(dp, ThemeViews.dp(activity, 10), dp, ThemeViews.dp(activity, 18));
                    GradientDrawable sheetBackground = new GradientDrawable();
                    sheetBackground.setColor(ThemeViews.currentTheme.surface);
                    float dp2 = ThemeViews.dp(activity, 22);
                    // Only the top corners are rounded
                    sheetBackground.setCornerRadii(new float[]{dp2, dp2, dp2, dp2, 0.0f, 0.0f, 0.0f, 0.0f});
                    sheetContent.setBackground(sheetBackground);
                    FrameLayout dragContainer = new FrameLayout(activity);
                    dragContainer.setLayoutParams(new LinearLayout.LayoutParams(activity.MATCH_PARENT, ThemeViews.dp(activity, 18)));
                    View dragHandle = new View(activity);
                    dragHandle.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.outline, ThemeViews.dp(activity, 2)));
                    // Gravity 17 is Gravity.CENTER, so a 38x4dp pill sits centred in an 18dp-tall
                    // strip as the drag handle.
                    dragHandle.setLayoutParams(new FrameLayout.LayoutParams(ThemeViews.dp(activity, 38), ThemeViews.dp(activity, 4), 17));
                    dragContainer.addView(dragHandle);
                    sheetContent.addView(dragContainer);
                    LinearLayout header = new LinearLayout(activity);
                    // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL. The text
                    // column goes on the left and the close button on the right.
                    header.setOrientation(0);
                    header.setGravity(16);
                    LinearLayout headerText = new LinearLayout(activity);
                    headerText.setOrientation(1);
                    // Zero width with weight 1 lets the text column take all the width the 36dp
                    // close button leaves.
                    headerText.setLayoutParams(new LinearLayout.LayoutParams(0, activity.WRAP_CONTENT, 1.0f));
                    headerText.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, activity, "\u7b2c " + currentBlank + " \u7a7a \u00b7 \u9009\u62e9\u7b54\u6848", 19.0f, ThemeViews.currentTheme.textPrimary, 0, 32));
                    String description = "\u70b9\u51fb\u9009\u9879\u540e\u81ea\u52a8\u586b\u5165\uff0c\u5e76\u5b9a\u4f4d\u4e0b\u4e00\u7a7a";
                    // When the blank already has an answer, the subtitle names its key and word
                    // instead of the default hint. A key missing from wordBankByKey shows the key
                    // followed by an empty word.
                    if (currentKey != null) {
                        CetWordBankItem currentItem = (CetWordBankItem) activity.wordBankByKey.get(currentKey);
                        String currentWord = currentItem != null ? currentItem.getWord() : null;
                        description = "\u5f53\u524d\uff1a" + currentKey + " " + (currentWord == null ? "" : currentWord) + "\uff0c\u53ef\u76f4\u63a5\u66ff\u6362";
                        if (description == null) {
                            description = "\u70b9\u51fb\u9009\u9879\u540e\u81ea\u52a8\u586b\u5165\uff0c\u5e76\u5b9a\u4f4d\u4e0b\u4e00\u7a7a";
                        }
                    }
                    headerText.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, activity, description, 12.0f, ThemeViews.currentTheme.textSecondary, 3, 16));
                    header.addView(headerText);
                    TextView closeTextView = new TextView(activity);
                    closeTextView.setText("\u00d7");
                    closeTextView.setGravity(17);
                    closeTextView.setTextColor(ThemeViews.currentTheme.textSecondary);
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text sizes in this sheet scale with
                    // the user's font setting.
                    closeTextView.setTextSize(2, 24.0f);
                    closeTextView.setContentDescription("\u5173\u95ed\u8bcd\u5e93");
                    closeTextView.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.surfaceVariant, ThemeViews.dp(activity, 18)));
                    closeTextView.setLayoutParams(new LinearLayout.LayoutParams(ThemeViews.dp(activity, 36), ThemeViews.dp(activity, 36)));
                    closeTextView.setOnClickListener(new ClickListener(5, sheet));
                    header.addView(closeTextView);
                    sheetContent.addView(header);
                    // The count shown is that of the filtered options, not of the raw word bank.
                    sheetContent.addView(ThemeViews.createText(activity, "\u5168\u90e8 " + validBankItems.size() + " \u4e2a\u9009\u9879 \u00b7 \u5df2\u7528\u8bcd\u6807\u6ce8\u6240\u5728\u7a7a\u683c\uff0c\u70b9\u51fb\u53ef\u6539\u586b", 12.0f, ThemeViews.currentTheme.accent, true, 12));
                    LinearLayout grid = new LinearLayout(activity);
                    grid.setOrientation(1);
                    grid.setLayoutParams(new LinearLayout.LayoutParams(activity.MATCH_PARENT, activity.WRAP_CONTENT));
                    // Screens narrower than 380dp get 68dp cells instead of 64dp, because options
                    // there use three lines instead of two.
                    boolean isCompact = activity.getResources().getConfiguration().screenWidthDp < 380;
                    int option_height = ThemeViews.dp(activity, isCompact ? 68 : 64);
                    // Options are laid out in rows of three
                    for (Object chunk : CollectionsKt.chunked(validBankItems, 3)) {
                        // chunked yields lists of at most three items. For example, ten options
                        // give rows of 3, 3, 3 and 1.
                        List list2 = (List) chunk;
                        LinearLayout row = new LinearLayout(activity);
                        row.setOrientation(0);
                        row.setLayoutParams(new LinearLayout.LayoutParams(activity.MATCH_PARENT, activity.WRAP_CONTENT));
                        Iterator it = list2.iterator();
                        while (it.hasNext()) {
                            CetWordBankItem item2 = (CetWordBankItem) it.next();
                            String key = item2.getKey() != null ? item2.getKey() : "";
                            // Find the blank that already uses this key, if any
                            Iterator it2 = selectedKeys.entrySet().iterator();
                            Object next;
                            while (true) {
                                if (it2.hasNext()) {
                                    next = it2.next();
                                    // Objects.equals tolerates null values in selectedWords. If
                                    // one key were stored for several blanks, the first match in
                                    // HashMap iteration order is the one reported.
                                    if (Objects.equals(((Map.Entry) next).getValue(), key)) {
                                        break;
                                    }
                                } else {
                                    next = null;
                                    break;
                                }
                            }
                            Map.Entry usedEntry = (Map.Entry) next;
                            Integer usedFor = usedEntry != null ? (Integer) usedEntry.getKey() : null;
                            // Three states drive the text, colour and background of each cell:
                            // chosen for this blank, used by another blank, or free.
                            boolean isActive = usedFor != null && usedFor.intValue() == currentBlank;
                            boolean isCompact2 = activity.getResources().getConfiguration().screenWidthDp < 380;
                            // The status line shows the current-answer label, or the number of the
                            // other blank using this word, or else the part of speech, with a
                            // generic label when pos is null or blank.
                            String status = isActive ? "\u5f53\u524d\u7b54\u6848" : usedFor != null ? "\u5df2\u7528 \u00b7 \u7b2c " + usedFor + " \u7a7a" : (item2.getPos() == null || StringsKt.isBlank(item2.getPos())) ? "\u53ef\u9009" : item2.getPos();
                            TextView optionTextView = new TextView(activity);
                            // In compact layout, key, word and status go on three lines. Otherwise
                            // key and word share the first line, which matches the line count set
                            // just below.
                            optionTextView.setText(isCompact2 ? key + "\n" + item2.getWord() + "\n" + status : key + "  " + item2.getWord() + "\n" + status);
                            optionTextView.setGravity(17);
                            optionTextView.setLines(isCompact2 ? 3 : 2);
                            optionTextView.setEllipsize(TextUtils.TruncateAt.END);
                            optionTextView.setTextSize(2, isCompact2 ? 11.0f : 12.5f);
                            // Style 1 is Typeface.BOLD and 0 is NORMAL, so only the current answer
                            // is bold.
                            optionTextView.setTypeface(optionTextView.getTypeface(), isActive ? 1 : 0);
                            optionTextView.setTextColor(isActive ? ThemeViews.currentTheme.onAccent : usedFor != null ? ThemeViews.currentTheme.textSecondary : ThemeViews.currentTheme.textPrimary);
                            optionTextView.setPadding(ThemeViews.dp(activity, 4), 0, ThemeViews.dp(activity, 4), 0);
                            // The active cell passes accent for both colour arguments and 0 as the
                            // last argument. Used and free cells both pass outline and 1 and
                            // differ only in their fill.
                            optionTextView.setBackground(isActive ? activity.createRoundedBackground(ThemeViews.currentTheme.accent, ThemeViews.currentTheme.accent, 0) : usedFor != null ? activity.createRoundedBackground(ThemeViews.currentTheme.surfaceVariant, ThemeViews.currentTheme.outline, 1) : activity.createRoundedBackground(ThemeViews.currentTheme.surface, ThemeViews.currentTheme.outline, 1));
                            // The accessibility label joins key, word, the part of speech when it
                            // is non-blank, and a usage suffix. For example, key A, word apple,
                            // pos n. and a word used by blank 3 give "A apple n." followed by the
                            // suffix naming blank 3.
                            StringBuilder description2 = new StringBuilder();
                            description2.append(key);
                            description2.append(' ');
                            description2.append(item2.getWord());
                            String pos = item2.getPos();
                            if (pos != null) {
                                if (StringsKt.isBlank(pos)) {
                                    pos = null;
                                }
                                if (pos != null) {
                                    description2.append(' ');
                                    description2.append(pos);
                                }
                            }
                            if (isActive) {
                                description2.append("\uff0c\u5f53\u524d\u7b54\u6848");
                            } else if (usedFor != null) {
                                description2.append("\uff0c\u5df2\u7528\u4e8e\u7b2c ");
                                description2.append(usedFor.intValue());
                                description2.append(" \u7a7a");
                            }
                            String spannedDescription = description2.toString();
                            optionTextView.setContentDescription(spannedDescription);
                            // Options already used by another blank are not disabled. They get the
                            // same listener with this blank number, the option's key and the
                            // sheet.
                            optionTextView.setOnClickListener(new ClozeChoiceClickListener(activity, currentBlank, key, sheet));
                            // Zero width with weight 1 splits each row into three equal cells,
                            // spaced by the 8dp top and 6dp right margins.
                            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(0, option_height, 1.0f);
                            optionParams.topMargin = ThemeViews.dp(activity, 8);
                            optionParams.rightMargin = ThemeViews.dp(activity, 6);
                            row.addView(optionTextView, optionParams);
                        }
                        // Pad a short last row with empty cells
                        int emptySpace = 3 - list2.size();
                        // For example, a last row holding one option gets two empty views, so its
                        // cell keeps the same width as cells in full rows.
                        for (int index = 0; index < emptySpace; index++) {
                            View emptyView = new View(activity);
                            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0, option_height, 1.0f);
                            emptyParams.topMargin = ThemeViews.dp(activity, 8);
                            emptyParams.rightMargin = ThemeViews.dp(activity, 6);
                            row.addView(emptyView, emptyParams);
                        }
                        grid.addView(row);
                    }
                    ScrollView scrollView = new ScrollView(activity);
                    // fillViewport stretches the grid to the scroll view's height when the options
                    // are fewer than would fill it.
                    scrollView.setFillViewport(true);
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.addView(grid);
                    scrollView.setLayoutParams(new LinearLayout.LayoutParams(activity.MATCH_PARENT, activity.WRAP_CONTENT));
                    sheetContent.addView(scrollView);
                    // The clear button is added only when the blank already holds a key. It hands
                    // the blank and the sheet to ActionClickListener in mode 0.
                    if (currentKey != null) {
                        TextView clearButton = new TextView(activity);
                        clearButton.setText("\u6e05\u7a7a\u6b64\u7a7a");
                        clearButton.setGravity(17);
                        clearButton.setTextColor(ThemeViews.currentTheme.danger);
                        clearButton.setTextSize(2, 14.0f);
                        clearButton.setTypeface(clearButton.getTypeface(), 1);
                        clearButton.setBackground(activity.createRoundedBackground(ThemeViews.currentTheme.dangerBackground, ThemeViews.currentTheme.danger, 1));
                        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(activity.MATCH_PARENT, ThemeViews.dp(activity, 44));
                        clearParams.topMargin = ThemeViews.dp(activity, 12);
                        clearButton.setLayoutParams(clearParams);
                        clearButton.setOnClickListener(new ActionClickListener(activity, currentBlank, sheet, 0));
                        sheetContent.addView(clearButton);
                    }
                    // The bottom padding set above is captured before any insets arrive and passed
                    // to InsetsPaddingListener.
                    int paddingBottom = sheetContent.getPaddingBottom();
                    ViewCompat.setOnApplyWindowInsetsListener(sheetContent, new InsetsPaddingListener(paddingBottom, 3));
                    sheet.setContentView(sheetContent);
                    sheet.setOnShowListener(new DialogShowListener(sheet, sheetContent, 0));
                    sheet.setOnDismissListener(new ClozeDialogDismissListener(activity, sheet));
                    // The sheet is stored in activity.dialog before show(), so the next tap on a
                    // blank finds and dismisses it.
                    activity.dialog = sheet;
                    sheet.show();
                    return;
                }
                return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        switch (this.mode) {
            case 0:
                textPaint.setColor(this.color);
                textPaint.setUnderlineText(false);
                return;
            case 1:
                textPaint.setColor(this.color);
                textPaint.setUnderlineText(false);
                return;
            // In this mode color holds a blank number, so it is not applied to the paint and the
            // text keeps its own colour.
            default:
                textPaint.setUnderlineText(false);
                return;
        }
    }
}
