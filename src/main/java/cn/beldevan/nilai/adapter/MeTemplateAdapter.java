/*
 * Shows a user's journey templates as cards in a RecyclerView, plus footer rows of view type -1
 * whose button opens EditTemplateActivity in create mode. Each card shows a title coloured by
 * status, an optional subtitle and update line, and a two-column grid of title/value pairs from
 * its demand info, reusing and growing the column views it finds. In editing mode each card shows
 * a delete area. A tap there removes the card from the list given to the constructor and passes
 * its journey id to the presenter set with setListener.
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
import cn.beldevan.nilai.activity.EditTemplateActivity;
import cn.beldevan.nilai.activity.MeTemplateActivity;
import cn.beldevan.nilai.data.Journey;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MeTemplateAdapter extends BaseAdapter2<MeTemplateAdapter.MeTemplateViewHolder> {

    /**
     * The constructor's list, held as is, so deletions here also change the caller's list; each
     * entry's viewType decides its row layout.
     */
    private List<Journey.Info> journeys;

    private boolean editing;

    private MeTemplateActivity.MeTemplatePresenter listener;

    /**
     * A 14 dp top margin in pixels, put above each title/value pair that is added beyond the first
     * row of a column.
     */
    private int itemMargin;

    public MeTemplateAdapter(List<Journey.Info> infoList) {
        journeys = infoList;
        itemMargin = SystemInfo.dp2px(14);
    }

    /**
     * Rebinds every row so the delete areas appear or disappear at once.
     */
    public void setEditing(boolean b) {
        editing = b;
        notifyDataSetChanged();
    }

    public void setListener(MeTemplateActivity.MeTemplatePresenter l) {
        listener = l;
    }

    public boolean getEditing() {
        return editing;
    }

    @Override
    public int getItemCount() {
        return journeys.size();
    }

    @Override
    public Object getItem(int position) {
        return getJourney(position);
    }

    public Journey.Info getJourney(int position) {
        return journeys.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data; -1 selects the footer layout and any other value the card
        // layout.
        return journeys.get(position).viewType;
    }

    @Override
    public MeTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new MeTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_card_footer, parent, false), viewType);
        }
        return new MeTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journey_card, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final MeTemplateViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        final Journey.Info info = journeys.get(position);
        // Footer rows have no card fields, so binding stops here; their button was wired when the
        // holder was made.
        if (info.viewType == -1) {
            return;
        }
        viewHolder.bindInfo(info.demandInfo, info.journeyInfo);
        if (editing) {
            viewHolder.deleteLayout.setVisibility(View.VISIBLE);
            // A new listener is made on each bind and captures this row's info, not its position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/MeTemplateAdapter$1",
                            "onClick", "onClick(Landroid/view/View;)V");
                    // With no presenter set, a tap does nothing and the card stays.
                    if (listener != null) {
                        // Remove locally, then let the listener delete the template
                        int position = journeys.indexOf(info);
                        if (position < 0) {
                            return;
                        }
                        journeys.remove(position);
                        // Only this row animates out; the other holders keep their bindings.
                        notifyItemRemoved(position);
                        Logger.debug("ESA","delete id=" + info.journeyInfo.journeyId);
                        listener.deleteJourney(info.journeyInfo.journeyId);

                    }
                }
            });
        } else {
            viewHolder.deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds either a footer, whose card fields stay null, or a card's views.
     */
    public final class MeTemplateViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        TextView subtitleText;

        TextView updateText;

        TextView openText;

        LinearLayout leftColumn;

        LinearLayout rightColumn;

        View deleteLayout;

        View deleteButton;

        private MeTemplateViewHolder(View itemView, int viewType) {
            super(itemView);
            // The footer row itself is made non-clickable, so only its create button reacts.
            if (viewType == -1) {
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
                itemView.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> list = new ArrayList<>();
                        list.add(v);
                        MobileDispatcher.monitorListener(list,
                                "cn/beldevan/nilai/adapter/MeTemplateAdapter$ViewHolder$1", "onClick",
                                "onClick(Landroid/view/View;)V");
                        Activity act = AppContainer.getTopActivity();
                        if (act != null) {
                            // Both extras are true, which opens the editor to make a new template.
                            Intent intent = new Intent(act, EditTemplateActivity.class);
                            intent.putExtra("extra_edit", true);
                            intent.putExtra("extra_create", true);
                            act.startActivity(intent);
                        }
                    }
                });
                return;
            }
            titleText = (TextView) ViewFinder.find(itemView, R.id.tv_title);
            subtitleText = (TextView) ViewFinder.find(itemView, R.id.tv_subtitle);
            updateText = (TextView) ViewFinder.find(itemView, R.id.tv_update_datetime);
            openText = (TextView) ViewFinder.find(itemView, R.id.tv_open_text);
            leftColumn = (LinearLayout) ViewFinder.find(itemView, R.id.layout_left);
            rightColumn = (LinearLayout) ViewFinder.find(itemView, R.id.layout_right);
            deleteLayout = itemView.findViewById(R.id.layout_delete);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }

        private void bindInfo(Journey.Info.DemandInfo info, Journey.Info.JourneyInfo journeyInfo) {
            titleText.setText(Html.fromHtml(formatTitle(info.title, journeyInfo.status)));
            openText.setText(info.operText);

            if (StringUtils.isEmpty(info.subTitle)) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setText(info.subTitle);
                subtitleText.setVisibility(View.VISIBLE);
            }

            // The update line shows only for status 2 with non-empty text.
            if (journeyInfo.status == 2 && StringUtils.isNotEmpty(info.updateText)) {
                updateText.setText(info.updateText);
                updateText.setVisibility(View.VISIBLE);
            } else {
                updateText.setVisibility(View.GONE);
            }

            // Each column holds title/value pairs as consecutive children, so pair k is children
            // 2k and 2k+1, and the pair count is half the child count.
            int leftChildCount = leftColumn.getChildCount() / 2;
            int rightChildCount = rightColumn.getChildCount() / 2;
            int leftIndex = 0;
            int rightIndex = 0;
            int listSize = info.list.size();
            // Even entries go to the left column and odd ones to the right, so entries 0 and 1
            // form the first row, 2 and 3 the second, and so on. Existing pairs are refilled
            // first, and a new pair is added only when a column runs out; added pairs stay in the
            // column for later binds.
            for (int i = 0; i < listSize; i++) {
                Journey.Info.TV tv = info.list.get(i);
                if (i % 2 == 0) {
                    if (leftChildCount > leftIndex) {
                        TextView title = (TextView) leftColumn.getChildAt(leftIndex * 2);
                        title.setText(tv.title);
                        title.setVisibility(View.VISIBLE);

                        TextView value = (TextView) leftColumn.getChildAt(leftIndex * 2 + 1);
                        value.setText(Html.fromHtml(tv.value));
                        value.setVisibility(View.VISIBLE);
                        leftIndex += 1;
                    } else {
                        // The margin is 0 only in the first row; for example, with an empty left
                        // column, entry 0 is added flush and entry 2 with itemMargin.
                        addItem(leftColumn, tv, i <= 1 ? 0 : itemMargin);
                    }
                } else {
                    if (rightChildCount > rightIndex) {
                        TextView title = (TextView) rightColumn.getChildAt(rightIndex * 2);
                        title.setText(tv.title);
                        title.setVisibility(View.VISIBLE);

                        TextView value = (TextView) rightColumn.getChildAt(rightIndex * 2 + 1);
                        value.setText(Html.fromHtml(tv.value));
                        value.setVisibility(View.VISIBLE);
                        rightIndex += 1;
                    } else {
                        addItem(rightColumn, tv, i <= 1 ? 0 : itemMargin);
                    }
                }
            }

            // Pairs left over from a longer earlier list are hidden, not removed; a left column
            // with 3 pairs and 1 entry hides pairs 1 and 2.
            if (leftChildCount - leftIndex > 0) {
                while (leftIndex < leftChildCount) {
                    leftColumn.getChildAt(leftIndex * 2).setVisibility(View.GONE);
                    leftColumn.getChildAt(leftIndex * 2 + 1).setVisibility(View.GONE);
                    leftIndex += 1;
                }
            }

            if (rightChildCount - rightIndex > 0) {
                while (rightIndex < rightChildCount) {
                    rightColumn.getChildAt(rightIndex * 2).setVisibility(View.GONE);
                    rightColumn.getChildAt(rightIndex * 2 + 1).setVisibility(View.GONE);
                    rightIndex += 1;
                }
            }
        }

        /**
         * Builds a title/value pair in code: a 12 dp grey title, then a 15 dp black value 6 dp
         * below it, with the value parsed as HTML like the reused pairs.
         */
        private void addItem(LinearLayout layout, Journey.Info.TV tv, int topMargin) {
            TextView title = new TextView(layout.getContext());
            title.setText(tv.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            title.setTextColor(Color.parseColor("#9E9E9E"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = topMargin;
            layout.addView(title, lp);

            TextView value = new TextView(layout.getContext());
            value.setText(Html.fromHtml(tv.value));
            value.setTextColor(Color.parseColor("#000000"));
            value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = SystemInfo.dp2px(6);
            layout.addView(value, lp);
        }

        /**
         * Wraps the title in a font tag, coloured for status 1 or 2 and plain for any other
         * status; the title is inserted unescaped, so any HTML in it is interpreted by
         * Html.fromHtml.
         */
        private String formatTitle(String title, int status) {
            if (status == 1) {
                return "<font color=\"#00aafc\">" + title + "</font>";
            } else if (status == 2) {
                return "<font color=\"#ff6e40\">" + title + "</font>";
            } else {
                return "<font>" + title + "</font>";
            }
        }
    }
}
