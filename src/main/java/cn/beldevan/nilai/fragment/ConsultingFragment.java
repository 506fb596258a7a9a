/*
 * Runs a consulting chat screen with text, hold-to-talk voice, and camera or gallery images, plus
 * a header showing the peer's city and local time. ConsultingController, created in the
 * constructor, does the messaging. Its messages list is shared with MessageAdapter, and the public
 * methods refreshMessages, scrollToTop, updateCityInfo and onNewMessage update this screen from
 * outside. When setUserInfo marks the peer as first-time, pendingIntent is set, and every click
 * launches EditConsultingActivity instead of acting until that page returns RESULT_OK. A TIME_TICK
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes the peer's clock every
 * minute.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.EditConsultingActivity;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.adapter.MessageAdapter;
import cn.beldevan.nilai.data.ToUserInfo;
import cn.beldevan.nilai.dialog.AvatarPickerDialog;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.ConsultingController;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Handles clicks for the send, voice/keyboard, more and time-city views, and receives the camera
 * and album choices from the picker dialog.
 */
public class ConsultingFragment extends BaseFragment implements View.OnClickListener, AvatarPickerDialog.AvatarPickerListener {

    private static final String TAG = "ConsultingFragment";

    /**
     * The two request codes let onActivityResult tell a camera capture apart from the first-time
     * edit page.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_EDIT_CONSULTING = 102;

    private RecyclerView messageList;
    private MessageAdapter messageAdapter;

    private TextView timeText;
    private View timeCityLayout;
    private TextView cityNameText;
    private TextView cityTimeMessage;
    private TextView recorderTip;
    private SimpleDraweeView nationalFlag;

    private EditText inputEdit;
    private ImageButton voiceKeyboardButton;
    private Button sendButton;
    private Button inputVoiceButton;
    private View inputMoreButton;
    private View recorderLayout;

    private Toast timeCityToast;

    /**
     * Set by onCamera just before the camera starts, then read and cleared in onActivityResult.
     */
    private File photoFile = null;

    private AvatarPickerDialog moreDialog;

    /**
     * Becomes true once updateCityInfo has filled the header; until then, becoming visible asks
     * the controller to load the peer info again.
     */
    private boolean cityLoaded = false;
    /**
     * Set at the end of onViewCreated; updateCityInfo drops any info that arrives before the views
     * exist.
     */
    private boolean viewCreated = false;

    /**
     * The last city and timezone received; the time-tick receiver updates the clock only when both
     * are non-null.
     */
    private String city;
    private String timezone;

    /**
     * Non-null while the first-time edit page is still outstanding; startPendingActivity launches
     * it on any click.
     */
    private Intent pendingIntent;

    private ConsultingController messagePresenter;

