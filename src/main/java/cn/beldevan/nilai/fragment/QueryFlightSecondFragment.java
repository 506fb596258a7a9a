/*
 * Manual flight form with four inputs: flight number, takeoff date, landing date-time and landing
 * airport. Fields are prefilled from the presenter's AirportInfo. Every change re-runs
 * updateSubmitState, so commit is enabled only when all four are non-blank. Commit writes the
 * values back into that same AirportInfo, creating its FlightInfo if absent, then shows and
 * refreshes the activity's service fragment. The host must be a ReserveActivity, and the airport
 * picker is wired only when AirportInfo carries a non-empty airport list.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ReserveActivity;
import cn.beldevan.nilai.data.AirportInfo;
import cn.beldevan.nilai.dialog.TimePickerDialog;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.utils.DateStyle;
import cn.beldevan.nilai.utils.DateUtil;
import cn.beldevan.nilai.views.AllCapsTransformation;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QueryFlightSecondFragment extends BaseFragment implements TextWatcher, DatePickerDialog.OnDateSetListener {
    private EditText flightNoField;
    private TextView takeoffDateView;
    private TextView commitButton;
    private TextView landTimeView;
    private TextView landAirportView;
    private DatePickerDialog datePicker;

    private ReserveActivity reserveActivity;

    public QueryFlightSecondFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        reserveActivity = (ReserveActivity) context;
    }

    public static QueryFlightSecondFragment newInstance() {
        QueryFlightSecondFragment fragment = new QueryFlightSecondFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("QueryFlightSecondFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_query_flight_second, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // getBoolean returns false for a missing key, so any non-null arguments bundle without a
        // true isShowOldDate empties the saved state before super.onViewCreated sees it.
        if (arguments != null && arguments.getBoolean("isShowOldDate") == false) {
            if (savedInstanceState != null) {
                savedInstanceState.clear();
            }
        }
        super.onViewCreated(view, savedInstanceState);
        flightNoField = ViewFinder.find(view, R.id.et_flight_no);
        takeoffDateView = ViewFinder.find(view, R.id.tv_select_takeoff_date);
        commitButton = ViewFinder.find(view, R.id.tv_commit);
        landTimeView = ViewFinder.find(view, R.id.tv_select_land_time);
        landAirportView = ViewFinder.find(view, R.id.tv_land_airport);

        flightNoField.addTextChangedListener(this);
        flightNoField.setTransformationMethod(new AllCapsTransformation());
        takeoffDateView.addTextChangedListener(this);
        landTimeView.addTextChangedListener(this);
        landAirportView.addTextChangedListener(this);


        // Runs after the watchers are attached, so each prefilled setText also updates the commit
        // button.
        restoreFields();

        initDatePicker();

        bindClickListeners();
    }

    private void restoreFields() {

        // Only non-empty stored values overwrite the views; empty ones leave the layout's defaults
        // in place.
        AirportInfo airportInfo = reserveActivity.getPresenter().getAirportInfo();
        if (airportInfo != null && airportInfo.flight != null) {

            //航班信息
            if (!TextUtils.isEmpty(airportInfo.flight.flightNo)) {
                flightNoField.setText(airportInfo.flight.flightNo);
            }

            if (!TextUtils.isEmpty(airportInfo.flight.flightStartDay)) {
                takeoffDateView.setText(airportInfo.flight.flightStartDay);
            }

            if (!TextUtils.isEmpty(airportInfo.flight.flightEndTime)) {
                // Written as day, a space, then time, which is the same "date hour:minute" shape
                // the time picker produces and commit later splits.
                String timeText = airportInfo.flight.flightEndDay + " " + airportInfo.flight.flightEndTime;
                landTimeView.setText(timeText);
            }

            if (!TextUtils.isEmpty(airportInfo.flight.airport)) {
                landAirportView.setText(airportInfo.flight.airport);
            }

        }

    }

    private void bindClickListeners() {

        takeoffDateView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                datePicker.show(reserveActivity.getFragmentManager(), "DatePickerDialog");
            }
        });

        commitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {

                //缓存交易的数据
                AirportInfo airportInfo = reserveActivity.getPresenter().getAirportInfo();
                // FlightInfo is an inner class, so it is created through the AirportInfo instance
                // it will belong to.
                if (airportInfo.flight == null) {
                    airportInfo.flight = airportInfo.new FlightInfo();
                }

                //航班信息
                airportInfo.flight.flightNo = flightNoField.getText().toString().trim();
                airportInfo.flight.flightStartDay = takeoffDateView.getText().toString().trim();

                String landTimeText = landTimeView.getText().toString().trim();
                // The split assumes the "date hour:minute" text: the first ten characters become
                // the day and the last five the time, so a 16-character "YYYY-MM-DD HH:MM" splits
                // cleanly; text shorter than ten characters makes substring throw.
                String flightEndDay = landTimeText.substring(0, 10);
                String flightEndTime = landTimeText.substring(
                        landTimeText.length() - 5,
                        landTimeText.length());
                airportInfo.flight.flightEndDay = flightEndDay;
                airportInfo.flight.flightEndTime = flightEndTime;
                Logger.debug("flightEndDay" + flightEndDay + "flightEndTime" + flightEndTime);

                airportInfo.flight.airport = landAirportView.getText().toString().trim();

                // The object written back is the same instance fetched from the presenter above.
                reserveActivity.getPresenter().setAirportInfo(airportInfo);

                reserveActivity.showServiceFragment();
                // The refresh comes after showing, so the service fragment rebuilds from the
                // AirportInfo just updated.
                reserveActivity.refreshServiceFragment();
            }
        });

        // Created once per view; its callback builds the "date hour:minute" text that commit later
        // splits.
        final TimePickerDialog timePicker = new TimePickerDialog(getContext());
        timePicker.setOnDateTimeSetListener(new TimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String date, String hour, String minute) {
                landTimeView.setText(String.format("%s %s:%s", date, hour, minute));
            }
        });
        landTimeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                timePicker.show();
            }
        });

        bindAirportDialog();
    }

    private void bindAirportDialog() {
        // With a null or empty list the method returns before any click listener is set, so the
        // airport field can then only be filled by restoreFields.
        AirportInfo airportInfo = reserveActivity.getPresenter().getAirportInfo();

        if (airportInfo.airportList == null ||
                airportInfo.airportList.size() <= 0) {
            return;
        }

        ArrayList<AirportInfo.Airport> airports = airportInfo.airportList;
        final String[] airportNames = new String[airports.size()];

        int i = 0;
        for (AirportInfo.Airport airport : airports) {
            airportNames[i++] = airport.name;
        }

        if (airportNames.length == 0) {
            return;
        }

        final AlertDialog airportDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_title_select_airport))
                .setItems(airportNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into airportNames, whose order matches airportList
                        // because of the loop above.
                        landAirportView.setText(airportNames[which]);
                    }
                })
                .create();

        landAirportView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                airportDialog.show();
            }
        });


    }

    /**
     * The picker opens on today, and earlier days cannot be chosen.
     */
    private void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setAccentColor("#00a8ff");
        datePicker.vibrate(false);
        datePicker.setMinDate(calendar);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar resolves the fields only at getTime, so the set order does not matter;
        // monthOfYear is zero-based.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);

        Date date = calendar.getTime();
        String formatDate = DateUtil.formatDateByStyle(date, DateStyle.YYYY_MM_DD);
        Logger.debug("QueryFlightFragment", formatDate);

        takeoffDateView.setText(formatDate);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    /**
     * Enables commit only when all four trimmed values are non-empty, which the landing-time split
     * in the commit listener relies on.
     */
    private void updateSubmitState() {
        String flightNo = flightNoField.getText().toString().trim();
        String takeoffDate = takeoffDateView.getText().toString().trim();
        String landTime = landTimeView.getText().toString().trim();
        String airport = landAirportView.getText().toString().trim();
        if (TextUtils.isEmpty(flightNo) ||
                TextUtils.isEmpty(takeoffDate) ||
                TextUtils.isEmpty(landTime) ||
                TextUtils.isEmpty(airport)) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("QueryFlightSecondFragment", "onDestroy");
    }
}
