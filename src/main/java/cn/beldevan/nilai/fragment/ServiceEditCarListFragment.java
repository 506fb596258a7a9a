/*
 * Lists the applicant's existing cars so one can be selected, and hands adding or opening a car to
 * CarServiceEditActivity. setApplyServiceInfo must run before onViewCreated, because it creates
 * the adapter the list is bound to and seeds the selected car id. getPostParams then reports the
 * adapter's current selection.
 */
package cn.beldevan.nilai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ap.CarServiceEditActivity;
import cn.beldevan.nilai.adapter.service.ServiceCarAdapter;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.decoration.BottomDividerDecoration;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServiceEditCarListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private ApplyServiceInfo applyServiceInfo;
    private ServiceCarAdapter carAdapter;
    private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_edit_car_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) ViewFinder.find(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new BottomDividerDecoration(16.0F, 0));
        // carAdapter is still null here unless setApplyServiceInfo has already been called.
        recyclerView.setAdapter(carAdapter);

        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/fragment/ServiceEditCarListFragment$1",
                        "onClick", "onClick(Landroid/view/View;)V");
                // Passing null asks the activity to show an empty car detail for adding a new car.
                showCarInfo(null);
            }
        });
    }

    public void setApplyServiceInfo(ApplyServiceInfo applyServiceInfo) {
        this.applyServiceInfo = applyServiceInfo;
        // Each call builds a new adapter, which the list only picks up if onViewCreated runs
        // afterwards.
        carAdapter = new ServiceCarAdapter(this);
        // 初始化已有的车辆ID
        carAdapter.setSelectedCarId(applyServiceInfo.car.selectCarId);
        postParams.setCarId(applyServiceInfo.car.selectCarId);
        // 初始化车辆列表
        carAdapter.setCars(applyServiceInfo.car.carList);
    }

    public ApplyServiceInfo.PostParams getPostParams() {
        // With no selection, carId keeps the selectCarId seeded in setApplyServiceInfo.
        if (carAdapter.getSelectedCar() != null) {
            postParams.setCarId(carAdapter.getSelectedCar().carId);
        }
        return postParams;
    }

    /**
     * Does nothing when the fragment is detached. Otherwise the host activity must be a
     * CarServiceEditActivity, or the cast throws ClassCastException.
     */
    public void showCarInfo(Car car) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((CarServiceEditActivity) activity).showCarDetail(car);
        }
    }
}
