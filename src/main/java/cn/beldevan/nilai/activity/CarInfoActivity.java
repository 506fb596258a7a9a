/*
 * Shows a car's attributes and its photos, both passed in by the caller. getData unpacks the
 * "carInfo" extra, a two-element list holding a Car and its images, and falls back to empty
 * objects. process puts an inflated header into the list view, attaches a CarImageAdapter over the
 * images and posts message 100. The handler for that message fills the header rows and hides each
 * optional row whose value is empty or zero. loadLayout must run before findViewById, since the
 * attribute views are looked up in the header and footer it inflates.
 */
package cn.beldevan.nilai.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CarImageAdapter;
import cn.beldevan.nilai.model.Car;
import cn.beldevan.nilai.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆信息
 * 
 */
public class CarInfoActivity extends BaseActivity {
    static String TAG = "CarInfoActivity";
    @InjectView(R.id.rl_carinfo)
    @Optional
    RelativeLayout rl_carinfo;
    /**
     * Stays null until the first adapter is created. process uses that null check to add the
     * header only once.
     */
    CarImageAdapter carImageAdapter;
    @InjectView(R.id.mylist)
    @Optional
    ListView mylist;

    /**
     * The header holds the attribute rows and becomes mylist's header in process. From the footer
     * only the close icon is read.
     */
    View listview_header_carinfo;
    View listview_footer_carinfo;

    ImageView iv_carinfo_close;

    RelativeLayout rl_carinfo_attr0;
    RelativeLayout rl_carinfo_attr1;
    RelativeLayout rl_carinfo_attr2;
    RelativeLayout rl_carinfo_attr3;
    RelativeLayout rl_carinfo_attr4;
    RelativeLayout rl_carinfo_attr5;
    RelativeLayout rl_carinfo_attr6;
    RelativeLayout rl_carinfo_attr7;

    ImageView iv_carinfo_attr0;
    TextView tv_carinfo_attr0_content;
    TextView tv_carinfo_attr1_content;
    TextView tv_carinfo_attr2_content;
    TextView tv_carinfo_attr3_content;
    TextView tv_carinfo_attr4_content;
    TextView tv_carinfo_attr5_content;
    TextView tv_carinfo_attr6_content;
    TextView tv_carinfo_attr7_content;

    /**
     * Never null after getData, so the handler reads it without checks.
     */
    Car car;
    List<Object> carInfo = null;
    List<Image> carImages = null;

    private RelativeLayout rl_nodata;

