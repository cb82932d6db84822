package com.ixdalix.kaoyan;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    static void dump(View v, String ind, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(ind).append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ", sb);
    }
    @Test public void splash() throws Exception {
        stubserver.StubServer.start(0);
        TongpingSplashActivity a = Robolectric.buildActivity(TongpingSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + d);
        StringBuilder sb = new StringBuilder();
        if (d != null) dump(d.getWindow().getDecorView(), "", sb);
        System.out.println(sb);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sb = new StringBuilder(); dump(m.getWindow().getDecorView(), "", sb); System.out.println(sb);
    }
}
