/*
 * Lets the user pick labels from a list passed in through the intent, show them in a grid, and
 * return the chosen names as one comma-separated string. getData marks the labels named in the
 * incoming "label" extra as selected and gives each one a background drawable popped from a stack
 * of five. process then posts a refresh message, and the handler builds or updates the adapter.
 * The handler also takes item clicks: it toggles a label, pops or pushes its drawable, rewrites
 * the label string and updates the count in the title. Leaving through the menu view or the back
 * key sets result code 207 with the current string under "label".
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SelectLabelAdapter;
import cn.beldevan.nilai.model.QueryLabel;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.TextUtils;
import cn.beldevan.nilai.view.ScrollGridView;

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
import java.util.Stack;

/**
 * 选择标签
 *
 */
public class SelectLabelActivity extends BaseActivity {

    static String TAG = "SelectLabelActivity";

    /**
     * ButterKnife.inject in loadLayout fills this through SelectLabelActivity$$ViewInjector, whose
     * reset sets it to null.
     */
    @InjectView(R.id.gridView_selectlabel)
    ScrollGridView gridView_selectlabel;

    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1;
    TextView tv_sub_title2;
    TextView tv_sub_next;

    private RelativeLayout rl_nodata;

    String title;

    SelectLabelAdapter selectLabelAdapter;

    /**
     * Labels received through the intent. The click handler uses a message's arg1 as an index into
     * this list.
     */
    List<QueryLabel> queryLabels;

    /**
     * Comma-separated names of the selected labels, such as "a,c". It is read from the intent,
     * rewritten on every click and returned under the key "label".
     */
    String label;

    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

    /**
     * Number of labels marked selected in getData. It is passed to the adapter on the refresh
     * message and shown in the title against the limit of five.
     */
    int curSelection = 0;

    /**
     * Pool of selection backgrounds. A drawable is popped when a label is selected and pushed back
     * when it is deselected, so selected labels never share one.
     */
    Stack<Integer> selectColors;

