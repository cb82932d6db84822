/*
 * Lets the translation screen pass one of two actions as a Kotlin no-argument function, selected
 * by kind. Here kind 0 creates speech controls, the reverse of the reading screen's callback.
 */
package app.cet.async;

import kotlin.jvm.functions.Function0;
import com.ixdalix.kaoyan.bean.CetTranslationData;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.ui.cet.TranslationActivity;
import kotlin.Unit;

/**
 * [TranslationActivity] 的回调：创建朗读控件，或重新渲染译文。
 */
public final class TranslationActionCallback implements Function0 {
    public final int kind;
    public final TranslationActivity activity;

    public TranslationActionCallback(TranslationActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Kind 0 builds and returns new speech controls for the activity.
            case 0: return new CetSpeechControls(activity);
            default: {
                // Every other kind re-renders the stored translation if one is loaded and does
                // nothing otherwise, then returns Unit.
                CetTranslationData d = activity.translationData;
                if (d != null) {
                    activity.renderTranslation(d);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
