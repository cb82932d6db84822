/*
 * Builds a vertical loading card in code: a gradient frame holding a looping Lottie animation,
 * then a bold title and a small subtitle. The constructor creates and lays out every child, then
 * builds one accessibility description from the two texts. The animation follows the view's
 * lifecycle: it plays on attach if shown, resumes or pauses as window visibility changes, and is
 * cancelled on detach.
 */
package app.cet.async;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdalix.kaoyan.R;

import java.util.ArrayList;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class LoadingView extends LinearLayout {

    public final LottieAnimationView animationView;

    public final TextView titleView;

    public final TextView subtitleView;

    public final FrameLayout frame;

    public LoadingView(Context context) {
        super(context, null);
        this.frame = new FrameLayout(context);
        this.animationView = new LottieAnimationView(context);
        this.titleView = new TextView(context);
        this.subtitleView = new TextView(context);
        // Orientation 1 is vertical, and gravity 1 centres the children horizontally.
        setOrientation(1);
        setGravity(1);
        setMinimumHeight(ThemeViews.dp(context, 212));
        setPadding(0, ThemeViews.dp(context, 12), 0, ThemeViews.dp(context, 18));
        FrameLayout frameLayout = this.frame;
        // The frame gets a horizontal gradient between two fixed colours with a 28 dp corner
        // value, plus 3 dp elevation.
        frameLayout.setBackground(ThemeViews.createHorizontalGradient(Color.parseColor("#F8FBFF"), Color.parseColor("#E2ECFF"), ThemeViews.dp(context, 28)));
        this.frame.setElevation(ThemeViews.dp(context, 3));
        this.frame.setLayoutParams(new LinearLayout.LayoutParams(ThemeViews.dp(context, 166), ThemeViews.dp(context, 128)));
        this.animationView.setAnimation(R.raw.mockexam_cat_loading);
        // -1 repeats forever, and repeat mode 1 restarts from the first frame each loop rather
        // than reversing.
        this.animationView.setRepeatCount(-1);
        this.animationView.setRepeatMode(1);
        // Value 2 hides the animation from accessibility services, so screen readers only hear the
        // card's own description.
        this.animationView.setImportantForAccessibility(2);
        // The 148×118 dp animation is centred (gravity 17) in the 166×128 dp frame, leaving 9 dp
        // on each side and 5 dp above and below.
        FrameLayout.LayoutParams a = new FrameLayout.LayoutParams(ThemeViews.dp(context, 148), ThemeViews.dp(context, 118));
        a.gravity = 17;
        this.animationView.setLayoutParams(a);
        this.frame.addView(this.animationView);
        addView(this.frame);
        TextView textView = this.titleView;
        textView.setText("正在整理真题 · 马上就好");
        textView.setGravity(17);
        textView.setTextColor(ThemeViews.currentTheme.titleText);
        textView.setTextSize(14.0f);
        // Style 1 makes the existing typeface bold.
        textView.setTypeface(textView.getTypeface(), 1);
        // Width -1 matches the parent so the centred text gravity spans the whole card; height -2
        // wraps the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = ThemeViews.dp(context, 12);
        textView.setLayoutParams(layoutParams);
        addView(textView);
        TextView textView2 = this.subtitleView;
        textView2.setText("CET-4  ·  CET-6");
        textView2.setGravity(17);
        textView2.setTextColor(ThemeViews.currentTheme.subtitleText);
        textView2.setTextSize(12.0f);
        textView2.setLetterSpacing(0.08f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.topMargin = ThemeViews.dp(context, 4);
        textView2.setLayoutParams(layoutParams2);
        addView(textView2);
        // This runs after both texts are set. Later setText calls do not refresh the description
        // unless this method is called again.
        updateContentDescription();
    }

    /**
     * Gathers the title and subtitle, drops blank ones and joins the rest with "，" with no
     * truncation (limit -1). Both texts give "正在整理真题 · 马上就好，CET-4  ·  CET-6"; a blank subtitle
     * leaves the title alone.
     */
    public final void updateContentDescription() {
        Iterable iterable = ArraysKt.asList(new CharSequence[]{this.titleView.getText(), this.subtitleView.getText()});
        ArrayList arrayList = new ArrayList();
        for (Object item : iterable) {
            // blank texts are left out of the spoken description
            if (!StringsKt.isBlank((CharSequence) item)) {
                arrayList.add(item);
            }
        }
        setContentDescription(CollectionsKt.joinToString(arrayList, "，", "", "", -1, "...", null));
        // Value 1 makes the whole card one accessibility node that reads the joined text.
        setImportantForAccessibility(1);
    }

    @Override // android.view.View, android.view.ViewGroup
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isShown needs this view and all its ancestors to be visible. A hidden attach therefore
        // starts nothing until the visibility callback resumes playback.
        if (isShown()) {
            LottieAnimationView lottieAnimationView = this.animationView;
            lottieAnimationView.playAnimation();
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        LottieAnimationView lottieAnimationView = this.animationView;
        // Cancelling before super stops the looping animation once the card leaves the window.
        lottieAnimationView.cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onWindowVisibilityChanged(int i2) {
        super.onWindowVisibilityChanged(i2);
        // 0 is View.VISIBLE. Any other visibility pauses the animation and keeps its progress for
        // the next resume.
        if (i2 == 0) {
            LottieAnimationView lottieAnimationView = this.animationView;
            lottieAnimationView.resumeAnimation();
            return;
        }
        LottieAnimationView lottieAnimationView2 = this.animationView;
        lottieAnimationView2.pauseAnimation();
    }
}
