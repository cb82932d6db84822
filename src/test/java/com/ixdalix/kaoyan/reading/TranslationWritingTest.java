/*
 * Robolectric tests for translation practice and writing. On the translation screen each segment
 * reveals only its own reference, keywords and warning, and leaves the typed answer in place. The
 * whole reference can be shown at once, and a long press opens a dialog whose positive button
 * saves the reference through CetFavoriteStore. The writing screen shows the prompt, tips and a
 * bilingual sample essay; 精讲 adds sentence patterns, replacements and grammar, and 范文 leaves only
 * the English essay.
 */
package com.ixdalix.kaoyan.reading;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.ui.cet.TranslationActivity;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;
import com.ixdalix.kaoyan.util.CetFavoriteStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixdalix.kaoyan.reading.ReadingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Translation practice with its favourite dialog, and writing with its display modes. */
public class TranslationWritingTest extends AppTest {

    @Test
    public void translationSegmentsRevealTheirReferenceAndALongPressKeepsOne() {
        TranslationActivity a = open(TranslationActivity.class, "cet4_2024_12_set1_translation", "翻译训练").get();
        View root = a.getWindow().getDecorView();
        // The segment row is the parent of its numbered source sentence, and the test takes the
        // row's second child to be the answer input.
        View segment = (View) find(root, "1. 茶馆是人们喝茶聊天的地方。").getParent();
        EditText input = (EditText) ((android.view.ViewGroup) segment).getChildAt(1);
        input.setText("Teahouses are where people drink tea.");
        assertFalse(shows(a, "参考：Teahouses are places where people drink tea and chat."));

        // tap is scoped to this segment, so only its own reveal button can match.
        tap(segment, "查看参考译文");
        assertTrue(shows(a, "参考：Teahouses are places where people drink tea and chat."));
        // Revealing shows this segment's keywords and warning only; another segment's keyword line
        // stays hidden.
        assertTrue(shows(a, "  → chat"));
        assertTrue(shows(a, "⚠ 漏译“地方”，应使用 where 引导定语从句。"));
        assertFalse(shows(a, "  → today / nowadays"));
        // Revealing the reference leaves the user's typed answer untouched.
        assertEquals("Teahouses are where people drink tea.", input.getText().toString());
        click(a, "查看整篇参考译文");
        assertTrue(shows(a, "Teahouses are places where people drink tea and chat. Today, many young people"));

        // performLongClick returns true only when a listener handled the press.
        assertTrue(segment.performLongClick());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("加入收藏", texts(dialogView()).get(0));
        // Dialog texts are the title, then the English reference, a blank line and the numbered
        // source sentence.
        assertEquals("Teahouses are places where people drink tea and chat.\n\n1. 茶馆是人们喝茶聊天的地方。", texts(dialogView()).get(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        List<CetFavorite> kept = CetFavoriteStore.INSTANCE.getActiveFavorites(a);
        assertEquals(1, kept.size());
        // The saved favourite has kind translation, and its English is the reference, not the
        // user's input.
        assertEquals("cet4_2024_12_set1_translation translation Teahouses are places where people drink tea and chat.",
                kept.get(0).getPassageId() + " " + kept.get(0).getKind() + " " + kept.get(0).getEn());
    }

    @Test
    public void writingShowsThePromptTipsAndTheSampleEssayInEachDisplayMode() {
        WritingActivity a = open(WritingActivity.class, "cet4_2024_12_set1_writing", "范文：Why Young People Should Learn to Cook").get();
        View root = a.getWindow().getDecorView();
        assertTrue(shows(a, "Directions: For this part, you are allowed 30 minutes"));
        assertTrue(shows(a, "说明：本部分限时30分钟"));
        assertTrue(shows(a, "• 首段亮明观点，中间段给出两个理由。"));
        assertTrue(shows(a, "首先，在家做的饭通常更便宜也更健康。"));
        // The default mode shows the bilingual essay and tips but no pattern notes.
        assertFalse(shows(a, "句型：To begin with, ...  首先，……"));

        tap(root, "精讲");
        assertTrue(shows(a, "句型：To begin with, ...  首先，……"));
        assertTrue(shows(a, "替换：First of all / For one thing"));
        assertTrue(shows(a, "语法：made at home 为过去分词短语作后置定语。"));
        tap(root, "范文");
        assertTrue(shows(a, "To begin with, meals made at home are usually cheaper and healthier."));
        // 范文 mode drops both the Chinese lines and the 精讲 notes.
        assertFalse(shows(a, "首先，在家做的饭通常更便宜也更健康。"));
        assertFalse(shows(a, "句型：To begin with, ...  首先，……"));
    }
}
