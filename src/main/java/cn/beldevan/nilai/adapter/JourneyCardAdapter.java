/*
 * Shows a user's journey cards followed by one footer row, and loads them from the server.
 * loadJourneys hands the stored userId to JourneyLoader, which checks the target user and the
 * logged-in user in the background and calls getDemandJourneyInfo. It posts the result to the main
 * thread, where setJourneyInfo and then setJourneys update the adapter and stop the fragment's
 * refresh spinner. Each item's viewType picks the layout: 0 is a card whose key/value pairs are
 * laid out in two columns, while -1 and -2 are footers whose buttons open JourneyActivity and, for
 * -1 only, EditDemandActivity. setUserId must be called before loadJourneys, or the load ends at
 * once with no data.
 */
package cn.beldevan.nilai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.EditDemandActivity;
import cn.beldevan.nilai.activity.JourneyActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Journey;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.fragment.JourneyListFragment;
import cn.beldevan.nilai.user.UserSession;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.controller.WeakHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程卡片列表
 */
public class JourneyCardAdapter extends BaseAdapter2 {
    /**
     * Created in the constructor; it reaches back to this adapter only through getTarget.
     */
    private JourneyLoader loader;
    private JourneyListFragment fragment;
    private List<Journey.Info> journeys = new ArrayList<>();
    /**
     * Top margin in pixels (14dp) for rows that addRow appends below the first row of a column.
     */
    private int topMargin;
    /**
     * journeyId and tipText come from the last successful load and are read by the footer; userId
     * is the journey owner passed to the API and to the activities the footer opens.
     */
    private String tipText, journeyId, userId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return getJourney(position);
    }

    public JourneyCardAdapter(JourneyListFragment fragment) {
        this.fragment = fragment;
        this.topMargin = SystemInfo.dp2px(14.0F);
        this.loader = new JourneyLoader(this);
    }

    @Override
    public int getItemCount() {
        return journeys.size();
    }

    public void loadJourneys() {
        loader.loadJourney(userId);
    }

    /**
     * Replaces every item and, only when the list is non-null, appends one synthetic footer item;
     * a null list leaves the adapter empty with no footer. The footer's viewType is -1 when
     * demands can be added and -2 otherwise, which later decides whether the right footer button
     * is shown. Example: 3 journeys with canDemandAdd true give 4 items, the last with viewType
     * -1.
     */
    protected void setJourneys(List<Journey.Info> journeys, boolean canDemandAdd) {
        this.journeys.clear();
        if (journeys != null) {
            this.journeys.addAll(journeys);

            //添加定制旅行信息
            Journey.Info info = new Journey.Info();
            info.viewType = canDemandAdd ? -1 : -2;
            this.journeys.add(info);
        }
        notifyDataSetChanged();
        // The refresh spinner is stopped after every data update, whether or not the list was
        // null.
        fragment.setRefreshing(false);
    }

    public Journey.Info getJourney(int index) {
        return journeys.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType is the view type, so createHolder and CardViewHolder choose the
        // layout and wiring from it: 0 means card, any other value means footer.
        return journeys.get(position).viewType;
    }

    public CardViewHolder createHolder(ViewGroup parent, int viewType) {
        CardViewHolder cardViewHolder;

        if (viewType == 0) {
            cardViewHolder = new CardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_journey_card, parent, false), viewType);
        } else {
            cardViewHolder = new CardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_journey_card_footer, parent, false), viewType);
        }

        return cardViewHolder;
    }


    /**
     * Cards are filled from their demand and journey info; footers only refresh the tip text,
     * because their buttons were wired when the holder was created and read journeyId and userId
     * at click time.
     */
    public void bindViewHolder(CardViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Journey.Info info = journeys.get(position);
        if (info.viewType == 0) {
            holder.bindInfo(info.demandInfo, info.journeyInfo);
        } else if (holder.tipView != null) {
            holder.tipView.setText(tipText != null ? tipText : "");
        }
    }

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView updateTimeView;
        TextView openTextView;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView tipView;

        /**
         * Card holders only look up their views; footer holders also wire both buttons once here,
         * and the footer itself is made non-clickable so only its buttons react.
         */
        private CardViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 0) {
                titleView = (TextView) ViewFinder.findView(view, R.id.tv_title);
                subtitleView = (TextView) ViewFinder.findView(view, R.id.tv_subtitle);
                updateTimeView = (TextView) ViewFinder.findView(view, R.id.tv_update_datetime);
                openTextView = (TextView) ViewFinder.findView(view, R.id.tv_open_text);
                leftLayout = (LinearLayout) ViewFinder.findView(view, R.id.layout_left);
                rightLayout = (LinearLayout) ViewFinder.findView(view, R.id.layout_right);
            } else {
                view.setOnClickListener(null);
                view.setClickable(false);
                // Captured per holder: a holder built for -1 always passes true to JourneyActivity
                // and one built for -2 passes false.
                final boolean canDemandAdd = (viewType != -2);
                view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> list = new ArrayList<>();
                        list.add(v);
                        MobileDispatcher.monitorListener(list,
                                "cn/beldevan/nilai/adapter/JourneyCustomAdapter$ViewHolder$1", "onClick",
                                "onClick(Landroid/view/View;)V");
                        try {
                            // journeyId must be a positive integer string: an empty id skips the
                            // launch, a non-numeric one throws NumberFormatException, which the
                            // catch below swallows, and zero or less is ignored.
                            if (!StringUtils.isEmpty(journeyId)) {
                                Activity activity = AppContainer.getTopActivity();
                                int journeyExampleId = Integer.parseInt(journeyId);
                                if (null != activity && journeyExampleId > 0) {
                                    Intent intent = new Intent(activity, JourneyActivity.class);
                                    intent.putExtra("journey_id", journeyExampleId);
                                    intent.putExtra("user_id", userId);
                                    intent.putExtra("can_demand_add", canDemandAdd);
                                    intent.putExtra("yang_li", true);
                                    activity.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tipView = (TextView) ViewFinder.findView(view, R.id.tv_tip);
                // tipText is read when the holder is created and again on each bind, so a reused
                // footer shows the latest setJourneyInfo.
                tipView.setText(tipText != null ? tipText : "");

                // With -2 the right button is hidden and never gets a listener, so
                // EditDemandActivity can't be opened from that footer.
                if (viewType == -2) {
                    view.findViewById(R.id.btn_right).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Object> list = new ArrayList<>();
                            list.add(v);
                            MobileDispatcher.monitorListener(list,
                                    "cn/beldevan/nilai/adapter/JourneyCustomAdapter$ViewHolder$2", "onClick",
                                    "onClick(Landroid/view/View;)V");
                            Activity activity = AppContainer.getTopActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, EditDemandActivity.class);
                                intent.putExtra("user_id", userId);
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Fills a card: the title is coloured by journey status, the subtitle is hidden when
         * empty, and the update text shows only for status 2 with non-empty text. Then the
         * demand's key/value pairs are spread over two columns, with even indexes on the left and
         * odd ones on the right. Each column's existing children are reused as title/value pairs,
         * rows are appended when there are too few, and leftover pairs are hidden.
         */
        private void bindInfo(Journey.Info.DemandInfo demandInfo, Journey.Info.JourneyInfo journeyInfo) {
            titleView.setText(Html.fromHtml(formatStatus(demandInfo.title, journeyInfo.status)));
            openTextView.setText(demandInfo.operText);

            if (StringUtils.isEmpty(demandInfo.subTitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(demandInfo.subTitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
            if (journeyInfo.status == 2 && StringUtils.isNotEmpty(demandInfo.updateText)) {
                updateTimeView.setText(demandInfo.updateText);
                updateTimeView.setVisibility(View.VISIBLE);
            } else {
                updateTimeView.setVisibility(View.GONE);
            }

            // Each entry uses two children (title then value), so half the child count is how many
            // entries a column can already hold; rows appended by addRow on earlier binds count
            // here too.
            int leftTVsCount = leftLayout.getChildCount() / 2;
            int rightTVsCount = rightLayout.getChildCount() / 2;
            int keysCount = demandInfo.list.size();
            int leftTVsIndex = 0, rightTVsIndex = 0;

            // Example: 5 entries with 2 pairs on the left and 1 on the right: entries 0 and 2
            // reuse the left pairs and 1 reuses the right pair, while 3 appends a new right row
            // and 4 a new left row, both with topMargin.
            for (int i = 0; i < keysCount; i++) {
                Journey.Info.TV key = demandInfo.list.get(i);
                int tvIndex = i % 2;
                if (tvIndex == 0) {
                    if (leftTVsCount > leftTVsIndex) {
                        TextView titleView = (TextView) leftLayout.getChildAt(leftTVsIndex * 2);
                        titleView.setText(key.title);
                        titleView.setVisibility(View.VISIBLE);

                        TextView valueView = (TextView) leftLayout.getChildAt((leftTVsIndex * 2) + 1);
                        valueView.setText(Html.fromHtml(key.value));
                        valueView.setVisibility(View.VISIBLE);

                        leftTVsIndex++;
                    } else {
                        // Only the first entry of each column (i is 0 or 1) gets no top margin.
                        addRow(leftLayout, key, i <= 1 ? 0 : topMargin);
                    }
                } else {
                    if (rightTVsCount > rightTVsIndex) {
                        TextView titleView = (TextView) rightLayout.getChildAt(rightTVsIndex * 2);
                        titleView.setText(key.title);
                        titleView.setVisibility(View.VISIBLE);

                        TextView valueView = (TextView) rightLayout.getChildAt((rightTVsIndex * 2) + 1);
                        valueView.setText(Html.fromHtml(key.value));
                        valueView.setVisibility(View.VISIBLE);

                        rightTVsIndex++;
                    } else {
                        addRow(rightLayout, key, i <= 1 ? 0 : topMargin);
                    }
                }
            }

            // 隐藏多余的TextView
            int hideLeftTVCount = leftTVsCount - leftTVsIndex;
            // Pairs from the first unused index up to the old count are set GONE, not removed, so
            // a later bind with more entries makes them visible again.
            if (hideLeftTVCount > 0) {
                int clearIndex = leftTVsIndex;
                for (int i = leftTVsIndex; i < clearIndex + hideLeftTVCount; i++) {
                    leftLayout.getChildAt(i * 2).setVisibility(View.GONE);
                    leftLayout.getChildAt((i * 2) + 1).setVisibility(View.GONE);
                }
            }

            int hideRightTVCount = rightTVsCount - rightTVsIndex;
            if (hideRightTVCount > 0) {
                int clearIndex = rightTVsIndex;
                for (int i = rightTVsIndex; i < clearIndex + hideRightTVCount; i++) {
                    rightLayout.getChildAt(i * 2).setVisibility(View.GONE);
                    rightLayout.getChildAt((i * 2) + 1).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Appends one title/value pair built in code: a 12dp title and, 6dp below it, a 15dp value
         * whose HTML is rendered. margin sets the title's gap to the row above.
         */
        private void addRow(LinearLayout layout, Journey.Info.TV key, int margin) {
            TextView titleView = new TextView(layout.getContext());
            titleView.setText(key.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            titleView.setTextColor(0xFF9E9E9E);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = margin;
            layout.addView(titleView, titleParams);

            TextView valueView = new TextView(layout.getContext());
            valueView.setText(Html.fromHtml(key.value));
            valueView.setTextColor(Color.BLACK);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            valueParams.topMargin = SystemInfo.dp2px(6.0F); // 增加间距
            layout.addView(valueView, valueParams);
        }

        /**
         * Wraps the title in a font tag that Html.fromHtml renders; status 1 and 2 each get their
         * own colour, and any other status gets a tag with no colour.
         */
        private String formatStatus(String title, int status) {
            if (status == 1) {
                return "<font color=\"#00aafc\">" + title + "</font>";
            } else if (status == 2) {
                return "<font color=\"#ff6e40\">" + title + "</font>";
            } else {
                return "<font>" + title + "</font>";
            }
        }
    }

    /**
     * Only stores the values; the next bind or footer click reads them.
     */
    public void setJourneyInfo(String journeyId, String tipText) {
        this.journeyId = journeyId;
        this.tipText = tipText;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Loads the journey data for one adapter; the adapter is reached only through getTarget and is
     * null-checked on the main thread before use.
     */
    private static final class JourneyLoader extends WeakHolder<JourneyCardAdapter> {
        private NilaiApi service;
        private Journey journey;

        private JourneyLoader(JourneyCardAdapter context) {
            super(context);
            this.service = new NilaiApi();
        }

        /**
         * Everything in the runnable runs off the main thread; getDemandJourneyInfo gets the
         * logged-in user's id first and the target userId second.
         */
        private void loadJourney(final String userId) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    User user = UserSession.getInstance().getUser();
                    // Nothing loads without a target userId and a logged-in user, and then the
                    // refresh spinner is stopped.
                    if (StringUtils.isEmpty(userId)) {
                        postRefreshDone();
                        return;
                    }
                    if (null == user || StringUtils.isEmpty(user.userId)) {
                        postRefreshDone();
                        return;
                    }
                    ApiResponse response = service.getDemandJourneyInfo(user.userId, userId);
                    if (response.isOk()) {
                        // journey is a loader field, written here and read by the main-thread
                        // runnable posted next.
                        journey = response.toObject(Journey.class);
                        if (journey != null) {
                            // The adapter is updated on the main thread only; on an API failure or
                            // an empty response only the refresh spinner is stopped.
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    JourneyCardAdapter adapter = getTarget();
                                    if (null != adapter) {
                                        // The new journeyId and tipText are set before setJourneys
                                        // so the footer's tip shows the new value.
                                        adapter.setJourneyInfo(journey.journeyExampleId, journey.cardText);
                                        adapter.setJourneys(journey.list, journey.canDemandAdd != 0);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    postRefreshDone();
                }
            });
        }

        /**
         * Posts only the spinner stop to the main thread and leaves the list unchanged.
         */
        private void postRefreshDone() {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    JourneyCardAdapter adapter = getTarget();
                    if (null != adapter) {
                        adapter.fragment.setRefreshing(false);
                    }
                }
            });
        }
    }
}
