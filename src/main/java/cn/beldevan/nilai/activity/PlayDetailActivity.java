/*
 * Shows the detail screen for one play, whose id comes from the launching intent. The presenter
 * loads it and calls back onDetailLoaded, onLoadFailed, onFavoriteAdded, onFavoriteRemoved,
 * onDeleteSuccess or onRequestError. Loaded data fills the image area, the title card, the praise
 * and wish-list toggles, the guide card and a two-column service grid. It is also kept in fields
 * such as praiseId, wishListId, praiseCount, guideUserId, shareInfo and imageList, which later
 * clicks read. The bottom button and the praise and wish-list toggles first ask a logged-out user
 * to log in through loginListener, which refreshes currentUser and reloads on login. onCreate must
 * find views and bind listeners before loadData, since loading uses the status layout.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.PlayDetailImageAdapter;
import cn.beldevan.nilai.data.PlayDetail;
import cn.beldevan.nilai.decoration.EdgeSpacingDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.presenter.PlayDetailPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountListener;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩法详情，也叫“私房玩法”<br/>
 * 框架：ScrollView + RecyclerView
 * <ul>
 * <li>{@link PlayDetailPresenter} 负责请求数据
 * <li>RecyclerView 负责图片展示
 */
public class PlayDetailActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Intent extra key shared by createIntent and onCreate; a missing or empty value makes onCreate
   * close the screen.
   */
  private static final String EXTRA_PLAY_ID = "mPlayId";

  /**
   * Type codes sent to the presenter's add and remove calls and matched again in onFavoriteAdded
   * and onFavoriteRemoved to choose which toggle to update.
   */
  private static final int WISH_LIST_TYPE = 1;

  private static final int PRAISE_TYPE = 3;

  public static Intent createIntent(Context context, String playId) {
    Intent intent = new Intent(context, PlayDetailActivity.class);
    intent.putExtra(EXTRA_PLAY_ID, playId);
    return intent;
  }

  private StatusLayout statusLayout;

  private BottomButton bottomButton;

  private ActionToolBar mToolBar;

  private TextView mTitleTxt;

  private SimpleDraweeView firstImageView;

  private SimpleDraweeView secondImageView;

  private RecyclerView imageRecyclerView;

  private TextView playTitleText;

  private TextView playSummaryText;

  private TextView priceText;

  private TextView praiseText;

  private TextView wishListText;

  private TextView shareText;

  private GridLayout servicesLayout;

  /**
   * Kept so bindImageGrid can remove the previous decoration before adding a new one; otherwise
   * each reload would stack another spacing decoration on the list.
   */
  private EdgeSpacingDecoration itemDecoration;

  /**
   * Latest image list from the detail, null or empty when there are none; getImageUrls turns it
   * into the URL array for the image browser.
   */
  @Nullable
  private List<PlayDetail.Detail.ImageList> imageList;

  /**
   * Guide's user id, set in bindGuide; it starts empty, which never equals a logged-in user's
   * non-empty id in isOwner.
   */
  private String guideUserId = "";

  // 工具类
  private PlayDetailPresenter presenter;

  // 数据
  private String playId;

  /**
   * Null when logged out; read in onCreate and refreshed by loginListener after a login.
   */
  @Nullable
  private cn.beldevan.nilai.data.User currentUser;

  /**
   * Non-empty means the play is already in the wish list, so toggleFavorite removes by this id
   * instead of adding. Removal sets it to an empty string, which TextUtils.isEmpty treats like
   * null.
   */
  @Nullable
  private String wishListId;

  /**
   * Displayed praise count, changed locally by one on each add or remove callback instead of being
   * reloaded.
   */
  private int praiseCount;

  /**
   * Same role as wishListId, for praise.
   */
  @Nullable
  private String praiseId;

  /**
   * May be null when the detail carries no share info; share checks for that.
   */
  private PlayDetail.Detail.ShareInfo shareInfo;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Validation runs before setContentView, so an empty id finishes the activity with no views
    // bound and nothing after the return runs.
    playId = getIntent().getStringExtra(EXTRA_PLAY_ID);
    if (TextUtils.isEmpty(playId)) {
      ToastUtils.showShort("玩法 id 有误");
      finish();
      return;
    }
    presenter = new PlayDetailPresenter(this);

    setContentView(R.layout.activity_play_detail);

    currentUser = UserSession.getInstance().getUser();

    // Views must be found before listeners are bound and before loadData touches statusLayout.
    initViews();
    bindListeners();
    loadData();
  }

  private void loadData() {
    // The presenter's result later switches the status layout to content or failure.
    statusLayout.showLoading();
    presenter.loadPlayDetail(playId);
  }

  @Override
  public boolean isFitsSystemWindows() {
    return false;
  }

  private void initViews() {
    statusLayout = ViewFinder.find(this, R.id.layout_status);
    bottomButton = ViewFinder.find(this, R.id.btn_bottom);

    mToolBar = ViewFinder.find(this, R.id.action_bar);
    // On KitKat and later the toolbar is padded down by the status bar height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mToolBar.setPadding(0, SystemInfo.statusBarHeight, 0, 0);
    }
    mTitleTxt = mToolBar.getTitleTextView();

    firstImageView = ViewFinder.find(this, R.id.sdv_first);
    secondImageView = ViewFinder.find(this, R.id.sdv_second);
    imageRecyclerView = ViewFinder.find(this, R.id.rv_items);

    playTitleText = ViewFinder.find(this, R.id.tv_play_title);
    playSummaryText = ViewFinder.find(this, R.id.tv_play_summary);
    priceText = ViewFinder.find(this, R.id.tv_price);
    praiseText = ViewFinder.find(this, R.id.tv_praise);
    wishListText = ViewFinder.find(this, R.id.tv_wish_list);
    shareText = ViewFinder.find(this, R.id.tv_share);


    servicesLayout = ViewFinder.find(this, R.id.gl_services);
  }

  private void bindListeners() {
    praiseText.setOnClickListener(this);
    wishListText.setOnClickListener(this);
    shareText.setOnClickListener(this);

    // Tapping the status layout calls loadData again, the retry path after showFailure.
    statusLayout.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        loadData();
      }
    });
    mToolBar.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // Delete is re-checked with isOwner even though updateDeleteVisibility only shows the
        // button to the owner.
        int id = v.getId();
        if (id == R.id.btn_back) {
          finish();
        } else if (id == R.id.btn_right_text) {
          if (isOwner()) {
            showDeleteDialog();
          }
        }
      }
    });
    bottomButton.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        // Logged out: ask for login, and loginListener reloads the detail afterwards. Logged in:
        // open the guide's main page for guideUserId.
        if (currentUser == null) {
          AccountManager.getInstance().requireLogin(loginListener);
        } else {
          Navigator.startMainPage(guideUserId, 1);
        }
      }
    });
    // Tags are indexes into the full image list, first view 0 and second view 1, which
    // imageClickListener hands to the image browser.
    firstImageView.setTag(0);
    firstImageView.setOnClickListener(imageClickListener);
    secondImageView.setTag(1);
    secondImageView.setOnClickListener(imageClickListener);
  }

  @NonNull
  private String[] getImageUrls() {
    // Copies each entry's image in order, so array index i matches imageList index i; returns an
    // empty array, never null, for a null or empty list.
    String[] imagesUrls;
    if (imageList != null && imageList.size() != 0) {
      imagesUrls = new String[imageList.size()];
      for (int i = 0; i < imageList.size(); i++) {
        imagesUrls[i] = imageList.get(i).image;
      }
    } else {
      imagesUrls = new String[0];
    }
    return imagesUrls;
  }

  public void onLoadFailed() {
    statusLayout.showFailure();
  }

  public void onDetailLoaded(@NonNull PlayDetail playDetail) {
    // bindGuide must run before updateBottomBar, because isOwner reads the guideUserId that
    // bindGuide sets.
    statusLayout.showContent();

    // images
    bindImages(playDetail.detail.imageList);

    // play card
    PlayDetail.Detail detail = playDetail.detail;
    playTitleText.setText(detail.title);
    playSummaryText.setText(detail.summary);

    // price
    PlayDetail.Detail.PlaceInfo placeInfo = detail.placeInfo;
    if (placeInfo != null) {
      priceText.setVisibility(View.VISIBLE);
      // Text is the place's city name and name joined by a middle dot; without place info the view
      // is hidden.
      priceText.setText(placeInfo.cityName + "·" + placeInfo.name);
    } else {
      priceText.setVisibility(View.GONE);
    }

    // praise
    PlayDetail.Detail.FavoriteInfo commendInfo = detail.commendInfo;
    // Missing commend info counts as zero. A nonzero businessId marks the play as already praised,
    // so praiseId is set and the icon turns red; a zero id leaves praiseId as it was.
    praiseCount = commendInfo == null ? 0 : commendInfo.count;
    praiseText.setText(getString(R.string.praise_num, praiseCount));
    if (commendInfo != null && commendInfo.businessId != 0) {
      praiseId = String.valueOf(commendInfo.businessId);
    }
    updatePraiseIcon();

    // favorite
    PlayDetail.Detail.FavoriteInfo favoriteInfo = detail.favoriteInfo;
    // Same rule as praise: a nonzero businessId becomes wishListId, a zero one leaves it
    // unchanged.
    if (favoriteInfo != null && favoriteInfo.businessId != 0) {
      wishListId = String.valueOf(favoriteInfo.businessId);
    }
    shareInfo = playDetail.detail.shareInfo;

    updateWishListIcon();

    // guide info
    bindGuide(playDetail.user);

    // bottom bar
    updateBottomBar();
  }

  public void updatePraiseIcon() {
    // Red icon when praiseId is non-empty, plain icon for null or empty.
    if (!TextUtils.isEmpty(praiseId)) {
      praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_praise_red, 0, 0, 0);
    } else {
      praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_praise, 0, 0, 0);
    }
  }

  public void updateWishListIcon() {
    if (!TextUtils.isEmpty(wishListId)) {
      wishListText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_wish_list_red, 0, 0, 0);
    } else {
      wishListText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_wish_list, 0, 0, 0);
    }
  }

  @Override
  public void onClick(View v) {
    // The clicked view is passed to MobileDispatcher with this method's name and signature before
    // the id switch.
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayDetailActivity", "onClick",
        "onClick(Landroid/view/View;)V");
    int id = v.getId();
    // Praise and wish-list taps share toggleFavorite and are told apart only by the type code.
    if (id == R.id.tv_praise) {
      toggleFavorite(PRAISE_TYPE);
    } else if (id == R.id.tv_wish_list) {
      toggleFavorite(WISH_LIST_TYPE);
    } else if (id == R.id.tv_share) {
      share();
    } else {
      // do nothing
    }
  }

  public void onDeleteSuccess() {
    ToastUtils.showShort(getString(R.string.request_succeed));
    finish();
  }

  public void onFavoriteAdded(int type,@Nullable String businessId) {
    // Storing the returned id makes the next tap on the same toggle remove it. For praise the
    // prefix increment runs before formatting: a count of 4 shows 5.
    if (type == WISH_LIST_TYPE) {
      wishListId = businessId;
      updateWishListIcon();
    } else if (type == PRAISE_TYPE) {
      praiseId = businessId;
      praiseText.setText(getString(R.string.praise_num, ++praiseCount));
      updatePraiseIcon();
    }
  }

  public void onFavoriteRemoved(int type) {
    // Clearing the id to "" makes the next tap add again; a praise count of 5 shows 4.
    if (type == WISH_LIST_TYPE) {
      wishListId = "";
      updateWishListIcon();
    } else if (type == PRAISE_TYPE) {
      praiseId = "";
      praiseText.setText(getString(R.string.praise_num, --praiseCount));
      updatePraiseIcon();
    }
  }

  public void onRequestError() {
    ToastUtils.showShort(getString(R.string.request_error));
  }

  // [--------------------------------- 交互方法 -----------------------------------]
  private void share() {
    // Sharing needs a non-empty share image URL; otherwise a failure toast is shown.
    if (shareInfo == null || TextUtils.isEmpty(shareInfo.image)) {
      ToastUtils.showShort("分享失败");
    } else {
      ShareHelper.shareImageUrl(this, shareInfo.image);
    }
  }

  private void toggleFavorite(int type) {
    // Login comes first. If an id is stored for the given type, the entry is removed by that id;
    // otherwise it is added by playId. Example: praise with praiseId "12" calls
    // removeFavorite(userId, "12", 3).
    if (currentUser == null) {
      AccountManager.getInstance().requireLogin(loginListener);
    } else if (type == WISH_LIST_TYPE && !TextUtils.isEmpty(wishListId)) {
      presenter.removeFavorite(currentUser.userId, wishListId, type);
    } else if (type == PRAISE_TYPE && !TextUtils.isEmpty(praiseId)) {
      presenter.removeFavorite(currentUser.userId, praiseId, type);
    } else {
      presenter.addFavorite(currentUser.userId, playId, type);
    }
  }

  private void updateDeleteVisibility(String userId) {
    // Delete text is shown only when the given id equals the logged-in user's id; a logged-out
    // user always gets it hidden.
    if (currentUser != null && TextUtils.equals(userId, currentUser.userId)) {
      mToolBar.setRightButtonTextVisible(View.VISIBLE);
      mToolBar.setRightButtonText("删除");
    } else {
      mToolBar.setRightButtonTextVisible(View.GONE);
    }
  }

  /**
   * 显示删除玩法提示窗口
   */
  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Only the positive button starts deletion; the negative button has no listener and just
    // dismisses the dialog.
    builder.setMessage(R.string.dialog_is_delete_play).setPositiveButton(R.string.dialog_cancel_yes,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            presenter.deletePlay(playId);
          }
        }).setNegativeButton(R.string.dialog_cancel_no, null).show();
  }

  private boolean isOwner() {
    // True only for a logged-in user with a non-empty id equal to the guide's id.
    return currentUser != null
        && !TextUtils.isEmpty(currentUser.userId)
        && TextUtils.equals(currentUser.userId, guideUserId);
  }

  private void bindToolbarScrollFade(final ScrollView scrollView) {
    // Lollipop and later only. Below 180 dp of scroll, alpha grows linearly: at 90 dp the ratio is
    // 0.5, the toolbar background alpha is 127 and the title alpha is about 0.5. At or past 180 dp
    // both are fully opaque. mutate keeps the alpha change from spreading to other users of the
    // same drawable.
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      scrollView.getViewTreeObserver().addOnScrollChangedListener(
          new ViewTreeObserver.OnScrollChangedListener() {
            final float maxScrollHeight = SystemInfo.dp2px(180.0f);

            // Starts at -1 so the first callback always applies the alpha.
            int lastScrollY = -1;

            @Override
            public void onScrollChanged() {
              int scrollY = scrollView.getScrollY();
              if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                if (scrollY < maxScrollHeight) {
                  int i = (int) (scrollY / maxScrollHeight * 255);
                  mToolBar.getBackground().mutate().setAlpha(i < 0 ? 0 : i);
                  mTitleTxt.setAlpha(i / 255.0f);
                } else {
                  mToolBar.getBackground().mutate().setAlpha(255);
                  mTitleTxt.setAlpha(1f);
                }
              }
            }
          });
    }
  }

  private final NoDoubleClickListener imageClickListener = new NoDoubleClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      // Opens the browser at the view's tag index over all image URLs; views without a tag are
      // ignored.
      if (v.getTag() != null) {
        openImageBrowser((Integer) v.getTag(), getImageUrls());
      }
    }
  };

  private final NoDoubleClickListener guideClickListener = new NoDoubleClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      // The tag is the guide's user id set in bindGuide; an empty id does nothing, otherwise the
      // guide's page opens with it under "__user_id".
      if (v.getTag() != null) {
        String userId = (String) v.getTag();
        if (!TextUtils.isEmpty(userId)) {
          Intent intent = new Intent(PlayDetailActivity.this, PCCMainActivity.class);
          intent.putExtra("__user_id", userId);
          startActivity(intent);
        }
      }
    }
  };

  private AccountListener loginListener = new AccountListener() {
    @Override
    public void onLogin(User user) {
      currentUser = UserSession.getInstance().getUser();
      if (currentUser != null) {
        loadData();
      }
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onUserInfoUpdated(User user) {

    }
  };

  // bottom bar
  private void updateBottomBar() {
    // Owner: the bottom button is hidden and the bottom spacer shrinks to 16 dp. Others: a 72 dp
    // spacer with the button visible.
    if (isOwner()) {
      bottomButton.setVisibility(View.GONE);
      findViewById(R.id.view_bottom).setMinimumHeight(SystemInfo.dp2px(16.0f));
    } else {
      findViewById(R.id.view_bottom).setMinimumHeight(SystemInfo.dp2px(72.0f));
      bottomButton.setVisibility(View.VISIBLE);
    }
  }

  // images
  private void bindImages(@Nullable List<PlayDetail.Detail.ImageList> images) {

    // Stored before the layout switch so getImageUrls matches what is bound now.
    imageList = images;

    // Layout by count: none hides all three views; one image gets 275 dp; two images get 231 dp
    // each; three or more show the first at 231 dp, hide the second view and put the rest in the
    // grid.
    if (images == null || images.size() == 0) {
      firstImageView.setVisibility(View.GONE);
      secondImageView.setVisibility(View.GONE);
      imageRecyclerView.setVisibility(View.GONE);
    } else if (images.size() == 1) {
      firstImageView.setImageURI(images.get(0).image);
      ((LinearLayout.LayoutParams) firstImageView.getLayoutParams()).height
          = SystemInfo.dp2px(275.0f);
      secondImageView.setVisibility(View.GONE);
      imageRecyclerView.setVisibility(View.GONE);
    } else if (images.size() == 2) {
      secondImageView.setVisibility(View.VISIBLE);
      firstImageView.setImageURI(images.get(0).image);
      secondImageView.setImageURI(images.get(1).image);
      ((LinearLayout.LayoutParams) firstImageView.getLayoutParams()).height
          = SystemInfo.dp2px(231.0f);
      ((LinearLayout.LayoutParams) secondImageView.getLayoutParams()).height
          = SystemInfo.dp2px(231.0f);
      imageRecyclerView.setVisibility(View.GONE);
    } else {
      secondImageView.setVisibility(View.GONE);
      imageRecyclerView.setVisibility(View.VISIBLE);
      firstImageView.setImageURI(images.get(0).image);
      ((LinearLayout.LayoutParams) firstImageView.getLayoutParams()).height
          = SystemInfo.dp2px(231.0f);
      bindImageGrid(imageRecyclerView, images);
    }
  }

  private void bindImageGrid(RecyclerView imageRecyclerView,
      @NonNull List<PlayDetail.Detail.ImageList> imageLists) {

    List<PlayDetail.Detail.ImageList> items = new ArrayList<>();
    // The grid skips the first image because firstImageView shows it; with 5 images it holds
    // indexes 1 to 4, and the decoration is built for 4 items.
    items.addAll(imageLists.subList(1, imageLists.size()));

    if (itemDecoration != null) {
      imageRecyclerView.removeItemDecoration(itemDecoration);
    }
    itemDecoration = new EdgeSpacingDecoration(SystemInfo.dp2px(4.0f), 0.0f, items.size());
    imageRecyclerView.addItemDecoration(itemDecoration);
    imageRecyclerView.setAdapter(new PlayDetailImageAdapter(this, items, imageClickListener));
  }

  private void openImageBrowser(int index, String[] urls) {
    Intent intent = new Intent(this, ImageBrowseActivity.class);
    // The browser receives the start index under "__index" and the full URL array under
    // "__array_urls".
    intent.putExtra("__index", index);
    intent.putExtra("__array_urls", urls);
    startActivity(intent);
  }

  // spot guide info
  @SuppressWarnings("deprecation")
  private void bindGuide(@Nullable PlayDetail.PlayDetailUser user) {

    // A null user leaves the guide card and guideUserId untouched, so ownership checks keep their
    // previous result.
    if (user != null) {
      SimpleDraweeView headPortrait = (SimpleDraweeView) ViewFinder.find(this, R.id.sdv_head_portrait);
      headPortrait.setImageURI(user.logo);
      TextView nickNameTxt = (TextView) ViewFinder.find(this, R.id.tv_guide_name);
      nickNameTxt.setText(user.name);
      mToolBar.setTitle(user.name + "私房玩法");
      guideUserId = user.userId;
      updateDeleteVisibility(user.userId);
      TextView cityNameTxt = (TextView) ViewFinder.find(this, R.id.tv_guide_city);
      cityNameTxt.setText(user.livingCity);
      ViewFinder.find(this, R.id.rl_spot_guide_base).setTag(user.userId);
      ViewFinder.find(this, R.id.rl_spot_guide_base).setOnClickListener(guideClickListener);
      // A value of 1 shows the ice price text in place of the comment frame's first child; any
      // other value does the reverse.
      if (user.hasIcePrice == 1) {
        TextView icePriceTxt = (TextView) ViewFinder.find(this, R.id.tv_ice_price);
        icePriceTxt.setText(user.icePriceText);
        ((FrameLayout) ViewFinder.find(this, R.id.layout_comment)).getChildAt(0).setVisibility(View.GONE);
        ViewFinder.find(this, R.id.tv_ice_price).setVisibility(View.VISIBLE);
      } else {
        ViewFinder.find(this, R.id.tv_ice_price).setVisibility(View.GONE);
        ((FrameLayout) ViewFinder.find(this, R.id.layout_comment)).getChildAt(0).setVisibility(View.VISIBLE);
      }
      // Zero comments hide the count, its unit and the rating bar; with comments, a grade of 0 is
      // shown as 5 stars.
      if (user.commentCount == 0) {
        ViewFinder.find(this, R.id.tv_comment_num).setVisibility(View.GONE);
        ViewFinder.find(this, R.id.tv_comment_num_unit).setVisibility(View.GONE);
        ViewFinder.find(this, R.id.rating_bar).setVisibility(View.GONE);
      } else {
        TextView commentNumTxt = (TextView) ViewFinder.find(this, R.id.tv_comment_num);
        commentNumTxt.setText(String.valueOf(user.commentCount));
        RatingBar ratingBar = (RatingBar) ViewFinder.find(this, R.id.rating_bar);
        ratingBar.setRating(user.commentGrade == 0 ? 5 : user.commentGrade);
        ViewFinder.find(this, R.id.tv_comment_num).setVisibility(View.VISIBLE);
        ViewFinder.find(this, R.id.tv_comment_num_unit).setVisibility(View.VISIBLE);
        ViewFinder.find(this, R.id.rating_bar).setVisibility(View.VISIBLE);
      }
      if (!StringUtils.isEmpty(user.label)) {
        TextView labelTxt = (TextView) ViewFinder.find(this, R.id.tv_guide_label);
        labelTxt.setText(user.label);
        ViewFinder.find(this, R.id.tv_guide_label).setVisibility(View.VISIBLE);
      } else {
        ViewFinder.find(this, R.id.tv_guide_label).setVisibility(View.GONE);
      }
      bindServiceItems(user.infoList);
    }
  }

  private void bindServiceItems(@Nullable List<PlayDetail.PlayDetailUser.InfoList> serviceItems) {
    // Rows are half the item count rounded up: 3 items give ceil(1.5) = 2 rows. Old cells are
    // removed first so a reload does not append duplicates.
    if (serviceItems == null || serviceItems.size() == 0) {
      servicesLayout.setVisibility(View.GONE);
    } else {
      servicesLayout.setVisibility(View.VISIBLE);
      servicesLayout.removeAllViews();
      servicesLayout.setRowCount((int) Math.ceil(serviceItems.size() / 2.0));
      int padding = SystemInfo.dp2px(0.5f);
      // Each cell is half of the screen width minus the 0.5 dp gap, so two cells plus one gap fill
      // a row.
      float itemWidth = (SystemInfo.screenWidth - padding) / 2f;
      for (int i = 0; i < serviceItems.size(); i++) {
        PlayDetail.PlayDetailUser.InfoList item = serviceItems.get(i);
        RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_play_detail, servicesLayout,
            false);
        SimpleDraweeView sdvImage = (SimpleDraweeView) itemLayout.findViewById(R.id.sdv_image);
        sdvImage.setImageURI(item.image);
        TextView keyTxt = ((TextView) itemLayout.findViewById(R.id.tv_key));
        keyTxt.setText(item.title);
        TextView valueTxt = ((TextView) itemLayout.findViewById(R.id.tv_value));
        valueTxt.setText(item.value + item.unit);
        servicesLayout.addView(itemLayout);
        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) itemLayout.getLayoutParams();
        lp.width = (int) itemWidth;
        // Right-column cells get the left gap and cells after the first row get the top gap. With
        // 3 items: index 0 has no margins, index 1 a left gap, index 2 a top gap.
        lp.leftMargin = i % 2 == 0 ? 0 : padding;
        lp.topMargin = i < 2 ? 0 : padding;
      }
      // pad an odd count with an empty cell so the grid stays even
      if (serviceItems.size() % 2 != 0) {
        RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_play_detail, servicesLayout,
            false);
        SimpleDraweeView sdvImage = (SimpleDraweeView) itemLayout.findViewById(R.id.sdv_image);
        sdvImage.setImageURI("");
        TextView keyTxt = ((TextView) itemLayout.findViewById(R.id.tv_key));
        keyTxt.setText("");
        TextView valueTxt = ((TextView) itemLayout.findViewById(R.id.tv_value));
        valueTxt.setText("");
        servicesLayout.addView(itemLayout);
        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) itemLayout.getLayoutParams();
        lp.width = (int) itemWidth;
        lp.leftMargin = padding;
        lp.topMargin = serviceItems.size() < 2 ? 0 : padding;
      }
    }
  }

  @Override
  protected void onDestroy() {
    // The share helper is released before super.onDestroy; loginListener is unregistered
    // afterwards so later logins no longer reach this activity.
    ShareHelper.release2(this);
    super.onDestroy();
    AccountManager.getInstance().removeListener(loginListener);
  }

}
