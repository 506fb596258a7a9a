/*
 * Lets the user pick any number of languages from a list passed in through the intent, shown in a
 * grid, and returns the chosen names as one comma-separated string. getData marks the languages
 * named in the incoming "language" extra as selected. process posts a refresh message, and the
 * handler builds or updates the adapter. The handler also takes item clicks: it toggles selection
 * and adds a name to the string or removes it. Leaving through the menu view or the back key sets
 * result code 209 with the current string under "language".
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
import cn.beldevan.nilai.adapter.SelectLanguageAdapter;
import cn.beldevan.nilai.model.QueryLanguage;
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

/**
 * 选择语言
 *
 */
public class SelectLanguageActivity extends BaseActivity {

    static String TAG = "SelectLanguageActivity";

    /**
     * ButterKnife.inject in loadLayout fills this through SelectLanguageActivity$$ViewInjector,
     * whose reset sets it to null.
     */
    @InjectView(R.id.gridView_selectlanguage)
    ScrollGridView gridView_selectlanguage;

    RelativeLayout rl_sub_menu;
    TextView tv_sub_title1;
    TextView tv_sub_title2;
    TextView tv_sub_next;

    private RelativeLayout rl_nodata;

    String title;

    SelectLanguageAdapter selectLanguageAdapter;

    /**
     * Languages received through the intent. The click handler uses a message's arg1 as an index
     * into this list.
     */
    List<QueryLanguage> queryLanguages;

    /**
     * Comma-separated names of the selected languages. getData replaces the initial "" with the
     * intent extra, each click rewrites it, and it is returned under "language".
     */
    String language = "";

    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

    @Override
    protected void refreshDefault() {
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Configures image display: a stub image while loading, memory and disc caching, in-sample
        // scaling and RGB_565 bitmaps.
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
        setContentView(R.layout.activity_selectlanguage);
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
        intent = getIntent();
        language = intent.getStringExtra("language");
        queryLanguages = new ArrayList<QueryLanguage>();
        queryLanguages = (ArrayList<QueryLanguage>) intent
                .getSerializableExtra("queryLanguages");
        // For an empty string, split returns a single empty string and the guard skips matching,
        // so nothing starts out selected.
        String[] languages = language.split(",");
        if (!TextUtils.isEmpty(language)) {
            // Every name is compared with every language, and each match is marked selected. No
            // count or limit is kept here.
            for (int i = 0; i < languages.length; i++) {
                for (int j = 0; j < queryLanguages.size(); j++) {
                    QueryLanguage queryLanguage = queryLanguages.get(j);
                    if (languages[i].equals(queryLanguage.getName())) {
                        queryLanguages.get(j).setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    protected void process() {

        // The title states that several languages may be chosen. Unlike the label screen, it shows
        // no count.
        tv_sub_title1.setText("添加语言（多选）");
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setText("取消");
        tv_sub_next.setVisibility(View.GONE);

        // The result intent and bundle are created here, and onClick and onBackPressed write into
        // them, so both depend on process having run.
        mIntent = new Intent();
        mBundle = new Bundle();

        // The handler builds the adapter from queryLanguages as it stands when it handles this
        // message.
        handler.sendEmptyMessage(Constants.MSG_REFRESH_SELECTLANGUAGE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_sub_menu:
                // Returns the current language string with result code 209, then logs it.
                mBundle.putString("language", language);
                mIntent.putExtras(mBundle);
                setResult(209, mIntent);
                finishAnim();
                LogUtil.i(TAG, "rl_sub_menu|language|" + language);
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

                case Constants.MSG_REFRESH_SELECTLANGUAGE:

                    // The first refresh creates the adapter and attaches it to the grid. Later
                    // refreshes only pass in the list and redraw.
                    if (selectLanguageAdapter == null) {
                        selectLanguageAdapter = new SelectLanguageAdapter(context, handler,
                                queryLanguages, loader);
                        gridView_selectlanguage.setAdapter(selectLanguageAdapter);
                    } else {
                        selectLanguageAdapter.setData(queryLanguages);
                        selectLanguageAdapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.MSG_SELECTLANGUAGE_ITEM_CLICK:
                    // arg1 is the clicked position in queryLanguages.
                    int pos3 = msg.arg1;

                    QueryLanguage queryLanguage = queryLanguages.get(pos3);
                    if (queryLanguage.isSelected()) {
                        queryLanguages.get(pos3).setSelected(false);
                        StringBuffer buffer = new StringBuffer();
                        // Rebuilds the string without the clicked name and drops empty parts. With
                        // "en,fr,de" and fr clicked, the loop appends "en", skips "fr" and appends
                        // ",de", giving "en,de".
                        String[] languages = language.split(",");
                        for (int i = 0; i < languages.length; i++) {
                            if (!TextUtils.isEmpty(languages[i])
                                    && !languages[i].equals(queryLanguages.get(pos3)
                                    .getName())) {
                                if (TextUtils.isEmpty(buffer.toString())) {
                                    buffer.append(languages[i]);
                                } else {
                                    buffer.append("," + languages[i]);
                                }
                            }
                        }
                        language = buffer.toString();
                    } else {
                        queryLanguages.get(pos3).setSelected(true);
                        // Adds a comma only when the string is not empty: "" plus en gives "en",
                        // and "en,de" plus fr gives "en,de,fr".
                        StringBuffer buffer = new StringBuffer(language);
                        if (TextUtils.isEmpty(buffer.toString())) {
                            buffer.append(queryLanguages.get(pos3).getName());
                        } else {
                            buffer.append("," + queryLanguages.get(pos3).getName());
                        }
                        language = buffer.toString();
                    }

                    // Passes the updated flags to the adapter, redraws, and logs the new string.
                    selectLanguageAdapter.setData(queryLanguages);
                    selectLanguageAdapter.notifyDataSetChanged();
                    LogUtil.i(TAG, "MSG_SELECTLANGUAGE_ITEM_CLICK|language|" + language);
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {// 非异常退出保存值

        // The result is written before super.onBackPressed so it is in place when the activity
        // finishes. It uses the mIntent and mBundle created in process, and the log line runs
        // after the base call.
        mBundle.putString("language", language);
        mIntent.putExtras(mBundle);
        setResult(209, mIntent);

        super.onBackPressed();
        LogUtil.i(TAG, "onBackPressed|language|" + language);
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
