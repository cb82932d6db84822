package app.cet.async;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

import java.util.List;

public final class MainPagerAdapter extends FragmentStateAdapter {
    public final MainActivity activity;

    public MainPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
        this.activity = mainActivity;
    }

    /**
     * The page count is read fresh from the activity's pages on every call.
     */
    @Override
    public final int getItemCount() {
        return ((List) this.activity.pages.getValue()).size();
    }

    /** Page i is the i-th fragment of the activity's pages. */
    @Override
    public final Fragment createFragment(int position) {
        return (Fragment) ((List) this.activity.pages.getValue()).get(position);
    }
}
