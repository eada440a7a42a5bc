/*
 * A dialog whose controls are wired in the constructor to small listener classes, each of which
 * calls one static on* handler with this dialog. Typing runs NicknameChecker, whose onResult and
 * onReset callbacks set two flags; updateConfirm combines these with the picked image path to
 * enable the confirm button. A picture is picked through a headless PickFragment added to the
 * current activity. Its result reaches the dialog through the static shown field, is cropped,
 * scaled, written to external storage and read back. save Base64-encodes that file and sends it
 * with the nickname to MootRequests.updateProfile, whose answer comes back through
 * ProfileModifySaveCallback to onModified or onModifyError.
 */
package com.naver.plug.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.profile.NicknameChecker;
import com.naver.plug.cafe.ui.profile.image.ProfileImageCache;
import com.naver.plug.cafe.util.ColoredTextBuilder;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.cafe.util.KeyboardUtil;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.api.request.MootRequests;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Edits one's own profile: the nickname, checked by NicknameChecker's rules as it is typed, and the
 * image, a picture from the gallery kept by ProfileImageCache. Saving sends both to the lounge API;
 * a saved change posts ProfileModifiedEvent.
 */
public class ProfileModifyDialogFragmentView extends Dialog implements NicknameChecker.NicknameCallback {
    /**
     * The tag under which the picker fragment is added to the activity's fragment manager, so that
     * a later pick finds and reuses it instead of adding a second one.
     */
    private static final String PICK_TAG = "profile_image_pick";
    /**
     * The request code that PickFragment.onActivityResult matches to tell the gallery's answer
     * apart from other results.
     */
    private static final int PICK_IMAGE = 7101;
    /**
     * The side, in pixels, of the saved square picture; a 1200x800 picture is cropped to 800x800
     * and then scaled to 160x160.
     */
    private static final int IMAGE_SIZE = 160;
    /**
     * The most recently shown editor, replaced by each call to show; PickFragment hands it the
     * picked image only while it is still showing.
     */
    static ProfileModifyDialogFragmentView shown;

    private final Responses.MemberProfileResponse profile;
    private final NicknameChecker checker = new NicknameChecker(this);
    private final EditText nickname;
    private final TextView validCheckText;
    private final View confirm;
    private final ImageView profileImage;
    /**
     * Copied from enableJoin: true when the checker reports a changed nickname that may be saved.
     */
    private boolean nicknameChanged;
    /**
     * Whether the current nickname text may be submitted at all; onReset clears it.
     */
    private boolean nicknameSavable;
    /**
     * The path of the saved, scaled picture, set once it has been picked and read back; null means
     * the image is unchanged.
     */
    private String imagePath;

    /** Posted on the EventBus once a change is saved. */
    public static class ProfileModifiedEvent {
    }

    ProfileModifyDialogFragmentView(Context context, Responses.MemberProfileResponse profile) {
        super(context);
        this.profile = profile;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_profile_modify);
        nickname = (EditText) findViewById(R.id.nickname);
        validCheckText = (TextView) findViewById(R.id.valid_check_text);
        confirm = findViewById(R.id.btn_confirm);
        profileImage = (ImageView) findViewById(R.id.profile_image);

        // Each listener only forwards to one static on* handler below, along with this dialog.
        findViewById(R.id.btn_close_modify).setOnClickListener(ProfileModifyCloseClickListener.create(this));
        profileImage.setOnClickListener(ProfileModifyImageClickListener.create(this));
        findViewById(R.id.profile_setting_img).setOnClickListener(ProfileModifyImageSettingClickListener.create(this));
        findViewById(R.id.nickname_deletion).setOnClickListener(ProfileModifyNicknameDeletionClickListener.create(this));
        confirm.setOnClickListener(ProfileModifyConfirmClickListener.create(this));
        findViewById(R.id.cancel).setOnClickListener(ProfileModifyCancelClickListener.create(this));
        ((View) findViewById(R.id.linear_profile_container).getParent()).setOnClickListener(ProfileModifyOutsideClickListener.create(this));
        nickname.setOnClickListener(ProfileModifyNicknameClickListener.create(this));

