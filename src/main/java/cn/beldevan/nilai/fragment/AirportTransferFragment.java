/*
 * Drives an airport transfer booking form with two modes, meeting an arriving flight and seeing
 * someone off to an airport. A radio group picks the mode and flips between two child panels.
 * Every input field and passenger count label shares one text watcher, so any edit reruns the
 * commit-state check for whichever mode is checked. Flight details and the airport list come from
 * the host ReserveActivity's presenter through bindAirportInfo, and the commit button passes the
 * current mode's field values back to that presenter. The host reference is set in onAttach and
 * must be in place before onCreate and onViewCreated use it.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ReserveActivity;
import cn.beldevan.nilai.data.AirportInfo;
import cn.beldevan.nilai.dialog.TimePickerDialog;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.SubAddView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own TextWatcher and SubAddView counter listener; counter changes are written
 * into the count labels, whose watchers then call refreshCommitState.
 */
public class AirportTransferFragment extends BaseFragment implements TextWatcher, SubAddView.OnNumChangeListener {
    /**
     * Child 0 holds the meet form and child 1 the see-off form, switched by the radio listener.
     */
    private ViewFlipper viewFlipper;
    private RadioGroup radioGroup;
    private RelativeLayout flightSelectLayout;
    private TextView flightNoView;
    private EditText destinationEdit;
    private TextView takeOffTimeView;
    private TextView landTimeView;
    private TextView airportView;
    private TextView meetAdultView;
    private TextView meetChildView;
    private TextView seeAdultView;
    private TextView seeChildView;
    private TextView airportDestinationView;
    private EditText startAddressEdit;
    private TextView useCarTimeView;
    private TextView commitButton;

    /**
     * Passed unchanged to both presenter submit calls.
     */
    private String serviceId;
    /**
     * Set in onAttach by casting the context, so attaching to any other host throws
     * ClassCastException.
     */
    private ReserveActivity activity;
    /**
     * When empty or absent, onViewCreated does not request the airport list.
     */
    private String extraCity;

