/*
 * Shows one guide's profile screen. The screen is a list of the guide's services, framed by a
 * header and a footer: the header holds a blurred banner, a round avatar, name, area, city and
 * introduction, and the footer holds the contact rows and a message button. getData sends a
 * guide-detail request, and handle stores the parsed result in the shared fields guideDetail and
 * guideServices, then posts MSG_REFRESH_GUIDESERVICEADAPTER so the handler rebinds the list,
 * header and footer. For logged-in users a second request fetches chat status and saves a
 * per-guide, per-user flag in preferences, which the next detail load reads back. Service clicks
 * reach the handler from the adapter, and the message button opens a chat session or the login
 * screen.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.GuideServiceAdapter;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.GuideDetail;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.BlurCircleImageView;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class GuideDetailActivity extends BaseActivity
{
    // Log tag for lifecycle and click messages; TAGHANDLE is built from it so that network-result
    // logs can be filtered apart from the rest.
    static final String TAG = "GuideDetailActivity";
    static final String TAGHANDLE = TAG + "Handle";

    // Image-loader callback for the wide banner. As soon as loading starts it resizes the view to
    // full screen width by 230 dp, so the stub image already fills the final area. When the
    // download completes it shows a box-blurred copy of the bitmap instead of the sharp one.
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        /**
         * URIs this listener has already shown once; membership decides whether the fade-in runs.
         * Each listener instance keeps its own list, so the record lasts only as long as this
         * activity. Entries are never removed, so the list grows by one per distinct URI.
         */
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            super.onLoadingStarted(imageUri, view);
            // The cast requires the view to be an ImageView; this listener is only passed with
            // iv_guidedetail_logo_bg in the handler.
            ImageView imageView = (ImageView) view;
            // Sizing before the download means the bg_loading stub set by options is laid out at
            // the final banner size rather than its own size.
            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // A null bitmap leaves in place whatever stub or failure image the loader has already
            // shown.
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                // The blur is computed once per completion and used in both branches below, so the
                // banner never shows the unblurred image.
                Bitmap blurbitmap = CommonUtils.BoxBlurFilter(loadedImage);
                // Checked before the add below, so only the first completion for a URI counts as a
                // first display.
                boolean firstDisplay = !displayedImages.contains(imageUri);

                setBitmap(imageView, CommonUtils.getScreenSize()[0]);

                // First display: fade in over 500 ms, record the URI, then set the blurred bitmap.
                // A later completion for the same URI, such as a reload from memory cache on
                // another refresh, skips the animation and only swaps the bitmap.
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    imageView.setImageBitmap(blurbitmap);
                }
                else
                {
                    imageView.setImageBitmap(blurbitmap);
                }
            }
        }
    }

    // Avatar counterpart of the banner listener. It sizes the round logo view to an 84 dp square
    // and never blurs the bitmap.
    public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener
    {
        /**
         * Separate record of shown URIs, so the banner and avatar fade in independently even
         * though both load the same logo URL.
         */
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            super.onLoadingStarted(imageUri, view);
            ImageView imageView = (ImageView) view;
            // The view is resized before the stub bg_loading_circle is shown, for the same reason
            // as in the banner listener.
            setBitmap1(imageView, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);

                setBitmap1(imageView, CommonUtils.getScreenSize()[0]);

                // On first display this branch only starts the 500 ms fade and records the URI. On
                // a repeat display it sets the loaded bitmap directly.
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                else
                {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }

    // Views of the shared top bar; process sets the title and hides the secondary title and next
    // button.
    RelativeLayout                  rl_sub_menu;
    TextView                        tv_sub_title1, tv_sub_title2, tv_sub_next;
    // Holds the services. Its header and footer are separate inflated views that are attached only
    // once, by the handler.
    public ListView          mylist;
    ScrollView                      mScrollView;

    Button                          btn_message;
    BlurCircleImageView             iv_guidedetail_logo;
    ImageView                       iv_guidedetail_logo_bg;
    TextView                        tv_guidedetail_name;
    TextView                        tv_guidedetail_area;
    RelativeLayout                  rl_guidedetail_introduction;
    TextView                        tv_guidedetail_introduction;
    // Services section inside the header; the handler hides it whenever guideServices is null or
    // empty.
    LinearLayout                    ll_guidedetail_guideservice;
    TextView                        tv_guidedetail_attri2;
    RelativeLayout                  rl_guidedetail_qq;
    TextView                        tv_guidedetail_qqcontent;
    RelativeLayout                  rl_guidedetail_weixin;
    TextView                        tv_guidedetail_weixincontent;
    RelativeLayout                  rl_guidedetail_weibo;
    TextView                        tv_guidedetail_weibocontent;
    RelativeLayout                  rl_guidedetail_phone;
    TextView                        tv_guidedetail_phonecontent;
    RelativeLayout                  rl_guidedetail_email;
    TextView                        tv_guidedetail_emailcontent;
    // Dividers between footer contact rows. The handler hides a row's divider together with the
    // row when its value is empty.
    View                            view_divider_attr1, view_divider_attr2, view_divider_attr3, view_divider_attr4, view_divider_attr5;

    // Created on the first refresh and reused afterwards. Being non-null also marks that the
    // header and footer have already been added to mylist.
    public GuideServiceAdapter      guideServiceAdapter;

    View                            layout_guidedetail_topbar;
    private View                    listview_header_guideservice;
    private View                    listview_footer_guideservice;

    // options and animateFirstListener serve the banner; options1 and animateFirstListener1 serve
    // the avatar. All four are built in refreshDefault and must exist before the handler first
    // calls displayImage.
    private DisplayImageOptions     options, options1;
    private ImageLoadingListener    animateFirstListener, animateFirstListener1;

    // Taken from the "guideId" intent extra. It is used in both request paths, as the chat peer
    // id, and as part of the preference key.
    String                          guideId;
    // Raw result list from the NET_GUIDEDETAIL request. Element 0 is the guide detail and element
    // 1 is the service list.
    List<Object>                    objects;
    GuideDetail                     guideDetail;
    List<GuideService>              guideServices;
    ArrayList<Peer>                 peers;

    // The handler is bound to the looper of the thread that constructs the activity, the main
    // thread. So every message below, including those posted by handle and by the adapter, updates
    // the views on that thread.
    private final Handler           handler = new Handler()
                                            {
                                                public void handleMessage(android.os.Message msg)
                                                {
                                                    switch (msg.what)
                                                    {
                                                    // refresh the service list and the guide's details
                                                    case Constants.MSG_REFRESH_GUIDESERVICEADAPTER:

                                                        // The services section is shown only when at least
                                                        // one service exists. An empty or missing list hides
                                                        // it but still keeps the header and footer in the
                                                        // list.
                                                        if (guideServices == null || guideServices.size() == 0)
                                                            ll_guidedetail_guideservice.setVisibility(View.GONE);
                                                        else
                                                            ll_guidedetail_guideservice.setVisibility(View.VISIBLE);

                                                        // First refresh only. The header and footer are
                                                        // added before setAdapter, which older ListView
                                                        // versions require. The adapter is given this
                                                        // handler so its item clicks can post
                                                        // MSG_GUIDESERVICE_SHOWDETAIL. This branch binds no
                                                        // guide details. Trace: process posts with empty
                                                        // lists and lands here, then handle posts with
                                                        // loaded data and takes the else branch that fills
                                                        // the views.
                                                        if (guideServiceAdapter == null)
                                                        {
                                                            mylist.addHeaderView(listview_header_guideservice);
                                                            mylist.addFooterView(listview_footer_guideservice);
                                                            guideServiceAdapter = new GuideServiceAdapter(context, handler, guideServices, loader);
                                                            mylist.setAdapter(guideServiceAdapter);
                                                        }
                                                        else
                                                        {
                                                            // Later refreshes swap the data into the existing
                                                            // adapter instead of creating a new one. This avoids
                                                            // adding the header and footer a second time.
                                                            guideServiceAdapter.setData(guideServices);
                                                            guideServiceAdapter.notifyDataSetChanged();

                                                            if (guideDetail != null)
                                                            {
                                                                // The same logo URL feeds both views through
                                                                // different options and listeners. The banner gets a
                                                                // full-width blurred image; the avatar gets an 84 dp
                                                                // unblurred one.
                                                                loader.displayImage(guideDetail.getLogo(), iv_guidedetail_logo_bg, options, animateFirstListener);
                                                                loader.displayImage(guideDetail.getLogo(), iv_guidedetail_logo, options1, animateFirstListener1);
                                                                tv_guidedetail_name.setText(guideDetail.getName());
                                                                tv_guidedetail_area.setText(guideDetail.getArea());
                                                                tv_guidedetail_attri2.setText(guideDetail.getLivingCity());

                                                                // TextUtils.isEmpty treats both null and "" as
                                                                // empty. An empty field hides its row, and here also
                                                                // divider 1. A non-empty field shows the row and
                                                                // sets its text.
                                                                if (TextUtils.isEmpty(guideDetail.getIntroduction()))
                                                                {
                                                                    rl_guidedetail_introduction.setVisibility(View.GONE);
                                                                    view_divider_attr1.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_introduction.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_introduction.setText(guideDetail.getIntroduction());
                                                                }

                                                                // The QQ row follows the same rule; when its value
                                                                // is empty, divider 3 is hidden along with the row.
                                                                if (TextUtils.isEmpty(guideDetail.getQq()))
                                                                {
                                                                    rl_guidedetail_qq.setVisibility(View.GONE);
                                                                    view_divider_attr3.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_qq.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_qqcontent.setText(guideDetail.getQq());
                                                                }

                                                                // Unlike the other rows, the WeChat branch also
                                                                // shows divider 1 when the value is present. Divider
                                                                // 1 therefore ends up depending on both introduction
                                                                // and WeChat, and this later check decides. Trace:
                                                                // empty introduction with a non-empty WeChat id
                                                                // hides divider 1, then shows it again here.
                                                                if (TextUtils.isEmpty(guideDetail.getWeixin()))
                                                                {
                                                                    rl_guidedetail_weixin.setVisibility(View.GONE);
                                                                    view_divider_attr1.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_weixin.setVisibility(View.VISIBLE);
                                                                    view_divider_attr1.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_weixincontent.setText(guideDetail.getWeixin());
                                                                }

                                                                // Weibo, email and phone repeat the rule with
                                                                // dividers 2, 4 and 5. A row hidden on one refresh
                                                                // becomes visible on a later refresh that supplies a
                                                                // value.
                                                                if (TextUtils.isEmpty(guideDetail.getWeibo()))
                                                                {
                                                                    rl_guidedetail_weibo.setVisibility(View.GONE);
                                                                    view_divider_attr2.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_weibo.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_weibocontent.setText(guideDetail.getWeibo());
                                                                }

                                                                if (TextUtils.isEmpty(guideDetail.getEmail()))
                                                                {
                                                                    rl_guidedetail_email.setVisibility(View.GONE);
                                                                    view_divider_attr4.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_email.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_emailcontent.setText(guideDetail.getEmail());
                                                                }

                                                                if (TextUtils.isEmpty(guideDetail.getPhone()))
                                                                {
                                                                    rl_guidedetail_phone.setVisibility(View.GONE);
                                                                    view_divider_attr5.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    rl_guidedetail_phone.setVisibility(View.VISIBLE);
                                                                    tv_guidedetail_phonecontent.setText(guideDetail.getPhone());
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    // a service item was clicked
                                                    case Constants.MSG_GUIDESERVICE_SHOWDETAIL:

                                                        // arg1 is the list position supplied by the adapter
                                                        // and must lie within 0 to size minus 1, or get
                                                        // throws. The null check only guards against a null
                                                        // element.
                                                        GuideService guideService = guideServices.get(msg.arg1);

                                                        if (guideService != null)
                                                        {
                                                            // Opens the web page for the chosen service. The
                                                            // extras carry the serialized guide detail, the
                                                            // service URL, the service area as the page title,
                                                            // and the guide id.
                                                            intent = new Intent(context, cn.beldevan.nilai.wxapi.WXEntryActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("guideDetail", guideDetail);
                                                            intent.putExtras(bundle);
                                                            intent.putExtra("webjs_url", guideService.getUrl());
                                                            intent.putExtra("webjs_title", guideService.getArea());
                                                            intent.putExtra("guideId", guideId);
                                                            startActivity(intent);
                                                            // Casts the context field to an Activity for the
                                                            // transition animation, so that field must refer to
                                                            // this activity.
                                                            CommonUtils.runActivityAnim((Activity) context, false);
                                                        }
                                                        break;

                                                    default:
                                                        break;
                                                    }
                                                };
                                            };

    @Override
    protected void refreshDefault()
    {
        // The loader is assigned here; the handler uses it and passes it to the adapter. So this
        // setup must run before the first refresh message is handled.
        loader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();

        // Banner options: the bg_loading stub covers the loading, empty-URI and failure cases, and
        // images are cached in memory and on disk. The view is reset before each load so an old
        // image does not stay visible. Decoding uses an integer sample size, and RGB_565 takes 2
        // bytes per pixel instead of 4. Example: a 1080×690 banner needs about 1.49 MB instead of
        // about 2.98 MB.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading).showImageForEmptyUri(R.drawable.bg_loading).showImageOnFail(R.drawable.bg_loading)
                .cacheInMemory().cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

        animateFirstListener1 = new AnimateFirstDisplayListener1();

        // Avatar options match the banner options except for the round bg_loading_circle
        // placeholder.
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_loading_circle).showImageForEmptyUri(R.drawable.bg_loading_circle)
                .showImageOnFail(R.drawable.bg_loading_circle).cacheInMemory().cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    protected void loadLayout()
    {
        layout_guidedetail_topbar = inflater.inflate(R.layout.top_bar_sub, null);

        // The header and footer are inflated without a parent. Their child views must be looked up
        // through these roots, because they are not part of the content view until the handler
        // adds them to mylist.
        listview_header_guideservice = inflater.inflate(R.layout.listview_header_guideservice, null);

        listview_footer_guideservice = inflater.inflate(R.layout.listview_footer_guideservice, null);

        setContentView(R.layout.activity_guidedetail);

        // Records an analytics event every time the layout is loaded.
        MobclickAgent.onEvent(context, "GuideView_1");
    }

    @Override
    protected void findViewById()
    {
        rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
        tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
        tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
        tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

        mylist = (ListView) findViewById(R.id.mylist);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);

        // Lookups go through the header root. The activity's own findViewById cannot reach these
        // views before the header is attached and would return null.
        iv_guidedetail_logo_bg = (ImageView) listview_header_guideservice.findViewById(R.id.iv_guidedetail_logo_bg);
        iv_guidedetail_logo = (BlurCircleImageView) listview_header_guideservice.findViewById(R.id.iv_guidedetail_logo);
        tv_guidedetail_name = (TextView) listview_header_guideservice.findViewById(R.id.tv_guidedetail_name);
        tv_guidedetail_area = (TextView) listview_header_guideservice.findViewById(R.id.tv_guidedetail_area);

        rl_guidedetail_introduction = (RelativeLayout) listview_header_guideservice.findViewById(R.id.rl_guidedetail_introduction);
        tv_guidedetail_introduction = (TextView) listview_header_guideservice.findViewById(R.id.tv_guidedetail_introduction);

        ll_guidedetail_guideservice = (LinearLayout) listview_header_guideservice.findViewById(R.id.ll_guidedetail_guideservice);

        tv_guidedetail_attri2 = (TextView) listview_header_guideservice.findViewById(R.id.tv_guidedetail_attri2);

        // Contact rows, dividers and the message button all live in the footer, so they are looked
        // up through that root in the same way.
        rl_guidedetail_qq = (RelativeLayout) listview_footer_guideservice.findViewById(R.id.rl_guidedetail_qq);
        tv_guidedetail_qqcontent = (TextView) listview_footer_guideservice.findViewById(R.id.tv_guidedetail_qqcontent);

        rl_guidedetail_weixin = (RelativeLayout) listview_footer_guideservice.findViewById(R.id.rl_guidedetail_weixin);
        tv_guidedetail_weixincontent = (TextView) listview_footer_guideservice.findViewById(R.id.tv_guidedetail_weixincontent);

        rl_guidedetail_weibo = (RelativeLayout) listview_footer_guideservice.findViewById(R.id.rl_guidedetail_weibo);
        tv_guidedetail_weibocontent = (TextView) listview_footer_guideservice.findViewById(R.id.tv_guidedetail_weibocontent);

        rl_guidedetail_phone = (RelativeLayout) listview_footer_guideservice.findViewById(R.id.rl_guidedetail_phone);
        tv_guidedetail_phonecontent = (TextView) listview_footer_guideservice.findViewById(R.id.tv_guidedetail_phonecontent);

        rl_guidedetail_email = (RelativeLayout) listview_footer_guideservice.findViewById(R.id.rl_guidedetail_email);
        tv_guidedetail_emailcontent = (TextView) listview_footer_guideservice.findViewById(R.id.tv_guidedetail_emailcontent);

        view_divider_attr1 = listview_footer_guideservice.findViewById(R.id.view_divider_attr1);
        view_divider_attr2 = listview_footer_guideservice.findViewById(R.id.view_divider_attr2);
        view_divider_attr3 = listview_footer_guideservice.findViewById(R.id.view_divider_attr3);
        view_divider_attr4 = listview_footer_guideservice.findViewById(R.id.view_divider_attr4);
        view_divider_attr5 = listview_footer_guideservice.findViewById(R.id.view_divider_attr5);

        btn_message = (Button) listview_footer_guideservice.findViewById(R.id.btn_message);

    }

    @Override
    protected void setListener()
    {
        // Every clickable view shares this activity as its listener, and onClick dispatches on the
        // view id.
        rl_sub_menu.setOnClickListener(this);

        iv_guidedetail_logo.setOnClickListener(this);

        rl_guidedetail_weixin.setOnClickListener(this);

        rl_guidedetail_weibo.setOnClickListener(this);

        rl_guidedetail_qq.setOnClickListener(this);

        rl_guidedetail_email.setOnClickListener(this);

        rl_guidedetail_phone.setOnClickListener(this);

        btn_message.setOnClickListener(this);

    }

    @Override
    protected void getData()
    {
        // The intent is kept in a shared field that click handlers later reassign to the
        // activities they start.
        intent = getIntent();

        guideId = intent.getStringExtra("guideId");

        // Without a network connection no request is sent. The screen then keeps the empty data
        // that process posted.
        if (CommonUtils.hasNetwork(context))
        {
            /** 1:获取导游或达人基本信息 **/
            SparseArray<Request> reqs = new SparseArray<Request>();
            // The request path is built by plain string concatenation. Trace: guideId "42" gives
            // "/guide/get?guideId=42&version=3". A null guideId becomes the literal text "null".
            req = new Request();
            req.paramers = "";
            req.host = "http://api.travelguide.example/rest";
            req.path = "/guide/get?guideId=" + guideId + "&version=3";
            reqs.put(0, req);
            // The parsed result comes back through handle with the tag NET_GUIDEDETAIL.
            getDataFromTask(context, Constants.NET_GUIDEDETAIL, reqs, guideDetail, false, true, false);
        }
    }

    @Override
    protected void process()
    {
        tv_sub_title1.setText("当地人信息");
        // Only the first title is used on this screen; the second title and the next button are
        // hidden.
        tv_sub_title2.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);
        tv_sub_next.setVisibility(View.GONE);

        // Fresh empty collections, so the first refresh sees non-null lists: the services section
        // is hidden and the adapter is created around an empty list.
        peers = new ArrayList<Peer>();
        guideDetail = new GuideDetail();
        guideServices = new ArrayList<GuideService>();
        handler.sendEmptyMessage(Constants.MSG_REFRESH_GUIDESERVICEADAPTER);
    }

    // Banner sizing: the width is screen width minus 0 dp, so the full width; the height is 230
    // dp. Example: 1080 px width at density 3 gives 1080×690. The cast requires the view's parent
    // to be a RelativeLayout. CENTER_CROP fills the box and trims whatever overflows.
    public void setBitmap(ImageView smpcv, int screenWidth)
    {
        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) smpcv.getLayoutParams();
        int photoW = CommonUtils.getScreenSize()[0] - CommonUtils.dip2px(context, 0.0F);
        int photoH = CommonUtils.dip2px(context, 230.0F);

        smpcv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photoH;
        para.width = photoW;
        smpcv.setLayoutParams(para);
    }

    // Produces the same size and scale type as the two-argument form.
    public void setBitmap(ImageView smpcv, int screenWidth, Bitmap bitmap)
    {

        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) smpcv.getLayoutParams();

        int photoW = CommonUtils.getScreenSize()[0] - CommonUtils.dip2px(context, 0.0F);
        int photoH = CommonUtils.dip2px(context, 230.0F);

        smpcv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photoH;
        para.width = photoW;
        smpcv.setLayoutParams(para);
    }

    // Avatar sizing: an 84 dp square, for example 252×252 px at density 3. CENTER_CROP crops a
    // non-square logo to fill it.
    public void setBitmap1(ImageView smpcv, int screenWidth)
    {
        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) smpcv.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 84.0F);
        int photoH = photoW;

        smpcv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photoH;
        para.width = photoW;
        smpcv.setLayoutParams(para);
    }

    // Produces the same square as the two-argument setBitmap1.
    public void setBitmap1(ImageView smpcv, int screenWidth, Bitmap bitmap)
    {

        RelativeLayout.LayoutParams para;
        para = (RelativeLayout.LayoutParams) smpcv.getLayoutParams();
        CommonUtils.getScreenSize();

        int photoW = CommonUtils.dip2px(context, 84.0F);
        int photoH = photoW;

        smpcv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photoH;
        para.width = photoW;
        smpcv.setLayoutParams(para);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        // The base handling runs first for every click; ids without a case below get nothing more
        // here.
        super.onClick(v);

        switch (v.getId())
        {
        case R.id.rl_sub_menu:
            // The top bar's menu area closes this screen with the exit animation.
            finishAnim();
            break;
        case R.id.rl_guidedetail_qq:

            // Each contact row only records its own analytics event here.
            MobclickAgent.onEvent(context, "GuideDetail_cantact_qq_1");

            break;
        case R.id.rl_guidedetail_weixin:

            MobclickAgent.onEvent(context, "GuideDetail_cantact_weixin_1");

            break;
        case R.id.rl_guidedetail_weibo:

            MobclickAgent.onEvent(context, "GuideDetail_cantact_weibo_1");

            break;
        case R.id.rl_guidedetail_phone:

            MobclickAgent.onEvent(context, "GuideDetail_cantact_phone_1");

            break;
        case R.id.rl_guidedetail_email:

            MobclickAgent.onEvent(context, "GuideDetail_cantact_email_1");

            break;
        case R.id.btn_message:

            // Depends on the global login flag; logged-out users are sent to the login screen
            // instead.
            if (Constants.isLogin)
            {
                // equals is called on the user's own id, so a null guideId just compares false and
                // is not rejected here.
                if (Constants.avos_me_selfId.equals(guideId))
                {
                    CommonUtils.showToast(context, "无法同自己聊天！");
                }
                else
                {

                    // Saves the device installation record in the background, with a fixed "name"
                    // field, before the chat session is opened.
                    AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
                    currentInstallation.put("name", "name");
                    currentInstallation.saveInBackground();

                    String selfId = Constants.avos_me_selfId;
                    List<String> peerIds = new LinkedList<String>();
                    // Gets the session for the user's own id, attaches a keep-alive signature
                    // factory bound to the app id and that id, and opens it with an empty peer
                    // list.
                    Session session = SessionManager.getInstance(selfId);
                    session.setSignatureFactory(new KeepAliveSignatureFactory(AVOSCloud.applicationId, selfId));
                    session.open(selfId, peerIds);
                    LogUtil.i(TAG, "onClick|btn_message|selfId|" + selfId + "|targetPeerId|" + guideId);

                    intent = new Intent(this, ChatListActivity.class);

                    // The Peer describes the chat target. Its user id is guideId; its name and
                    // avatar come from guideDetail, which still holds empty values if the detail
                    // request has not returned.
                    Peer peer = new Peer();
                    peer.setType(0);
                    peer.setUserId(guideId);
                    peer.setChatName(guideDetail.getName());
                    peer.setAvatarURL(guideDetail.getLogo());
                    peer.setUnread(1);
                    peer.setUnreadSum(0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("peer", peer);
                    intent.putExtras(bundle);

                    intent.putExtra("targetPeerId", guideId);
                    // The user's own name and logo come from the logged-in user held by the
                    // application object.
                    intent.putExtra("name", myApplication.loginUser.getName());
                    intent.putExtra("logo", myApplication.loginUser.getLogo());
                    startActivity(intent);
                    CommonUtils.runActivityAnim(this, false);
                }
            }
            else
            {
                intent = new Intent(this, cn.beldevan.nilai.fragment.LoginActivity.class);
                startActivity(intent);
                CommonUtils.runActivityAnim(this, false);
            }

            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy|");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled, and only by logging the result code; any other code is
        // ignored.
        switch (requestCode)
        {
        case 10:
            LogUtil.i(TAG, "onActivityResult|resultCode|" + resultCode);
            break;

        }
    }

    @Override
    public void handle(int tag, Object object)
    {
        super.handle(tag, object);

        switch (tag)
        {
        case Constants.NET_GUIDEDETAIL:

            // A null result changes nothing, and no refresh is posted.
            if (object != null)
            {
                // The result must be a list with the GuideDetail at index 0 and an ArrayList of
                // GuideService at index 1. Any other shape throws a ClassCastException or
                // IndexOutOfBoundsException.
                objects = (ArrayList<Object>) object;
                // This new instance is replaced immediately by element 0 on the next line.
                guideDetail = new GuideDetail();
                guideDetail = (GuideDetail) objects.get(0);
                guideServices = (ArrayList<GuideService>) objects.get(1);

                LogUtil.i(TAGHANDLE, "guideDetail|" + guideDetail.toString());

                LogUtil.i(TAGHANDLE, "guideServices|" + guideServices.toString());

                // Reads the stored flag keyed by the guide id in the response and the current
                // user. NET_USERINFO_CHAT writes that flag, so it reflects the chat status saved
                // on an earlier visit.
                boolean isConnected = PreferencesUtil.isFirstByTourist(context, guideDetail.getGuideId(), Constants.userId);// 判断是否连接
                guideDetail.setFirst(isConnected);

                LogUtil.i(TAGHANDLE, "isConnected|" + isConnected + "|guideDetail|" + guideDetail);

                // This is the second refresh after the one from process. It takes the handler's
                // else branch, which fills the header and footer with the loaded detail.
                handler.sendEmptyMessage(Constants.MSG_REFRESH_GUIDESERVICEADAPTER);

                // Chat status is requested only for logged-in users who have a network connection;
                // its result arrives in the NET_USERINFO_CHAT case.
                if (Constants.isLogin)
                {
                    if (CommonUtils.hasNetwork(context))
                    {
                        SparseArray<Request> reqs = new SparseArray<Request>();
                        req = new Request();
                        StringBuffer param = new StringBuffer();
                        req.paramers = "";
                        req.host = "http://api.travelguide.example/rest";
                        // Both ids go into the query string by concatenation, and no body
                        // parameters are sent.
                        req.path = "/message/getToUserInfo?userId=" + Constants.userId + "&toUserId=" + guideId;
                        reqs.put(0, req);
                        LogUtil.i(TAG, "handle||req.paramers|" + req.paramers);
                        getDataFromTask(context, Constants.NET_USERINFO_CHAT, reqs, null, false, true, false);
                    }
                }

            }
            break;

        case Constants.NET_USERINFO_CHAT:

            if (object != null)
            {
                User usrInfo = (User) object;

                LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|usrInfo||" + usrInfo);

                // An isFirst of 0 stores false and 1 stores true; any other value stores nothing
                // and keeps the earlier flag. The key uses guideId from the intent, while the read
                // above uses the id from the response. The two match only when the server echoes
                // the requested id.
                switch (usrInfo.getIsFirst())
                {
                case 0:
                    PreferencesUtil.saveIsFirstByTourist(context, guideId, Constants.userId, false);// 存储
                    LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guideId + "|Constants.userId|" + Constants.userId);
                    break;
                case 1:
                    PreferencesUtil.saveIsFirstByTourist(context, guideId, Constants.userId, true);// 存储
                    LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guideId + "|Constants.userId|" + Constants.userId);
                    break;
                default:
                    break;
                }

            }

            break;
        default:
            break;
        }
    }

}
