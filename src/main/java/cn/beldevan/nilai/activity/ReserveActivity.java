/*
 * Hosts a reservation flow in one frame_layout container. The reserve type from the intent picks
 * the first fragment: an AirportTransferFragment for type 9, otherwise a CharteredCarFragment.
 * From the airport flow, the show methods move to a QueryFlightFragment calendar and a
 * QueryFlightSecondFragment date screen, and onBackPressed decides what back does by checking
 * which fragment is visible. A ReserveController built with this activity is handed out through
 * getPresenter; the other public methods let callers change the title, open the order form or
 * leave.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.fragment.AirportTransferFragment;
import cn.beldevan.nilai.fragment.CharteredCarFragment;
import cn.beldevan.nilai.fragment.QueryFlightFragment;
import cn.beldevan.nilai.fragment.QueryFlightSecondFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ReserveController;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

public class ReserveActivity extends BaseActivity {

    public static final String EXTRA_SERVICE_ID = "serviceId";
    public static final String EXTRA_RESERVE_TYPE = "reserveType";

    /**
     * These keys are read back in initFragments; createIntent is the one place that writes all
     * four.
     */
    public static final String EXTRA_CITY = "extra_city";
    public static final String EXTRA_MULTI_SELECT_DATE = "extra_isMultiSelectDate";
    /**
     * Only one of serviceFragment and reserveFragment is assigned, depending on reserveType;
     * calendarFragment and dateFragment stay null until their show methods first run.
     */
    private AirportTransferFragment serviceFragment;
    private QueryFlightFragment calendarFragment;
    private QueryFlightSecondFragment dateFragment;
    private CharteredCarFragment reserveFragment;
    private ReserveController presenter;
    private ActionToolBar toolBar;

    /**
     * An intent built without these extras makes initFragments fall back to type 0, false for
     * multi-select and null strings, which leads to the chartered car path.
     */
    public static Intent createIntent(Context context, int reserveType, String serviceId, String city, boolean isMultiSelectDate) {
        Intent intent = new Intent(context, ReserveActivity.class);
        intent.putExtra(EXTRA_RESERVE_TYPE, reserveType);
        intent.putExtra(EXTRA_SERVICE_ID, serviceId);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_MULTI_SELECT_DATE, isMultiSelectDate);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and initFragments, because both look up views
        // in it.
        setContentView(R.layout.activity_receiver);
        presenter = new ReserveController(this);
        initToolBar();
        initFragments();
    }


    private void initToolBar() {
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        // Clicks arrive through onDebouncedClick. Only btn_back is handled, and it goes through
        // onBackPressed, so toolbar back follows the same visibility rules as system back.
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    onBackPressed();
                }
            }
        });
    }

    private void initFragments() {
        final Intent intent = getIntent();
        final int reserveType = intent.getIntExtra(EXTRA_RESERVE_TYPE, 0);
        final String serviceId = intent.getStringExtra(EXTRA_SERVICE_ID);
        final String city = intent.getStringExtra(EXTRA_CITY);
        final boolean isMultiSelectDate = intent.getBooleanExtra(EXTRA_MULTI_SELECT_DATE, false);
        // type 9 uses the airport transfer flow
        if (reserveType == ServiceType.SERVICE_PICKUP) {
            // The city is passed only on this path; isMultiSelectDate is passed only to
            // CharteredCarFragment.
            serviceFragment = AirportTransferFragment.newInstance(serviceId, ServiceType.SERVICE_PICKUP, city);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, serviceFragment);
            transaction.commit();
        } else {
            reserveFragment = CharteredCarFragment.newInstance(serviceId, reserveType, isMultiSelectDate);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, reserveFragment);
            transaction.commit();
        }
    }

    /**
     * Requires onCreate to have run, since toolBar is assigned in initToolBar.
     */
    public void setToolBarTitle(String title) {
        toolBar.setTitle(title);
    }


    public void showServiceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(serviceFragment);
        // The calendar and date fragments join the transaction only when they exist and are
        // visible, so this works before either has been created.
        if (calendarFragment != null && calendarFragment.isVisible()) {
            transaction.hide(calendarFragment);
        }
        if (dateFragment != null && dateFragment.isVisible()) {
            transaction.hide(dateFragment);
        }
        // fragment close transition
        transaction.setTransition(8194);
        transaction.commit();
    }

    public void showCalendarFragment() {
        // Created once and reused on later calls.
        if (calendarFragment == null) {
            calendarFragment = QueryFlightFragment.newInstance();
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The first call takes the branch that passes the container id; later calls find the
        // fragment already added and take the other branch.
        if (!calendarFragment.isAdded()) {
            transaction.add(R.id.frame_layout, calendarFragment);
        } else {
            transaction.show(calendarFragment);
        }
        transaction.hide(serviceFragment);
        transaction.commit();
    }

    public void showDateFragment() {
        dateFragment = QueryFlightSecondFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!dateFragment.isAdded()) {
            transaction.add(R.id.frame_layout, dateFragment);
        } else {
            transaction.show(dateFragment);
        }
        // Each of the other fragments joins the transaction only if it exists and is visible.
        if (serviceFragment != null && serviceFragment.isVisible()) {
            transaction.hide(serviceFragment);
        }
        if (calendarFragment != null && calendarFragment.isVisible()) {
            transaction.hide(calendarFragment);
        }
        transaction.addToBackStack("");
        transaction.commit();
    }

    /**
     * The checks run in order, and the first visible fragment decides. The airport transfer or
     * chartered car screen finishes the activity; the calendar builds a transaction with itself
     * and serviceFragment; the date screen uses the inherited back handling. If none is visible,
     * back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (serviceFragment != null && serviceFragment.isVisible()) {
            finish();
        } else if (calendarFragment != null && calendarFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.hide(calendarFragment).show(serviceFragment);
            transaction.setTransition(8194);
            transaction.commit();
        } else if (dateFragment != null && dateFragment.isVisible()) {
            super.onBackPressed();
        } else if (reserveFragment != null && reserveFragment.isVisible()) {
            finish();
        }
    }

    /**
     * The order number goes in the "orderNo" extra, and finishing after the start keeps the
     * reservation screen off the back stack.
     */
    public void openFillOrder(String orderNo) {
        Intent intent = new Intent(this, FillOrderActivity.class);
        intent.putExtra("orderNo", orderNo);
        startActivity(intent);
        finish();
    }

    /**
     * Skips the visibility checks in onBackPressed and calls the inherited back handling directly.
     */
    public void exitToSuper() {
        super.onBackPressed();
    }

    /**
     * These getters can return null: serviceFragment exists only for type 9, and calendarFragment
     * only after showCalendarFragment.
     */
    public AirportTransferFragment getServiceFragment() {
        return serviceFragment;
    }

    public QueryFlightFragment getCalendarFragment() {
        return calendarFragment;
    }

    public ReserveController getPresenter() {
        return presenter;
    }

    /**
     * Assumes the type 9 path ran, since serviceFragment is assigned nowhere else.
     */
    public void refreshServiceFragment() {
        serviceFragment.bindAirportInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
