/*
 * Lists spots, each with a nested list of cities, that arrive through the launching intent, and
 * starts SpotMajorActivity with the key and names of the city that was clicked. The hooks
 * inherited from BaseActivity set up image options, inflate and bind views, and read the two
 * lists; process then posts a refresh message. The handler creates the adapter on the first
 * refresh and afterwards pushes new data into the same adapter. It also takes click messages whose
 * two arguments index citiesArr. The nested listener and the two setBitmap overloads make image
 * views square, with each side equal to the screen width.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.ChooseSpotAdapter;
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Spot;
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

public class ChooseSpotActivity extends BaseActivity {
    static String TAG = "ChooseSpotActivity";
    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1;
    TextView tv_sub_title2;
    TextView tv_sub_next;
    String title;

    String spotId = "";
    @InjectView(R.id.listview_choosespot)
    ListView listview_choosespot;
    List<Spot> spots;
    /**
     * The outer index comes from a click message's arg1 and the inner index from its arg2; getData
     * guarantees this is never null.
     */
    List<ArrayList<City>> citiesArr;
    /**
     * pos and curpos keep the outer and inner indexes of the last click.
     */
    int pos;
    int curpos;
    ChooseSpotAdapter chooseSpotAdapter;

    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private RelativeLayout rl_nodata;

    @Override
    protected void refreshDefault() {
        // loader is an inherited field; it holds the shared ImageLoader singleton and is handed to
        // the adapter when the list is first built.
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Shows a stub while loading, caches in memory and on disc, clears the view before each
        // load, subsamples by an integer factor and decodes to RGB_565. RGB_565 uses 2 bytes per
        // pixel, so a 1080x1080 image takes about 2.3 MB instead of 4.7 MB in ARGB_8888.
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
        setContentView(R.layout.activity_choosespot);
        // inject has to come after setContentView because the generated injector looks up
        // listview_choosespot in the layout that was just inflated.
        ButterKnife.inject(this);
    }

    @Override
    protected void findViewById() {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    protected void setListener() {
        rl_sub_menu.setOnClickListener(this);
        tv_sub_next.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        intent = getIntent();
        // A missing extra comes back as null and is replaced by an empty list below, so the
        // adapter and the click check never get null. An extra stored under these keys with
        // another Serializable type fails the cast with ClassCastException.
        spots = (ArrayList<Spot>) intent.getSerializableExtra("spots");
        citiesArr = (ArrayList<ArrayList<City>>) intent.getSerializableExtra("citiesArr");
        if(spots == null) {
            spots = new ArrayList<Spot>();
        }
        if(citiesArr == null) {
            citiesArr = new ArrayList<ArrayList<City>>();
        }
        LogUtil.i(TAG, "getData|spots|"+spots);
        LogUtil.i(TAG, "|getData|citiesArr|"+citiesArr);
        mIntent = new Intent();
        mBundle = new Bundle();
        spotId = "";
    }

    @Override
    protected void process() {
        tv_sub_title1.setText("选择目的地");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setText("取消");
        tv_sub_next.setVisibility(View.GONE);
        // Posting the message defers adapter setup to a later turn of the handler's looper, after
        // the current hook has returned.
        handler.sendEmptyMessage(Constants.MSG_REFRESH_CHOOSESPOTADAPTER);
    }

    /**
     * The no-argument constructor ties this handler to the looper of the thread that constructs
     * the activity. The same handler is passed to the adapter.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Constants.MSG_REFRESH_CHOOSESPOTADAPTER:
                    // The first refresh creates and attaches the adapter; later refreshes reuse
                    // it, give it the current lists and redraw, so the ListView keeps a single
                    // adapter.
                    if (chooseSpotAdapter == null) {
                        chooseSpotAdapter = new ChooseSpotAdapter(context, handler, spots, citiesArr, loader);
                        listview_choosespot.setAdapter(chooseSpotAdapter);
                    } else {
                        chooseSpotAdapter.setData(spots, citiesArr);
                        chooseSpotAdapter.notifyDataSetChanged();
                    }
                    break;

                case Constants.MSG_CHOOSESPOTGRID_ITEM_CLICK:
                    pos = msg.arg1;
                    curpos = msg.arg2;

                    // With arg1 = 1 and arg2 = 2 this picks citiesArr.get(1).get(2), the third
                    // city of the second group. An empty outer list skips navigation.
                    if(citiesArr != null && citiesArr.size()>0) {
                    	City city = citiesArr.get(pos).get(curpos);

                        intent = new Intent(context, SpotMajorActivity.class);
                        intent.putExtra("spotId", city.getKey());
                        // Concatenating with an empty string turns a null name into the text
                        // "null".
                        intent.putExtra("name", city.getName() + "");
                        intent.putExtra("englishName", city.getEnglishName() + "");
                        startActivity(intent);
                        // The cast requires context to be an Activity.
                        CommonUtils.runActivityAnim((Activity) context, false);
                    }
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Base handling runs first. Only the title bar menu is handled here, because process hides
        // tv_sub_next.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                finishAnim();
                break;
        }
    }

    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Records every URI that has already faded in, so each image animates only on its first
         * display. The synchronized wrapper serializes add and contains, and the list grows by one
         * entry per distinct URI for the listener's lifetime.
         */
        public final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ImageView photo = (ImageView) view;
            // Sizes the view before the image arrives, so it already has its final square size
            // while loading.
            setBitmap(photo, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The check runs before the add below. The first completion for a URI fades in
                // over 500 ms, and later completions set the bitmap directly.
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
        // The cast requires the ImageView's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException. The params must already exist, as they do for views inflated from
        // layout XML.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) photo
                .getLayoutParams(); // 取控件当前的布局参数
        int[] size = CommonUtils.getScreenSize();
        // w is the screen width in pixels minus dip2px's result for 0 dp. On a 1080-pixel-wide
        // screen the view becomes 1080 minus that value on each side.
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
        // Sizes the view the same way as the two-argument overload; the listener sets or animates
        // the loaded bitmap after this returns.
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
    public void onBackPressed() {
        // finishAnim runs before the default back handling.
        finishAnim();
        super.onBackPressed();
    }

    @Override
    public void handle(int tag, Object object) {
        // Only the base handling applies, since the switch has just a default case.
        super.handle(tag, object);
        switch (tag) {
            default:
                break;
        }
    }
}
