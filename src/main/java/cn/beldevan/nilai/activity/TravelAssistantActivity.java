/*
 * A scripted chat screen that collects trip details one prompt at a time. The presenter supplies
 * each prompt as a JSON object, and requestAnswer posts it to the Handler after a delay.
 * handleMessage then uses the prompt's type to pick which input panel of the ViewFlipper to show,
 * and appends the prompt text as an assistant bubble. Each user answer (adult and child counts, a
 * date, a city tag or a button tap) is echoed as a user bubble, stored in params where it has a
 * value, and followed by another requestAnswer call. Keyboard callbacks from the root layout
 * resize the flipper, and type 6 hands the collected params to presenter.loadGuide.
 */
package cn.beldevan.nilai.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.MessageAdapter2;
import cn.beldevan.nilai.adapter.TagPagerAdapter;
import cn.beldevan.nilai.data.MessageData;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.decoration.EndSpacingDecoration;
import cn.beldevan.nilai.dialog.DatePickerDialog;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.listener.ActionCallback;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.TravelAssistantPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.DotViewLayout;
import cn.beldevan.nilai.views.MaterialProgressBar;
import cn.beldevan.nilai.views.RelativeLayout;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.TableBarView;

import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * @name 旅游助手
 */
public class TravelAssistantActivity extends BaseActivity implements Handler.Callback, TextWatcher, View.OnClickListener, ActionCallback, AccountListener {


    /**
     * Shown as loading at the end of initViews; reloadAnswer switches it to content.
     */
    private StatusLayout statusLayout;

    private RecyclerView messageList;
    private RecyclerView cityRecycler;
    private ViewFlipper flipper;
    private TextView answerText;
    private TextView severalText;
    private TableBarView tableBar;
    private EditText searchInput;
    private ViewPager cityPager;
    private DotViewLayout dotLayout;
    private View cityLayout;
    private View searchEmptyLayout;

    /**
     * Built with this activity as its callback, so every delayed prompt is delivered to
     * handleMessage.
     */
    private Handler handler;
    private TravelAssistantPresenter presenter;
    private MessageAdapter2 messageAdapter;
    private PopupWindow loadingPopup;

    /**
     * The message code used for every queued prompt; onDestroy removes pending messages with this
     * code so no prompt is delivered after the screen is gone.
     */
    private int messageWhat = 0x64;
    /**
     * False while the adult count is being asked. The first count pick sets it to true, so the
     * same tab bar and dialog then record childCount instead.
     */
    private boolean inChildMode = false;

