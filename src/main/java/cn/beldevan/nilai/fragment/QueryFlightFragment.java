/*
 * Collects a flight number and a takeoff date, then asks the hosting ReserveActivity's presenter
 * to look the flight up. Both fields are watched through the TextWatcher callbacks, so the commit
 * button is enabled only while neither is blank. Commit shows a loading dialog before the
 * presenter call. The public methods onFlightFound, showFlightNotFound and dismissLoading report
 * the outcome: the first two switch the activity to its service or date fragment, and the last
 * hides the dialog.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.beldevan.nilai.dialog.LoadingDialog2;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.utils.DateStyle;
import cn.beldevan.nilai.utils.DateUtil;
import cn.beldevan.nilai.views.AllCapsTransformation;
import cn.beldevan.nilai.views.ToastUtils;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.Calendar;
import java.util.Date;

public class QueryFlightFragment extends BaseFragment implements TextWatcher, DatePickerDialog.OnDateSetListener {



    private EditText flightNoField;
    private TextView takeoffDateView;
    private TextView commitButton;
    private DatePickerDialog datePicker;

    private ReserveActivity reserveActivity;
    private LoadingDialog2 loadingDialog;

    public QueryFlightFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host; the stored activity supplies the
        // presenter, the fragment manager and screen switching.
        reserveActivity = (ReserveActivity) context;
    }

    public static QueryFlightFragment newInstance() {
        QueryFlightFragment fragment = new QueryFlightFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_flight, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is created once per view; dismissLoading guards against it still being null.
        loadingDialog = new LoadingDialog2(getContext());
        loadingDialog.setMessage(reserveActivity.getString(R.string.loding_text_flight));
        flightNoField = ViewFinder.find(view, R.id.et_flight_no);
        takeoffDateView = ViewFinder.find(view, R.id.tv_select_takeoff_date);
        commitButton = ViewFinder.find(view, R.id.tv_commit);

        flightNoField.addTextChangedListener(this);
        // A TransformationMethod changes only what is displayed, so getText and the presenter
        // still receive the flight number exactly as typed.
        flightNoField.setTransformationMethod(new AllCapsTransformation());
        // Watching the date view as well means the setText in onDateSet re-evaluates the commit
        // button.
        takeoffDateView.addTextChangedListener(this);

        initDatePicker();

        bindClickListeners();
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
                // Shown before the presenter call, and hidden only through dismissLoading.
                loadingDialog.show();
                String flightNo = flightNoField.getText().toString().trim();
                String wayDate = takeoffDateView.getText().toString().trim();
                // wayDate is in the DateStyle.YYYY_MM_DD form written by onDateSet.
                reserveActivity.getPresenter().loadFlightDetails(flightNo, wayDate);
            }
        });
    }

    /**
     * The picker opens on today, and setMinDate with the same calendar blocks any earlier day.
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
        // Calendar combines set fields only when getTime runs, so the order of the set calls does
        // not change the result; monthOfYear is zero-based (2 means March), and the current time
        // of day stays but is not formatted.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);

        Date date = calendar.getTime();
        String formatDate = DateUtil.formatDateByStyle(date, DateStyle.YYYY_MM_DD);
        Logger.debug("QueryFlightFragment", formatDate);

        takeoffDateView.setText(formatDate);
    }

    /*查询到航班信息*/
    public void onFlightFound(AirportInfo.FlightInfo flightInfo) {

        reserveActivity.showServiceFragment();
        reserveActivity.getServiceFragment().bindAirportInfo();

    }

    public void showFlightNotFound() {
        // Tells the user no flight was found and asks for more information, then moves the
        // activity to its date fragment.
        ToastUtils.showLong("未查询到航班，请补充信息");
        reserveActivity.showDateFragment();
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
     * Runs after every change to either field; trim makes whitespace-only input count as empty.
     */
    private void updateSubmitState() {
        String flightNo = flightNoField.getText().toString().trim();
        String takeoffDate = takeoffDateView.getText().toString().trim();
        if (TextUtils.isEmpty(flightNo) || TextUtils.isEmpty(takeoffDate)) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so repeated calls are
     * harmless.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
