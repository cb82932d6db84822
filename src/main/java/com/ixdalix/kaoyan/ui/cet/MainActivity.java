/*
 * Hosts the three main pages in a ViewPager2 that changes only through a custom bottom tab bar.
 * onCreate builds one icon-and-label capsule per tab and stores the containers, icons and labels
 * in three parallel lists indexed by tab number; selectTab reads these lists to restyle the bar.
 * Tab clicks and the pager's page callback both hold this activity, and back presses go through
 * BackPressExitCallback. onResume starts an update check once per instance and, when a session
 * token exists, a prompt coroutine each time.
 */
package com.ixdalix.kaoyan.ui.cet;

import anim.TabAnimationEndAction;

import app.dispatch.TaggedDispatcher;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import androidx.core.content.ContextCompat;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;

import android.animation.LayoutTransition;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.BackPressExitCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewpager2.adapter.TabSyncPageCallback;
import androidx.viewpager2.widget.ViewPager2;

import app.cet.async.ActivityPromptCoroutineKt;
import app.cet.async.MainPagerAdapter;
import app.cet.async.TabClickListener;
import app.cet.async.ThemeViews;

import com.ixdalix.kaoyan.util.ServiceFactory;

import base.BaseActivity;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import app.session.SessionManager;

import app.update.UpdateCheckTask;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 主页面容器：ViewPager2 承载三个页面，底部胶囊式 Tab 栏切换。
 */
public final class MainActivity extends BaseActivity {

    /** The tab shown when the main screen opens (学习). */
    public static final int DEFAULT_TAB = 0;

    /**
     * Created on first access through ServiceFactory(3); the constructor only sets up the lazy
     * holder.
     */
    public final Lazy pages;
    public ViewPager2 pager;
    public final int[] tabIconRes = {2131165441, 2131165437, 2131165448};
    public final String[] tabTitles = {"学习", "真题", "我的"};
    public final ArrayList tabContainers = new ArrayList();
    public final ArrayList tabIcons = new ArrayList();
    public final ArrayList tabLabels = new ArrayList();
    /**
     * Starts at -1 so the first selectTab(0) in onCreate is not skipped by the same-tab check.
     */
    public int selectedTab = -1;
    public Toast toast;
    public long lastTapTime;

    public MainActivity() {
        super();
        pages = LazyKt.lazy(new ServiceFactory(3));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427361);

        View root = findViewById(2131231197);
        root.setBackground(ThemeViews.createGradientBackground());

