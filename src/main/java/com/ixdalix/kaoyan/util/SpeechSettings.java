/*
 * Reads text-to-speech preferences from the private cet_speech_settings store and limits them to
 * fixed choices: a voice key from VOICES and a rate from SPEED_OPTIONS. Any value outside those
 * choices falls back to a default.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.ArraysKt;

public abstract class SpeechSettings {
    public static final float[] SPEED_OPTIONS = {0.5f, 0.75f, 1.0f, 1.25f};
    /**
     * Each pair holds a voice key and its display label. The first key is also the fallback voice.
     */
    public static final List VOICES = ArraysKt.asList(new Pair[]{new Pair("bf_emma", "英式女声"), new Pair("bm_george", "英式男声"), new Pair("af_heart", "美式女声"), new Pair("am_michael", "美式男声")});

    public static String getVoice(Context context) {
        Object obj;
        Intrinsics.checkNotNullParameter(context, "ctx");
        String string = context.getApplicationContext().getSharedPreferences("cet_speech_settings", 0).getString("voice", "bf_emma");
        Iterator it = VOICES.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            // A stored key not in VOICES, for example "xx", makes the loop end with null, and the
            // method returns "bf_emma".
            if (Intrinsics.areEqual(((Pair) obj).getFirst(), string)) {
                break;
            }
        }
        Pair voice = (Pair) obj;
        if (voice != null) {
            String key = (String) voice.getFirst();
            if (key != null) {
                return key;
            }
        }
        return "bf_emma";
    }

    public static float getSpeechRate(Context context) {
        Object obj;
        Intrinsics.checkNotNullParameter(context, "ctx");
        float f = context.getApplicationContext().getSharedPreferences("cet_speech_settings", 0).getFloat("rate", 1.0f);
        float[] options = SPEED_OPTIONS;
        int length = options.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                obj = null;
                break;
            }
            obj = options[i];
            // The match must be exact: a stored 0.8 matches no option and yields 1.0, while 0.75
            // is returned unchanged.
            if (((Number) obj).floatValue() == f) {
                break;
            }
            i++;
        }
        Float match = (Float) obj;
        return match != null ? match.floatValue() : 1.0f;
    }

    public static String formatRate(float f) {
        // For example, 1.0 gives "1.0x" and 0.75 gives "0.75x".
        return (f == 1.0f ? "1.0" : String.valueOf(f)) + "x";
    }
}
