/*
 * Handles clicks on FeedbackActivity. Action 0 closes the screen and any other action submits
 * feedback. A submission reads the content and contact fields and builds a FeedbackCreateRequest
 * from them, the selected type and device details. It then launches handleFeedbackSubmit in the
 * activity's lifecycle scope. The activity's submitted flag blocks a second submission and is
 * raised before the coroutine starts.
 */
package app.cet.async;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import androidx.lifecycle.LifecycleOwnerKt;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.FeedbackCreateRequest;
import com.ixdalix.kaoyan.ui.cet.FeedbackActivity;

import java.util.List;
import kotlin.coroutines.Continuation;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class FeedbackClickListener implements View.OnClickListener {
    public final int actionType;
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackActivity activity = this.activity;
        switch (actionType) {
            case 0:
                activity.finish();
                return;
            default:
                // While submitted stays true, further taps return here without doing anything.
                if (activity.submitted) {
                    return;
                }
                EditText contentEt = activity.contentInput;
                if (contentEt == null) {
                    // contentInput must be set before any click arrives, otherwise this throws
                    // UninitializedPropertyAccessException. The throw null after it is never
                    // reached.
                    Intrinsics.throwUninitializedPropertyAccessException("contentEt");
                    throw null;
                }
                // The trimmed content must be non-empty, otherwise a toast is shown and
                // nothing is sent.
                String content = StringsKt.trim(contentEt.getText().toString()).toString();
                if (content.length() == 0) {
                    Toast.makeText(activity, R.string.study_text_feedback_empty_content, 0).show();
                    return;
                }
                // The flag is raised only after the content check passes, so after the
                // empty-content toast the user can still try again.
                activity.submitted = true;
                List<String> list = activity.types;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("types");
                    throw null;
                }
                // typeIndex must be a valid index into types, or get throws
                // IndexOutOfBoundsException.
                String type = list.get(activity.typeIndex);
                EditText contactEt = activity.contactInput;
                if (contactEt == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("contactEt");
                    throw null;
                }
                String contact = StringsKt.trim(contactEt.getText().toString()).toString();
                // A contact that is empty after trimming is sent as null, not as an empty string.
                if (contact.length() == 0) {
                    contact = null;
                }
                String brand = Build.BRAND;
                String model = Build.MODEL;
                // For example, a device reporting release 14 gives "Android 14".
                String systemVersion = "Android " + Build.VERSION.RELEASE;
                FeedbackCreateRequest request = new FeedbackCreateRequest(type, content, contact, "1.0.36", brand, model, systemVersion);
                // The coroutine runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> FeedbackSubmitHandlerCoroutineKt.handleFeedbackSubmit(activity, request, (Continuation) cont));
                return;
        }
    }
}
