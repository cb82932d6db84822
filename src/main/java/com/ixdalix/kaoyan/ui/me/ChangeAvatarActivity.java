/*
 * Lets the user replace their avatar. The screen shows the current avatar and opens the system
 * photo picker, limited to images. onCreate takes the current URL from the Intent extra or the
 * cached user and starts LoadAvatarTask in the lifecycle scope to display it. The preview, camera
 * badge and pick button are wired to ChangeAvatarClickListener. A picked image goes to
 * AvatarCropCallback index 0, and the result of an activity started for a result goes to index 1.
 * The uploading flag and avatarFile both block pickImage; setUploading keeps the flag, the enabled
 * controls and the loading overlay in step.
 */
package com.ixdalix.kaoyan.ui.me;

import kotlin.text.StringsKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.account.task.AvatarCropCallback;
import account.ChangeAvatarClickListener;
import account.LoadAvatarTask;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;

import androidx.viewbinding.ViewBindings;

import com.ixdalix.kaoyan.KaoyanApplication;
import com.ixdalix.kaoyan.bean.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

import base.BaseActivity;

import databinding.ChangeAvatarBinding;

import java.io.File;

import androidx.viewbinding.ViewBinding;

/**
 * 更换头像页：展示当前头像，从相册选图并上传。
 */
public final class ChangeAvatarActivity extends BaseActivity {

    public static final int REQUEST_CODE = 0;
    /**
     * Changed only through setUploading, which also updates the controls; pickImage reads it to
     * refuse a new pick.
     */
    public boolean uploading = false;

    /** 本地头像文件，非空时不再选图 */
    public File avatarFile;

    /** 相册选图 */
    public final ActivityResultLauncher pickLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                    (ActivityResultCallback) new AvatarCropCallback(this, 0));

    /**
     * Registered while the field is initialised, like pickLauncher. Results from an activity
     * started for a result go to AvatarCropCallback with index 1.
     */
    public final ActivityResultLauncher cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResultCallback) new AvatarCropCallback(this, 1));

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        // Inflates detached, with no parent; the binding wraps the returned root.
        View view = inflater.inflate(2131427375, null, false);
        // id follows the view being checked, so the exception below names the first view that was
        // missing.
        int id = 2131230850;
        // The card, toolbar and title views are only checked for presence and are not stored in
        // the binding.
        if ((CardView) ViewBindings.findChildViewById(view, 2131230850) != null) {
            id = 2131231021;
            CircleImageView avatarPreview = (CircleImageView) ViewBindings.findChildViewById(view, 2131231021);
            if (avatarPreview != null) {
                id = 2131231023;
                ImageView backButton = (ImageView) ViewBindings.findChildViewById(view, 2131231023);
                if (backButton != null) {
                    id = 2131231026;
                    ImageView cameraBadge = (ImageView) ViewBindings.findChildViewById(view, 2131231026);
                    if (cameraBadge != null) {
                        id = 2131231308;
                        if ((Toolbar) ViewBindings.findChildViewById(view, 2131231308) != null) {
                            id = 2131231365;
                            TextView pickButton = (TextView) ViewBindings.findChildViewById(view, 2131231365);
                            if (pickButton != null) {
                                id = 2131231381;
                                if ((TextView) ViewBindings.findChildViewById(view, 2131231381) != null) {
                                    // All lookups succeeded; the root is cast to ConstraintLayout
                                    // for the binding.
                                    return new ChangeAvatarBinding((ConstraintLayout) view, avatarPreview, backButton,
                                            cameraBadge, pickButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup, with id set to that view.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** The binding typed as this screen's, for the avatar loaders (`getBinding().avatarPreview`). */
    @Override
    public final ChangeAvatarBinding getBinding() {
        // Narrows the inherited binding to this screen's type; this holds because createBinding
        // returns a ChangeAvatarBinding.
        return (ChangeAvatarBinding) super.getBinding();
    }

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);

        // 加载当前头像
        String currentAvatar = getIntent().getStringExtra("extra_avatar_url");
        // The current avatar comes from the Intent extra first, then from the cached user, and
        // otherwise is "". It may therefore be empty when LoadAvatarTask receives it.
        if (currentAvatar == null) currentAvatar = "";
        if (StringsKt.isBlank(currentAvatar)) {
            UserData u = KaoyanApplication.currentUser;
            String avatar = u != null ? u.getAvatar() : null;
            currentAvatar = avatar != null ? avatar : "";
        }
        // 展示当前头像
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new LoadAvatarTask(this, currentAvatar, null));

        ((ChangeAvatarBinding) getBinding()).backButton.setOnClickListener(new ChangeAvatarClickListener(this, 0));
        ((ChangeAvatarBinding) getBinding()).avatarPreview.setOnClickListener(new ChangeAvatarClickListener(this, 1));
        ((ChangeAvatarBinding) getBinding()).cameraBadge.setOnClickListener(new ChangeAvatarClickListener(this, 2));
        ((ChangeAvatarBinding) getBinding()).pickButton.setOnClickListener(new ChangeAvatarClickListener(this, 3));
    }

    /** 触发相册选图 */
    public final void pickImage() {
        // Taps are ignored while an upload runs or once a local file is set, so a second picker
        // cannot open over a pending image.
        if (uploading || avatarFile != null) return;
        // ImageOnly limits the picker to images, excluding videos.
        ImageOnly mediaType = ImageOnly.INSTANCE;
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
        pickLauncher.launch(request);
    }

    /** 更新按钮文字和禁用状态 */
    public final void setUploading(boolean loading) {
        // The flag is set before the views change, so a pickImage call reached while the controls
        // are disabled sees the new state.
        this.uploading = loading;
        ((ChangeAvatarBinding) getBinding()).avatarPreview.setEnabled(!loading);
        ((ChangeAvatarBinding) getBinding()).cameraBadge.setEnabled(!loading);
        ((ChangeAvatarBinding) getBinding()).pickButton.setEnabled(!loading);
        ((ChangeAvatarBinding) getBinding()).pickButton.setText(loading ? "正在上传…" : "从相册选择并裁剪");
        // The overlay follows the flag: setUploading(true) shows it and setUploading(false) hides
        // it.
        if (loading) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /** The loading card over the screen while an avatar uploads. */
    public final void showProgress() {
        // Delegates to showLoading inherited from BaseActivity; setUploading(true) calls it.
        showLoading();
    }

    /**
     * Counterpart to showProgress, called by setUploading(false) to remove the loading overlay.
     */
    public final void hideProgress() {
        hideLoading();
    }
}
