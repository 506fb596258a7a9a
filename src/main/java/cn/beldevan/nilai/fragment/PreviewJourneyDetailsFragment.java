/*
 * Shows a read-only preview of a journey's detail list and total price in a vertical list, with a
 * submit button whose label and action depend on the sample flag. setup must be called before the
 * view is created, because onViewCreated reads journeyDetail directly and parses its previewList
 * JSON string for the adapter. Pressing submit either opens the demand editor with the user id
 * (sample) or sends a local broadcast asking for page 1. In both cases it then finishes the
 * hosting activity.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.EditDemandActivity;
import cn.beldevan.nilai.adapter.JourneyDetailAdapter;
import cn.beldevan.nilai.data.JourneyDetail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览服务或花费
 */
public class PreviewJourneyDetailsFragment extends BaseFragment implements View.OnClickListener {

    private String userId;
    private TextView submitButton;

    private RecyclerView recyclerView;
    private JourneyDetailAdapter adapter;
    private JourneyDetail journeyDetail;

    private TextView priceView;
    private int journeyId;

    private boolean showSubmitButton;
    private boolean isSample;

    public PreviewJourneyDetailsFragment() {

    }

    /**
     * These values live only in fields of this instance, not in fragment arguments, so this must
     * run before onViewCreated and onClick read them.
     */
    public void setup(int journeyId, JourneyDetail journeyDetail, String userId, boolean showSubmitButton, boolean isSample) {
        this.journeyId = journeyId;
        this.journeyDetail = journeyDetail;
        this.userId = userId;
        this.showSubmitButton = showSubmitButton;
        this.isSample = isSample;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_journey_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = ViewFinder.find(view, R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        priceView = ViewFinder.find(view, R.id.tv_price);
        // The price string resource is interpreted as HTML and starts at "0.0"; showPrice
        // overwrites it once the journey data has been bound.
        priceView.setText(Html.fromHtml(getResources().getString(R.string.activity_edit_journey_bottom_price, String
                .format("%.1f", 0.0f))));

        submitButton = ViewFinder.find(view, R.id.btn_submit);
        submitButton.setOnClickListener(this);

        adapter = new JourneyDetailAdapter();

        // previewList is a JSON array string that is parsed here on the main thread; the summary
        // goes to the adapter alongside it.
        showPreviewList(JSON.parseArray(journeyDetail.previewList), journeyDetail.summary);
        // The price is shown with its fractional part, so 12.7 is displayed as "12.7".
        showPrice(journeyDetail.sumPirce);

        if (isSample) {
            submitButton.setText(SystemInfo.getResString(R.string.activity_preview_journey_details_button_sample));
        } else {
            submitButton.setText(
                    SystemInfo.getResString(R.string.activity_preview_journey_details_button));
        }
    }

    /**
     * The adapter gets its data before it is attached, so the first layout pass already sees the
     * rows.
     */
    private void showPreviewList(JSONArray jsonArray, String summary) {
        adapter.setData(jsonArray, summary);

        recyclerView.setAdapter(adapter);

        // Visibility is only ever set to GONE here and is never restored, so a hidden button stays
        // hidden for this view.
        if (!showSubmitButton) {
            submitButton.setVisibility(View.GONE);
        }
    }

    /*添加费用信息*/
    private void showPrice(float sumPirce) {
        // String.format rounds half up to one decimal using the default locale, so 3.14f gives
        // "3.1", 0.25f gives "0.3", and some locales print a comma; multiplying by 1.0f leaves the
        // value unchanged.
        priceView.setText(Html.fromHtml(getResources().getString(R.string.activity_edit_journey_bottom_price,
                String.format("%.1f", sumPirce * 1.0f))));
    }

    @Override
    public void onClick(View v) {
        // APM click monitoring
        List<Object> list = new ArrayList<>();
        // The clicked view is wrapped in a list and handed, with the class path, method name and
        // JVM signature, to the monitoring dispatcher before the click itself is handled.
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/PreviewJourneyDetailsFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        // Only the submit button id is handled, and any other id neither navigates nor finishes
        // the activity.
        if (v.getId() == R.id.btn_submit) {
            if (isSample) {
                Intent intent = new Intent(getActivity(), EditDemandActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            } else {
                // Sent through LocalBroadcastManager, so only receivers registered with the same
                // local manager in this process get the page request.
                Intent intent = new Intent("cn.zenteno.action.ACTION_PCC_PAGER");
                intent.putExtra("page", 1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            // getActivity returns null once the fragment is detached, so the check avoids a
            // NullPointerException if the click arrives late.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
