package N;

import android.widget.EditText;

/**
 * The inputs of the change-password dialog on the account screen: c is the new password, d its
 * confirmation. ReceiverArgumentExtraClickListener's default kind reads them on submit.
 */
public final class g {
    public final EditText c;
    public final EditText d;

    public g(EditText c, EditText d) {
        this.c = c;
        this.d = d;
    }
}
