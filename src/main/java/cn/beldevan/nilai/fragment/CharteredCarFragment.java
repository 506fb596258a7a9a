/*
 * Collects a charter-car reservation inside a ReserveActivity. The user picks one or more dates in
 * a calendar screen and sets adult and child counts with two stepper views, and the order is then
 * handed to the activity's presenter. Counter changes and calendar results are written into
 * TextViews, and each text change on those views re-runs the check that enables or disables the
 * commit button. The chosen dates are kept in two forms: as display text with one date per line,
 * and as epoch values that are sent back to the calendar when it is reopened.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ChooseCalendarActivity;
import cn.beldevan.nilai.activity.ReserveActivity;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.SubAddView;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.fragment.BaseFragment;

import java.util.ArrayList;

public class CharteredCarFragment extends BaseFragment implements TextWatcher,
        SubAddView.OnNumChangeListener {

    /**
     * Request code that onActivityResult matches to recognise the calendar result.
     */
    private static final int REQUEST_CALENDAR = 17;
    private ReserveActivity reserveActivity;
    private String serviceId;
    private TextView commitButton;
    private TextView flightText;
    private TextView adultCountText;
    private TextView childCountText;
    private boolean multiSelectDate;
    /**
     * Epoch values of the last calendar result, in order, and null until the first result arrives;
     * they are passed back to the calendar as its preselection.
     */
    private long[] selectedDates;

    /**
     * The arguments go through the Bundle so they survive re-creation, and onCreate reads them
     * back under the same keys.
     */
    public static CharteredCarFragment newInstance(String serviceId, int serviceType, boolean multiSelectDate) {
        CharteredCarFragment fragment = new CharteredCarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("reserveType", serviceType);
        bundle.putString("serviceId", serviceId);
        bundle.putBoolean("extra_isMultiSelectDate", multiSelectDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ReserveActivity or this cast throws; onCreate needs the reference for
        // the toolbar title, and it is used later for the presenter and the calendar intent.
        reserveActivity = (ReserveActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int serviceType = getArguments().getInt("reserveType");
            serviceId = getArguments().getString("serviceId");
            multiSelectDate = getArguments().getBoolean("extra_isMultiSelectDate");
            // Runs after onAttach, so reserveActivity is already set when the toolbar title is
            // applied.
            reserveActivity.setToolBarTitle(ServiceType.getServiceName(serviceType));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chartered_car, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flightText = (TextView) ViewFinder.find(view, R.id.tv_select_flight);
        // The hint only appears in multi-date mode; single-date mode gets an empty hint.
        flightText.setHint(multiSelectDate ? "请选择日期，可多选" : "");

        adultCountText = (TextView) ViewFinder.find(view, R.id.tv_meet_adult);
        SubAddView meet_adult_num = (SubAddView) ViewFinder.find(view, R.id.sav_meet_adult);
        meet_adult_num.setOnNumChangeListener(this);

        childCountText = (TextView) ViewFinder.find(view, R.id.tv_meet_child);
        SubAddView meet_child_num = (SubAddView) ViewFinder.find(view, R.id.sav_meet_child);
        meet_child_num.setOnNumChangeListener(this);

        commitButton = (TextView) ViewFinder.find(view, R.id.tv_commit);

        // Each change to these three texts re-evaluates the commit button through
        // afterTextChanged.
        flightText.addTextChangedListener(this);
        adultCountText.addTextChangedListener(this);
        childCountText.addTextChangedListener(this);

        bindClickListeners();
    }

    private void bindClickListeners() {

        flightText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openCalendar();
            }
        });

        commitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Dates are displayed one per line, so replacing the newlines with commas sends
                // them as a comma list; for example, two picked dates become "first,second". The
                // counts are sent as the displayed strings.
                String dates = flightText.getText().toString().replace("\n", ",");
                String adultCount = adultCountText.getText().toString();
                String childCount = childCountText.getText().toString();
                reserveActivity.getPresenter().submitCharterOrder(serviceId, dates, adultCount, childCount);
            }
        });
    }

    /**
     * A null or empty array clears the text. Otherwise each date is followed by a newline and trim
     * drops the last one, so three dates give three lines with no trailing break.
     */
    private void showDates(String[] dates) {
        if (dates == null || dates.length == 0) {
            flightText.setText("");
        } else {
            StringBuilder builder = new StringBuilder();
            for (String date : dates) {
                builder.append(date).append("\n");
            }
            flightText.setText(builder.toString().trim());
        }
    }

    private void openCalendar() {
        Intent intent = new Intent(reserveActivity, ChooseCalendarActivity.class);
        intent.putExtra("date_list", selectedDates);
        // The calendar allows only one date unless multi-select was requested.
        intent.putExtra("extra_single", !multiSelectDate);
        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    private void updateCommitState() {
        String date = flightText.getText().toString().trim();
        String adultCount = adultCountText.getText().toString();
        String childCount = childCountText.getText().toString();
        // && binds tighter than ||, so the button is disabled when no date is chosen or when both
        // counts read "0". A date with 0 adults and 1 child enables it.
        if (TextUtils.isEmpty(date) || adultCount.equals("0") && childCount.equals("0")) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCommitState();
    }

    @Override
    public void onNumChanged(View view, int num) {
        switch (view.getId()) {
            case R.id.sav_meet_adult:
                adultCountText.setText(String.valueOf(num));
                break;
            case R.id.sav_meet_child:
                childCountText.setText(String.valueOf(num));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK calendar result is handled. The longs under date_list are converted in order
        // into yyyy-MM-dd strings for display and into selectedDates for the next preselection,
        // replacing any earlier selection.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CALENDAR) {
            ArrayList<Long> list = (ArrayList<Long>) data.getSerializableExtra("date_list");
            String[] dates = new String[list.size()];
            selectedDates = new long[list.size()];
            int i = 0;
            for (long date : list) {
                dates[i] = PriceFormatter.format("yyyy-MM-dd", date);
                selectedDates[i] = list.get(i);
                i++;
            }
            showDates(dates);
        }
    }
}
