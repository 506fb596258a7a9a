/*
 * Runs the screen where the signed-in user edits their profile, in a short basic mode or a fuller
 * ID-card mode. onCreate reads the session user and the intent extras, builds and wires the views,
 * then asks ProfileEditPresenter to load the profile. onProfileLoaded stores it in the shared
 * profile field and fills the form. Dialog choices and results from child screens are written into
 * profile.user as they arrive, while the text fields are read only on submit or back. Submitting
 * runs ordered checks that fill a parameter map for the presenter, and back compares the edited
 * profile with the presenter's JSON to decide whether to confirm leaving.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.data.UserProfile;
import cn.beldevan.nilai.dialog.AbandonChangeDialog;
import cn.beldevan.nilai.dialog.AddressDialog;
import cn.beldevan.nilai.dialog.AvatarPickerDialog;
import cn.beldevan.nilai.enums.Gender;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.media.ViewImageUploader;
import cn.beldevan.nilai.presenter.ProfileEditPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.PersonalEditImageLayout;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.account.activity.BindPhoneLocalActivity;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料编辑页
 */
public class PersonalEditActivity extends BaseActivity implements ViewImageUploader.ViewUploadListener {

    /**
     * Intent extra keys; neither factory below sets EXTRA_AREA, so a caller that wants an area
     * sent must add it to the intent.
     */
    public static final String EXTRA_REASON = "extra_reason";
    public static final String EXTRA_AREA = "extra_area";
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_NO_CHANGE_MAIN_INFO = "noChangeMainInfo";
    /**
     * The two modes passed as showType. BASIC submits through the toolbar's right button; any
     * other value keeps the bottom button.
     */
    public static final int SHOW_TYPE_BASIC = 0x0010;
    public static final int SHOW_TYPE_ID_CARD = 0x0011;
    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch from these.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_LIFE_IMAGE = 2;
    private static final int REQUEST_ID_CARD = 3;
    private static final int REQUEST_LANGUAGE = 4;
    private static final int REQUEST_LABEL = 5;
    private static final int REQUEST_AUDIO = 6;
    private static final int REQUEST_SUMMARY = 8;
    private static final int REQUEST_BIND_PHONE = 9;
    /**
     * Allowed range of life photos, checked inclusively in buildLifeImageList and also handed to
     * the upload screen.
     */
    private static final int MIN_LIFE_IMAGE_COUNT = 5;
    private static final int MAX_LIFE_IMAGE_COUNT = 8;
    private static final int DEFAULT_IMAGE_COUNT = 5;
    private static final String TAG = PersonalEditActivity.class.getSimpleName();
    private ActionToolBar toolBar;
    private StatusLayout statusLayout;
    private TextView tvReason;
    private SimpleDraweeView headImage;
    private PersonalEditImageLayout lifeImageLayout;
    private PersonalEditImageLayout idCardLayout;
    private EditText etName;
    private TextView tvNameHead;
    private TextView tvPhone;
    private TextView tvGender;
    private TextView tvAge;
    private TextView tvNative;
    private EditText etJob;
    private TextView tvLanguage;
    private TextView tvAudio;
    private TextView tvLabel;
    private EditText etWechat;
    private TextView tvSummary;
    private BottomButton btnBottom;

    /**
     * Mode read from the intent. It decides which rows are shown, the name label and hint, how
     * submit is enabled, and which validation chain onCommit runs.
     */
    private int showType;
    private boolean noChangeMainInfo;// 是否禁止修改主要信息
    /**
     * Optional banner text from the intent; tvReason is shown only when it is non-empty.
     */
    private String reason;
    /**
     * When non-empty, added to the submit parameters as "area".
     */
    private String area;

    private ProfileEditPresenter presenter;
    private AvatarPickerDialog avatarDialog;
    /**
     * Output file of the pending camera capture. It is set before the camera starts, read in
     * onActivityResult, then cleared.
     */
    private File cameraFile;
    private AddressDialog nativeDialog;
    /**
     * Loaded profile, null until onProfileLoaded. Edits are written into profile.user, so it holds
     * the form's current state for submit and for the back check.
     */
    private UserProfile profile;
    private AlertDialog genderDialog, ageDialog;
    /**
     * Session user, separate from profile.user. It drives isRestrictedUser and the phone check,
     * and it is re-read after binding a phone.
     */
    private User user;
    /**
     * Every dialog created here is added so onDestroy can dismiss whichever are still showing.
     */
    private ArrayList<Dialog> dialogs;
    /**
     * Copied from user.hasPhone; the value 1 shows the number and blocks rebinding.
     */
    private int phoneBound;// 手机是否绑定

    private AlertDialog exitDialog;

    /**
     * Builds the launch intent without a reason or area, so the reason banner stays hidden.
     */
    public static Intent newIntent(Context context, int showType, boolean noChangeMainInfo) {
        Intent intent = new Intent(context, PersonalEditActivity.class);
        intent.putExtra(KEY_SHOW_TYPE, showType);
        intent.putExtra(KEY_NO_CHANGE_MAIN_INFO, noChangeMainInfo);
        return intent;
    }

