/*
 * Lists city service categories from the application-wide serviceTypes list and returns the type
 * of the chosen category to the activity that started it. The hooks inherited from BaseActivity
 * set up image options, inflate the layout, look up views and point serviceTypes at the shared
 * list; process then posts a refresh message. The handler builds the adapter on the first refresh,
 * or refreshes its data on later ones, and then sets the title. A selection message whose first
 * argument indexes serviceTypes sets result code 150 with a "type" extra and closes the screen.
 * The list view is also published through a static field, which onDestroy clears.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CityServiceCategoryAdapter;
import cn.beldevan.nilai.model.ServiceType;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CityServiceCategoryActivity extends BaseActivity {
    static String TAG = "CityServiceCategoryActivity";
    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1;
    TextView tv_sub_title2;
    TextView tv_sub_next;
    String title;
    /**
     * After getData this refers to the application's own list object, not a copy.
     */
    List<ServiceType> serviceTypes;
    /**
     * Static; every new instance overwrites it in findViewById, and it is cleared when the
     * instance that set it is destroyed.
     */
    public static ListView mylist;
    CityServiceCategoryAdapter cityServiceCategoryAdapter;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private RelativeLayout rl_nodata;

    @Override
    protected void refreshDefault() {
        // The shared ImageLoader singleton goes into the inherited loader field, which the adapter
        // receives when it is created.
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Same decoding setup as the spot picker: stub image, memory and disc caching, view reset
        // before each load, integer subsampling and 2-byte RGB_565 pixels.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading2)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void loadLayout() {
        // Nothing is injected here; findViewById looks up every view by hand.
        setContentView(R.layout.activity_cityservicecategory);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
        mylist = (ListView) findViewById(R.id.mylist);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
        tv_sub_next.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Assigning the field shares myApplication's list, so changes made there appear in the
        // adapter after the next refresh. If that field is null, serviceTypes is null too.
        serviceTypes = new ArrayList<ServiceType>();
        serviceTypes = myApplication.serviceTypes;
    }

    @Override
    protected void process() {
        // The title stays empty until the refresh message is handled, and then becomes
        // Constants.title_CityServiceList.
        tv_sub_title1.setText("");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setText("取消");
        // Here the cancel button is visible and is handled in onClick.
        tv_sub_next.setVisibility(View.VISIBLE);
        // The message is queued on the handler's looper, so the adapter is built after process
        // returns.
        handler.sendEmptyMessage(Constants.MSG_REFRESH_CITYSERVICECATEGORYADAPTER);
    }

    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_REFRESH_CITYSERVICECATEGORYADAPTER:
                    // Creating the adapter once and only updating it afterwards keeps mylist on a
                    // single adapter.
                    if (cityServiceCategoryAdapter == null) {
                        cityServiceCategoryAdapter = new CityServiceCategoryAdapter(context, handler, serviceTypes, loader);
                        mylist.setAdapter(cityServiceCategoryAdapter);
                    } else {
                        cityServiceCategoryAdapter.setData(serviceTypes);
                        cityServiceCategoryAdapter.notifyDataSetChanged();
                    }
                    tv_sub_title1.setText(Constants.title_CityServiceList);
                    break;
                case Constants.MSG_CITYSERVICECATEGORY_2_CITYSERVICELIST:
                    // arg1 indexes serviceTypes directly. For example, arg1 = 2 returns
                    // serviceTypes.get(2).getType(), and an index outside the list throws
                    // IndexOutOfBoundsException.
                    int pos = msg.arg1;
                    ServiceType serviceType = serviceTypes.get(pos);

                    LogUtil.i(TAG, "MSG_CITYSERVICECATEGORY_2_CITYSERVICELIST||");
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", serviceType.getType());
                    intent.putExtras(bundle);
                    // The caller has to match result code 150 to read the "type" extra. The result
                    // is set before finishAnim, so it is already in place if that call closes the
                    // activity.
                    setResult(150, intent);
                    finishAnim();
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Neither the menu button nor cancel calls setResult, so no type is returned on these
        // paths.
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                finishAnim();
                break;
            case R.id.tv_sub_next:
                finishAnim();
                break;
        }
    }

    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Tracks the URIs that have already faded in, so a repeat load sets the bitmap without
         * animating. The list is synchronized for concurrent add and contains and keeps every
         * distinct URI while the listener lives.
         */
        public final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ImageView photo = (ImageView) view;
            // Makes the view square before loading starts, so the list row does not change size
            // when the image arrives.
            setBitmap(photo, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0],
                        loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }

    }

    /**
     * 设置正方形图片
     */
    public void setBitmap(ImageView photo, int photoW) {
        // The cast requires the ImageView to sit in a RelativeLayout and to already have layout
        // params; otherwise it fails with ClassCastException or NullPointerException.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) photo
                .getLayoutParams(); // 取控件当前的布局参数
        int[] size = CommonUtils.getScreenSize();
        int w = size[0] - CommonUtils.dip2px(context, 0);
        int h = size[1] - CommonUtils.dip2px(context, 0);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Both sides take the screen width, so the view is square; CENTER_CROP fills it without
        // distortion.
        linearParams.height = w;
        linearParams.width = w;
        photo.setLayoutParams(linearParams);
    }

    /**
     * 设置正方形图片
     */
    public void setBitmap(ImageView photo, int photoW, Bitmap loadedImage) {
        // Sizing matches the two-argument overload; the caller applies the bitmap afterwards.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) photo
                .getLayoutParams(); // 取控件当前的布局参数
        int[] size = CommonUtils.getScreenSize();
        int w = size[0] - CommonUtils.dip2px(context, 0);
        int h = size[1] - CommonUtils.dip2px(context, 0);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        linearParams.height = w;
        linearParams.width = w;
        photo.setLayoutParams(linearParams);
    }

    @Override
    protected void onDestroy() {
        // findViewById returns this instance's own list view. The reference comparison keeps a
        // newer instance's list, which has already replaced the static field, from being cleared.
        if (mylist != null && mylist == findViewById(R.id.mylist)) {
            mylist = null;
        }
        super.onDestroy();
    }

    @Override
    public void handle(int tag, Object object) {
        // Only the base handling applies; the switch has just a default case.
        super.handle(tag, object);
        switch (tag) {
            default:
                break;
        }
    }
}
