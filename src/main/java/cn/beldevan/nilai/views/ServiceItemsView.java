/*
 * Shows one service as a list card. setData copies the service's type, title, price and up to
 * three images into views found after inflation, and keeps the service id. Taps on the card, on
 * the image grid or on a single image all go through onClick, which hands the tapped view to
 * MobileDispatcher.monitorListener and then opens the service detail for the stored id.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.TGService;
import cn.beldevan.nilai.navigation.Navigator;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemsView extends RelativeLayout implements View.OnClickListener {

    private SquareImage squareImage;

    private TextView tvTypeName;

    private TextView tvTitle;

    private TextView tvPrice;

    private TextView tvPriceUnit;

    private String serviceId;

    public ServiceItemsView(Context context) {
        super(context);
    }

    public ServiceItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ServiceItemsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up here, so setData must not be called before inflation finishes.
        initViews();
    }

    private void initViews() {
        tvTypeName = (TextView) ViewFinder.findViewById(this, R.id.tv_type_name);
        tvTitle = (TextView) ViewFinder.findViewById(this, R.id.tv_title);
        tvPrice = (TextView) ViewFinder.findViewById(this, R.id.tv_price);
        tvPriceUnit = (TextView) ViewFinder.findViewById(this, R.id.tv_price_unit);
        squareImage = (SquareImage) ViewFinder.findViewById(this, R.id.square_image_list);
    }

    public void setData(TGService data) {
        serviceId = data.serviceId;
        tvTypeName.setText(data.typeName);
        tvTitle.setText(data.title);
        tvPrice.setText(data.price);
        // The unit line joins the rmb_unit string resource, a slash and the service's price unit.
        tvPriceUnit.setText(getResources().getString(R.string.rmb_unit) + "/" + data.priceUnit);

        // Show at most three images
        int size = data.imageList.size();
        // Example: five images give arrays of length 3 holding entries 0 to 2, and an empty list
        // gives two empty arrays; imageList itself must not be null.
        if (size > 3) {
            size = 3;
        }
        String[] thumbnails = new String[size];
        // The thumbnail and large-image arrays stay index-aligned, so position i in both refers to
        // the same image.
        String[] bigImages = new String[thumbnails.length];
        for (int i = 0; i < size; ++i) {
            thumbnails[i] = data.imageList.get(i).thumbnail;
            bigImages[i] = data.imageList.get(i).image;
        }
        squareImage.setImagesWithBase(thumbnails, bigImages);
        squareImage.setOnClickListener(this);
        squareImage.setOnItemClickListener(new SquareImage.OnItemClickListener() {
            @Override
            public void onItemClick(int index, String[] thumbnails, String[] bigImages) {
                // An item tap ignores which image was hit and opens the same detail as a tap on
                // the card.
                ServiceItemsView.this.onClick(squareImage);
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ServiceItemsView", "onClick",
                "onClick(Landroid/view/View;)V");
        // serviceId is whatever the last setData stored; before any setData call it is null.
        Navigator.startServiceDetail(serviceId, 0);
    }
}