    /**
     * Created on the UI thread, so message 100 updates views there. The same handler is also given
     * to the image adapter.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    // The model row is always shown, even when empty. The other rows hide when
                    // their value is missing.
                    tv_carinfo_attr0_content.setText(car.getCarModel());// 品牌
                    if (TextUtils.isEmpty(car.getCarYear())) {
                        rl_carinfo_attr1.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr1.setVisibility(View.VISIBLE);
                        tv_carinfo_attr1_content.setText(car.getCarYear());// 年款
                    }
                    if (TextUtils.isEmpty(car.getLicenceTime())) {
                        rl_carinfo_attr2.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr2.setVisibility(View.VISIBLE);
                        tv_carinfo_attr2_content.setText(car.getLicenceTime());// 牌照时间
                    }
                    // A seat count of 0 hides the row. A count of 5 shows "5座".
                    if (car.getSeatCount() == 0) {
                        rl_carinfo_attr3.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr3.setVisibility(View.VISIBLE);
                        tv_carinfo_attr3_content.setText(car.getSeatCount() + "座");// 座位
                    }
                    if (TextUtils.isEmpty(car.getPassengerInsurance())) {
                        rl_carinfo_attr4.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr4.setVisibility(View.VISIBLE);
                        tv_carinfo_attr4_content.setText(car.getPassengerInsurance());// 承运人险
                    }
                    if (TextUtils.isEmpty(car.getIsSmoking())) {
                        rl_carinfo_attr5.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr5.setVisibility(View.VISIBLE);
                        tv_carinfo_attr5_content.setText(car.getIsSmoking());// 车内吸烟
                    }

                    if (TextUtils.isEmpty(car.getIsBringPet())) {
                        rl_carinfo_attr6.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr6.setVisibility(View.VISIBLE);
                        tv_carinfo_attr6_content.setText(car.getIsBringPet());// 携带宠物
                    }
                    if (TextUtils.isEmpty(car.getBagSpace())) {
                        rl_carinfo_attr7.setVisibility(View.GONE);
                    } else {
                        rl_carinfo_attr7.setVisibility(View.VISIBLE);
                        tv_carinfo_attr7_content.setText(car.getBagSpace());// 后备箱空间
                    }

                    // process creates the adapter before posting 100, so on that path this takes
                    // the refresh branch and pushes the current image list.
                    if (carImageAdapter == null) {
                        carImageAdapter = new CarImageAdapter(context, handler, carImages, loader);
                        mylist.setAdapter(carImageAdapter);
                    } else {
                        carImageAdapter.setData(carImages);
                        carImageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    protected void refreshDefault() {
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_carinfo);
        ButterKnife.inject(this);
        // The header and footer are inflated without a parent, and they must exist before
        // findViewById looks views up inside them.
        listview_header_carinfo = inflater.inflate(R.layout.listview_header_carinfo, null);
        listview_footer_carinfo = inflater.inflate(R.layout.listview_footer_carinfo, null);
    }

    @Override
    protected void findViewById() {

        // These rows live in the inflated header, not yet in the activity's hierarchy, so they are
        // found through the header view.
        rl_carinfo_attr0 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr0);
        iv_carinfo_attr0 = (ImageView) listview_header_carinfo.findViewById(R.id.iv_carinfo_attr0);
        tv_carinfo_attr0_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr0_content);

        rl_carinfo_attr1 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr1);
        tv_carinfo_attr1_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr1_content);

        rl_carinfo_attr2 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr2);
        tv_carinfo_attr2_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr2_content);

        rl_carinfo_attr3 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr3);
        tv_carinfo_attr3_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr3_content);

        rl_carinfo_attr4 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr4);
        tv_carinfo_attr4_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr4_content);

        rl_carinfo_attr5 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr5);
        tv_carinfo_attr5_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr5_content);

        rl_carinfo_attr6 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr6);
        tv_carinfo_attr6_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr6_content);

        rl_carinfo_attr7 = (RelativeLayout) listview_header_carinfo.findViewById(R.id.rl_carinfo_attr7);
        tv_carinfo_attr7_content = (TextView) listview_header_carinfo.findViewById(R.id.tv_carinfo_attr7_content);

        iv_carinfo_close = (ImageView) listview_footer_carinfo.findViewById(R.id.iv_carinfo_close);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {
        intent = getIntent();
        // Exactly two elements are expected: the Car at index 0 and the image list at index 1. Any
        // other size leaves both null, so the defaults below apply. For example, a one-element
        // list yields an empty Car and no images.
        carInfo = (ArrayList<Object>) intent.getSerializableExtra("carInfo");
        if (carInfo != null && carInfo.size() == 2) {
            car = (Car) carInfo.get(0);
            carImages = (ArrayList<Image>) carInfo.get(1);
        }

        // Defaults keep the handler and adapter from ever receiving null. TextUtils.isEmpty then
        // hides the unset text rows, and seat count 0 hides its row.
        if (car == null) {
            car = new Car();
        }
        if (carImages == null) {
            carImages = new ArrayList<Image>();
        }
    }

    @Override
    protected void process() {
        // The header is added before setAdapter, the order older Android list views require. The
        // guard stops a second run from adding it twice.
        if (carImageAdapter == null) {
            mylist.addHeaderView(listview_header_carinfo);
            carImageAdapter = new CarImageAdapter(context, handler, carImages, loader);
            mylist.setAdapter(carImageAdapter);
        }

        // Filling is deferred to the handler, so it runs after process returns, on a later pass of
        // the message loop.
        handler.sendEmptyMessage(100);
    }

    @OnClick(R.id.iv_carinfo_close)
    void iv_carinfo_close() {
        finishAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Override
    public void handle(int tag, Object object) {
        super.handle(tag, object);
        switch (tag) {
        }
    }
}
