/*
 * Acts as a one-argument Kotlin callback that applies a chosen value to one of many screens or
 * helpers, with mode deciding both the owner's type and what the argument means. Several branches
 * store an index on the owner and then call its refresh method, so the change shows at once. Two
 * branches save a UserData session through CetSessionManager, and one keeps a badge view for later
 * use. Every branch returns Unit.INSTANCE. The owner and argument must match the casts for the
 * mode, or invoke throws ClassCastException.
 */
package app.cet.async;

import android.view.View;
import android.widget.TextView;

import com.ixdalix.kaoyan.bean.UserData;
import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity;
import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;
import com.ixdalix.kaoyan.ui.cet.FeedbackActivity;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;
import com.ixdalix.kaoyan.util.CetSessionManager;
import com.ixdalix.kaoyan.util.SpeechSettings;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingCallback implements Function1<Object, Unit> {
    // Selects which owner and action this callback serves.
    public final int mode;
    public final Object owner;

    public SettingCallback(int i, Object obj) {
        this.mode = i;
        this.owner = obj;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (mode) {
            case 0:
                int level = (Integer) obj;
                CetHistoryActivity cetHistoryActivity = (CetHistoryActivity) owner;
                cetHistoryActivity.filterLevel = level;
                // Changing the filter resets paging to the first 30 items, the same step that the
                // load-more click adds.
                cetHistoryActivity.pageSize = 30;
                cetHistoryActivity.refreshContent();
                return Unit.INSTANCE;
            case 1:
                int speedIndex = (Integer) obj;
                // The index is looked up first, so an index outside SPEED_OPTIONS throws
                // ArrayIndexOutOfBoundsException before anything is saved.
                float f = SpeechSettings.SPEED_OPTIONS[speedIndex];
                CetSpeechSettingsActivity cetSpeechSettingsActivity = (CetSpeechSettingsActivity) owner;
                Intrinsics.checkNotNullParameter(cetSpeechSettingsActivity, "ctx");
                float[] speedOptions = SpeechSettings.SPEED_OPTIONS;
                // The loop persists the rate under "rate" in the cet_speech_settings preferences
                // only if it equals an allowed option. A value taken from that same array normally
                // passes.
                for (float f2 : speedOptions) {
                    if (f2 == f) {
                        cetSpeechSettingsActivity.getApplicationContext().getSharedPreferences("cet_speech_settings", 0).edit().putFloat("rate", f).apply();
                        break;
                    }
                }
                // The preview is played with the currently stored voice only after the rate has
                // been written.
                cetSpeechSettingsActivity.playPreview(SpeechSettings.getVoice(cetSpeechSettingsActivity));
                return Unit.INSTANCE;
            case 2:
                ((FeedbackActivity) owner).typeIndex = ((Integer) obj).intValue();
                return Unit.INSTANCE;
            case 3:
                int subtitleMode = (Integer) obj;
                ListeningActivity listeningActivity = (ListeningActivity) owner;
                listeningActivity.subtitleMode = subtitleMode;
                listeningActivity.updateSentenceVisibility();
                return Unit.INSTANCE;
            case 4:
                int tab = (Integer) obj;
                MatchingActivity matchingActivity = (MatchingActivity) owner;
                // Tab 0 shows the questions and tab 1 the paragraphs; any other value hides both.
                // An unset holder raises UninitializedPropertyAccessException, and questionsHolder
                // is already updated before paragraphsHolder is checked.
                View view = matchingActivity.questionsHolder;
                if (view != null) {
                    view.setVisibility(tab == 0 ? 0 : 8);
                    View view2 = matchingActivity.paragraphsHolder;
                    if (view2 != null) {
                        view2.setVisibility(tab == 1 ? 0 : 8);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("paragraphsHolder");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("questionsHolder");
                throw null;
            case 5:
                TextView badge = (TextView) obj;
                Intrinsics.checkNotNullParameter(badge, "it");
                ((MineFragment) owner).badgeView = badge;
                return Unit.INSTANCE;
            case 6:
                int examIndex = (Integer) obj;
                CetPaperListFragment cetPaperListFragment = (CetPaperListFragment) owner;
                // Index 0 selects CET4 and every other index selects CET6. After that, the year
                // tabs are rebuilt and then the paper list.
                cetPaperListFragment.examType = examIndex == 0 ? "CET4" : "CET6";
                cetPaperListFragment.rebuildYearTabs();
                cetPaperListFragment.rebuildList(false);
                return Unit.INSTANCE;
            case 7:
                int viewMode = (Integer) obj;
                ReadingActivity readingActivity = (ReadingActivity) owner;
                readingActivity.viewMode = viewMode;
                readingActivity.refreshTabs();
                return Unit.INSTANCE;
            case 8:
                UserData session = (UserData) obj;
                Intrinsics.checkNotNullParameter(session, "it");
                // Cases 8 and 9 save the session the same way for different owners. Only case 8
                // null-checks the session first, throwing with the parameter name "it" if it is
                // null.
                CetSessionManager.saveVipSession((VipActivity) owner, session);
                return Unit.INSTANCE;
            case 9:
                UserData session2 = (UserData) obj;
                CetSessionManager.saveVipSession((VipOrdersActivity) owner, session2);
                return Unit.INSTANCE;
            default:
                // In the default branch the value is stored as the writing screen's display mode,
                // and applyDisplayMode then redraws it.
                int displayMode = (Integer) obj;
                WritingActivity writingActivity = (WritingActivity) owner;
                writingActivity.displayMode = displayMode;
                writingActivity.applyDisplayMode();
                return Unit.INSTANCE;
        }
    }
}
