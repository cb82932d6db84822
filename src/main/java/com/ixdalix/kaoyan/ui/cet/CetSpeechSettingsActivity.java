/*
 * Settings screen that lists the speech voices and speed options and previews a voice with a
 * bundled clip. onCreate registers a theme listener and builds the content. buildSettingsContent
 * clears and repopulates the body each time it runs, so calling it again shows a changed selection
 * instead of appending. The single MediaPlayer field is released before each new preview and on
 * pause. Pause also resets the shared theme to day, and resume applies the stored reading theme
 * again.
 */
package com.ixdalix.kaoyan.ui.cet;

import app.animation.ClickListener;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.ixdalix.kaoyan.util.SpeechSettings;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

import app.cet.async.TargetArgumentClickListener;
import app.cet.async.ColorPalette;
import app.cet.async.PlayerCompletionListener;
import app.cet.async.PlayerErrorListener;
import app.cet.async.SettingCallback;
import app.cet.async.PayStatusPoller;
import app.cet.async.ThemeViews;

/**
 * 朗读设置页：默认音色（点击选项后播放试听音频）与默认语速。
 */
public final class CetSpeechSettingsActivity extends BaseActivity {

    public LinearLayout body;
    /**
     * Holds at most one preview player; null when nothing is loaded or the last create failed.
     */
    public MediaPlayer player;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427363);

        findViewById(2131230839).setOnClickListener(new ClickListener(8, this));
        ((TextView) findViewById(2131231381)).setText("朗读设置");

        body = (LinearLayout) findViewById(2131230877);

        ThemeViews.registerThemeListener(this, new androidx.activity.SessionStateOrSettingsTask(2, this));
        buildSettingsContent();
    }

    public final void playPreview(String voice) {
        // Releasing first stops a clip that is still playing, so a quick second tap replaces the
        // first preview rather than overlapping it.
        if (player != null) {
            player.release();
        }
        player = null;
        int res;
        switch (voice) {
            case "af_heart":
                res = 2131755011;
                break;
            case "bm_george":
                res = 2131755014;
                break;
            case "am_michael":
                res = 2131755012;
                break;
            // Any key not matched above falls back to this clip.
            default:
                res = 2131755013;
                break;
        }
        MediaPlayer mp = MediaPlayer.create(this, res);
        // create returns null when the clip cannot be prepared; player then stays null and nothing
        // plays.
        if (mp == null) return;

        player = mp;
        mp.setOnCompletionListener(new PlayerCompletionListener(this, mp));
        mp.setOnErrorListener(new PlayerErrorListener(this, mp));
        mp.start();
        // The preview uses the saved default rate, applied right after start, so it sounds at the
        // speed the user has chosen.
        float rate = SpeechSettings.getSpeechRate(this);
        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(rate));
    }

    public final void buildSettingsContent() {
        body.removeAllViews();

        // 默认音色
        ViewGroup voiceCard = ThemeViews.createCard(this);
        voiceCard.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, this, "默认音色", 17.0F, ThemeViews.currentTheme.textColor, 0, 32));
        voiceCard.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, this, "点击音色选择并试听，应用于各题型和收藏朗读。", 13.0F, ThemeViews.currentTheme.secondaryTextColor, 6, 16));
        List<Pair> voices = SpeechSettings.VOICES;
        for (Pair voice : voices) {
            String key = (String) voice.getFirst();
            String label = (String) voice.getSecond();
            // The stored voice is read again for each entry; the matching key gets a check-mark
            // prefix and the accent colour, and every other key gets the plain text colour.
            boolean selected = SpeechSettings.getVoice(this).equals(key);
            String display = selected ? "✓ " + label + "　试听" : label + "　试听";
            TextView chip = ThemeViews.createChip(this, 8, display);
            chip.setTextColor(selected ? ThemeViews.currentTheme.accentColor : ThemeViews.currentTheme.textColor);
            chip.setOnClickListener(new TargetArgumentClickListener(this, 4, key));
            voiceCard.addView(chip);
        }
        body.addView(voiceCard);

        // 默认语速
        ViewGroup speedCard = ThemeViews.createCard(this);
        speedCard.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, this, "默认语速", 17.0F, ThemeViews.currentTheme.textColor, 0, 32));
        float[] rates = SpeechSettings.SPEED_OPTIONS;
        ArrayList<String> speedLabels = new ArrayList<>(rates.length);
        for (float rate : rates) {
            speedLabels.add(SpeechSettings.formatRate(rate));
        }
        float currentRate = SpeechSettings.getSpeechRate(this);
        // Matching uses exact float equality: if the saved rate equals the third option the index
        // is 2, and a rate not listed in SPEED_OPTIONS leaves it at -1.
        int rateIndex = -1;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == currentRate) { rateIndex = i; break; }
        }
        speedCard.addView(ThemeViews.createSegmentedControl(this, speedLabels, rateIndex, 12,
                new SettingCallback(1, this)));
        body.addView(speedCard);

        body.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, this,
                "学习页可临时调整语速。音频未缓存且网络不可用时，使用手机系统朗读。听力精听使用真题原声。",
                13.0F, ThemeViews.currentTheme.secondaryTextColor, 12, 16));
    }

        @Override
        public final void onPause() {
            if (player != null) {
                player.release();
            }
            player = null;
            super.onPause();
            // ThemeViews.currentTheme is shared static state; it is set back to DAY on leaving,
            // and onResume applies the saved reading theme again through applyPalette.
            ThemeViews.currentTheme = ColorPalette.DAY;
        }

        @Override
        public final void onResume() {
            super.onResume();
            ThemeViews.applyPalette(PayStatusPoller.INSTANCE.loadReadingTheme(this));
    }

}
