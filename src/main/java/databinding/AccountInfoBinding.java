/*
 * Holds final references to the views of one inflated account screen, so callers reach them
 * without repeated lookups. The constructor takes them in a fixed positional order: six
 * LinearLayouts first, then the avatar image, the back button and the text views. It stores each
 * one in the field of the same name. Many parameters share a type, so swapping two arguments still
 * compiles but binds the wrong view.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding of the account screen (layout activity_account_info). AccountInfoActivity.inflateBinding
 * looks the views up and builds it.
 */
public final class AccountInfoBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final LinearLayout avatarRow;
    public final LinearLayout deleteRow;
    public final LinearLayout logoutRow;
    public final LinearLayout vipRow;
    public final LinearLayout passwordRow;
    public final CircleImageView avatarImage;
    public final ImageView backButton;
    public final TextView accountLabel;
    public final TextView accountValue;
    public final TextView avatarLabel;
    public final TextView deleteAccountLabel;
    public final TextView logoutLabel;
    public final TextView vipDetail;
    public final TextView vipValue;
    public final TextView title;

    /**
     * Nothing here checks for null; each argument is stored exactly as given.
     */
    public AccountInfoBinding(LinearLayout rootView, LinearLayout avatarRow, LinearLayout deleteRow,
            LinearLayout logoutRow, LinearLayout vipRow, LinearLayout passwordRow, CircleImageView avatarImage,
            ImageView backButton, TextView accountLabel, TextView accountValue, TextView avatarLabel,
            TextView deleteAccountLabel, TextView logoutLabel, TextView vipDetail, TextView vipValue, TextView title) {
        this.rootView = rootView;
        this.avatarRow = avatarRow;
        this.deleteRow = deleteRow;
        this.logoutRow = logoutRow;
        this.vipRow = vipRow;
        this.passwordRow = passwordRow;
        this.avatarImage = avatarImage;
        this.backButton = backButton;
        this.accountLabel = accountLabel;
        this.accountValue = accountValue;
        this.avatarLabel = avatarLabel;
        this.deleteAccountLabel = deleteAccountLabel;
        this.logoutLabel = logoutLabel;
        this.vipDetail = vipDetail;
        this.vipValue = vipValue;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