    public ConsultingFragment() {
        // Creating the controller here means it exists before any lifecycle callback, so
        // setUserInfo can be called before the view is built.
        messagePresenter = new ConsultingController(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity() to register the receiver, so this depends on the fragment already
        // being attached at onCreate.
        registerTimeTick();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the peer info on each visibility gain until the city header has been filled once.
        if (isVisibleToUser && !cityLoaded) {
            messagePresenter.loadUserInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consulting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        moreDialog = new AvatarPickerDialog(getContext());
        moreDialog.setAvatarPickerListener(ConsultingFragment.this);

        messageList = ViewFinder.findView(view, R.id.recycler_view);
        messageAdapter = new MessageAdapter();
        // The adapter holds the controller's own list, so refreshMessages only needs to notify it
        // after the list changes.
        messageAdapter.setMessages(messagePresenter.messages);
        timeText = ViewFinder.findView(view, R.id.tv_time);
        timeCityLayout = view.findViewById(R.id.layout_time_city);
        timeCityLayout.setOnClickListener(this);
        cityNameText = ViewFinder.findView(view, R.id.tv_city_name);
        // The recorder image's drawable is cast to AnimationDrawable and started, so the layout
        // must give it an animation drawable.
        ImageView recorderImage = ViewFinder.findView(view, R.id.iv_recorder);
        ((AnimationDrawable) recorderImage.getDrawable()).start();
        nationalFlag = ViewFinder.findView(view, R.id.dv_national_flag);
        inputEdit = ViewFinder.findView(view, R.id.et_input);
        inputVoiceButton = ViewFinder.findView(view, R.id.btn_input_voice);

        sendButton = ViewFinder.findView(view, R.id.btn_send);
        sendButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty input swaps the more button for the send button; clearing the text
                // swaps them back. inputMoreButton is assigned further down, but this callback
                // only runs after onViewCreated has finished.
                if (s != null && s.length() > 0) {
                    inputMoreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    inputMoreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hold-to-talk: pressing starts recording, dragging up past the threshold switches to
        // cancel mode, and releasing stops recording with that cancel flag. recorderTip and
        // recorderLayout are assigned below, which is fine because touches arrive only after
        // setup.
        inputVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            private float startY;
            private boolean cancel = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //cn.beldevan.nilai.fragment.ConsultingFragment$2
                List<Object> mobile_cn_beldevan_nilai_fragment_ConsultingFragment_2_onTouch_params = new ArrayList<>();
                mobile_cn_beldevan_nilai_fragment_ConsultingFragment_2_onTouch_params.add(v);
                mobile_cn_beldevan_nilai_fragment_ConsultingFragment_2_onTouch_params.add(event);
                // Passes the view and the event to MobileDispatcher before the gesture is handled.
                MobileDispatcher.monitorListener(mobile_cn_beldevan_nilai_fragment_ConsultingFragment_2_onTouch_params, "cn/beldevan/nilai/fragment/ConsultingFragment$2", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    messagePresenter.startRecord();
                    startY = event.getY();
                    recorderTip.setText(R.string.slide_to_cancel_sending);
                    cancel = false;
                    recorderLayout.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moving up gives a negative offset. For example, startY 500 and y 250 give
                    // -250, which is below -220, so cancel mode is entered; moving back to y 300
                    // gives -200 and leaves it.
                    float offset = event.getY() - startY;
                    if (offset < -220) {
                        // The tip text changes only when crossing the threshold, not on every move
                        // event.
                        if (!cancel) {
                            recorderTip.setText(R.string.loosen_the_cancel_sending);
                            cancel = true;
                        }
                    } else {
                        if (cancel) {
                            recorderTip.setText(R.string.slide_to_cancel_sending);
                            cancel = false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag from the last move decides whether the controller discards the
                    // recording.
                    messagePresenter.stopRecord(cancel);
                    recorderLayout.setVisibility(View.GONE);
                }
                // Consuming every event keeps MOVE and UP coming to this button after DOWN.
                return true;
            }
        });

        recorderLayout = ViewFinder.findView(view, R.id.layout_recorder);
        recorderTip = ViewFinder.findView(view, R.id.tv_recorder_tip);

        voiceKeyboardButton = ViewFinder.findView(view, R.id.btn_voice_keyboard);
        voiceKeyboardButton.setOnClickListener(this);

        inputMoreButton = view.findViewById(R.id.btn_input_more);
        inputMoreButton.setOnClickListener(this);

        // With reverse layout, position 0 sits at the bottom, so scrollToTop's scrollToPosition(0)
        // brings the bottom row into view.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        llm.setStackFromEnd(true);
        messageList.setLayoutManager(llm);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Called on every scroll callback while the list cannot scroll further up, which
                // under reverse layout is the highest positions.
                if (!recyclerView.canScrollVertically(-1))
                    messagePresenter.loadHistory();
            }
        });
        messageList.setAdapter(messageAdapter);

