/*
 * Gives every screen one content path: whatever reaches setContentView, whether a layout id, a
 * view or the binding made in onCreate, is wrapped and then has system-bar insets applied to the
 * views the subclass picks. The binding is stored only when createBinding returns one, so
 * getBinding is null for other screens. The loading overlay is built lazily once, attached to the
 * window's content view, and afterwards only shown or hidden, never removed.
 */
package base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import app.cet.async.LoadingView;
import app.cet.async.ThemeViews;

/**
 * Base of every screen. The content given to setContentView is wrapped (wrapView) and padded by
 * the system bars at its top bar and bottom bar (getTopBar / getBottomBar, the content itself
 * unless a screen says otherwise). A screen with a view binding returns it from createBinding; it
 * is then inflated and set as the content in onCreate and read back with getBinding.
 * showLoading / hideLoading lay a LoadingView over the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private ViewBinding binding;

    private View loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass's code after its own super.onCreate call
        // already finds getBinding set and the content in place.
        ViewBinding created = createBinding(getLayoutInflater());
        if (created != null) {
            binding = created;
            setContentView(created.getRoot());
        }
    }

    /** Inflates the screen's view binding; null for screens that set their content themselves. */
    public ViewBinding createBinding(LayoutInflater inflater) {
        return null;
    }

    public ViewBinding getBinding() {
        return binding;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against a FrameLayout so the layout's own root size is kept.
        setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        // The unwrapped view goes to getTopBar and getBottomBar, so subclasses choose among their
        // own views, not the frame.
        super.setContentView(wrapView(view));
        View topBar = getTopBar(view);
        View bottomBar = getBottomBar(view);
        // When one view serves as both, a single call covers top and bottom so that view is not
        // configured twice.
        if (topBar != null && topBar == bottomBar) {
            ThemeViews.applyWindowInsets(topBar, true, true);
            return;
        }
        if (topBar != null) {
            ThemeViews.applyWindowInsets(topBar, true, false);
        }
        if (bottomBar != null) {
            ThemeViews.applyWindowInsets(bottomBar, false, true);
        }
    }

    /** Wraps the content in a FrameLayout; a screen returns the view itself to go without. */
    protected View wrapView(View view) {
        FrameLayout frame = new FrameLayout(this);
        frame.addView(view);
        return frame;
    }

    /** The view padded by the status bar; null for none. */
    protected View getTopBar(View view) {
        return view;
    }

    /** The view padded by the navigation bar; null for none. */
    protected View getBottomBar(View view) {
        return view;
    }

    /** Shows the loading card over the screen and blocks touches until hideLoading. */
    public void showLoading() {
        if (loadingOverlay == null) {
            FrameLayout overlay = new FrameLayout(this);
            // 0x33000000 is black at alpha 0x33, about 20 %, dimming the screen; setClickable
            // makes the overlay take the touches meant for views below.
            overlay.setBackgroundColor(0x33000000);
            overlay.setClickable(true);
            LoadingView card = new LoadingView(this);
            card.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.surface, ThemeViews.dp(this, 20)));
            int pad = ThemeViews.dp(this, 16);
            card.setPadding(pad, pad, pad, pad);
            overlay.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingOverlay = overlay;
        }
        // Attached only once; a later showLoading after hideLoading just makes it visible again.
        if (loadingOverlay.getParent() == null) {
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        loadingOverlay.setVisibility(View.VISIBLE);
        // bringToFront keeps it above views added to the content after the first show.
        loadingOverlay.bringToFront();
    }

    public void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }
}
