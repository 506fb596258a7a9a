/*
 * Lets a tourist fill in a trip request (arrival date, adult and child counts, and a free-text
 * question) addressed to one guide, then opens a chat with that guide. Each field is saved to
 * per-user preferences as soon as it changes, and getData() restores the saved values, so a
 * half-filled form survives leaving the screen. process() reads the views found in findViewById()
 * and the values loaded in getData(), so both must have run before it. The arrival date goes out
 * to CalendarActivity and comes back through onActivityResult(). The send button checks the form,
 * saves a full snapshot, opens a chat session and starts ChatListActivity with the guide as the
 * peer.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.BlurCircleImageView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TouristDetailActivity extends BaseActivity {


    // *********************************************
    // ************* Global Constant ***************
    // *********************************************

    static String TAG = TouristDetailActivity.class.getSimpleName();


    // *********************************************
    // ************* Global Variable ***************
    // *********************************************

    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1, tv_sub_title2, tv_sub_next;
    private ImageView iv_nodata;

    BlurCircleImageView iv_touristdetail_guide_logo;
    TextView tv_touristdetail_guide_name, tv_touristdetail_guide_message;
    TextView tv_touristdetail_attri1_detail, tv_touristdetail_attri2_detail1, tv_touristdetail_attri2_detail2;
    EditText et_touristdetail_attri3_detail;
    Button btn_touristdetail_send;

    protected LayoutInflater inflater;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;

    GuideDetail guideDetail;
    /**
     * Defaults are empty strings, but getData() replaces them with the stored draft. The send
     * button refuses to proceed while any of the four trip fields is empty.
     */
    String city = "", arrivalTime = "", adults = "", children = "", question = "";

    public LinearLayout ll_choosedialog_touristdetail;
    public ListView mylist_choosedialog_touristdetail;
    public View view_choose_touristdetail; // 选择对话框布局
    public AlertDialog chooseDialog = null; // 选择对话框
    public AlertDialog chooseDialog2 = null; // 选择对话框

    /**
     * Date handed to the calendar picker and replaced by the date it returns; its milliseconds are
     * saved with the form so the picker can reopen on the same day.
     */
    Date finalDate;

    private String initStartDateTime = "2013年9月3日 14:44"; // 初始化开始时间显示

    @Override
    protected void refreshDefault() {
        // Avatar loading shows a stub drawable until the image arrives and caches in memory and on
        // disc. It decodes as RGB_565, using half the memory of ARGB_8888, and clears the view
        // before each load so a recycled view never flashes an old image.
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading_circle)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void loadLayout() {
        // Registers this screen with the application object, which keeps its own list of
        // activities.
        myApplication.addActivity(this);
        setContentView(R.layout.activity_touristdetail);
        // Kept so both picker dialogs can inflate their layout later.
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

        iv_touristdetail_guide_logo = (BlurCircleImageView) findViewById(R.id.iv_touristdetail_guide_logo);
        tv_touristdetail_guide_name = (TextView) findViewById(R.id.tv_touristdetail_guide_name);
        tv_touristdetail_guide_message = (TextView) findViewById(R.id.tv_touristdetail_guide_message);

        tv_touristdetail_attri1_detail = (TextView) findViewById(R.id.tv_touristdetail_attri1_detail);
        tv_touristdetail_attri2_detail1 = (TextView) findViewById(R.id.tv_touristdetail_attri2_detail1);
        tv_touristdetail_attri2_detail2 = (TextView) findViewById(R.id.tv_touristdetail_attri2_detail2);
        et_touristdetail_attri3_detail = (EditText) findViewById(R.id.et_touristdetail_attri3_detail);

        btn_touristdetail_send = (Button) findViewById(R.id.btn_touristdetail_send);
    }

    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
        tv_touristdetail_attri1_detail.setOnClickListener(this);
        tv_touristdetail_attri2_detail1.setOnClickListener(this);
        tv_touristdetail_attri2_detail2.setOnClickListener(this);
        // The watcher writes the question to preferences on every edit, so no explicit save step
        // is needed for it.
        et_touristdetail_attri3_detail.addTextChangedListener(mTextWatcher0);
        btn_touristdetail_send.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        intent = getIntent();
        guideDetail = new GuideDetail();
        // The freshly built GuideDetail is replaced by the intent extra. process() calls methods
        // on this object, so the launching screen must supply a "guideDetail" extra.
        guideDetail = (GuideDetail) intent.getSerializableExtra("guideDetail");
        city = intent.getStringExtra("city");

        // Restores the draft saved by the listeners below and by the last send. Any of these
        // values may be null or empty when nothing was saved yet.
        User user = PreferencesUtil.getTouristDetail(context, Constants.userId);
        arrivalTime = user.getArrivalTime();
        adults = user.getAdults();
        children = user.getChildren();
        question = user.getQuestion();

        // A stored value of 0 means no date was ever picked, so the picker starts at the current
        // day instead of the epoch.
        if (user.getArrivalDateMillis() == 0) {
            finalDate = new Date();
        } else {
            finalDate = new Date(user.getArrivalDateMillis());
        }
    }

    @Override
    protected void process() {
        tv_sub_title1.setText("联系当地人");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);

        tv_touristdetail_guide_name.setText("我是" + guideDetail.getName());
        loader.displayImage(guideDetail.getLogo(), iv_touristdetail_guide_logo, options, animateFirstListener);

        // A field's label is overwritten only when a saved value exists; otherwise the layout's
        // own placeholder text stays visible.
        if (!TextUtils.isEmpty(arrivalTime)) {
            tv_touristdetail_attri1_detail.setText(arrivalTime);
        }
        if (!TextUtils.isEmpty(adults)) {
            tv_touristdetail_attri2_detail1.setText(adults + " 成人");
        }
        if (!TextUtils.isEmpty(children)) {
            tv_touristdetail_attri2_detail2.setText(children + " 儿童");
        }
        if (!TextUtils.isEmpty(question)) {
            et_touristdetail_attri3_detail.setText(question);
        }
    }


    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Opens the calendar with request code 101 and the current finalDate so it starts on
            // that day. The picked date comes back through onActivityResult().
            case R.id.tv_touristdetail_attri1_detail:
                LogUtil.i(TAG, "tv_touristdetail_attri1_detail||finalDate|" + finalDate);
                intent = new Intent(context, CalendarActivity.class);
                Bundle temp = new Bundle();
                temp.putSerializable("finalDate", finalDate);
                intent.putExtras(temp);
                startActivityForResult(intent, 101);
                CommonUtils.runActivityAnim((Activity) context, false);
                break;

            case R.id.tv_touristdetail_attri2_detail1:
                chooseAdultsDialog();
                break;

            case R.id.tv_touristdetail_attri2_detail2:
                chooseChildrenDialog();
                break;

            /**
             * 发送信息，开启单聊天
             */
            case R.id.btn_touristdetail_send:
                // Two checks run in order. The first rejects any empty field. The second rejects a
                // party of nobody: adults "0" and children "0" pass the first check but stop here.
                if (TextUtils.isEmpty(arrivalTime) || TextUtils.isEmpty(adults) || TextUtils.isEmpty(children) || TextUtils.isEmpty(question)) {
                    CommonUtils.showToast(context, "请完善出行资料！");
                } else {
                    if (adults.equals("0") && children.equals("0")) {
                        CommonUtils.showToast(context, "请重新选择出行人数！");
                    } else {
                        // Builds the full snapshot sent to the chat screen; the same object is
                        // saved below, overwriting the per-field draft values.
                        User user = new User();
                        user.setArrivalTime(arrivalTime);
                        user.setAdults(adults);
                        user.setChildren(children);
                        user.setQuestion(question);
                        user.setCity(city);
                        user.setArrivalDateMillis(finalDate.getTime());
                        LogUtil.i(TAG, "btn_touristdetail_send||finalDate|" + finalDate.getTime());

                        PreferencesUtil.saveTouristDetail(context, Constants.userId, user);

                        // Stores a "name" key on this device's push installation record and saves
                        // it asynchronously, without waiting for the result.
                        AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
                        currentInstallation.put("name", "name");
                        currentInstallation.saveInBackground();

                        String selfId = Constants.avos_me_selfId;
                        List<String> peerIds = new LinkedList<String>();
                        // Gets the session for the current user's id and sets a signature factory
                        // before opening it with an empty watch list.
                        Session session = SessionManager.getInstance(selfId);
                        session.setSignatureFactory(new KeepAliveSignatureFactory(AVOSCloud.applicationId, selfId));
                        session.open(selfId, peerIds);

                        intent = new Intent(this, ChatListActivity.class);
                        Peer peer = new Peer();
                        // Builds the peer id by joining the guide id and the user id as strings;
                        // guide "12" and user "34" give "1234".
                        peer.setPeerId(guideDetail.getGuideId() + "" + Constants.userId);
                        peer.setUserinfoId(Constants.userId);
                        peer.setType(0);
                        peer.setNewestdate(System.currentTimeMillis() + "");
                        peer.setNewestTimeMillis(System.currentTimeMillis() + "");
                        peer.setUserId(guideDetail.getGuideId());
                        peer.setChatName(guideDetail.getName());
                        peer.setAvatarURL(guideDetail.getLogo());
                        // Starts the conversation entry with one unread mark and an unread total
                        // of 0.
                        peer.setUnread(1);
                        peer.setUnreadSum(0);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("peer", peer);
                        bundle.putSerializable("userInfo", user);
                        intent.putExtras(bundle);
                        // The chat screen receives the guide as target, plus the logged-in user's
                        // name and logo from the application object.
                        intent.putExtra("targetPeerId", guideDetail.getGuideId());
                        intent.putExtra("name", myApplication.loginUser.getName());
                        intent.putExtra("logo", myApplication.loginUser.getLogo());
                        startActivity(intent);
                        CommonUtils.runActivityAnim((Activity) context, false);
                    }
                }
                break;

            case R.id.rl_sub_menu:
                finishAnim();
                break;
        }
    }

    public void chooseAdultsDialog() {
        chooseDialog = new AlertDialog.Builder(context).create();
        view_choose_touristdetail = inflater.inflate(R.layout.dialog_choose_touristdetail, null);
        chooseDialog.setView(view_choose_touristdetail, 0, 0, 0, 0);

        ll_choosedialog_touristdetail = (LinearLayout) view_choose_touristdetail.findViewById(R.id.ll_choosedialog_touristdetail);
        mylist_choosedialog_touristdetail = (ListView) view_choose_touristdetail.findViewById(R.id.mylist_choosedialog_touristdetail);
        // Seventeen choices: the numbers 0 to 15, then a final "more than 15" label. The clicked
        // position indexes this same array, so the list and the stored value always match.
        final String[] chooseData = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "超过15"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.item_touristdetail_choose, R.id.tv_choose_touristdetail, chooseData);
        mylist_choosedialog_touristdetail.setAdapter(arrayAdapter);
        mylist_choosedialog_touristdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selected = chooseData[position];
                adults = selected;
                tv_touristdetail_attri2_detail1.setText(adults + " 成人");
                // The count is saved at once, independently of the send button, so the choice is
                // kept even if the user leaves without sending.
                PreferencesUtil.saveAdultsofTouristDetail(context, Constants.userId, adults);
                chooseDialog.dismiss();
            }
        });

        chooseDialog.setCanceledOnTouchOutside(true);
        chooseDialog.show();
        // A no-op click listener makes the container clickable, so taps on it are absorbed instead
        // of doing anything.
        ll_choosedialog_touristdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Works like chooseAdultsDialog() but writes the children count and label and uses its own
     * dialog field. It reuses the shared view fields, which now point at this dialog's views.
     */
    public void chooseChildrenDialog() {
        chooseDialog2 = new AlertDialog.Builder(context).create();
        view_choose_touristdetail = inflater.inflate(R.layout.dialog_choose_touristdetail, null);
        chooseDialog2.setView(view_choose_touristdetail, 0, 0, 0, 0);

        ll_choosedialog_touristdetail = (LinearLayout) view_choose_touristdetail.findViewById(R.id.ll_choosedialog_touristdetail);
        mylist_choosedialog_touristdetail = (ListView) view_choose_touristdetail.findViewById(R.id.mylist_choosedialog_touristdetail);
        final String[] chooseData = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "超过15"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.item_touristdetail_choose, R.id.tv_choose_touristdetail, chooseData);
        mylist_choosedialog_touristdetail.setAdapter(arrayAdapter);
        mylist_choosedialog_touristdetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String selected = chooseData[position];
                children = selected;
                tv_touristdetail_attri2_detail2.setText(children + " 儿童");
                PreferencesUtil.saveChildrenofTouristDetail(context, Constants.userId, children);
                chooseDialog2.dismiss();
            }
        });

        chooseDialog2.setCanceledOnTouchOutside(true);
        chooseDialog2.show();
        ll_choosedialog_touristdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Fixes the view at a 50dp square, converted to pixels by dip2px, with centre-crop scaling.
     * The view's layout params must be RelativeLayout.LayoutParams or the cast throws.
     */
    public void setBitmap(ImageView ll, int screenWidth) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll
                .getLayoutParams();
        CommonUtils.getScreenSize();

        int photoW = CommonUtils.dip2px(context, 50);
        int photoH = photoW;
        ll.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = photoH;
        params.width = photoW;
        ll.setLayoutParams(params);
    }

    /**
     * Applies the same 50dp square sizing as the two-argument version; the loaded bitmap itself is
     * put on screen by the listener that calls this.
     */
    public void setBitmap(ImageView ll, int screenWidth, Bitmap bitmap) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll
                .getLayoutParams();
        CommonUtils.getScreenSize();

        int photoW = CommonUtils.dip2px(context, 50);
        int photoH = photoW;

        ll.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = photoH;
        params.width = photoW;
        ll.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult|requestCode|" + requestCode + "|resultCode|" + resultCode);
        // The switch is on the result code, not the request code. Result 201 from the calendar
        // carries the picked date under "selectDate"; any other result, including a cancel, leaves
        // the form unchanged.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    Date selectDate = (Date) data.getExtras().getSerializable("selectDate");
                    LogUtil.i(TAG, "onActivityResult case 201||selectDate|" + selectDate);
                    finalDate = selectDate;
                    // The pattern produces a year-month-day label with zero-padded month and day,
                    // and that label is what the send check treats as the arrival time.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                    arrivalTime = formatter.format(finalDate);
                    tv_touristdetail_attri1_detail.setText(arrivalTime);
                    // Both the label and the raw milliseconds are stored, so getData() can restore
                    // the text and the picker's starting day.
                    PreferencesUtil.saveArrivalTimeofTouristDetail(context, Constants.userId, arrivalTime, finalDate.getTime());
                }
            default:
                break;
        }
    }

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Mirrors the question box into the field and into preferences; only afterTextChanged()
     * changes state, and the other two callbacks just log.
     */
    TextWatcher mTextWatcher0 = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
            LogUtil.i(TAG, "mTextWatcher|beforeTextChanged|");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.i(TAG, "mTextWatcher|onTextChanged|");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the box stores an empty question, which makes the send check reject the
            // form again.
            String questionStr = s.toString();
            question = questionStr;
            PreferencesUtil.saveQuestioneofTouristDetail(context, Constants.userId, question);
            LogUtil.i(TAG, "mTextWatcher|afterTextChanged|questionStr|" + questionStr);
        }
    };

    @Override
    public void handle(int tag, Object object) {
        super.handle(tag, object);
        switch (tag) {
            default:
                break;
        }
    }


    // *********************************************
    // ************* Other ***************
    // *********************************************

    /* 首次加载图片时淡入显示 */

    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * URIs that have already been faded in once. The list is wrapped with
         * Collections.synchronizedList, so single add and contains calls are synchronized.
         */
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ImageView ll = (ImageView) view;
            // Sizes the view to its final 50dp square before the image arrives, so the stub image
            // already occupies the same space.
            setBitmap(ll, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The check is made before the URI is recorded. The first load of a URI fades in
                // over 500 ms; later loads of the same URI set the bitmap without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }


}