        viewCreated = true;
    }

    /**
     * Does nothing before the view exists, and writes the flag only when it differs from the
     * current one.
     */
    public void setStackFromEnd(boolean stackFromEnd) {
        if (messageList != null) {
            LinearLayoutManager llm = (LinearLayoutManager) messageList.getLayoutManager();
            if (llm.getStackFromEnd() != stackFromEnd)
                llm.setStackFromEnd(stackFromEnd);
        }
    }

    @Override
    public void onClick(View v) {

        //cn.beldevan.nilai.fragment.ConsultingFragment
        List<Object> mobile_cn_beldevan_nilai_fragment_ConsultingFragment_onClick_params = new ArrayList<>();
        mobile_cn_beldevan_nilai_fragment_ConsultingFragment_onClick_params.add(v);
        MobileDispatcher.monitorListener(mobile_cn_beldevan_nilai_fragment_ConsultingFragment_onClick_params, "cn/beldevan/nilai/fragment/ConsultingFragment", "onClick", "onClick(Landroid/view/View;)V");

        // Without a logged-in user, any click logs out and does nothing else.
        if (UserSession.getInstance().getUser() == null) {
            Navigator.logoutAccount();
            return;
        }
        // An outstanding first-time edit page takes precedence over whatever was clicked.
        if (startPendingActivity())
            return;
        int viewId = v.getId();

        if (viewId == R.id.btn_send) {
            if (UserSession.getInstance().getUser() == null) {
                Navigator.logoutAccount();
                return;
            }

            if (startPendingActivity())
                return;

            String content = inputEdit.getText().toString();
            if (!StringUtils.isEmpty(content)) {
                // filterWarnings returns two strings: [0] is a warning, shown when non-empty, and
                // [1] is the text actually sent, which is sent even when a warning was shown.
                String[] results = UserSession.getInstance().filterWarnings(content);
                if (StringUtils.isNotEmpty(results[0])) {
                    ToastUtils.showLong(results[0]);
                }
                // Clearing the field fires the TextWatcher, which hides send and shows the more
                // button again.
                inputEdit.setText("");
                messagePresenter.sendText(results[1]);
            }
        } else if (viewId == R.id.btn_voice_keyboard) {
            // Toggles between the text field and the hold-to-talk button; the icon shows the mode
            // a tap would switch to, and the keyboard opens on return to text.
            if (inputVoiceButton.getVisibility() == View.GONE) {
                inputEdit.setVisibility(View.GONE);
                inputVoiceButton.setVisibility(View.VISIBLE);
                voiceKeyboardButton.setImageResource(R.drawable.ic_input_keyboard);
            } else {
                inputVoiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                voiceKeyboardButton.setImageResource(R.drawable.ic_input_voice);
                KeyboardUtils.showKeyboard(inputEdit);
            }
        } else if (viewId == R.id.btn_input_more) {
            moreDialog.show();
        } else if (viewId == R.id.layout_time_city) {
            // The toast exists only after updateCityInfo has built it, so earlier taps do nothing.
            if (timeCityToast != null)
                timeCityToast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture counts only if the file exists and is longer than 30 bytes. photoFile is
        // cleared either way, so a later result cannot resend it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            if (photoFile != null && photoFile.exists() && photoFile.length() > 30) {
                messagePresenter.sendImages(Arrays.asList(photoFile.getPath()));
            } else {
                Logger.error(TAG, "拍照文件不存在!");
            }
            photoFile = null;
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_CONSULTING) {
            // Each non-empty extra is sent as its own text message. Clearing pendingIntent then
            // lets clicks act normally.
            String content = data.getStringExtra("__text");
            String nameOrCity = data.getStringExtra("__content");
            if (!TextUtils.isEmpty(content)) {
                messagePresenter.sendText(content);
            }
            if (!TextUtils.isEmpty(nameOrCity)) {
                messagePresenter.sendText(nameOrCity);
            }
            pendingIntent = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAlbum() {
        // Only a successful multi-selection is acted on; the chosen paths go to the controller as
        // images.
        GalleryPicker.openMultiSelect(getContext(), new GalleryPicker.GalleryCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(List<String> paths) {
                messagePresenter.sendImages(paths);
            }
        });
    }

    @Override
    public void onCamera() {
        // The camera writes to a new file in the public DCIM folder named with the current
        // millisecond time, and onActivityResult reads it back from photoFile.
        photoFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "CJY_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onCancel() {

    }

    public void updateCityInfo(final ToUserInfo info) {
        // Posting to the main thread lets callers use any thread. The activity check skips the
        // update once the fragment is detached.
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Info arriving before the views exist is dropped, and cityLoaded stays false, so
                // a later visibility change loads it again.
                if (viewCreated) {
                    PCCMainActivity mainActivity = (PCCMainActivity) activity;
                    // A peer whose id equals the stored "kefuids" preference switches the activity
                    // to its guide view; any other peer shows the right button. The activity must
                    // be a PCCMainActivity.
                    if (info.toUser.userId.equals(PreferenceUtil.getString("kefuids", ""))) {
                        mainActivity.switchToGuide();
                    } else {
                        mainActivity.showRightButton();
                    }

                    timezone = info.timezone;
                    city = info.city;
                    nationalFlag.setImageURI(Uri.parse(info.flag));

                    try {
                        Date now = new Date();
                        // Shifting now by the gap between raw offsets makes default-zone
                        // formatting show the peer's wall time; raw offsets leave daylight saving
                        // out. For example, local UTC+8 and peer UTC+1 differ by 7h, so local
                        // 15:00 formats as 08:00.
                        Date sysDate = new Date(now.getTime() - (TimeZone.getDefault().getRawOffset() - TimeZone.getTimeZone(info.timezone).getRawOffset()));

                        // Only the HH:mm part of this pattern is read; the date text is a fixed
                        // literal.
                        SimpleDateFormat sdf = new SimpleDateFormat("2017-02-14 HH:mm");
                        String dateStr = sdf.format(sysDate);

                        // The text after the space is the HH:mm part.
                        String time = dateStr.split(" ")[1];

                        timeText.setText(time);

                        // The gap is the shift between the local and the peer's instant;
                        // e.g. 3h30m splits into h=3 and a remainder of 30 minutes.
                        long l = Math.abs(now.getTime() - sysDate.getTime());
                        // The absolute value makes the gap the same whichever zone is ahead;
                        // leftover seconds are dropped when m is divided into minutes.
                        long m = l % (60 * 60 * 1000);
                        int h = (int) (l / (60 * 60 * 1000));

                        StringBuilder sb = new StringBuilder();
                        // Each part is added only when non-zero: an exact 7h gap gives "7小时", and
                        // equal offsets give an empty string.
                        if (h > 0) {
                            sb.append(h).append("小时");
                        }
                        if (m > 0) {
                            sb.append(m / (60 * 1000)).append("分钟");
                        }
                        showTimeCityToast(city, time, sb.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cityNameText.setText(city);
                    // Once this is set, becoming visible no longer reloads the peer info.
                    cityLoaded = true;
                    timeCityLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void refreshMessages() {
        if (messageAdapter != null)
            messageAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        if (messageList != null)
            messageList.scrollToPosition(0);
    }

    /**
     * Builds a new toast on each call, replacing the old one. cityTimeMessage is pointed into this
     * toast so the time-tick receiver can update its text later.
     */
    private void showTimeCityToast(String city, CharSequence time, String timeSpan) {
        timeCityToast = new Toast(getContext());
        View timeCityToastLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_time_city_message, null);
        cityTimeMessage = ViewFinder.findView(timeCityToastLayout, R.id.tv_city_time_message);

        cityTimeMessage.setText(buildBottomTip(city, time));

        // An empty span, meaning equal offsets, leaves the time-difference line as the layout
        // defines it; any non-empty span is at least three characters.
        if (timeSpan.length() > 1) {
            TextView timeSc = ViewFinder.findView(timeCityToastLayout, R.id.tv_time_sc);
            timeSc.setText("我们有" + timeSpan + "时差，看到消息后我会立即回复，谢谢。");
        }

        timeCityToast.setView(timeCityToastLayout);
        // Anchored to the bottom with an 80dp offset converted to pixels for the current display.
        timeCityToast.setGravity(Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        timeCityToast.setDuration(Toast.LENGTH_LONG);
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each minute tick rewrites both the header clock and the toast text for the stored
            // timezone.
            if ("android.intent.action.TIME_TICK".equals(intent.getAction())) {
                if (timezone != null && city != null) {
                    String time = PriceFormatter.formatTime("HH:mm", timezone);
                    timeText.setText(time);
                    cityTimeMessage.setText(buildBottomTip(city, time));
                }
            }
        }
    };

    private void registerTimeTick() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on the hosting activity, so onDestroy must unregister it on that same
        // activity.
        getActivity().registerReceiver(timeTickReceiver, intentFilter);
    }

    private Spanned buildBottomTip(String city, CharSequence time) {
        // Fills the string resource with the city and time, then parses the result as HTML, so
        // markup in the resource is rendered.
        return Html.fromHtml(SystemInfo.getFormattedString(R.string.consulting_fragment_bottom_tip,city,time));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerTimeTick in onCreate, then releases the controller.
        getActivity().unregisterReceiver(timeTickReceiver);
        messagePresenter.release();
    }

    /**
     * 开始未完成的页面 EditConsultingActivity
     */
    private boolean startPendingActivity() {
        // Returns true when it launched the pending page, so callers stop handling the click.
        // pendingIntent stays set until the page returns RESULT_OK.
        boolean runActivity = false;
        if (pendingIntent != null) {
            startActivityForResult(pendingIntent, REQUEST_EDIT_CONSULTING);
            runActivity = true;
        }
        return runActivity;
    }

    public void onNewMessage(String sessionId) {
        // Hands the new session id to the controller.
        messagePresenter.setSessionId(sessionId);
    }

    /**
     * A null user is ignored. The peer is given to the controller, and the info is loaded at once
     * if the fragment is visible; otherwise setUserVisibleHint loads it later.
     */
    public void setUserInfo(ToUserInfo user) {
        if (user != null) {
            messagePresenter.setToUserInfo(user);
            if (getUserVisibleHint()) {
                messagePresenter.loadUserInfo();
            }

            // isFirst == 1 prepares the edit page; any other value clears a pending one.
            if (user.isFirst == 1) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // With an activity, the intent targets the class directly; without one, it
                    // uses an action string with the NEW_TASK flag.
                    pendingIntent = new Intent(activity, EditConsultingActivity.class);
                } else {
                    pendingIntent = new Intent("cn.beldevan.nilai.activity.EditConsultingActivity");
                    pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The edit page receives the peer's name, logo and living city.
                pendingIntent.putExtra("__user_name", user.toUser.name);
                pendingIntent.putExtra("__logo", user.toUser.logo);
                pendingIntent.putExtra("__service_city", user.livingCity);
            } else {
                pendingIntent = null;
            }
        }
    }

}
