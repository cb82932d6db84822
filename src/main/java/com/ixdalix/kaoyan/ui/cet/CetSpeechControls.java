/*
 * Tracks which passage audio bar is playing and drives speech through CetSpeechPlayer.
 * addSpeechOption creates one bar per non-blank text and wires a text view's taps to it.
 * startPlayback stops any current speech, moves the playing flag from the previous bar to the new
 * one, and starts speaking with two tasks tagged by a new generation number. stopPlayback, also
 * run from the onStop callback that the constructor registers, clears the current bar and hides
 * the indicator.
 */
package com.ixdalix.kaoyan.ui.cet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixdalix.kaoyan.util.CetSpeechPlayer;
import com.ixdalix.kaoyan.util.SpeechSettings;

import kotlin.text.StringsKt;

import app.cet.async.ItemLongClickListener;
import app.cet.async.PassageAudioBar;
import app.cet.async.SpeechControlClickListener;
import app.cet.async.SpeechTokenTask;

/**
 * 朗读控制：管理 {@link PassageAudioBar} 的播放/停止及状态。
 * 委托 {@link CetSpeechPlayer} 朗读；自身保留条目级状态
 * （current/generation/speed/indicator）。生命周期回调时停止播放。
 */
public final class CetSpeechControls implements DefaultLifecycleObserver {

    public final ComponentActivity activity;
    public PassageAudioBar current;
    public PassageAudioBar indicator;
    /**
     * Bumped by every start and stop. For example, from 3, startPlayback makes it 4 and gives 4 to
     * both tasks; a later stop makes it 5, so the value those tasks hold no longer equals this
     * field.
     */
    public long generation;
    /**
     * Read once from SpeechSettings in the constructor; startPlayback passes this value, not a
     * freshly read setting.
     */
    public float speed;

    public CetSpeechControls(ComponentActivity activity) {
        this.activity = activity;
        this.speed = SpeechSettings.getSpeechRate(activity);
        activity.getLifecycle().addObserver(this);
    }

    public static final void startPlayback(CetSpeechControls controls, PassageAudioBar item) {
        long myGen = controls.generation + 1L;
        controls.generation = myGen;
        // Speech is stopped and the old bar unmarked before current is replaced, so the previous
        // bar does not stay marked as playing alongside the new one.
        CetSpeechPlayer.stopSpeaking();
        if (controls.current != null) controls.current.setPlaying(false);
        controls.current = item;
        item.setPlaying(true);
        float rate = controls.speed;
        // 末两个参数为默认参数占位与掩码
        CetSpeechPlayer.speak(controls.activity, item.paperTitle, rate, SpeechSettings.getVoice(controls.activity),
                item.passageId,
                new SpeechTokenTask(myGen, controls, item, 0),
                new SpeechTokenTask(myGen, controls, item, 1),
                null, 128);
    }

    @Override
    public final void onStop(LifecycleOwner source) {
        stopPlayback();
    }

    public final void addSpeechOption(LinearLayout container, TextView textView, String text,
                                      String label, String passageId, String kind,
                                      String type) {
        // Blank text adds nothing: no item is created and no listener is set on textView.
        if (StringsKt.isBlank(text)) return;
        PassageAudioBar item = new PassageAudioBar(this, text, label == null ? "" : label, passageId, kind, type);
        container.addView(item);
        textView.setOnClickListener(new SpeechControlClickListener(this, item, 0));
        textView.setOnLongClickListener(new ItemLongClickListener(item));
    }

    public final void stopPlayback() {
        // Incrementing here too means a stop makes the number held by the last start's tasks out
        // of date.
        ++generation;
        CetSpeechPlayer.stopSpeaking();
        if (current != null) current.setPlaying(false);
        current = null;
        if (indicator != null) indicator.setVisibility(View.GONE);
        indicator = null;
    }
}
