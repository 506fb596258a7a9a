/*
 * Shows a local person's profile and, when available, their car details, from two JSON strings
 * passed as extras. onCreate needs both USER_INFOS and CAR_INFOS to be non-empty and the user JSON
 * to parse into User, and finishes otherwise. Car JSON that fails to parse is only logged and
 * leaves car null. After the layout is set, findViews caches the views and bindData fills them,
 * hiding the car rows when there is no car model. Car photos are built as views on a background
 * thread and attached to imagesLayout on the main thread.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.AspectRatioImageView;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地人详情
 */
public class LocalPeopleInfoActivity extends BaseActivity
{
    private static final String TAG = "LocalPeopleInfoActivity";

    /**
     * Extra keys holding the serialized User and Car JSON.
     */
    public static final String USER_INFOS = "__user_infos";
    public static final String CAR_INFOS = "__car_infos";

    private TextView    jobView;
    private TextView    hometownView;
    private TextView    languageView;
    private TextView    constellationView;

    private TextView    carTypeView;
    private TextView    carYearView;
    private TextView    drivingYearsView;
    private TextView    seatView;
    private TextView    insuranceView;
    private TextView    spaceView;
    private LinearLayout  imagesLayout;
    private TableLayout   tableLayout;

    private User user;
    /**
     * Stays null when the car JSON fails to parse; bindData checks for that.
     */
    private Car car;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String userInfos = intent.getStringExtra(USER_INFOS);
        String carInfos = intent.getStringExtra(CAR_INFOS);

        // Both extras must be present, even though the car part may fail to parse below.
        if (TextUtils.isEmpty(userInfos) || TextUtils.isEmpty(carInfos))
        {
            finish();
            return;
        }
        else
        {
            try
            {
                user = JSON.parseObject(userInfos, User.class);
            }
            catch (Exception e)
            {
                Logger.error(TAG, "json数据解析错误", e);
                finish();
                return;
            }

            try
            {
                car = JSON.parseObject(carInfos, Car.class);
            }
            catch (Exception e)
            {
                // No return here: the screen still opens with the user details, and the car rows
                // are hidden.
                Logger.error(TAG, "json数据解析错误", e);
            }
        }

        setContentView(R.layout.activity_local_people_info);

        ActionToolBar  toolbar = ViewFinder.findView(this, R.id.toolbar);
        // Any click on the toolbar closes the screen; the clicked view is first passed to
        // MobileDispatcher.monitorListener.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/LocalPeopleInfoActivity$1",
                        "onClick", "onClick(Landroid/view/View;)V");
                finish();
            }
        });
        // findViews must run after setContentView and before bindData, which writes into the
        // cached views.
        findViews();
        bindData();

    }

    private void bindData()
    {
        // Placeholder passed as the fallback wherever a value may be missing.
        String empty = getResources().getString(R.string.nothing);

        jobView.setText(PriceFormatter.orDefault(user.job, empty));
        // Four cases, all keyed on the two native fields. Both set gives province, two spaces,
        // then city, e.g. "A  B". Neither set gives the placeholder. Otherwise whichever one is
        // present is shown alone.
        if (StringUtils.isNotEmpty(user.nativeCity) && StringUtils.isNotEmpty(user.nativeProvince))
        {
            hometownView.setText(user.nativeProvince);
            hometownView.append("  ");
            hometownView.append(user.nativeCity);
        }
        else if (StringUtils.isEmpty(user.nativeCity) && StringUtils.isEmpty(user.nativeProvince))
        {
            hometownView.setText(empty);
        }
        else if (StringUtils.isNotEmpty(user.nativeCity))
        {
            hometownView.setText(user.nativeCity);
        }
        else if (StringUtils.isNotEmpty(user.nativeProvince))
        {
            hometownView.setText(user.nativeProvince);
        }


        languageView.setText(PriceFormatter.orDefault(user.language, empty));
        constellationView.setText(PriceFormatter.orDefault(user.constellation, empty));



        // Table rows from index 6 on show the car details
        if (car == null || StringUtils.isEmpty(car.carModel))
        {
            // Relies on the table's child order: every row from that index to the end is hidden
            // together, and the other car fields are not bound.
            for (int i = 6; i < tableLayout.getChildCount(); i++)
            {
                tableLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        else
        {
            carTypeView.setText(PriceFormatter.orDefault(car.carModel, empty));
            carYearView.setText(PriceFormatter.orDefault(car.carYear, empty));
            // A value such as "5" is shown followed by the R.string.year text; an empty value gets
            // the placeholder without the unit.
            if (StringUtils.isNotEmpty(car.drivingYears))
            {
                drivingYearsView.setText(car.drivingYears);
                drivingYearsView.append(getResources().getString(R.string.year));
            }
            else
            {
                drivingYearsView.setText(empty);
            }
            // seatCount is shown as a number even when it is zero, always followed by the seat
            // unit text.
            seatView.setText(String.valueOf(car.seatCount));
            seatView.append(getResources().getString(R.string.seat));
            insuranceView.setText(PriceFormatter.orDefault(car.passengerInsurance, empty));
            spaceView.setText(PriceFormatter.orDefault(car.bagSpace, empty));

            if (car.imageList != null && !car.imageList.isEmpty())
            {
                AppContainer.runInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Sized to the list, with one slot per image in list order; the
                        // AspectRatioImageView instances are stored as SimpleDraweeView.
                        final SimpleDraweeView[] views = new SimpleDraweeView[car.imageList.size()];
                        int index = 0;
                        AspectRatioImageView imageView;

                        for (Image image : car.imageList)
                        {
                            imageView = new AspectRatioImageView(getApplicationContext());
                            imageView.setImageURI(Uri.parse(image.image));
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            views[index++] = imageView;
                        }

                        // Adding to imagesLayout changes the view hierarchy, so it is posted to
                        // the main thread; only the view construction runs in the background.
                        AppContainer.postToMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // 12 dp converted to pixels for the current density, e.g. 24 px at
                                // density 2.0. The same params object is used for every image.
                                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

                                for (SimpleDraweeView view : views)
                                {
                                    imagesLayout.addView(view, params);
                                }
                            }
                        });
                    }
                });
            }
        }


    }

    private void findViews()
    {
        tableLayout = ViewFinder.findView(this, R.id.layout_table);
        jobView = ViewFinder.findView(this, R.id.tv_job);
        hometownView = ViewFinder.findView(this, R.id.tv_hometown);
        languageView = ViewFinder.findView(this, R.id.tv_language);
        constellationView = ViewFinder.findView(this, R.id.tv_constellation);


        carTypeView = ViewFinder.findView(this, R.id.tv_car_type);
        carYearView = ViewFinder.findView(this, R.id.tv_car_year);
        drivingYearsView = ViewFinder.findView(this, R.id.tv_jia_ling);
        seatView = ViewFinder.findView(this, R.id.tv_seat);
        insuranceView = ViewFinder.findView(this, R.id.tv_insurance);
        spaceView = ViewFinder.findView(this, R.id.tv_space);

        imagesLayout = ViewFinder.findView(this, R.id.layout_images);
    }



}
