/*
 * Shows a list of cars as RecyclerView rows with a thumbnail, a model name and seat, year and
 * insurance text, and lets the user pick one. Selection state lives in the adapter.
 * setSelectedCarId can preset which row is highlighted, a row tap records the car and its id and
 * redraws every row, and getSelectedCar returns the tapped car. Each row's border is chosen during
 * binding by comparing its carId with the selected id, using one of two GradientDrawables built in
 * the constructor. The edit button on each row hands its car to the owning fragment's showCarInfo.
 */
package cn.beldevan.nilai.adapter.service;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.fragment.ServiceEditCarListFragment;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceCarAdapter extends RecyclerView.Adapter {

    /**
     * Receives edit requests through showCarInfo.
     */
    private ServiceEditCarListFragment fragment;
    /**
     * Filled by copying in setCars, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<Car> cars = new ArrayList<>();
    /**
     * Both borders have a white fill, a 1dp stroke and 2dp corners; they differ only in stroke
     * colour.
     */
    private GradientDrawable normalBorder;
    private GradientDrawable selectedBorder;
    /**
     * Compared against each car's carId during binding to pick the selected border.
     */
    private String selectedCarId;
    /**
     * Set only by a row tap, so it stays null until the user taps a row, even if setSelectedCarId
     * was called.
     */
    private Car selectedCar;

    public ServiceCarAdapter(ServiceEditCarListFragment fragment) {
        this.fragment = fragment;

        normalBorder = new GradientDrawable();
        normalBorder.setColor(0xFFFFFFFF);
        normalBorder.setStroke(SystemInfo.dp2px(1.0F), 0xFFDDDDDD);
        normalBorder.setCornerRadius(SystemInfo.dp2px(2.0F));

        selectedBorder = new GradientDrawable();
        selectedBorder.setColor(0xFFFFFFFF);
        selectedBorder.setStroke(SystemInfo.dp2px(1.0F), 0xFF00AAFC);
        selectedBorder.setCornerRadius(SystemInfo.dp2px(2.0F));
    }

    /**
     * Replaces the contents without notifying the RecyclerView, so a notify call must follow
     * before the new cars appear.
     */
    public void setCars(List<Car> cars) {
        this.cars.clear();
        this.cars.addAll(cars);
    }

    public Car getSelectedCar() {
        return selectedCar;
    }

    /**
     * Only changes which row is highlighted on the next bind; getSelectedCar is not updated by
     * this.
     */
    public void setSelectedCarId(String selectedCarId) {
        this.selectedCarId = selectedCarId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCar((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_car, parent, false);
        return new BaseHolder(itemView, viewType);
    }

    public void bindCar(final BaseHolder holder, int position) {
        final Car car = cars.get(position);

        SimpleDraweeView dvIcon = (SimpleDraweeView) holder.getView(R.id.dv_icon);
        // A thumbnail is set only when there are images; otherwise the image is cleared so a
        // recycled view does not keep the previous car's picture.
        if (StringUtils.isNotEmpty(car.imageList)) {
            dvIcon.setImageURI(car.imageList.get(0).thumbnail);
        } else {
            dvIcon.setImageURI((Uri) null);
        }
        ((TextView)holder.getView(R.id.tv_name)).setText(car.carModel);
        ((TextView)holder.getView(R.id.tv_info)).setText(String.format("座位数：" + car.seatCount + "座\n车辆年份：" + car.carYear + "年\n乘客保险：" + ("1".equals(car.passengerInsurance) ? "有保险" : "无保险")));

        // Listeners are replaced on every bind, so each one captures the car at this position.
        holder.itemView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                // Passes the clicked view, together with a class and method description, to
                // MobileDispatcher.monitorListener before handling the click.
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/ap/ServiceCarAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                fragment.showCarInfo(car);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/ap/ServiceCarAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Stores both the car and its id, then rebinds all rows so the old selection goes
                // back to the normal border and the new one gets the selected border.
                selectedCar = car;
                selectedCarId = selectedCar.carId;
                notifyDataSetChanged();
            }
        });

        // selectedCarId is null until something sets it, so before that no row is highlighted.
        if (car.carId.equals(selectedCarId)) {
            holder.itemView.setBackgroundDrawable(selectedBorder);
        } else {
            holder.itemView.setBackgroundDrawable(normalBorder);
        }
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }
}