    /**
     * @param showType         选项卡显示类型 {@link #SHOW_TYPE_BASIC} 或 {@link #SHOW_TYPE_ID_CARD}
     * @param noChangeMainInfo 是否不能修改主要信息，主要信息也就是个人头像、姓名等信息
     * @param reason           资料编辑的原因
     */
    public static Intent newIntentWithReason(Context context, int showType, boolean noChangeMainInfo, String reason) {
        Intent intent = new Intent(context, PersonalEditActivity.class);
        intent.putExtra(KEY_SHOW_TYPE, showType);
        intent.putExtra(KEY_NO_CHANGE_MAIN_INFO, noChangeMainInfo);
        // Shown in the tvReason banner by initViews.
        intent.putExtra(EXTRA_REASON, reason);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup in initViews.
        setContentView(R.layout.activity_personal_edit);

        // Created before the user check, so it exists even when the screen stops early.
        presenter = new ProfileEditPresenter(this);

        user = UserSession.getInstance().getUser();
        // With no session user, only a toast is shown and the method returns before any view is
        // wired or the profile is loaded.
        if (user == null) {
            ToastUtils.showShort("用户数据获取失败");
            return;
        }
        phoneBound = user.hasPhone;

        Intent intent = getIntent();
        // A missing extra defaults to the basic mode.
        showType = intent.getIntExtra(KEY_SHOW_TYPE, SHOW_TYPE_BASIC);
        noChangeMainInfo = intent.getBooleanExtra(KEY_NO_CHANGE_MAIN_INFO, false);
        reason = intent.getStringExtra(EXTRA_REASON);
        area = intent.getStringExtra(EXTRA_AREA);
        // Order matters: initViews reads showType and reason, so the extras must be read first.
        // bindListeners and applyShowType use the views and dialogs that initViews creates.
        initViews();
        bindListeners();
        applyShowType(showType);

        // Submitting stays disabled from initViews until onProfileLoaded enables it.
        statusLayout.showLoading();
        // The outcome arrives in onProfileLoaded or onLoadFailed.
        presenter.loadProfile();
    }

    private void initViews() {
        // Both dialogs are built once here and tracked so onDestroy can dismiss them.
        avatarDialog = new AvatarPickerDialog(this);
        trackDialog(avatarDialog);
        nativeDialog = new AddressDialog(this);
        trackDialog(nativeDialog);

        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        statusLayout = (StatusLayout) ViewFinder.find(this, R.id.layout_status);
        tvReason = (TextView) ViewFinder.find(this, R.id.tv_reason);
        // An empty or null reason hides the banner entirely, so it takes no space.
        if (!TextUtils.isEmpty(reason)) {
            tvReason.setVisibility(View.VISIBLE);
            tvReason.setText(reason);
        } else {
            tvReason.setVisibility(View.GONE);
        }
        ViewFinder.find(this, R.id.ll_head_image).setOnClickListener(clickListener);
        headImage = (SimpleDraweeView) findViewById(R.id.sdv_head_portrait);
        ViewFinder.find(this, R.id.rl_life_image).setOnClickListener(clickListener);
        lifeImageLayout = (PersonalEditImageLayout) ViewFinder.find(this, R.id.ll_life_image_layout);
        ViewFinder.find(this, R.id.rl_id_card).setOnClickListener(clickListener);
        idCardLayout = (PersonalEditImageLayout) ViewFinder.find(this, R.id.ll_id_card_layout);
        tvNameHead = (TextView) ViewFinder.find(this, R.id.tv_name_head);
        // The label text is also used in checkName's messages, so ID-card mode and basic mode
        // report the field under different names.
        tvNameHead.setText(showType == SHOW_TYPE_ID_CARD ? "姓名" : "昵称");
        etName = (EditText) ViewFinder.find(this, R.id.et_name);
        etName.setHint(showType == SHOW_TYPE_ID_CARD ? R.string.hint_id_card_name : R.string.hint_point_add);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ViewFinder.find(this, R.id.rl_phone).setOnClickListener(clickListener);
        // An unbound user keeps the layout's default phone text.
        if (phoneBound == 1) {
            tvPhone.setText("+" + user.phoneCode + " " + user.phone);
        }
        tvGender = (TextView) findViewById(R.id.tv_gender);
        ViewFinder.find(this, R.id.rl_gender).setOnClickListener(clickListener);
        tvAge = (TextView) findViewById(R.id.tv_age);
        ViewFinder.find(this, R.id.rl_age).setOnClickListener(clickListener);
        tvNative = (TextView) ViewFinder.find(this, R.id.tv_native);
        ViewFinder.find(this, R.id.rl_native).setOnClickListener(clickListener);
        etJob = (EditText) findViewById(R.id.et_job);
        tvLanguage = (TextView) ViewFinder.find(this, R.id.tv_language);
        ViewFinder.find(this, R.id.rl_language).setOnClickListener(clickListener);
        tvAudio = (TextView) findViewById(R.id.tv_audio);
        ViewFinder.find(this, R.id.rl_audio).setOnClickListener(clickListener);
        tvLabel = (TextView) ViewFinder.find(this, R.id.tv_label);
        ViewFinder.find(this, R.id.rl_label).setOnClickListener(clickListener);
        etWechat = (EditText) findViewById(R.id.et_wechat);
        tvSummary = (TextView) ViewFinder.find(this, R.id.tv_summary);
        ViewFinder.find(this, R.id.rl_summary).setOnClickListener(clickListener);
        btnBottom = (BottomButton) ViewFinder.find(this, R.id.btn_bottom);
        btnBottom.setOnClickListener(clickListener);

        // Submit stays off until a profile exists, because the checks read profile.
        setSubmitEnabled(false);
    }