    @Override
    protected void refreshDefault() {
        // Configures image display: a stub image while loading, memory and disc caching, in-sample
        // scaling and RGB_565 bitmaps.
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading2)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_selectlabel);
        // Must come after setContentView so the injector can find the grid view in the inflated
        // layout.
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
        // The drawables are pushed in order 1 to 5, so the first pop returns bg_label2_press5 and
        // selections take drawables from 5 downwards.
        selectColors = new Stack<>();
        selectColors.push(R.drawable.bg_label2_press1);
        selectColors.push(R.drawable.bg_label2_press2);
        selectColors.push(R.drawable.bg_label2_press3);
        selectColors.push(R.drawable.bg_label2_press4);
        selectColors.push(R.drawable.bg_label2_press5);
        intent = getIntent();
        label = intent.getStringExtra("label");
        queryLabels = new ArrayList<QueryLabel>();
        queryLabels = (ArrayList<QueryLabel>) intent
                .getSerializableExtra("queryLabels");
        // For an empty label, split returns a single empty string and the guard below skips
        // matching, so no label starts out selected.
        String[] labels = label.split(",");
        if (!TextUtils.isEmpty(label)) {
            // Every name is compared with every label, and each match pops one drawable and adds
            // one to the count. With only five drawables on the stack, a sixth match throws
            // EmptyStackException.
            for (int i = 0; i < labels.length; i++) {
                for (int j = 0; j < queryLabels.size(); j++) {
                    QueryLabel queryLabel = queryLabels.get(j);
                    if (labels[i].equals(queryLabel.getName())) {
                        queryLabels.get(j).setSelected(true);
                        queryLabels.get(j).setColor(selectColors.pop());
                        curSelection++;
                    }
                }
            }
        }
        LogUtil.i(TAG, "getData|label|" + label);
    }

    @Override
    protected void process() {

        // Shows the count against five; with two labels preselected it reads "选择个人特色2/5".
        tv_sub_title1.setText("选择个人特色" + curSelection + "/5");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setText("取消");
        tv_sub_next.setVisibility(View.GONE);

        // The result intent and bundle are created here, and onClick and onBackPressed write into
        // them, so both depend on process having run.
        mIntent = new Intent();
        mBundle = new Bundle();

        // The handler builds the adapter from queryLabels and curSelection as they stand when it
        // handles this message.
        handler.sendEmptyMessage(Constants.MSG_REFRESH_SELECTLABELADAPTER);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                // Returns the current label string with result code 207, the same result the back
                // key gives.
                mBundle.putString("label", label);
                mIntent.putExtras(mBundle);
                setResult(207, mIntent);
                finishAnim();
                break;

        }
    }

    /**
     * Handles the refresh message and item clicks. The same handler is also passed to the
     * adapter's constructor.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Constants.MSG_REFRESH_SELECTLABELADAPTER:

                    // The first refresh creates the adapter with a limit of 5 and attaches it to
                    // the grid. Later refreshes only pass in the data and redraw.
                    if (selectLabelAdapter == null) {
                        selectLabelAdapter = new SelectLabelAdapter(context, handler,
                                queryLabels, 5, curSelection, loader);
                        gridView_selectlabel.setAdapter(selectLabelAdapter);
                    } else {
                        selectLabelAdapter.setData(queryLabels, 5,
                                curSelection);
                        selectLabelAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.MSG_SELECTLABELGRID_ITEM_CLICK:
                    // arg1 is the clicked position in queryLabels and arg2 is the current count.
                    // This local count shadows the field, so the field keeps the value set in
                    // getData.
                    int pos3 = msg.arg1;
                    int curSelection = msg.arg2;

                    QueryLabel queryLabel = queryLabels.get(pos3);
                    if (queryLabel.isSelected()) {
                        queryLabels.get(pos3).setSelected(false);
                        // The freed drawable goes back on top of the stack, so the next selection
                        // reuses it first. The label's colour is then reset to 0.
                        selectColors.push(queryLabels.get(pos3).getColor());
                        queryLabels.get(pos3).setColor(0);
                        curSelection--;
                        StringBuffer buffer = new StringBuffer();
                        // Rebuilds the string without the clicked name and drops empty parts. With
                        // "a,b,c" and b clicked, the loop appends "a", skips "b" and appends ",c",
                        // giving "a,c".
                        String[] labels = label.split(",");
                        for (int i = 0; i < labels.length; i++) {
                            if (!TextUtils.isEmpty(labels[i])
                                    && !labels[i].equals(queryLabels.get(pos3)
                                    .getName())) {
                                if (TextUtils.isEmpty(buffer.toString())) {
                                    buffer.append(labels[i]);
                                } else {
                                    buffer.append("," + labels[i]);
                                }
                            }
                        }
                        label = buffer.toString();
                    } else {
                        queryLabels.get(pos3).setSelected(true);
                        // Takes the top free drawable. pop on an empty stack throws
                        // EmptyStackException, so this branch needs a free drawable.
                        queryLabels.get(pos3).setColor(selectColors.pop());
                        curSelection++;
                        // Adds a comma only when the string is not empty: "" plus d gives "d", and
                        // "a,c" plus d gives "a,c,d".
                        StringBuffer buffer = new StringBuffer(label);
                        if (TextUtils.isEmpty(buffer.toString())) {
                            buffer.append(queryLabels.get(pos3).getName());
                        } else {
                            buffer.append("," + queryLabels.get(pos3).getName());
                        }
                        label = buffer.toString();
                    }

                    // The adapter and the title both get the count that this click produced.
                    selectLabelAdapter.setData(queryLabels, 5,
                            curSelection);
                    selectLabelAdapter.notifyDataSetChanged();
                    tv_sub_title1.setText("选择个人特色" + curSelection + "/5");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called when a load starts. It makes the view a square whose side is the screen height from
     * CommonUtils.getScreenSize()[1], minus dip2px of 0 dp, and crops it to the centre.
     */
    public void setBitmap(ImageView imageView, int screenWidth) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();// 获取对应的布局参数
        int[] screen = CommonUtils.getScreenSize();
        int w = screen[0] - CommonUtils.dip2px(context, 0);
        int h = screen[1] - CommonUtils.dip2px(context, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = h;
        params.width = h;
        imageView.setLayoutParams(params);
    }

    /**
     * Uses the same sizing as the two-argument overload, applied when a load completes. The caller
     * sets the bitmap on the view.
     */
    public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();// 获取对应的布局参数
        int[] screen = CommonUtils.getScreenSize();
        int w = screen[0] - CommonUtils.dip2px(context, 0);
        int h = screen[1] - CommonUtils.dip2px(context, 0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.height = h;
        params.width = h;
        imageView.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {// 非异常退出保存值

        // The result is written before super.onBackPressed so it is in place when the activity
        // finishes. It uses the mIntent and mBundle created in process.
        mBundle.putString("label", label);
        mIntent.putExtras(mBundle);
        setResult(207, mIntent);

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handle(int tag, Object object) {
        super.handle(tag, object);
        // Adds no cases of its own, so every tag is handled only by the base implementation.
        switch (tag) {
            default:
                break;
        }
    }

    /**
     * Image callbacks. On start they size the view. On completion they fade the image in over 500
     * ms the first time a URI is shown, and set it directly after that.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs this listener has already shown, held in a synchronized list.
         */
        public final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ImageView imageView = (ImageView) view;

            int screenWidth = CommonUtils.getScreenSize()[0];
            setBitmap(imageView, screenWidth);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI counts as first until it is added below. Completions with a null bitmap do
                // nothing and are never recorded.
                boolean firstDisplay = !displayedImages.contains(imageUri);

                int screenWidth = CommonUtils.getScreenSize()[0];
                setBitmap(imageView, screenWidth, loadedImage);

                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}