        // The filters are set before the text, so the current nickname passes through them. The
        // watcher is added after setText, so loading the current nickname does not start a check.
        nickname.setFilters(NicknameChecker.createNicknameFilters());
        nickname.setText(profile.nickname);
        nickname.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checker.checkNickname(s.toString(), true, true, profile, getContext());
            }
        });
        // Starts with the rules shown in gray. A null result with a non-empty nickname makes the
        // text savable, but confirm stays disabled until the nickname changes or an image is
        // picked.
        onResult(null, NicknameChecker.nicknameRuleMessage(context), false, R.color.gray4);
    }

    /** Opens the editor of one's own profile; only the lounges' profiles can be changed here. */
    public static void show(Context context, Responses.MemberProfileResponse profile) {
        // Without moot enabled, a toast explains that the profile cannot be modified, and no
        // dialog is created.
        if (!GlinkSdkHolder.getSettings().isMootEnabled()) {
            Toast.makeText(context, R.string.moot_not_support_modify, Toast.LENGTH_LONG).show();
            return;
        }
        // Kept in shown so that the picker's result can find this dialog.
        shown = new ProfileModifyDialogFragmentView(context, profile);
        shown.show();
    }

    @Override
    public void onReset() {
        // A reset makes the nickname unsavable, which disables confirm whatever the image.
        nicknameSavable = false;
        updateConfirm();
    }

    /**
     * An empty nickname shows the rules and cannot be saved; an unchanged one can be saved with a
     * new image; a changed one once the check finds it free.
     */
    @Override
    public void onResult(Responses.NicknameCheckResponse result, String message, boolean enableJoin, int colorRes) {
        validCheckText.setText(new ColoredTextBuilder().append(message, ContextCompat.getColor(getContext(), colorRes)).build());
        nicknameChanged = enableJoin;
        // For example, a null result with the text "abc" gives savable true but changed false.
        // enableJoin true makes both true. A non-null result without enableJoin leaves both false.
        nicknameSavable = enableJoin || (result == null && !TextUtils.isEmpty(nickname.getText()));
        updateConfirm();
    }

    private void updateConfirm() {
        // Confirm needs a savable nickname plus something to send: either a changed nickname or a
        // new image path.
        confirm.setEnabled(nicknameSavable && (nicknameChanged || imagePath != null));
    }

    /**
     * Left empty: nothing in the editor reacts to these two checker callbacks.
     */
    @Override
    public void onSubmitted(Response response) {
    }

    @Override
    public void onError(PlugError result) {
    }

    /** The close button and the cancel button close the editor. */
    static void onCloseClick(ProfileModifyDialogFragmentView view, View v) {
        view.dismiss();
    }

    /** The image and its setting badge choose a picture from the gallery. */
    static void onImageClick(ProfileModifyDialogFragmentView view, View v) {
        view.pickImage();
    }

    static void onImageSettingClick(ProfileModifyDialogFragmentView view, View v) {
        view.pickImage();
    }

    /** The deletion mark clears the nickname. */
    static void onNicknameDeletionClick(ProfileModifyDialogFragmentView view, View v) {
        view.nickname.setText(null);
    }

    /** Confirm saves the change. */
    static void onConfirmClick(ProfileModifyDialogFragmentView view, View v) {
        view.save();
    }

    static void onCancelClick(ProfileModifyDialogFragmentView view, View v) {
        view.dismiss();
    }

    /** A tap outside the form puts the keyboard away. */
    static void onOutsideClick(ProfileModifyDialogFragmentView view, View v) {
        KeyboardUtil.hideKeyboard(view.getContext(), view.nickname);
    }

    /** A tap on the nickname brings the keyboard. */
    static void onNicknameClick(ProfileModifyDialogFragmentView view, View v) {
        // showSoftInput with flags 0 asks the input method service to show the keyboard for the
        // nickname field.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view.nickname, 0);
    }

    private void pickImage() {
        // Without a current activity nothing happens, because the result must arrive in a fragment
        // of that activity.
        Activity activity = GlinkSdkHolder.getCurrentActivity();
        if (activity != null) {
            // The headless fragment is added once per activity and found again by its tag.
            // commitNow makes it present at once, so the findFragmentByTag call below returns it.
            if (activity.getFragmentManager().findFragmentByTag(PICK_TAG) == null) {
                activity.getFragmentManager().beginTransaction().add(new PickFragment(), PICK_TAG).commitNow();
            }
            Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
            // Started from the fragment, so the result comes back to PickFragment.onActivityResult
            // with PICK_IMAGE.
            activity.getFragmentManager().findFragmentByTag(PICK_TAG).startActivityForResult(pick, PICK_IMAGE);
        }
    }

    /** The chosen picture, cut to a square and scaled down, is kept in the image cache and shown. */
    void onImagePicked(Intent data) {
        Bitmap picked;
        // A read or decode failure, runtime errors included, leaves picked null; so does an
        // undecodable stream. Either way the failure toast is shown.
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            picked = null;
        }
        if (picked == null) {
            Toast.makeText(getContext(), R.string.image_upload_fail_message, Toast.LENGTH_LONG).show();
            return;
        }
        // A center crop: for a 1200x800 picture, side is 800 and the crop starts at x=200, y=0.
        int side = Math.min(picked.getWidth(), picked.getHeight());
        Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
        // Always the same file, so each new pick overwrites the previous one.
        String path = Environment.getExternalStorageDirectory().getPath() + "/plug/.img/profile.jpg";
        ProfileImageCache.saveBitmap(path, Bitmap.createScaledBitmap(square, IMAGE_SIZE, IMAGE_SIZE, true));
        // The picture is read back from the cache. Only if it loads is the path recorded, the
        // image shown and confirm evaluated again.
        Bitmap cached = ProfileImageCache.loadBitmap(path);
        if (cached != null) {
            imagePath = path;
            profileImage.setImageBitmap(cached);
            updateConfirm();
        }
    }

    private void save() {
        // Without a new image, image stays null and only the nickname is sent.
        String image = null;
        if (imagePath != null) {
            File file = new File(imagePath);
            // Sized from the file's length so that readFully fills it exactly; a read failure
            // shows a toast and sends nothing.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.image_upload_fail_message, Toast.LENGTH_LONG).show();
                return;
            }
            // NO_WRAP keeps the Base64 text on a single line.
            image = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        // The callback sends a success to onModified and an error to onModifyError.
        ProfileModifySaveCallback callback = new ProfileModifySaveCallback(this);
        // The nickname is sent even when it has not changed.
        MootRequests.updateProfile(nickname.getText().toString(), image,
                ProfileModifyResponseListener.create(callback), ProfileModifyErrorListener.create(callback));
    }

    /**
     * Dismisses the editor first, then posts ProfileModifiedEvent on the EventBus.
     */
    void onModified() {
        Toast.makeText(getContext(), R.string.modify_complete_message, Toast.LENGTH_LONG).show();
        dismiss();
        EventBus.post(new ProfileModifiedEvent());
    }

    void onModifyError(PlugError error) {
        // The server's error message replaces the nickname check text, in red, and the editor
        // stays open.
        validCheckText.setText(new ColoredTextBuilder().append(error.errorMessage, ContextCompat.getColor(getContext(), R.color.red1)).build());
    }

    /** Receives the gallery's answer for the editor that is shown. */
    public static class PickFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Ignored unless this is the picker's request, the user confirmed, data is present and
            // the editor that asked is still showing.
            if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && shown != null && shown.isShowing()) {
                shown.onImagePicked(data);
            }
        }
    }
}