        // 浅色状态栏与导航栏
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, root);
        controller.setAppearanceLightStatusBars(true);
        controller.setAppearanceLightNavigationBars(true);

        pager = (ViewPager2) findViewById(2131231161);
        // 主页面左右滑动仅由底部 Tab 切换
        pager.setUserInputEnabled(false);
        // With three pages, a limit of 2 keeps both other pages alive from any position, so
        // switching tabs does not need to recreate a page.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MainPagerAdapter(this));

        LinearLayout nav = (LinearLayout) findViewById(2131230833);
        nav.setOrientation(0);
        nav.setGravity(17);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeViews.colorDivider);
        bg.setCornerRadius((float) ThemeViews.dp(this, 30));
        bg.setStroke(ThemeViews.dp(this, 1), ThemeViews.colorStroke);
        nav.setBackground(bg);
        nav.setElevation((float) ThemeViews.dp(this, 18));
        int padH = ThemeViews.dp(this, 6);
        int padV = ThemeViews.dp(this, 7);
        nav.setPadding(padH, padV, padH, padV);

        for (int tab = 0; tab < 3; tab++) {
            LinearLayout iconBox = new LinearLayout(this);
            iconBox.setOrientation(iconBox.HORIZONTAL);
            iconBox.setGravity(17);
            // Width 0 with weight 1 splits the bar's width equally among the three tabs.
            iconBox.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

            LinearLayout content = new LinearLayout(this);
            content.setOrientation(content.HORIZONTAL);
            content.setGravity(17);
            int ph = ThemeViews.dp(this, 15);
            int pv = ThemeViews.dp(this, 9);
            content.setPadding(ph, pv, ph, pv);
            content.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            // Animates the label appearing or disappearing inside the capsule over 200 ms when
            // selectTab toggles it.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(200L);
            content.setLayoutTransition(transition);

            ImageView icon = new ImageView(this);
            icon.setImageDrawable(ContextCompat.getDrawable(this, tabIconRes[tab]));
            icon.setColorFilter(ThemeViews.currentTheme.secondaryTextColor);
            int iconSize = ThemeViews.dp(this, 23);
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView label = new TextView(this);
            label.setText(tabTitles[tab]);
            label.setTextColor(ThemeViews.currentTheme.accentColor);
            label.setTextSize(13.0f);
            label.setTypeface(label.getTypeface(), 1);
            // Labels start hidden; selectTab shows only the active one.
            label.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.leftMargin = ThemeViews.dp(this, 7);
            label.setLayoutParams(lp);

            content.addView(icon);
            content.addView(label);
            iconBox.addView(content);
            iconBox.setOnClickListener(new TabClickListener(tab, 1, this));

            // These three lists are filled in tab order, so index i in each belongs to tab i;
            // selectTab depends on this.
            tabContainers.add(content);
            tabIcons.add(icon);
            tabLabels.add(label);

            nav.addView(iconBox);
        }

        ViewCompat.setOnApplyWindowInsetsListener(nav, new TaggedDispatcher(20, this));
        // Requests an insets pass now, so the listener runs for the first layout rather than
        // waiting for a later change.
        ViewCompat.requestApplyInsets(nav);

        selectTab(0);

        // 注册页面切换回调
        pager.registerOnPageChangeCallback(new TabSyncPageCallback(1, this));

        // 拦截返回键
        getOnBackPressedDispatcher().addCallback(this, new BackPressExitCallback(this));
    }

    /**
     * Selecting the tab that is already selected returns at once, so the restyle and the icon
     * bounce are not repeated.
     */
    public final void selectTab(int tab) {
        if (selectedTab == tab) {
            return;
        }
        selectedTab = tab;
        for (int i = 0; i < 3; i++) {
            boolean active = i == tab;
            LinearLayout content = (LinearLayout)tabContainers.get(i);
            // The active capsule gets a 22 dp rounded accent background; inactive ones have their
            // background cleared by passing null.
            GradientDrawable bg = null;
            if (active) {
                int radius = ThemeViews.dp(this, 22);
                bg = ThemeViews.createRoundedDrawable(ThemeViews.colorAccent, radius);
            }
            content.setBackground(bg);
            ImageView icon = (ImageView)tabIcons.get(i);
            int tint = active ? ThemeViews.currentTheme.accentColor : ThemeViews.currentTheme.secondaryTextColor;
            icon.setColorFilter(tint);
            TextView label = (TextView)tabLabels.get(i);
            int vis = active ? View.VISIBLE : View.GONE;
            label.setVisibility(vis);
        }
        // Only the newly selected icon is scaled to 1.18 over 110 ms; what happens after that is
        // left to TabAnimationEndAction.
        ImageView selectedIcon = (ImageView)tabIcons.get(tab);
        selectedIcon.animate().scaleX(1.18f).scaleY(1.18f).setDuration(110L)
                .withEndAction(new TabAnimationEndAction(tab, 4, this)).start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The update check launches only on the first resume of this instance, on the main
        // dispatcher.
        if (!dataLoaded) {
            dataLoaded = true;
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new UpdateCheckTask(false, this, null));
        }
        // The prompt coroutine is launched only when the stored token is non-null and non-blank.
        String token = SessionManager.getInstance(this).getToken();
        // Unlike the update check, this has no flag, so it is checked and may launch again on
        // every resume.
        boolean blank = token == null || StringsKt.isBlank(token);
        if (!blank) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, (scope, cont) -> ActivityPromptCoroutineKt.activityPrompt(this, (Continuation) cont));
        }
    }

    @Override
    public final View getTopBar(View view) {
        return null;
    }

    @Override
    public final View getBottomBar(View view) {
        return null;
    }

    /**
     * False until the first onResume; set before launching so that later resumes skip the update
     * check.
     */
    public boolean dataLoaded;

}