    /**
     * Answers gathered across the conversation: adultCount, childCount, year, month, day and city.
     * They are passed whole to loadGuide when a type-6 prompt arrives for a logged-in user.
     */
    private Map<String, Object> params = new android.support.v4.util.ArrayMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_assistant);
        // The presenter and handler must exist before initViews, because initViews ends by calling
        // presenter.loadTalk.
        presenter = new TravelAssistantPresenter(this);
        handler = new Handler(this);
        initViews();
    }

    /**
     * Finds the views, wires the listeners and the count tab bar, hides the input panel and starts
     * loading the talk.
     */
    private void initViews() {
        findViewById(R.id.toolbar).setOnClickListener(this);
        statusLayout = ViewFinder.find(this, R.id.layout_status);
        ((RelativeLayout) ViewFinder.find(this, R.id.layout_root)).setOnKeyboardChangeListener(this);

        // Its label comes from the answer field of a type-2 prompt; clicking it echoes that label
        // as the user's reply.
        answerText = ViewFinder.find(this, R.id.btn_i_know);
        answerText.setOnClickListener(this);

        messageList = ViewFinder.find(this, R.id.recycler_view);

        messageList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        cityRecycler = ViewFinder.find(this, R.id.recycler_view_city);
        // Horizontal strip of city tags; its adapter is set when a type-3 prompt arrives.
        cityRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        cityRecycler.addItemDecoration(new EndSpacingDecoration(10.0F));

        severalText = ViewFinder.find(this, R.id.tv_several);

        tableBar = ViewFinder.find(this, R.id.table_number);
        searchInput = ViewFinder.find(this, R.id.et_search);
        searchInput.addTextChangedListener(this);
        // On the keyboard's search action, filters tags by the trimmed query. No match hides both
        // city views and shows the empty layout; otherwise the strip gets the matches. Only the
        // search action is consumed (returns true).
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    List<String> data = presenter.filterTags(searchInput.getText().toString().trim());
                    if (StringUtils.isEmpty(data)) {
                        cityLayout.setVisibility(View.GONE);
                        cityRecycler.setVisibility(View.GONE);
                        searchEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((TagAdapter) cityRecycler.getAdapter()).setItemsList(data);
                    }
                    return true;
                }
                return false;
            }
        });

        cityPager = ViewFinder.find(this, R.id.view_pager_city);
        dotLayout = ViewFinder.find(this, R.id.layout_point);
        flipper = ViewFinder.find(this, R.id.view_flipper);
        cityLayout = findViewById(R.id.layout_city);
        searchEmptyLayout = findViewById(R.id.layout_search_empty);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_date).setOnClickListener(this);
        findViewById(R.id.btn_to_kefu).setOnClickListener(this);

        messageAdapter = new MessageAdapter2();
        messageList.setAdapter(messageAdapter);

        // Gap between city pages, converted from 10dp to pixels.
        cityPager.setPageMargin(SystemInfo.dp2px(10.0F));

        // Final so the listeners below can change it: a "0" entry is put at the front when the bar
        // switches to asking for children.
        final List<TableBarView.TableBarItem> items = new ArrayList<>();
        items.add(new TableBarView.TableBarItem("1", true, 1));
        items.add(new TableBarView.TableBarItem("2", true, 2));
        items.add(new TableBarView.TableBarItem("3", true, 3));
        items.add(new TableBarView.TableBarItem("4", true, 4));
        items.add(new TableBarView.TableBarItem("5", true, 5));
        items.add(new TableBarView.TableBarItem("···", true, true, -1));
        tableBar.setItems(items);

        tableBar.setOnTabCheckedChangedListener(new TableBarView.TabListener() {
            @Override
            public void onTabCheckedChanged(TableBarView tabBar, CompoundButton button, TableBarView.TableBarItem item, boolean isChecked) {
                // Echoes the tapped count as a user bubble (viewType 1): the label followed by the
                // adult or child suffix string for the current mode.
                MessageData data = new MessageData();
                data.viewType = 1;
                data.content = item.label + getResources().getString(inChildMode ? R.string.activity_travel_assistant_talk_person_children : R.string.activity_travel_assistant_talk_person_adult);
                messageAdapter.addMessage(data);
                messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);

                // The second pick stores childCount, detaches the listener so later taps are
                // ignored, and asks for the next prompt after 600 ms. The first pick stores
                // adultCount and switches to child mode. For example, picking "2" stores
                // adultCount "2", and the bar is rebuilt as 0,1,2,3,4,5,··· with nothing selected.
                if (inChildMode) {
                    tableBar.setOnTabCheckedChangedListener(null);
                    params.put("childCount", item.label);
                    requestAnswer(600);
                } else {
                    params.put("adultCount", item.label);
                    inChildMode = true;
                    severalText.setText(R.string.activity_travel_assistant_several_child);
                    items.add(0, new TableBarView.TableBarItem("0", true, 0));
                    tableBar.clearSelectedItems();
                    tableBar.setItems(items);
                }
            }

            @Override
            public void onTabClicked(TableBarView tableBarView, int index) {
                // Offers counts 1 to 20 in a dialog and runs the same two-step adult-then-child
                // logic as a tab pick, using the option text as the count.
                List<OptionDialog.Option> options  = new ArrayList<>();
                for (int i = 1; i <= 20; i++) {
                    options.add(new OptionDialog.Option(String.valueOf(i), i));
                }
                OptionDialog dialog = new OptionDialog(TravelAssistantActivity.this);
                dialog.setTitle(getResources().getString(inChildMode ? R.string.activity_demand_edit_label_number_of_children : R.string.activity_demand_edit_label_number_of_adult));
                dialog.setOptions(options);
                dialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
                        MessageData data = new MessageData();
                        data.viewType = 1;
                        data.content = option.text + getResources().getString(inChildMode ? R.string.activity_travel_assistant_talk_person_children : R.string.activity_travel_assistant_talk_person_adult);
                        messageAdapter.addMessage(data);
                        messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        if (inChildMode) {
                            tableBar.setOnTabCheckedChangedListener(null);
                            params.put("childCount", option.text);
                            requestAnswer(600);
                        } else {
                            params.put("adultCount", option.text);
                            inChildMode = true;
                            severalText.setText(R.string.activity_travel_assistant_several_child);
                            tableBar.clearSelectedItems();
                            items.add(0, new TableBarView.TableBarItem("0", true, 0));
                            tableBar.setItems(items);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Kept hidden until the first prompt that needs input calls showFlipper.
        flipper.setVisibility(View.GONE);

        // The loading state stays until reloadAnswer shows the content and delivers the first
        // prompt.
        presenter.loadTalk();
        statusLayout.showLoading();
    }

    /**
     * Handles the toolbar and the buttons registered in initViews.
     */
    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Each click is first passed, with its view and this method's signature, to
        // MobileDispatcher.monitorListener before being routed by id.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/TravelAssistantActivity", "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Echoes the button's own text, queues the next prompt after 1.2 s and hides the
            // button so the same answer cannot be sent twice.
            case R.id.btn_i_know: {
                MessageData data = new MessageData();
                data.viewType = 1;
                data.content = ((TextView) v).getText().toString();
                messageAdapter.addMessage(data);
                messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                requestAnswer(1200);
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_login:
                AccountManager.getInstance().requireLogin(this);
                break;
            case R.id.btn_date: {
                DatePickerDialog dialog = new DatePickerDialog(this, 1);
                dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        // Builds the reply from the unit strings. Index 0 is used when the chosen
                        // year is the current year, index 1 otherwise. Month 0 adds only index 5.
                        // Otherwise the month and index 2 are added, then either the day, index 4
                        // and index 5 when the day is above 0, or index 3 and index 5. For
                        // example, month 5 with day 0 gives unit[0 or 1] + "5" + unit[2] + unit[3]
                        // + unit[5]. The year number itself never appears in the text.
                        Calendar calendar = Calendar.getInstance();
                        StringBuffer buffer = new StringBuffer();

                        String[] path = getResources().getStringArray(R.array.activity_travel_assistant_talk_unit);
                        if (year == calendar.get(Calendar.YEAR)) {
                            buffer.append(path[0]);
                        } else {
                            buffer.append(path[1]);
                        }
                        if (month == 0) {
                            buffer.append(path[5]);
                        } else {
                            buffer.append(month).append(path[2]);
                            if (day > 0) {
                                buffer.append(day).append(path[4]).append(path[5]);
                            } else {
                                buffer.append(path[3]).append(path[5]);
                            }
                        }

                        MessageData data = new MessageData();
                        data.viewType = 1;
                        data.content = buffer.toString();
                        messageAdapter.addMessage(data);
                        messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                        requestAnswer(1200);
                        // v is the date button; hiding it stops a second date from being sent.
                        v.setVisibility(View.GONE);

                        // The year is stored as a number. A month or day of 0 is stored as an
                        // empty string rather than "0".
                        params.put("year", year);
                        params.put("month", month == 0 ? "" : String.valueOf(month));
                        params.put("day", day == 0 ? "" : String.valueOf(day));
                    }
                });
                dialog.show();
                break;
            }
            case R.id.btn_to_kefu:
                Navigator.startMainPage(presenter.getCustomerServiceId(), 1);
                break;
        }
    }

    /**
     * Acts only on messageWhat messages; every message is reported as handled. "message" becomes
     * the bubble text, and "answer" carries the payload for the panel.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == messageWhat) {
            JSONObject json = (JSONObject) msg.obj;
            int type = json.getIntValue("type");
            String answer = json.getString("message");
            String tag = json.getString("answer");

            switch (type) {
                // A statement that needs no input: it chains straight to the next prompt after 1.2
                // s and shows no panel.
                case 1:
                    requestAnswer(1200);
                    break;
                // Panel 0 shows a single reply button whose text is the answer field; a null
                // answer leaves the button blank.
                case 2:
                    showFlipper();
                    flipper.setDisplayedChild(0);
                    answerText.setText(tag == null ? "" : tag);
                    break;
                // The answer field is split into tags, which feed both the horizontal strip and
                // the grouped pager. Both share itemClickListener, so a city picked from either
                // view is handled once. The dots are bound to the new pager and redrawn.
                case 3: {
                    showFlipper();
                    String[] items = presenter.splitTags(tag);
                    TagAdapter adapter = new TagAdapter(items);
                    adapter.setOnItemClickListener(itemClickListener);
                    cityRecycler.setAdapter(adapter);
                    cityPager.setAdapter(new TagPagerAdapter(presenter.groupTags(items), itemClickListener));
                    dotLayout.setPager(cityPager);
                    dotLayout.refreshDots();
                    flipper.setDisplayedChild(1);
                    break;
                }
                // Panels 3 and 2 take no data from the prompt.
                case 4:
                    showFlipper();
                    flipper.setDisplayedChild(3);
                    break;
                case 5:
                    showFlipper();
                    flipper.setDisplayedChild(2);
                    break;
                // With a logged-in user, panel 5 is shown and the guide is loaded with params.
                // Otherwise the bubble text is replaced by the not-logged-in string, panel 4 is
                // shown and the JSON is given to presenter.queueMessage. onLogin later calls
                // requestAnswer(0) to poll the presenter again.
                case 6: {
                    showFlipper();
                    User user = UserSession.getInstance().getUser();
                    if (user != null) {
                        flipper.setDisplayedChild(5);
                        presenter.loadGuide(user.userId, params);
                    } else {
                        answer = SystemInfo.getResString(R.string.activity_travel_assistant_talk_not_login);
                        flipper.setDisplayedChild(4);
                        presenter.queueMessage(json);
                    }
                    break;
                }
            }

            // Every prompt, whatever its type, ends as an assistant bubble (viewType 0) with the
            // list scrolled to the last item.
            MessageData data = new MessageData();
            data.viewType = 0;
            data.content = answer;
            messageAdapter.addMessage(data);
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * An empty query restores the presenter's full tag list and hides the empty layout. A query
     * with matches shows them in the strip. A query with no matches leaves the current views
     * unchanged, because the search action handles that case.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || StringUtils.isEmpty(s.toString())) {
            ((TagAdapter) cityRecycler.getAdapter()).setItems(presenter.getTags());
            searchEmptyLayout.setVisibility(View.GONE);
            cityRecycler.setVisibility(View.VISIBLE);
        } else {
            List<String> data = presenter.filterTags(s.toString().trim());
            if (!StringUtils.isEmpty(data)) {
                cityRecycler.setVisibility(View.VISIBLE);
                searchEmptyLayout.setVisibility(View.GONE);
                ((TagAdapter) cityRecycler.getAdapter()).setItemsList(data);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keyboard callback from the root layout; it acts only while panel 1 (the city tags) is
     * displayed. With an empty query it swaps the city layout for the tag strip. It then shrinks
     * the flipper to 112dp and scrolls to the newest message.
     */
    @Override
    public void onPrimary() {
        if (flipper.getDisplayedChild() == 1) {
            if (searchInput.getText().toString().length() == 0) {
                cityLayout.setVisibility(View.GONE);
                searchEmptyLayout.setVisibility(View.GONE);
                cityRecycler.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            params.height = SystemInfo.dp2px(112.0F);
            flipper.requestLayout();
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Keyboard callback from the root layout. On panels other than 1, the flipper grows to 180dp
     * only when it is under 178dp, so a height already near 180dp is left alone. On panel 1 with
     * an empty query, the city layout replaces the strip, and the flipper is set to 180dp before
     * scrolling to the end.
     */
    @Override
    public void onSecondary() {
        if (flipper.getDisplayedChild() != 1) {
            if (flipper.getLayoutParams().height < SystemInfo.dp2px(178.0F)) {
                flipper.getLayoutParams().height = SystemInfo.dp2px(180.0F);
                flipper.requestLayout();
            }
        } else {
            if (searchInput.getText().toString().length() == 0) {
                searchEmptyLayout.setVisibility(View.GONE);
                cityRecycler.setVisibility(View.GONE);
                cityLayout.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            params.height = SystemInfo.dp2px(180.0F);
            flipper.requestLayout();
            messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    public void onIgnored() {

    }

    /**
     * Clearing pending prompts stops handleMessage from adding bubbles or changing panels after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        AccountManager.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Takes the next prompt from the presenter and delivers it after needDelay milliseconds. A
     * null prompt schedules nothing. Delays used here are 0 on reload and login, 600 after a count
     * and 1200 otherwise.
     */
    public void requestAnswer(int needDelay) {
        JSONObject json = presenter.pollMessage();
        if (json == null) {
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(messageWhat, json), needDelay);
    }

    /**
     * Shows the content state and delivers the next prompt at once.
     */
    public void reloadAnswer() {
        statusLayout.showContent();
        requestAnswer(0);
    }

    /**
     * Hides the input panel, covers the screen with the loading popup, then finishes this activity
     * and opens the main page for cityId after 2.3 s.
     */
    public void finishWithRedirect(final String cityId, final String name, final String type) {
        flipper.setVisibility(View.GONE);
        showLoadingPopup();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Navigator.startMainPage(cityId, 1);
            }
        }, 2300);
    }

    /**
     * Only switches the flipper from GONE to VISIBLE; other states are left as they are.
     */
    private void showFlipper() {
        if (flipper.getVisibility() == View.GONE) {
            flipper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes the script at once after login; this picks up whatever the presenter holds after a
     * type-6 prompt for a logged-out user.
     */
    @Override
    public void onLogin(com.zenteno.account.data.User user) {
        requestAnswer(0);
    }

    @Override
    public void onUserInfoUpdated(com.zenteno.account.data.User user) {

    }

    @Override
    public void onLogout() {

    }

    /**
     * Shared by the tag strip and the city pager. The keyboard is hidden on every click, but the
     * handled flag stays true after the first one, so only one city is ever sent. The click echoes
     * the city, hides panel 1, stores the city in params and queues the next prompt. It reads the
     * clicked view as a TextView, as TagAdapter builds.
     */
    private BaseAdapter2.OnItemClickListener<BaseHolder> itemClickListener = new BaseAdapter2.OnItemClickListener<BaseHolder>() {

        boolean handled = false;

        @Override
        public void onItemClick(BaseHolder holder, int position) {
            KeyboardUtils.hideKeyboard(searchInput);
            if (!handled) {
                String text = ((TextView) holder.itemView).getText().toString();
                MessageData data = new MessageData();
                data.viewType = 1;
                data.content = text;
                messageAdapter.addMessage(data);
                messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                handled = true;
                flipper.getChildAt(1).setVisibility(View.GONE);
                requestAnswer(1200);

                params.put("city", text);
            }
        }

    };

    /**
     * Adapter over a plain String array of city tags. The tag's minimum width (74dp) and height
     * (36dp) are converted to pixels once, in the constructor.
     */
    private static class TagAdapter extends BaseAdapter2<BaseHolder> {

        private String[] items;
        private int minWidth;
        private int itemHeight;

        private TagAdapter(String[] items) {
            this.items = items;

            minWidth = SystemInfo.dp2px(74.0F);
            itemHeight = SystemInfo.dp2px(36.0F);
        }

        /**
         * Copies the list into an array of the same size and hands it to setItems.
         */
        private void setItemsList(List<String> items) {
            String[] result = new String[items.size()];
            items.toArray(result);
            setItems(result);
        }

        /**
         * A null array is ignored, so the current tags stay shown.
         */
        private void setItems(String[] items) {
            if (items == null) {
                return;
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }

        /**
         * Every tag is built in code as a 14sp white centered TextView on a drawable background,
         * sized from the precomputed pixel values.
         */
        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView itemView = new TextView(parent.getContext());
            itemView.setTextSize(14);
            itemView.setTextColor(Color.WHITE);
            itemView.setGravity(Gravity.CENTER);
            itemView.setMinWidth(minWidth);
            itemView.setHeight(itemHeight);
            itemView.setBackgroundResource(R.drawable.bg_tg_btn_blue);
            return new BaseHolder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView).setText(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }

    /**
     * Full-screen white popup with a progress bar and a waiting text, placed 100dp from the top.
     * Because it is focusable and touchable, it takes input while shown. onDestroy dismisses
     * it; finishWithRedirect finishes the activity 2.3 s later.
     */
    private void showLoadingPopup() {
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, SystemInfo.dp2px(100.0F), 0, 0);

        MaterialProgressBar progressBar = new MaterialProgressBar(getApplicationContext());
        layout.addView(progressBar);

        TextView textView = new TextView(getApplicationContext());
        textView.setText("连线中，请稍候...");
        textView.setTextColor(0xff555555);
        textView.setTextSize(24);
        textView.setPadding(0, SystemInfo.dp2px(65.0F), 0, 0);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setTouchable(true);
        window.setFocusable(true);
        window.showAtLocation(flipper, Gravity.CENTER, 0, 0);
        loadingPopup = window;
    }
}