    private void bindListeners() {
        // Toolbar clicks go through the shared debounced clickListener, which routes them by view
        // id.
        toolBar.setOnClickListener(clickListener);
        // Tapping the status layout, for example after a load failure, shows loading again and
        // reloads the profile.
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                statusLayout.showLoading();
                presenter.loadProfile();
            }
        });
        avatarDialog.setAvatarPickerListener(new AvatarPickerDialog.AvatarPickerListener() {
            @Override
            public void onAlbum() {
                // Only the first returned path is uploaded; an empty or null list does nothing.
                // The result comes back through the ViewUploadListener methods.
                GalleryPicker.openWithCamera(PersonalEditActivity.this, new GalleryPicker.GalleryCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(List<String> paths) {
                        if (paths != null && paths.size() > 0) {
                            presenter.uploadAvatar(paths.get(0));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public void onCamera() {
                // The file is named with the current time in the public DCIM folder. Its path is
                // kept in cameraFile because the camera app writes to it and returns no path.
                cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CJY_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onCancel() {
            }
        });
        nativeDialog.setNativeSelectListener(new AddressDialog.NativeSelectListener() {
            @Override
            public void onSelected(String nativeProvince, String nativeCity) {
                // The display joins province and city with two spaces, matching fillForm. The
                // values go straight into profile.user, which submit and the back check read
                // later.
                tvNative.setText(String.format("%s  %s", nativeProvince, nativeCity));
                profile.user.nativeProvince = nativeProvince;
                profile.user.nativeCity = nativeCity;
            }
        });
        /**
         * 不能修改主要信息时，姓名编辑框不能编辑
         */
        etName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                args.add(event);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/PersonalEditActivity$4", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                // Consuming ACTION_DOWN for restricted users keeps the field from taking focus, so
                // the name cannot be edited. Returning false lets every other touch work normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isRestrictedUser()) {
                    ToastUtils.showShort("当地人修改姓名请联系客服");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Basic mode hides every row except the avatar, life photos, name, phone, gender, age and
     * summary, and it hides the bottom button because submit uses the toolbar. The other mode
     * keeps all rows and hides only the ID card row for restricted users.
     */
    private void applyShowType(int showType) {
        if (showType == SHOW_TYPE_BASIC) {
            toolBar.setRightButtonResource(R.drawable.ic_action_tool_bar_right_v);
            ViewFinder.find(this, R.id.rl_id_card).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_native).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_job).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_language).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.view_divide_other).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_audio).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_label).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.rl_wechat).setVisibility(View.GONE);
            ViewFinder.find(this, R.id.btn_bottom).setVisibility(View.GONE);
        } else {
            if (isRestrictedUser()) {
                ViewFinder.find(this, R.id.rl_id_card).setVisibility(View.GONE);
            }
        }
    }

    /**
     * In basic mode, "enabled" means the toolbar's right button is visible. Otherwise the bottom
     * button is enabled or disabled.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (showType == SHOW_TYPE_BASIC) {
            toolBar.setRightButtonVisible(enabled ? View.VISIBLE : View.GONE);
        } else {
            btnBottom.setEnabled(enabled);
        }
    }

    private void onCommit() {
        // A showType other than the two constants submits nothing.
        if (showType == SHOW_TYPE_BASIC) {
            submitBasicInfo();
        } else if (showType == SHOW_TYPE_ID_CARD) {
            submitIdCardInfo();
        }
    }

    private void submitBasicInfo() {
        // The parameter map is filled only by checks that pass. Because && stops at the first
        // failure, only that check's toast is shown. For example, with no logo, nothing about the
        // photos or name is reported.
        ArrayMap<String, Object> params = new ArrayMap<>(30);
        User user = profile.user;
        if (checkLogo(params, user)
                && checkLifeImages(params)
                && checkName(params)
                && checkGender(params)
                && checkAge(params)
                && checkSummary(params, user)) {
            submitParams(params);
        }
    }

    /**
     * Required fields in order: logo, life photos, ID images unless restricted, name, bound phone,
     * gender, age, hometown, job, language, audio, label, WeChat and summary. Each failure shows
     * its own toast and stops. The nesting keeps that order, so the first missing field is the one
     * reported.
     */
    private void submitIdCardInfo() {
        ArrayMap<String, Object> params = new ArrayMap<>(30);
        User user = profile.user;
        if (checkLogo(params, user)) {
            String imageList = buildLifeImageList();
            if (!TextUtils.isEmpty(imageList)) {
                params.put("imageList", imageList);
                if (!isRestrictedUser()) {
                    // Copies the ID image URLs from idImageList into the profile fields by tag
                    // before they are checked. The driving licence is the only optional one.
                    fillIdImages();
                    if (TextUtils.isEmpty(profile.sidImage)) {
                        ToastUtils.showShort("请上传证件照-身份证正面");
                        return;
                    } else {
                        params.put("sidImage", profile.sidImage);
                        if (TextUtils.isEmpty(profile.sidBackImage)) {
                            ToastUtils.showShort("请上传证件照-身份证背面");
                            return;
                        } else {
                            params.put("sidBackImage", profile.sidBackImage);
                            if (TextUtils.isEmpty(profile.passportImage)) {
                                ToastUtils.showShort("请上传证件照-护照");
                                return;
                            } else {
                                params.put("passportImage", profile.passportImage);
                                if (!TextUtils.isEmpty(profile.drivingImage)) {
                                    params.put("drivingImage", profile.drivingImage);
                                }
                            }
                        }
                    }
                }
                if (checkName(params)
                        && checkPhoneBound()
                        && checkGender(params)
                        && checkAge(params)) {
                    String age = tvAge.getText().toString();
                    if (TextUtils.isEmpty(age)) {
                        ToastUtils.showShort("请选择年龄");
                    } else {
                        params.put("age", age);
                        // Province and city must both be non-empty. Either one missing reports the
                        // whole hometown as unset.
                        if (!TextUtils.isEmpty(user.nativeProvince) &&
                                !TextUtils.isEmpty(user.nativeCity)) {
                            params.put("nativeProvince", user.nativeProvince);
                            params.put("nativeCity", user.nativeCity);
                            String job = etJob.getText().toString().trim();
                            if (TextUtils.isEmpty(job)) {
                                ToastUtils.showShort("请填写当地职业");
                            } else {
                                params.put("job", job);
                                if (TextUtils.isEmpty(user.language)) {
                                    ToastUtils.showShort("请选择语言");
                                } else {
                                    params.put("language", user.language);
                                    // A recording needs both a URL and a non-zero length. If the
                                    // audio screen returned no seconds, the default 0 fails this
                                    // check.
                                    if (TextUtils.isEmpty(user.audio) || user.audioSecond == 0) {
                                        ToastUtils.showShort("请录制语音介绍");
                                    } else {
                                        params.put("audio", user.audio);
                                        params.put("audioSecond", user.audioSecond);
                                        if (TextUtils.isEmpty(user.label)) {
                                            ToastUtils.showShort("请选择个人特色");
                                        } else {
                                            params.put("label", user.label);
                                            String weixin = etWechat.getText().toString().trim();
                                            if (TextUtils.isEmpty(weixin)) {
                                                ToastUtils.showShort("请填写微信");
                                            } else {
                                                params.put("weixin", weixin);
                                                if (checkSummary(params, user)) {
                                                    submitParams(params);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showShort("请选择籍贯/故乡");
                        }
                    }
                }
            }
        }
    }

    private void submitParams(ArrayMap<String, Object> params) {
        // Submit is disabled before the request so repeated taps cannot resend it. onSaveFailed
        // turns it back on, and onSaveSuccess closes the screen.
        setSubmitEnabled(false);
        if (!TextUtils.isEmpty(area)) {
            params.put("area", area);
        }
        presenter.submitParams(params);
    }

    /**
     * The logo comes from profile.user, which onImageUploaded sets after a successful avatar
     * upload.
     */
    private boolean checkLogo(ArrayMap<String, Object> params, User user) {
        if (TextUtils.isEmpty(user.logo)) {
            ToastUtils.showShort("请上传头像");
            return false;
        } else {
            params.put("logo", user.logo);
            return true;
        }
    }

    private boolean checkLifeImages(ArrayMap<String, Object> params) {
        // buildLifeImageList shows its own toast on failure, so none is shown here.
        String lifeImageList = buildLifeImageList();
        if (TextUtils.isEmpty(lifeImageList)) {
            return false;
        } else {
            params.put("imageList", lifeImageList);
            return true;
        }
    }

    /**
     * The untrimmed text is checked for emptiness, and the trimmed text is checked for inner
     * spaces. For example, "  Ann " is sent as "Ann", while "Ann Lee" is rejected.
     */
    private boolean checkName(ArrayMap<String, Object> params) {
        String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请填写" + tvNameHead.getText().toString());
        } else if (name.trim().contains(" ")) {
            ToastUtils.showShort(tvNameHead.getText().toString() + "不能包含空格");
        } else {
            params.put("name", name.trim());
            return true;
        }
        return false;
    }

    private boolean checkPhoneBound() {
        // This reads the session user, not profile.user. After a bind the session user is re-read
        // in onActivityResult, so this check then sees the new phone.
        if (TextUtils.isEmpty(user.phone)) {
            ToastUtils.showShort("请绑定手机号!");
            return false;
        } else {
            return true;
        }
    }

    private boolean checkGender(ArrayMap<String, Object> params) {
        // The shown label is mapped back to an index, and 0 means no choice. The dialog stores
        // which + 1, so a picked gender is never 0.
        int gender = Gender.getIndexUseHanzi(tvGender.getText().toString());
        if (gender == 0) {
            ToastUtils.showShort("请选择性别");
        } else {
            params.put("gender", gender);
            return true;
        }
        return false;
    }

    private boolean checkAge(ArrayMap<String, Object> params) {
        String age = tvAge.getText().toString();
        if (TextUtils.isEmpty(age)) {
            ToastUtils.showShort("请选择年龄");
        } else {
            params.put("age", age);
            return true;
        }
        return false;
    }

    private boolean checkSummary(ArrayMap<String, Object> params, User user) {
        // The stored summary is sent as it is; only the display runs it through CryptoUtil.decode.
        if (TextUtils.isEmpty(user.summary)) {
            ToastUtils.showShort("请填写关于我");
        } else {
            params.put("summary", user.summary);
            return true;
        }
        return false;
    }

    private void fillIdImages() {
        // Tags 1 to 4 fill the front, back, passport and driving fields, and other tags are
        // ignored. If two entries share a tag, the later one wins.
        for (UserProfile.IdImageList list : profile.idImageList) {
            switch (list.tag) {
                case 1://身份证-正面
                    profile.sidImage = list.baseImage;
                    break;
                case 2://身份证-背面
                    profile.sidBackImage = list.baseImage;
                    break;
                case 3://护照
                    profile.passportImage = list.baseImage;
                    break;
                case 4://驾驶证
                    profile.drivingImage = list.baseImage;
                    break;
            }
        }
    }

    /**
     * Returns the photo URLs joined by commas, or "" after showing a toast. For example, 5 photos
     * a to e give "a,b,c,d,e": each URL gets a trailing comma, and the last comma is then cut.
     * Four or nine photos, or any photo with an empty URL, give "".
     */
    private String buildLifeImageList() {
        List<UserProfile.ImageList> imageList = profile.imageList;
        if (imageList == null || imageList.size() == 0) {
            ToastUtils.showShort("请上传生活照");
            return "";
        } else if (imageList.size() < MIN_LIFE_IMAGE_COUNT || imageList.size() > MAX_LIFE_IMAGE_COUNT) {
            ToastUtils.showShort("请上传5-8张生活照");
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (UserProfile.ImageList item : imageList) {
                if (TextUtils.isEmpty(item.baseImage)) {
                    ToastUtils.showShort("请检查生活照项");
                    return "";
                }
                sb.append(item.baseImage).append(",");
            }
            String lifeImageList = sb.toString();
            if (lifeImageList.endsWith(",")) {
                lifeImageList = lifeImageList.substring(0, lifeImageList.length() - 1);
            }
            return lifeImageList;
        }
    }

    private void showLanguageSelect() {
        List<UserProfile.QueryLanguageList> queryLanguageList = profile.queryLanguageList;
        String[] items = new String[queryLanguageList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = queryLanguageList.get(i).name;
        }
        // The current comma-separated selection is split so SelectTagActivity can preselect it.
        // The chosen tags come back as "selectedTag" under REQUEST_LANGUAGE.
        String[] selected = profile.user.language.split(",");
        startActivityForResult(SelectTagActivity.createIntent(this, getString(R.string.title_select_language), getString(R.string.tips_select_language),
                0, items, selected), REQUEST_LANGUAGE);
    }

    private void showLabelSelect() {
        List<UserProfile.QueryLabelList> queryLabelList = profile.queryLabelList;
        String[] items = new String[queryLabelList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = queryLabelList.get(i).name;
        }
        // Same flow as the language picker, with its result returned under REQUEST_LABEL.
        String[] selected = profile.user.label.split(",");
        startActivityForResult(SelectTagActivity.createIntent(this, getString(R.string.title_select_label), getString(R.string.tips_select_label),
                5, items, selected), REQUEST_LABEL);
    }

    private void openAudioRecord() {
        // The current recording and its length are passed in. The result, read from the same extra
        // keys, is handled under REQUEST_AUDIO.
        Intent intent = new Intent(this, PersonalAudioActivity.class);
        intent.putExtra("extra_from_new_personal_edit", true);
        intent.putExtra("extra_audio", profile.user.audio);
        intent.putExtra("extra_audio_second", profile.user.audioSecond);
        startActivityForResult(intent, REQUEST_AUDIO);
    }

    private void showGenderDialog() {
        // Built once and reused, so it keeps its own selection state between openings.
        if (genderDialog == null) {
            genderDialog = createGenderDialog();
            trackDialog(genderDialog);
        }
        genderDialog.show();
    }

    private void showAgeDialog() {
        if (ageDialog != null) {
            ageDialog.show();
        } else {
            // Creation fails, with null, when there is no profile or no age list. Nothing is
            // tracked then, and the next tap tries to build it again.
            ageDialog = createAgeDialog();
            if (ageDialog != null) {
                ageDialog.show();
                trackDialog(ageDialog);
            }
        }
    }

    private AlertDialog createGenderDialog() {
        final String[] genders = Gender.getGenders();
        // Stored genders start at 1 while list positions start at 0. For example, gender 2
        // preselects index 1, and 0 or an out-of-range value gives -1, which means no
        // preselection.
        int index = profile.user.gender > 0 && profile.user.gender <= genders.length ? profile.user.gender - 1 : -1;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_gender)
                .setSingleChoiceItems(genders, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvGender.setText(genders[which]);
                        dialog.dismiss();
                        // Stores the 1-based value that checkGender derives back from the label.
                        profile.user.gender = which + 1;
                    }
                }).create();
        return dialog;
    }

    private AlertDialog createAgeDialog() {
        if (profile == null) {
            return null;
        } else {
            List<UserProfile.QueryAgeList> queryAgeList = profile.queryAgeList;
            // Without server age options there is nothing to pick, so a data error toast is shown
            // instead.
            if (queryAgeList == null || queryAgeList.size() == 0) {
                ToastUtils.showLong(getString(R.string.data_err));
                return null;
            } else {
                final String[] ages = toAgeArray(queryAgeList);
                int index = indexOfAge(queryAgeList);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_age_title)
                        .setSingleChoiceItems(ages, index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvAge.setText(ages[which]);
                                dialog.dismiss();
                                // The picked option name itself is stored as the age, so
                                // indexOfAge can find it again by text.
                                profile.user.age = ages[which];
                            }
                        }).create();
                return dialog;
            }
        }
    }

    /**
     * 展示放弃修改的提示对话框，确认后关闭页面
     */
    private void showExitDialog() {
        // Created once and tracked. Confirming finishes the activity without saving.
        if (exitDialog == null) {
            exitDialog = AbandonChangeDialog.create(this, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            trackDialog(exitDialog);
        }
        exitDialog.show();
    }

    private String[] toAgeArray(List<UserProfile.QueryAgeList> queryAgeList) {
        String[] ages = new String[queryAgeList.size()];
        for (int i = 0; i < queryAgeList.size(); i++) {
            ages[i] = queryAgeList.get(i).name;
        }
        return ages;
    }

    private int indexOfAge(List<UserProfile.QueryAgeList> queryAgeList) {
        // A null age is compared as "", so it normally matches nothing and gives -1, which leaves
        // the dialog with no preselection.
        String age = profile.user.age == null ? "" : profile.user.age;
        for (int i = 0; i < queryAgeList.size(); i++) {
            if (TextUtils.equals(age, queryAgeList.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            // A missing file, or one of 30 bytes or less, is only logged and not uploaded.
            // cameraFile is cleared either way, so an old file is never reused.
            if (cameraFile == null || !cameraFile.exists() || cameraFile.length() <= 30) {
                Logger.error(TAG, "拍照文件不存在!");
            } else {
                presenter.uploadAvatar(this.cameraFile.getPath());
            }
            cameraFile = null;
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_LIFE_IMAGE && data != null) {
            ArrayList<UploadImage> lifeImageList = data.getParcelableArrayListExtra("imageList");
            // The list is shown first and then converted into profile.imageList, which submit
            // reads later.
            showLifeImages(lifeImageList);
            updateLifeImageList(lifeImageList);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_ID_CARD) {
            if (data != null) {
                ArrayList<UserProfile.IdImageList> idImages = data.getParcelableArrayListExtra("IdImageList");
                if (idImages != null) {
                    // The returned list replaces the profile's list as a whole, and the view is
                    // rebuilt from it, skipping entries without a URL.
                    profile.idImageList = idImages;
                    showIdCardImages(idImagesToUpload());
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_LANGUAGE && data != null) {
            String selectedTag = data.getStringExtra("selectedTag");
            profile.user.language = selectedTag;
            tvLanguage.setText(selectedTag);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_LABEL && data != null) {
            String selectedTag = data.getStringExtra("selectedTag");
            profile.user.label = selectedTag;
            tvLabel.setText(selectedTag);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_AUDIO && data != null) {
            String audio = data.getStringExtra("extra_audio");
            int audioSecond = data.getIntExtra("extra_audio_second", 0);
            profile.user.audio = audio;
            profile.user.audioSecond = audioSecond;
            tvAudio.setVisibility(TextUtils.isEmpty(audio) ? View.GONE : View.VISIBLE);
            tvAudio.setText(String.format(getString(R.string.audio_second), audioSecond));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_SUMMARY && data != null) {
            String summary = data.getStringExtra("content");
            profile.user.summary = summary;
            tvSummary.setText(summary);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_BIND_PHONE) {
            // The session user is re-read so the phone display and checkPhoneBound see the newly
            // bound number.
            user = UserSession.getInstance().getUser();
            tvPhone.setText("+" + user.phoneCode + " " + user.phone);
        }
    }

    private void updateLifeImageList(ArrayList<UploadImage> lifeImageList) {
        // A null result leaves profile.imageList as it was. Otherwise each uploaded URL fills the
        // thumbnail, base and image fields alike.
        if (lifeImageList != null) {
            ArrayList<UserProfile.ImageList> imageList = new ArrayList<>(lifeImageList.size());
            for (int i = 0; i < lifeImageList.size(); i++) {
                UploadImage uploadImage = lifeImageList.get(i);
                UserProfile.ImageList image = new UserProfile.ImageList();
                image.thumbnail = uploadImage.netUrl;
                image.baseImage = uploadImage.netUrl;
                image.image = uploadImage.netUrl;
                imageList.add(image);
            }
            profile.imageList = imageList;
        }
    }

    private void showLifeImages(ArrayList<UploadImage> lifeImageList) {
        lifeImageLayout.bindImages(lifeImageList);
        // The hint is shown only when there are no photos.
        if (lifeImageList != null && lifeImageList.size() > 0) {
            ViewFinder.find(this, R.id.tv_lift_image_point).setVisibility(View.GONE);
        } else {
            ViewFinder.find(this, R.id.tv_lift_image_point).setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<UploadImage> lifeImagesToUpload() {
        ArrayList<UploadImage> images;
        // With no profile or no list, an empty list is returned so the layout still binds.
        if (profile == null || profile.imageList == null) {
            images = new ArrayList<>();
        } else {
            List<UserProfile.ImageList> imageList = profile.imageList;
            images = new ArrayList<>(imageList.size());
            for (UserProfile.ImageList image : imageList) {
                images.add(new UploadImage(image.baseImage, true, true));
            }
        }
        return images;
    }

    private void showIdCardImages(ArrayList<UploadImage> idCardList) {
        idCardLayout.bindImages(idCardList);
        if (idCardList != null && idCardList.size() > 0) {
            ViewFinder.find(this, R.id.tv_id_card_point).setVisibility(View.GONE);
        } else {
            ViewFinder.find(this, R.id.tv_id_card_point).setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<UploadImage> idImagesToUpload() {
        ArrayList<UploadImage> images;
        if (profile == null || profile.idImageList == null) {
            images = new ArrayList<>();
        } else {
            List<UserProfile.IdImageList> idImageList = profile.idImageList;
            images = new ArrayList<>(idImageList.size());
            for (UserProfile.IdImageList image : idImageList) {
                // Entries without a URL are left out, so the layout shows only uploaded ID images.
                if (TextUtils.isEmpty(image.baseImage)) {
                    continue;
                }
                images.add(new UploadImage(image.baseImage, true, true));
            }
        }
        return images;
    }

    private void trackDialog(Dialog dialog) {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        dialogs.add(dialog);
    }

    /**
     * Dialogs that are not showing are skipped.
     */
    private void dismissDialogs() {
        if (dialogs != null && dialogs.size() != 0) {
            for (int i = 0; i < dialogs.size(); i++) {
                Dialog dialog = dialogs.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing showing dialogs keeps them from outliving the activity's window.
        dismissDialogs();
    }

    @Override
    public void onImageUploaded(View uploader, String localPath, String netUrl) {
        ToastUtils.showShort("头像修改成功");
        if (!TextUtils.isEmpty(localPath)) {
            headImage.setImageURI("file:///" + localPath);
        } else {
            headImage.setImageURI(netUrl);
        }
        profile.user.logo = netUrl;
    }

    @Override
    public void onImageFailed(View uploader, String netUrl) {
        ToastUtils.showShort("头像修改失败，请重试");
    }

    @Override
    public void uploadImageEnd(View uploader) {
    }

    /*************************************************************************************
     * Click
     *************************************************************************************/
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        // Debounced handler shared by every clickable row, the toolbar and the bottom button; it
        // routes by view id.
        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) { // 返回
                PersonalEditActivity.this.onBackPressed();

            } else if (id == R.id.btn_right) { // 提交资料
                PersonalEditActivity.this.onCommit();

            } else if (id == R.id.ll_head_image) {// 头像
                // Restricted users get a toast instead of the avatar picker.
                if (isRestrictedUser()) {
                    ToastUtils.showShort("当地人修改头像请联系客服");
                } else {
                    avatarDialog.show();
                }
            } else if (id == R.id.rl_life_image) {// 生活照
                Intent intent = UploadImageActivity.createIntent(PersonalEditActivity.this,
                        getString(R.string.title_life_image), lifeImagesToUpload(), MIN_LIFE_IMAGE_COUNT,
                        MAX_LIFE_IMAGE_COUNT, getString(R.string.tips_life_image));
                startActivityForResult(intent, REQUEST_LIFE_IMAGE);
            } else if (id == R.id.rl_id_card) {// 证件照
                // The current ID image list is passed in, and the edited list returns under
                // REQUEST_ID_CARD.
                Intent intent = UploadIDPhotoActivity.createIntent(PersonalEditActivity.this, (ArrayList) profile.idImageList);
                startActivityForResult(intent, REQUEST_ID_CARD);
            } else if (id == R.id.rl_phone) {
                // A bound phone cannot be changed. An unbound one opens the bind screen, and its
                // result refreshes the phone text.
                if (phoneBound == 1){
                    ToastUtils.showShort("手机号码不能修改");
                }else {
                    Intent intent = new Intent(PersonalEditActivity.this, BindPhoneLocalActivity.class);
                    startActivityForResult(intent, REQUEST_BIND_PHONE);
                }
            } else if (id == R.id.rl_gender) {// 性别
                showGenderDialog();
            } else if (id == R.id.rl_age) { // 年龄
                showAgeDialog();
            } else if (id == R.id.rl_native) { // 故乡
                nativeDialog.show();
            } else if (id == R.id.rl_language) { // 语言
                showLanguageSelect();
            } else if (id == R.id.rl_audio) {// 个人介绍(语音)
                openAudioRecord();
            } else if (id == R.id.rl_label) {// 个性标签
                showLabelSelect();
            } else if (id == R.id.rl_summary) {// 关于我
                // The stored summary is decoded before editing, while the edited text that comes
                // back is stored as returned.
                Intent intent = MyselfDescribeActivity.newIntent(PersonalEditActivity.this, CryptoUtil.decode(profile.user.summary));
                startActivityForResult(intent, REQUEST_SUMMARY);
            } else if (id == R.id.tv_commit) {// 底部提交资料
                PersonalEditActivity.this.onCommit();

            }
        }
    };

    /*************************************************************************************
     * Result
     *************************************************************************************/
    public void onLoadFailed() {
        // Replaces the form with the failure state; tapping the status layout retries the load.
        statusLayout.showFailure();
        // Kept disabled on failure, since there is no profile to submit; a successful retry
        // re-enables it.
        setSubmitEnabled(false);
    }

    /**
     * Submit is enabled here, then the profile is stored before fillForm, which reads it.
     */
    public void onProfileLoaded(UserProfile profile) {
        setSubmitEnabled(true);
        statusLayout.showContent();
        this.profile = profile;
        fillForm();
    }

    private void fillForm() {
        // Pushes the profile.user values into every view. Views that appear only in ID-card mode
        // are filled too, even when they are hidden.
        User user = profile.user;
        headImage.setImageURI(user.logo);
        showLifeImages(lifeImagesToUpload());
        showIdCardImages(idImagesToUpload());
        etName.setText(user.name);
        tvGender.setText(Gender.getHanziUseIndex(user.gender));
        tvAge.setText(user.age);
        // A null field is shown as empty text rather than the text "null".
        tvNative.setText(String.format("%s  %s", user.nativeProvince == null ? "" : user.nativeProvince,
                user.nativeCity == null ? "" : user.nativeCity));
        etJob.setText(user.job);
        tvLanguage.setText(user.language);
        // The length label is hidden when there is no recording.
        tvAudio.setVisibility(TextUtils.isEmpty(user.audio) ? View.GONE : View.VISIBLE);
        tvAudio.setText(String.format(getString(R.string.audio_second), user.audioSecond));
        tvLabel.setText(user.label);
        etWechat.setText(user.weixin);
        // The summary is stored encoded and decoded only for display.
        tvSummary.setText(CryptoUtil.decode(user.summary));
    }

    public void onSaveFailed() {
        ToastUtils.showShort("提交失败");
        // Turns submit back on so the user can retry with the same form.
        setSubmitEnabled(true);
    }

    public void onSaveSuccess() {
        ToastUtils.showShort("提交成功");
        // RESULT_OK tells the caller the profile was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With nothing loaded there is nothing to lose, so the screen simply goes back.
        if (profile == null || profile.user == null) {
            super.onBackPressed();
        } else {//有数据的改变时展示退出对话框
            // The text fields are copied into profile.user first, because only they are not
            // written back on each edit. After that, the profile's string form can stand for the
            // whole form.
            profile.user.name = etName.getText().toString();
            profile.user.job = etJob.getText().toString();
            profile.user.weixin = etWechat.getText().toString();
            // Any difference from the presenter's JSON counts as unsaved changes and asks for
            // confirmation. Equal strings leave without asking.
            if (!TextUtils.equals(presenter.getProfileJson(), profile.toString())) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean isRestrictedUser() {
        // Restricted if the intent forbids changing main info or if the session user's type is 2.
        // This blocks the avatar, name editing and the ID image checks.
        return noChangeMainInfo || user.type == 2;
    }
}