    /**
     * Packs the arguments that onCreate reads back; the keys here must match the ones read there.
     */
    public static AirportTransferFragment newInstance(String serviceId, int reserveType, String city) {
        AirportTransferFragment fragment = new AirportTransferFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("reserveType", reserveType);
        bundle.putString("serviceId", serviceId);
        bundle.putString("extra_city", city);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ReserveActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, serviceId and extraCity stay null and the toolbar title is left
        // alone.
        if (getArguments() != null) {
            // A missing key yields 0 from getInt, and that 0 is then passed to
            // ServiceType.getServiceName.
            int reserveType = getArguments().getInt("reserveType");
            serviceId = getArguments().getString("serviceId");
            extraCity = getArguments().getString("extra_city");
            // Relies on activity already being set, since onAttach runs before onCreate.
            activity.setToolBarTitle(ServiceType.getServiceName(reserveType));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airport_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the watchers and listeners below are attached, because those
        // calls use these fields.
        viewFlipper = (ViewFlipper) ViewFinder.find(view, R.id.view_flipper);
        radioGroup = (RadioGroup) ViewFinder.find(view, R.id.radio_group);
        flightSelectLayout = (RelativeLayout) ViewFinder.find(view, R.id.rl_select_flight);
        flightNoView = (TextView) ViewFinder.find(view, R.id.tv_select_flight);
        // Called right after flightSelectLayout and flightNoView are found, since the posted
        // runnable uses both.
        expandFlightTouchArea();
        destinationEdit = (EditText) ViewFinder.find(view, R.id.et_destination);
        takeOffTimeView = (TextView) ViewFinder.find(view, R.id.tv_take_off_time);
        landTimeView = (TextView) ViewFinder.find(view, R.id.tv_land_time);
        airportView = (TextView) ViewFinder.find(view, R.id.tv_airport);
        meetAdultView = (TextView) ViewFinder.find(view, R.id.tv_meet_adult);
        meetChildView = (TextView) ViewFinder.find(view, R.id.tv_meet_child);
        airportDestinationView = (TextView) ViewFinder.find(view, R.id.tv_airport_destination);
        startAddressEdit = (EditText) ViewFinder.find(view, R.id.et_start_address);
        useCarTimeView = (TextView) ViewFinder.find(view, R.id.tv_use_car_time);
        seeAdultView = (TextView) ViewFinder.find(view, R.id.tv_see_adult);
        seeChildView = (TextView) ViewFinder.find(view, R.id.tv_see_child);
        commitButton = (TextView) ViewFinder.find(view, R.id.tv_commit);
        //初始化
        ((SubAddView) ViewFinder.find(view, R.id.sav_meet_adult)).setOnNumChangeListener(this);
        ((SubAddView) ViewFinder.find(view, R.id.sav_meet_child)).setOnNumChangeListener(this);
        ((SubAddView) ViewFinder.find(view, R.id.sav_see_adult)).setOnNumChangeListener(this);
        ((SubAddView) ViewFinder.find(view, R.id.sav_see_child)).setOnNumChangeListener(this);
        //监听输入框
        flightNoView.addTextChangedListener(this);
        // Only these nine views are watched; the take-off, landing and airport labels are
        // display-only and do not affect the commit state.
        destinationEdit.addTextChangedListener(this);
        meetAdultView.addTextChangedListener(this);
        meetChildView.addTextChangedListener(this);
        airportDestinationView.addTextChangedListener(this);
        startAddressEdit.addTextChangedListener(this);
        useCarTimeView.addTextChangedListener(this);
        seeAdultView.addTextChangedListener(this);
        seeChildView.addTextChangedListener(this);
        //监听
        bindListeners();
        if (!TextUtils.isEmpty(extraCity)) {
            activity.getPresenter().loadAirportList(extraCity);
        }
    }

    /**
     * Posts its work so it runs after layout, when getLeft, getWidth and getHeight return real
     * sizes rather than zero. Taps anywhere from the flight text's left edge to the right edge of
     * the row, at full row height, are then forwarded to flightNoView.
     */
    private void expandFlightTouchArea() {
        //扩大航班选择文字的点击区域
        flightSelectLayout.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                flightNoView.getHitRect(rect);
                // Overwrites the hit rect fetched just above, keeping only flightNoView's left
                // edge. Example: text at left 40 in a 600 by 120 row gives a target rect from 40,0
                // to 600,120.
                rect.set(flightNoView.getLeft(), 0, flightSelectLayout.getWidth(), flightSelectLayout.getHeight());
                flightSelectLayout.setTouchDelegate(new TouchDelegate(rect, flightNoView));
            }
        });
    }

    /**
     * Wires the mode switch, flight picker, use-car time picker and commit button; called once
     * from onViewCreated.
     */
    private void bindListeners() {
        //接机/送机切换监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                List<Object> list = new ArrayList<>();
                list.add(group);
                list.add(Integer.valueOf(checkedId));
                // Forwards the group and checked id to MobileDispatcher, with this callback's
                // class, name and signature strings, before handling the change.
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/AirportTransferFragment$2",
                        "onCheckedChanged", "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
                if (checkedId == R.id.rb_airport_meet) {
                    viewFlipper.setDisplayedChild(0);
                } else if (checkedId == R.id.rb_airport_see) {
                    viewFlipper.setDisplayedChild(1);
                }
                // The two modes check different fields, so the button state is recomputed whenever
                // the mode changes.
                refreshCommitState();
            }
        });
        //航班跳转
        flightNoView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Holds the flight number text despite its name; an empty value opens the
                // calendar, while a non-empty flight number opens the date view.
                String takeOffTime = flightNoView.getText().toString().trim();
                if (TextUtils.isEmpty(takeOffTime)) {
                    activity.showCalendarFragment();
                } else {
                    activity.showDateFragment();
                }
            }
        });
        //用车时间选择器
        final TimePickerDialog timePicker = new TimePickerDialog(getContext());
        timePicker.setOnDateTimeSetListener(new TimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String dates, String hour, String minute) {
                // Example: dates "D", hour "09" and minute "05" produce "D 09:05"; the format adds
                // no padding of its own. Setting the text also fires the watcher.
                useCarTimeView.setText(String.format("%s %s:%s", dates, hour, minute));
            }
        });
        useCarTimeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                timePicker.show();
            }
        });
        //提交预订
        commitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                commitReserve();
            }
        });
    }

    /**
     * Reads whatever AirportInfo the presenter holds and fills the flight labels and the see-off
     * airport chooser; it does nothing when the presenter has none. Absent fields hide their
     * labels instead of showing blanks.
     */
    public void bindAirportInfo() {
        AirportInfo airportInfo = activity.getPresenter().getAirportInfo();
        if (airportInfo == null) {
            return;
        }
        AirportInfo.FlightInfo flight = airportInfo.flight;
        if(flight != null){
            //航班号
            String flightNo = flight.flightNo;
            // Setting the flight number fires the text watcher, which refreshes the meet-mode
            // commit state.
            flightNoView.setText(flightNo == null ? "" : flightNo);
            //起飞时间
            String takeOffTime = flight.flightStartDay;
            takeOffTimeView.setVisibility(takeOffTime == null ? View.GONE : View.VISIBLE);
            takeOffTimeView.setText(takeOffTime == null ? "" : takeOffTime);
            //到达时间
            String endHour = flight.flightEndTime;
            String endDay = flight.flightEndDay;
            landTimeView.setVisibility(endDay == null ? View.GONE : View.VISIBLE);
            // When endDay is present but endHour is null, only the day is shown.
            landTimeView.setText(endDay == null ? "" : endDay + (endHour == null ? "" : " " + endHour));
            // The local-time suffix is appended in grey after the date text, even when endDay is
            // null and the label is hidden. Example: endDay "D" and endHour "14:30" display "D
            // 14:30" followed by the suffix.
            SpannableString ss = new SpannableString(activity.getString(R.string._local_time));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#C2C2C2"));
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            landTimeView.append(ss);
            //机场
            String airport = flight.airport;
            airportView.setVisibility(airport == null ? View.GONE : View.VISIBLE);
            airportView.setText(airport == null ? "" : airport);
            //扩大选择框
            expandFlightTouchArea();
        }
        // Runs independently of the flight block above, so either can be bound without the other.
        if(airportInfo.airportList != null && airportInfo.airportList.size() > 0){
            //设置目的地的选择
            final String[] airportNames;
            ArrayList<AirportInfo.Airport> airports = airportInfo.airportList;
            airportNames = new String[airports.size()];
            int i = 0;
            for (AirportInfo.Airport airport : airports) {
                airportNames[i ++] = airport.name;
            }
            if (airportNames.length == 0) {
                return;
            }
            // The first airport is preselected, which also fires the watcher for the see-off
            // commit check.
            airportDestinationView.setText(airportNames[0]);
            // Built once per bindAirportInfo call; picking item which writes airportNames[which],
            // so index 1 of ["A", "B"] sets "B".
            final AlertDialog airportDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.dialog_title_select_airport))
                    .setItems(airportNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            airportDestinationView.setText(airportNames[which]);
                        }
                    })
                    .create();
            // Each call replaces the previous click listener, so taps open the dialog from the
            // latest bind.
            airportDestinationView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    airportDialog.show();
                }
            });
        }
    }

    @Override
    public void onNumChanged(View origin, int newNum) {
        switch (origin.getId()) {
            case R.id.sav_meet_adult:
                meetAdultView.setText(String.valueOf(newNum));
                break;
            case R.id.sav_meet_child:
                meetChildView.setText(String.valueOf(newNum));
                break;
            case R.id.sav_see_adult:
                seeAdultView.setText(String.valueOf(newNum));
                break;
            case R.id.sav_see_child:
                seeChildView.setText(String.valueOf(newNum));
                break;
        }
    }

    /**
     * Reads the fields of whichever mode is checked and submits them through the presenter; with
     * no mode checked it does nothing. Meet mode passes serviceId, the destination and the two
     * counts, and the flight number is not among the arguments.
     */
    private void commitReserve() {
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_airport_meet) {
            String arrivalAddress =destinationEdit.getText().toString().trim();
            String adultCount = meetAdultView.getText().toString().trim();
            String childCount = meetChildView.getText().toString().trim();
            activity.getPresenter().submitPickupOrder(serviceId, arrivalAddress, adultCount, childCount);
        } else if (checkedRadioButtonId == R.id.rb_airport_see) {
            //机场
            String airportDestination = airportDestinationView.getText().toString().trim();
            //出发地
            String startAddress = startAddressEdit.getText().toString().trim();
            //使用车辆日期
            String useCarTime = useCarTimeView.getText().toString().trim();
            String seeAdult = seeAdultView.getText().toString().trim();
            String seeChild = seeChildView.getText().toString().trim();
            activity.getPresenter().submitCarOrder(serviceId, airportDestination, startAddress, useCarTime, seeAdult, seeChild);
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
        // Every watched view shares this one callback, so it rechecks the whole current mode
        // rather than only the field that changed.
        refreshCommitState();
    }

    /**
     * Only the checked mode's rules apply; with neither radio checked, the button keeps its
     * current state.
     */
    private void refreshCommitState() {
        int checkId = radioGroup.getCheckedRadioButtonId();
        if (checkId == R.id.rb_airport_meet) {
            updateMeetCommitState();
        } else if (checkId == R.id.rb_airport_see) {
            updateSeeCommitState();
        }
    }

    /**
     * Enables commit only when a flight is shown, a destination is typed and at least one count
     * differs from "0". Example: adult "0" and child "1" enables it, while both "0" disables it.
     * Counts are compared untrimmed.
     */
    private void updateMeetCommitState() {
        String takeOffTime = flightNoView.getText().toString().trim();
        String arrivalAddress = destinationEdit.getText().toString().trim();
        String adultCount = meetAdultView.getText().toString();
        String childCount = meetChildView.getText().toString();

        if (TextUtils.isEmpty(takeOffTime) ||
                TextUtils.isEmpty(arrivalAddress) ||
                (adultCount.equals("0") && childCount.equals("0"))) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * Applies the same kind of rule for see-off: airport, start address and use-car time must be
     * non-empty, and the counts must not both be "0". Example: with all text set, adult "2" and
     * child "0" enable the button.
     */
    private void updateSeeCommitState() {
        String airportTo = airportDestinationView.getText().toString().trim();
        String arrivalAddress = startAddressEdit.getText().toString().trim();
        String takeCarTime = useCarTimeView.getText().toString().trim();
        String adultCount = seeAdultView.getText().toString();
        String childCount = seeChildView.getText().toString();

        if (TextUtils.isEmpty(airportTo) ||
                TextUtils.isEmpty(arrivalAddress) ||
                TextUtils.isEmpty(takeCarTime) ||
                (adultCount.equals("0") && childCount.equals("0"))) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
