/*
 * Shows one user's personal page. newInstance stores the user id in the arguments, onCreate reads
 * it back, and onViewCreated looks up every widget, starts the loading animation and asks
 * PersonalPagePresenter to load that user. bindInfo fills the header, tags, services, plays, first
 * comment and about section from a TGInfo, then stops the animation; addServices and
 * showCollectResult apply the results of the "more services" and collect actions. Every click is
 * routed by view id through the single onClick, and onDestroy releases the presenter.
 */
package cn.beldevan.nilai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ImageBrowseActivity;
import cn.beldevan.nilai.activity.LocalPeopleInfoActivity;
import cn.beldevan.nilai.activity.MoreCommentActivity;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.activity.PersonalEditActivity;
import cn.beldevan.nilai.data.Share;
import cn.beldevan.nilai.data.TGInfo;
import cn.beldevan.nilai.data.TGService;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.PersonalPagePresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.PlayItemView;
import cn.beldevan.nilai.views.ServiceItemsView;
import cn.beldevan.nilai.views.SquareImage;
import cn.beldevan.nilai.views.VoiceMessageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.image.PriceFormatter;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 */
public class PersonalPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The id goes into the arguments Bundle under "userId" so the framework restores it when it
     * recreates the fragment; onCreate reads it back.
     */
    public static PersonalPageFragment newInstance(String userId) {
        Bundle args = new Bundle();
        PersonalPageFragment fragment = new PersonalPageFragment();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    private String userId;

    /**
     * Built when the fragment object is created and handed this fragment, so it exists before any
     * lifecycle callback runs.
     */
    private PersonalPagePresenter presenter = new PersonalPagePresenter(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives an empty string, but with no arguments at all userId stays null.
            userId = bundle.getString("userId", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_page, container, false);
    }

    private View headerBgLayout, threeTabLayout, layoutPlay, layoutComment, layoutAbout, layoutIcePrice,
            serviceAllLayout, serviceMoreButton;

    private SimpleDraweeView headerImageBig, headerImageSmall, userHead, commentUserHead;

    private ImageView loadingView;

    private ImageButton collectButton;

    private TextView nameText, cityAgeText, labelText, responseRateText, commentCountText,
            icePriceText, recommendText, commentCountLabel, commentUserNameText, commentText, commentDateTimeText, summaryText;

    private VoiceMessageView voiceView;

    private RatingBar ratingBar;

    private PlayItemView playView;

    private SquareImage userImages;

    private Button lookCommentMoreButton, contactMeButton;

    private LinearLayout serviceLayout;

    private AnimationDrawable loadingAnimation;

    /**
     * Set once onViewCreated has started the first load, so reload does nothing before the views
     * exist.
     */
    private boolean loaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        headerBgLayout = ViewFinder.find(view, R.id.layout_header_bg);
        headerImageBig = ViewFinder.find(view, R.id.iv_header_image_big);
        headerImageSmall = ViewFinder.find(view, R.id.iv_header_image_small);
        loadingView= ViewFinder.find(view, R.id.dv_loading);
        nameText = ViewFinder.find(view, R.id.tv_name);
        cityAgeText = ViewFinder.find(view, R.id.tv_city_age);
        labelText = ViewFinder.find(view, R.id.tv_label);
        responseRateText = ViewFinder.find(view, R.id.tv_response_rate);
        commentCountText = ViewFinder.find(view, R.id.tv_comment_count);
        recommendText = ViewFinder.find(view, R.id.tv_recommend);
        threeTabLayout = ViewFinder.find(view, R.id.layout_three_tab);
        serviceAllLayout = ViewFinder.find(view, R.id.layout_service_all);
        serviceLayout = ViewFinder.find(view, R.id.layout_service);
        commentCountLabel = ViewFinder.find(view, R.id.tv_comment_count_);
        commentUserNameText = ViewFinder.find(view, R.id.tv_comment_user_name);
        commentText = ViewFinder.find(view, R.id.tv_comment);
        commentDateTimeText = ViewFinder.find(view, R.id.tv_comment_date_time);
        commentUserHead = ViewFinder.find(view, R.id.dv_comment_user_head);
        layoutPlay = ViewFinder.find(view, R.id.layout_play);
        playView = ViewFinder.find(view, R.id.play_view);
        ratingBar = ViewFinder.find(view, R.id.rating_bar);

        serviceMoreButton = view.findViewById(R.id.btn_service_more);
        serviceMoreButton.setOnClickListener(this);

        layoutComment = view.findViewById(R.id.layout_comment);

        layoutIcePrice = ViewFinder.find(view, R.id.layout_ice_price);
        icePriceText = ViewFinder.find(view, R.id.tv_ice_price);

        layoutAbout = view.findViewById(R.id.layout_about);

        View userInfoButton = view.findViewById(R.id.btn_user_info);
        userInfoButton.setOnClickListener(this);

        lookCommentMoreButton = ViewFinder.find(view, R.id.btn_look_comment_more);
        lookCommentMoreButton.setOnClickListener(this);

        userHead = ViewFinder.find(view, R.id.dv_user_head);
        voiceView = ViewFinder.find(view, R.id.voice_view);
        userImages = ViewFinder.find(view, R.id.user_images);
        summaryText = ViewFinder.find(view, R.id.tv_summary);
        contactMeButton = ViewFinder.find(view, R.id.btn_contact_me);
        collectButton = ViewFinder.find(view, R.id.btn_collect);
        collectButton.setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        contactMeButton.setOnClickListener(this);

        // The cast needs the loading ImageView's drawable to be an AnimationDrawable; bindInfo
        // later stops it and hides the view.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();
        // The first load starts here, after every view field is assigned, because bindInfo writes
        // to all of them.
        presenter.loadInfo(userId);
        loaded = true;
    }

    /**
     * Loads the same userId again; before onViewCreated it is a no-op.
     */
    public void reload() {
        if (loaded) {
            presenter.loadInfo(userId);
        }
    }

    public void bindInfo(final TGInfo info) {
        // When the logged-in user owns this page, the contact button turns into an edit button and
        // collect is hidden; onClick later compares the button text with the same string to choose
        // editing over consulting.
        User user = UserSession.getInstance().getUser();
        if (user != null && StringUtils.isNotEmpty(user.userId)) {
            if (user.userId.equals(info.user.userId)) {
                contactMeButton.setText(getResources().getString(R.string.edit_information));
                collectButton.setVisibility(View.GONE);
            }
        }

        // The icon reflects the collect state held by the presenter, not anything in info.
        if (presenter.isCollected()) {
            collectButton.setImageResource(R.drawable.ic_tg_btn_collect_pressed);
        } else {
            collectButton.setImageResource(R.drawable.ic_tg_btn_collect_normal);
        }

        // A large logo fills the header; without one, the small logo is shown over a fixed
        // background and the name turns gray to stay readable on it.
        if (StringUtils.isNotEmpty(info.user.appLargeLogo)) {
            // A focus point of (0,0) keeps the top-left corner of the large image in view when it
            // is cropped.
            headerImageBig.getHierarchy().setActualImageFocusPoint(new PointF(0, 0));
            headerImageBig.setImageURI(Uri.parse(info.user.appLargeLogo));
            headerImageBig.setVisibility(View.VISIBLE);
        } else {
            headerImageSmall.setVisibility(View.VISIBLE);
            headerImageSmall.setImageURI(Uri.parse(info.user.logo));
            nameText.setTextColor(Color.GRAY);
            headerBgLayout.setBackgroundResource(R.drawable.ic_bg_people_head);
        }

        // Only a user type of 2 keeps the three-tab row; every other type hides it.
        if (info.user.type != 2)
            threeTabLayout.setVisibility(View.GONE);

        nameText.setText(info.user.name);

        // City and age are joined with a comma, so livingCity "X" and age "30" give "X,30". With
        // only one of them, just that one is shown. With neither, the view turns INVISIBLE and
        // keeps its space.
        if (StringUtils.isNotEmpty(info.user.livingCity) && StringUtils.isNotEmpty(info.user.age)) {
            cityAgeText.setText(info.user.livingCity);
            cityAgeText.append(",");
            cityAgeText.append(info.user.age);
        } else if (StringUtils.isEmpty(info.user.livingCity) && StringUtils.isEmpty(info.user.age)) {
            cityAgeText.setVisibility(View.INVISIBLE);
        } else if (StringUtils.isNotEmpty(info.user.livingCity)) {
            cityAgeText.setText(info.user.livingCity);
        } else if (StringUtils.isNotEmpty(info.user.age)) {
            cityAgeText.setText(info.user.age);
        }

        if (StringUtils.isEmpty(info.user.editLabel)) {
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setText(info.user.editLabel);
        }

        String responseRate = info.user.responseRate;
        responseRateText.setText(PriceFormatter.format(responseRate, "0%"));

        // With no comment block, the count shows "0" instead of being left blank.
        if (info.comment != null) {
            commentCountText.setText(String.valueOf(info.comment.count));
        } else {
            commentCountText.setText("0");
        }

        recommendText.setText(info.user.recommend);

        // The ice price appears only when hasIcePrice is exactly 1; otherwise the layout keeps
        // whatever visibility the layout file gives it.
        if (info.user.hasIcePrice == 1) {
            icePriceText.setText(info.user.icePriceText);
            layoutIcePrice.setVisibility(View.VISIBLE);
        }

        // 服务列表的处理
        if (info.guideServiceList.size() > 3) {
            serviceMoreButton.setVisibility(View.VISIBLE);
        } else {
            serviceMoreButton.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(info.guideServiceList)) {
            serviceLayout.setVisibility(View.GONE);
            serviceAllLayout.setVisibility(View.GONE);
        } else {
            // Rows are inflated and filled off the main thread, then attached on the main thread.
            // removeAllViews runs first so that binding again, as after reload, replaces the rows
            // instead of duplicating them.
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Capped at 3 to match the more-button rule above.
                    int size = info.guideServiceList.size();
                    if (size > 3) {
                        size = 3;
                    }
                    final View[] views = new View[size];
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    for (int n = 0; n < size; n++) {
                        ServiceItemsView view = (ServiceItemsView) inflater.inflate(R.layout.item_tg_service, serviceLayout, false);
                        view.setData(info.guideServiceList.get(n));
                        views[n] = view;
                    }
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            serviceLayout.removeAllViews();
                            for (View view : views) {
                                serviceLayout.addView(view);
                            }
                        }
                    });
                }
            });
        }

        // Without plays, the play section is hidden and the comment and about sections change
        // background to fill the gap.
        if (StringUtils.isEmpty(info.playList)) {
            layoutPlay.setVisibility(View.GONE);
            layoutComment.setBackgroundColor(Color.WHITE);
            layoutAbout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            playView.setPlayData(info.playList);
        }

        // Only the first entry of defaults is shown; the total count is formatted into both the
        // label and the "look more" button text.
        if (info.comment != null) {
            commentCountLabel.setText(getResources().getString(R.string.people_info_fragment_comment_size, info.comment.count));
            // The rating bar is capped at 5, and grade is applied directly as the star rating.
            ratingBar.setMax(5);
            ratingBar.setRating(info.comment.grade);
            commentText.setText(info.comment.defaults.get(0).content);
            commentUserNameText.setText(info.comment.defaults.get(0).name);
            lookCommentMoreButton.setText(getResources().getString(R.string.people_info_fragment_look_comment, info.comment.count));
            commentDateTimeText.setText(info.comment.defaults.get(0).date);
            commentUserHead.setImageURI(Uri.parse(info.comment.defaults.get(0).logo));
        } else {
            layoutComment.setVisibility(View.GONE);
        }


        // Becomes true if voice, images or summary are shown; if none is, the whole about section
        // is hidden.
        boolean isEnable = false;
        if (StringUtils.isNotEmpty(info.user.audio)) {
            userHead.setImageURI(Uri.parse(info.user.logo));
            voiceView.setVoiceSecond(String.valueOf(info.user.audioSecond));
            // Clicking the voice view plays the user's audio with its stated length in seconds.
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    // The click is first reported to MobileDispatcher with this listener's class
                    // and method signature, then handled.
                    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/PersonalPageFragment$2",
                            "onClick", "onClick(Landroid/view/View;)V");
                    voiceView.playVoice(info.user.audio, info.user.audioSecond);
                }
            });
            isEnable = true;
        } else {
            voiceView.setVisibility(View.GONE);
            userHead.setVisibility(View.GONE);
        }

        // Thumbnails and full images are copied into parallel arrays, so index n in one matches
        // index n in the other.
        if (StringUtils.isNotEmpty(info.imageList)) {
            final String[] thumbImages = new String[info.imageList.size()];
            final String[] images = new String[thumbImages.length];
            for (int n = 0; n < thumbImages.length; n++) {
                thumbImages[n] = info.imageList.get(n).thumbnail;
                images[n] = info.imageList.get(n).image;
            }
            userImages.setColumn(4);
            userImages.setImagesWithBase(thumbImages, images);
            // The browser gets the tapped index and the full-size URLs captured here, not the
            // arrays passed to the callback.
            userImages.setOnItemClickListener(new SquareImage.OnItemClickListener() {
                @Override
                public void onItemClick(final int index, String[] thumbs, String[] imageUrls) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, ImageBrowseActivity.class);
                        intent.putExtra("__index", index);
                        intent.putExtra("__array_urls", images);
                        startActivity(intent);
                    }
                }
            });
            isEnable = true;
        } else {
            userImages.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(info.user.summary)) {
            summaryText.setText(info.user.summary);
            isEnable = true;
        } else {
            summaryText.setVisibility(View.GONE);
        }
        if (!isEnable) {
            layoutAbout.setVisibility(View.GONE);
        }
        // Binding is finished, so the animation stops, the view hides and its image is reset to
        // the first loading frame.
        loadingAnimation.stop();
        loadingView.setVisibility(View.GONE);
        loadingView.setImageResource(R.drawable.ic_fly_loading00);

        // The host activity is cast to PCCMainActivity, so this fragment must be hosted by one.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((PCCMainActivity) activity).restoreStartPage();
        }
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Each click is reported to MobileDispatcher before it is dispatched on the view id.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/PersonalPageFragment", "onClick",
                "onClick(Landroid/view/View;)V");
        int viewId = v.getId();
        // The button is hidden before the request so it cannot be pressed twice; the loaded
        // services come back through addServices.
        if (viewId == R.id.btn_service_more) {
            serviceMoreButton.setVisibility(View.GONE);
            presenter.loadMoreServices();
        } else if (viewId == R.id.btn_look_comment_more) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // An empty comments JSON opens nothing.
                String json = presenter.getCommentsJson();
                if (!TextUtils.isEmpty(json)) {
                    Intent intent = new Intent(activity, MoreCommentActivity.class);
                    intent.putExtra("__comments_json", json);
                    startActivity(intent);
                }
            }
        } else if (viewId == R.id.btn_user_info) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, LocalPeopleInfoActivity.class);
                intent.putExtra("__user_infos", presenter.getUserInfos());
                intent.putExtra("__car_infos", presenter.getCarInfos());
                startActivity(intent);
            }
        } else if (viewId == R.id.btn_collect) {
            // Toggles the collect state; the outcome is shown later through showCollectResult.
            if (presenter.isCollected()) {
                presenter.cancelCollect();
            } else {
                presenter.collect();
            }
        } else if (viewId == R.id.btn_share) {
            // Sharing needs a logged-in user; otherwise openLogin runs. The share data comes from
            // the info the presenter last loaded.
            User user = UserSession.getInstance().getUser();
            if (user == null || TextUtils.isEmpty(user.userId)) {
                openLogin();
            } else {
                if (presenter.getInfo() != null) {
                    Share share = presenter.getInfo().share;
                    if (share != null) {
                        ShareHelper.shareLinkWithImage(getActivity(), share.url, share.title, share.description, share.image);
                    }
                }
            }
        } else if (viewId == R.id.btn_contact_me) {
            User user = UserSession.getInstance().getUser();
            if (user == null || TextUtils.isEmpty(user.userId)) {
                openLogin();
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The button text set in bindInfo decides the action. For editing, the
                    // logged-in user's type picks the arguments: type 2 gives 17 and false, any
                    // other type gives 16 and true. Otherwise the host switches to its consult
                    // tab.
                    if (contactMeButton.getText().toString().equals(getResources().getString(R.string.edit_information))) {
                        if (presenter.getInfo() != null) {
                            startActivity(PersonalEditActivity.newIntent(getContext(),
                                    user.type == 2 ? 17 : 16,
                                    user.type != 2)
                            );
                        }
                    } else {
                        ((PCCMainActivity) activity).showConsultTab();
                    }
                }
            }
        }
    }

    /**
     * A failed result changes nothing. On success, isCollect picks the icon and the toast text.
     */
    public void showCollectResult(boolean result, boolean isCollect) {
        if (result) {
            String tip;
            if (isCollect) {
                collectButton.setImageResource(R.drawable.ic_tg_btn_collect_pressed);
                tip = getResources().getString(R.string.collection_of_success);
            } else {
                collectButton.setImageResource(R.drawable.ic_tg_btn_collect_normal);
                tip = getResources().getString(R.string.successful_operation);
            }
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user to log in through Navigator.logoutAccount.
     */
    public void openLogin() {
        Navigator.logoutAccount();
    }

    /**
     * Appends every given service after the current rows, with no cap and without clearing;
     * inflation runs off the main thread and attaching runs on it.
     */
    public void addServices(final List<TGService> services) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                int size = services.size();
                final View[] views = new View[size];
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int n = 0; n < size; n++) {
                    ServiceItemsView view = (ServiceItemsView) inflater.inflate(R.layout.item_tg_service, serviceLayout, false);
                    view.setData(services.get(n));
                    views[n] = view;
                }
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        for (View view : views) {
                            serviceLayout.addView(view);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the fragment is destroyed.
        presenter.release();
    }
}
