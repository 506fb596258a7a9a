/*
 * Lets the user compose a play entry with a title, a summary of at least 30 characters, photos
 * with one marked as cover, a place of the entry's type and share options, then hands everything
 * to PlayCreateActivity. Photos come from GalleryPicker or from the system picker, and the first
 * photo's EXIF GPS position drives presenter.searchPlaces. applyCityData, setPlaces, checkBind2
 * and uncheckBind2 are the public entry points for loaded cities, candidate places and share
 * authorization. images and imagePaths are kept index-aligned, and every edit raises modified so
 * leaving asks for confirmation.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.PlaceListAdapter;
import cn.beldevan.nilai.adapter.PlayImageGridAdapter;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.Play;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.presenter.PlayEditPresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 编辑游记页
 */
public class PlayEditActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Request codes routed in onActivityResult: REQUEST_PICK_IMAGE for the single-image replace
   * picker, REQUEST_SELECT_PLACE for the place search screen.
   */
  private static final int REQUEST_PICK_IMAGE = 12;
  private static final int REQUEST_SELECT_PLACE = 13;

  /**
   * Labels indexed by type, so type and place.type must be 0 to 3; the label is used in the place
   * placeholder, the missing-place toast and the search screen title.
   */
  private static final String[] typeNames = {"美食", "住宿", "景点", "特色体验"};
  /**
   * Static, so shared by every instance; onCreate resets it, and the first GalleryPicker result
   * with paths clears it after making its first path the cover, so later picks keep the chosen
   * cover.
   */
  private static boolean firstLoad = true;

  // views
  private EditText titleEdit, summaryEdit;
  private GridView imageGrid;
  private PlayImageGridAdapter imageAdapter;
  private PlaceListAdapter placeAdapter;
  private LinearLayout placeInfoLayout;
  private TextView placeNameText;
  private CheckBox bind1CheckBox, bind2CheckBox;
  private ImageView clearPlaceButton, selectPlaceButton;
  private PlayEditPresenter presenter;
  private Context context;

  private Play play;
  private Place place;
  private List<Place> places;

  // 城市列表
  private List<SpotCity.City> cities;

  /**
   * weiboExpired is 0 when the bind2 share can be checked and nonzero when it cannot; clickedIndex
   * is written by both the place and the image click listeners.
   */
  private int type, weiboExpired, clickedIndex;
  /**
   * Must stay index-aligned with imagePaths, because cover marking and removal work by position in
   * both lists.
   */
  private ArrayList<Image> images;

  //拍摄照片地址
  private ArrayList<String> imagePaths;
  /**
   * Cover photo path; refreshImages marks the image at the matching position of imagePaths as the
   * cover.
   */
  private String coverPath;
  /**
   * -1 means no replacement is pending; the replace action stores the index here before pickImage,
   * and onActivityResult consumes it and resets it.
   */
  private int replaceIndex = -1;
  /**
   * Set by every edit; the back paths ask for confirmation only while it is true.
   */
  public boolean modified = false;

  private UMShareAPI shareApi;

  /**
   * The order matters: initViews binds the widgets, initData creates play and place with the
   * intent's type, and setupListeners needs both to build the empty lists and draw the first
   * state.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    presenter = new PlayEditPresenter(this);
    setContentView(R.layout.activity_play_edit);
    shareApi = UMShareAPI.get(PlayEditActivity.this);
    firstLoad = true;
    modified = false;

    initViews();
    initData();
    setupListeners();
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    ActionToolBar topBar = ViewFinder.find(this, R.id.action_tool_bar);
    titleEdit = ViewFinder.find(this, R.id.et_playedit_title);
    summaryEdit = ViewFinder.find(this, R.id.et_playedit_summary);
    imageGrid = ViewFinder.find(this, R.id.gridView_playedit_image);
    RelativeLayout placeInfoNameLayout = ViewFinder.find(this, R.id.rl_place_info);
    placeNameText = ViewFinder.find(this, R.id.tv_playedit_placeinfo_name);
    placeAdapter = new PlaceListAdapter(context, new Place[0], placeClickListener);
    RecyclerView placeListView = ViewFinder.find(this, R.id.rv_playedit);
    placeListView.setAdapter(placeAdapter);
    LinearLayout bind1Layout = ViewFinder.find(this, R.id.ll_playedit_bind1);
    bind1CheckBox = ViewFinder.find(this, R.id.chb_playedit_bind1);
    LinearLayout bind2Layout = ViewFinder.find(this, R.id.ll_playedit_bind2);
    bind2CheckBox = ViewFinder.find(this, R.id.chb_playedit_bind2);
    placeInfoLayout = ViewFinder.find(this, R.id.ll_playedit_myhlist);
    clearPlaceButton = ViewFinder.find(this, R.id.iv_place_clear);
    selectPlaceButton = ViewFinder.find(this, R.id.iv_place_info_select);
    topBar.setOnClickListener(this);
    summaryEdit.setOnClickListener(this);
    placeInfoNameLayout.setOnClickListener(this);
    clearPlaceButton.setOnClickListener(this);
    bind1Layout.setOnClickListener(this);
    bind2Layout.setOnClickListener(this);
  }

  /**
   * 刷新图片列表
   */
  private void refreshImages() {
    // Cover flags are recomputed only while images and imagePaths have equal size; each flag is
    // true exactly when that position's path equals coverPath, so choosing a new cover clears the
    // old one.
    if (!TextUtils.isEmpty(play.summary)) {
      summaryEdit.setText(play.summary);
    }

    if (!TextUtils.isEmpty(coverPath) && images.size() == imagePaths.size()) {
      for (int i = 0; i < imagePaths.size(); i++) {
        images.get(i).isCover = imagePaths.get(i).equals(coverPath);
      }
    }

    // The adapter is created on the first refresh only and is then handed the current list, since
    // onSuccess replaces the images list object.
    if (imageAdapter == null) {
      imageAdapter = new PlayImageGridAdapter(context, images, imageClickListener);
      imageGrid.setAdapter(imageAdapter);
    } else {
      imageAdapter.setImages(images);
      imageAdapter.notifyDataSetChanged();
    }
    refreshPlaceInfo();
  }

  /**
   * A place counts as chosen when both spotName and name are set; then its name and the clear
   * button show. Otherwise the type placeholder and select arrow show, and the candidate list
   * appears only when candidates exist.
   */
  private void refreshPlaceInfo() {
    Place[] places = new Place[this.places.size()];
    for (int i = 0; i < places.length; i++) {
      places[i] = this.places.get(i);
    }
    if (!TextUtils.isEmpty(place.spotName) && !TextUtils.isEmpty(place.name)) {
      placeNameText.setText(place.name);
      placeInfoLayout.setVisibility(View.GONE);
      clearPlaceButton.setVisibility(View.VISIBLE);
      selectPlaceButton.setVisibility(View.GONE);
    } else {
      placeNameText.setText(typeNames[place.type] + "所在地");
      clearPlaceButton.setVisibility(View.GONE);
      selectPlaceButton.setVisibility(View.VISIBLE);
      if (this.places != null && this.places.size() > 0) {
        placeInfoLayout.setVisibility(View.VISIBLE);
      } else {
        placeInfoLayout.setVisibility(View.GONE);
      }
    }
    placeAdapter.setPlaces(places);
  }

  /**
   * 初始化页面所需要的数据
   */
  private void initData() {
    // A missing type extra defaults to 0, the first label.
    type = getIntent().getIntExtra("type", 0);
    play = new Play();
    play.type = type;
    place = new Place();
    place.type = type;
    // applyCityData is the public entry that stores the loaded cities and share settings.
    presenter.loadCities();
  }

  /**
   * 设置页面上各个控件的可用属性
   */
  private void setupListeners() {
    placeNameText.setText(typeNames[place.type] + "所在地");
    // The candidate, image and path lists start empty here, after initData, so the first refresh
    // below draws an empty grid and the unselected place state.
    cities = new ArrayList<>();
    places = new ArrayList<>();
    titleEdit.addTextChangedListener(titleWatcher);

    images = new ArrayList<>();
    imagePaths = new ArrayList<>();
    refreshImages();
    refreshPlaceInfo();

    bind2CheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<Object> list = new ArrayList<>();
            list.add(buttonView);
            list.add(Boolean.valueOf(isChecked));
            // Passes the button and new state with this listener's class and method descriptor to
            // MobileDispatcher before the handling below.
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity$1",
                "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
            // While weiboExpired is nonzero any check is undone; the nested setChecked fires this
            // listener again only when the state really changes, so it ends after one extra call.
            if (weiboExpired == 0) bind2CheckBox.setChecked(isChecked);
            else bind2CheckBox.setChecked(false);
            // Any change, including checks applyCityData makes while restoring saved share types,
            // marks the page modified.
            modified = true;
          }
        });

    bind1CheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            List<Object> list = new ArrayList<>();
            list.add(buttonView);
            list.add(Boolean.valueOf(isChecked));
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity$2",
                "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
            modified = true;
          }
        });
  }

  /**
   * 显示是否放弃编辑的对话框
   */
  void confirmDiscard() {
    // Confirming dismisses and finishes without saving; cancel just closes the dialog.
    new android.support.v7.app.AlertDialog.Builder(PlayEditActivity.this).setTitle("是否放弃编辑？")
        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
          }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
  }

  /**
   * 标题编辑
   */
  TextWatcher titleWatcher = new TextWatcher() {
    private CharSequence previousText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Every change, even clearing the text, updates play.title, which publishing requires to be
      // non-empty.
      modified = true;
      play.title = s.toString();
    }
  };

  /**
   * 图片操作对话框
   */
  public void showImageDialog(final int index) {
    // The dialog is shown before its window is sized and given content; the width is the screen
    // width minus 90dp and it is shifted 20dp up from vertical center.
    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = SystemInfo.screenWidth - SystemInfo.dp2px(90);
    lp.y = SystemInfo.dp2px(-20);
    window.setAttributes(lp);

    window.setGravity(Gravity.CENTER_VERTICAL);
    window.setContentView(R.layout.dialog_play_edit_image);
    RelativeLayout coverLayout = (RelativeLayout) window.findViewById(R.id.rl_edit_image_attr_0);
    RelativeLayout replaceLayout = (RelativeLayout) window.findViewById(R.id.rl_edit_image_attr_1);
    RelativeLayout removeLayout = (RelativeLayout) window.findViewById(R.id.rl_edit_image_attr_2);

    coverLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity$7", "onClick",
            "onClick(Landroid/view/View;)V");
        // The cover is tracked by path, so refreshImages can re-mark it after the lists change.
        coverPath = imagePaths.get(index);
        refreshImages();
        refreshPlaceInfo();
        dialog.dismiss();
      }
    });
    replaceLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity$8", "onClick",
            "onClick(Landroid/view/View;)V");
        // The index is remembered because the picked image only arrives later in onActivityResult.
        replaceIndex = index;
        pickImage();
        dialog.dismiss();
      }
    });
    removeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity$9", "onClick",
            "onClick(Landroid/view/View;)V");
        // Both lists drop the same position so they stay aligned; if the removed photo was the
        // cover, no image matches coverPath afterwards and publishing asks for a new cover.
        images.remove(index);
        imagePaths.remove(index);
        refreshImages();
        refreshPlaceInfo();
        dialog.dismiss();
      }
    });
  }


  // 地点点击事件
  private NoDoubleClickListener placeClickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      // The tag holds the candidate's position. The tapped candidate is copied, its source set to
      // 0, and the current place's spotId and spotName carried over, so the chosen city survives
      // the switch.
      if (v.getTag() != null) {
        modified = true;
        clickedIndex = (int) v.getTag();
        String spotId = place.spotId;
        String spotName = place.spotName;
        Place p = places.get(clickedIndex);
        place = (Place) p.clone();
        place.source = 0;
        place.spotId = spotId;
        place.spotName = spotName;
        refreshPlaceInfo();
      }
    }
  };

  private NoDoubleClickListener imageClickListener =
      new NoDoubleClickListener() {
        @Override public void onDebouncedClick(View v) {
          if (v.getTag() != null) {
            clickedIndex = (int) v.getTag();
            // A tag equal to images.size(), one past the last photo, opens GalleryPicker with the
            // current paths; any other tag opens the photo dialog for that position.
            if (clickedIndex == images.size()) {
              // goto select image
              GalleryPicker.openGallery(context, new GalleryPicker.GalleryCallback() {
                @Override public void onStart() {

                }

                @Override
                public void onSuccess(List<String> imagePathsListFromCamera) {
                  modified = true;
                  // 加入拍摄的图片
                  imagePaths = (ArrayList<String>) imagePathsListFromCamera;
                  images = new ArrayList<>();
                  Image image;
                  String imagePath;
                  for (int i = 0; i < imagePaths.size(); i++) {
                    imagePath = imagePaths.get(i);
                    // Only the first path's EXIF position is read, and it later feeds
                    // updateLocation.
                    if (i == 0) readExifLocation(imagePath);
                    image = new Image();
                    image.filePath = imagePath;

                    if (images == null) {
                      continue;
                    }
                    if (images.size() > 6) {
                      break;
                    }
                    images.add(image);
                  }
                  // Only the first non-empty pick on a screen sets the cover; later picks leave
                  // coverPath unchanged.
                  if (imagePaths != null && imagePaths.size() > 0 && firstLoad) {
                    firstLoad = false;
                    coverPath = imagePaths.get(0);
                  }
                  // Candidates are searched before redrawing, using whatever lat and lng
                  // readExifLocation left in place.
                  updateLocation();
                  refreshImages();
                  refreshPlaceInfo();
                }

                @Override public void onCancel() {

                }

                @Override public void onError() {

                }

                @Override public void onFinish() {

                }
              }, imagePaths, true, 6, true);
            } else {
              showImageDialog(clickedIndex);
            }
          }
        }
      };

  public void pickImage() {
    Intent intent;
    if (Build.VERSION.SDK_INT < 19) {
      intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
    } else {
      intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
    startActivityForResult(intent, REQUEST_PICK_IMAGE);
  }

  @Override
  public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    list.add(v);
    // Passes the clicked view with this class and method descriptor to MobileDispatcher before
    // routing by id.
    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlayEditActivity", "onClick",
        "onClick(Landroid/view/View;)V");
    switch (v.getId()) {
      case R.id.btn_back:
        if (modified) confirmDiscard();
        else finish();
        break;
      // Publishing checks, in order: title, a trimmed summary of at least 30 characters, at least
      // one photo, a cover photo, and a place with spotId and name; the first failure shows a
      // toast and stops.
      case R.id.btn_right_text: // 将数据整合，发布
        if (TextUtils.isEmpty(play.title)) {
          ToastUtils.showShort("请填写标题！");
          return;
        }
        String summary = summaryEdit.getText().toString().trim();
        if (TextUtils.isEmpty(summary)) {
          ToastUtils.showShort("请填写描述！");
          return;
        } else if (summary.length() < 30) {
          ToastUtils.showShort("描述不少于30字！");
          return;
        }
        play.summary = summary;
        if (images != null) {
          if (images.size() == 0) {
            ToastUtils.showShort("请至少选择一张照片！");
            return;
          }
          boolean hasCover = false;
          for (Image image : images) {
            if (image.isCover) {
              hasCover = true;
              break;
            }
          }
          if (!hasCover) {
            ToastUtils.showShort("请点击一张图片设置为封面！");
            return;
          }
        }
        if (TextUtils.isEmpty(place.spotId) || TextUtils.isEmpty(place.name)) {
          ToastUtils.showShort("请选择" + typeNames[place.type] + "所在地！");
          return;
        }
        // Checked share rows become a comma list: both checked gives "0,1", only bind2 gives "1",
        // none gives an empty string.
        List<String> shareTypes = new ArrayList<>();
        if (bind1CheckBox.isChecked()) shareTypes.add("0");
        if (bind2CheckBox.isChecked()) shareTypes.add("1");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < shareTypes.size(); i++) {
          if (i == shareTypes.size() - 1) builder.append(shareTypes.get(i));
          else builder.append(shareTypes.get(i) + ",");
        }
        play.shareType = builder.toString();
        // Play, images and place go to PlayCreateActivity as extras, and this screen finishes so
        // back does not return to it.
        Intent intent = new Intent(PlayEditActivity.this, PlayCreateActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("play", play);
        intent.putExtra("placeInfo", place);
        startActivity(intent);
        finish();
        break;
      case R.id.rl_place_info: { // 选择产生地点
        // Searching needs the loaded cities, sent as JSON with the type, its label and single
        // selection.
        if (cities != null && cities.size() > 0) {
          intent = new Intent(PlayEditActivity.this, SearchJourneyActivity.class);
          intent.putExtra("city", JSON.toJSONString(cities));
          intent.putExtra("type", type);
          intent.putExtra("title", typeNames[type]);
          intent.putExtra("multiSelect", false);
          startActivityForResult(intent, REQUEST_SELECT_PLACE);
        } else {
          ToastUtils.showShort("请重新获取数据！");
        }
        break;
      }
      case R.id.iv_place_clear:
        // Only the name is blanked, keeping spotId and spotName, which returns refreshPlaceInfo to
        // the unselected state.
        place.name = "";
        refreshPlaceInfo();
        break;
      case R.id.ll_playedit_bind1:
        if (bind1CheckBox.isChecked()) {
          bind1CheckBox.setChecked(false);
        } else {
          bind1CheckBox.setChecked(true);
        }
        break;
      case R.id.ll_playedit_bind2:
        // When weiboExpired is 1 authorization starts with type 2, and the toggle below is undone
        // by bind2's listener until checkBind2 resets weiboExpired.
        if (weiboExpired == 1) authorizeShare(SHARE_MEDIA.SINA, 2);
        if (bind2CheckBox.isChecked()) {
          bind2CheckBox.setChecked(false);
        } else {
          bind2CheckBox.setChecked(true);
        }
        break;
    }
  }

  /**
   * Requests platform info through UMShareAPI; for SINA the returned map is reshaped and sent as
   * JSON with the user's id, password and the given type to savePlay. With no logged-in user the
   * result is dropped and no toast shows.
   */
  private void authorizeShare(SHARE_MEDIA platform, final int type) {
    shareApi.getPlatformInfo(PlayEditActivity.this, platform, new UMAuthListener() {
      @Override
      public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (map != null) {
          if (SHARE_MEDIA.SINA == share_media) {// 新浪的需要格式化后台需要的数据
            User user = UserSession.getInstance().getUser();
            if (user == null) return;
            // The expiration is computed from the original map before the two puts overwrite its
            // expiration key; uid and iconurl are then copied to openId and logo.
            String expiration = formatExpiration(map);
            map.put("expires_in", expiration);
            map.put("expiration", expiration);
            if (map.containsKey("uid")) map.put("openId", map.get("uid"));
            if (map.containsKey("iconurl")) map.put("logo", map.get("iconurl"));
            presenter.savePlay(user.userId, user.password, type, JSON.toJSONString(map));
          }
          Toast.makeText(PlayEditActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
        }
      }

      @Override public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Toast.makeText(PlayEditActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
      }

      @Override public void onCancel(SHARE_MEDIA share_media, int i) {
        Toast.makeText(PlayEditActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * An expiration entry is read as epoch milliseconds; without one the result is 30 days from now,
   * either way formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
   */
  private String formatExpiration(Map<String, String> map) {
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    if (map.containsKey("expiration")) {
      calendar.setTimeInMillis(new Long(map.get("expiration")));
    } else { // 没有过期时间时取30天后
      calendar.add(Calendar.DATE, 30);
    }
    return format.format(calendar.getTime());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only successful results carrying data are handled; a cancelled picker leaves replaceIndex as
    // it was.
    if (resultCode == Activity.RESULT_OK && intent != null) {
      switch (requestCode) {
        case REQUEST_PICK_IMAGE:
          modified = true;
          Uri selectedImage = intent.getData();
          String[] filePathColumn = {
              MediaStore.Images.Media.DATA
          };
          // managedQuery resolves the picked URI's DATA column, and the file path is read from the
          // first row.
          Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
          int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
          cursor.moveToFirst();
          String filePath = cursor.getString(columnIndex);
          readExifLocation(filePath);
          Image image = new Image();
          image.filePath = filePath;
          // Only a pending replacement changes the photos: the path is written into the image at
          // replaceIndex and the marker goes back to -1.
          if (images != null && images.size() <= 6 && replaceIndex != -1) {
            images.get(replaceIndex).filePath = filePath;
            imagePaths.set(replaceIndex, filePath);
            replaceIndex = -1;
          }
          updateLocation();
          refreshImages();
          refreshPlaceInfo();
          break;
        case REQUEST_SELECT_PLACE:
          // The search screen returns a JSON array; its first entry becomes the whole place,
          // replacing spotId and spotName too.
          List<Place> places = JSON.parseArray(intent.getStringExtra("data"), Place.class);
          if (StringUtils.isNotEmpty(places)) {
            place = places.get(0);
            refreshImages();
            refreshPlaceInfo();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * EXIF GPS values are three rationals of degrees, minutes and seconds; "31/1,12/1,3000/100"
   * gives 31 + 12/60 + 30/3600 = 31.2083 as a decimal string. A part without two numbers stays 0,
   * seconds are read only when minutes parsed, and any exception is printed, leaving earlier
   * values.
   */
  void readExifLocation(String filePath) {
    try {
      ExifInterface exifInterface = new ExifInterface(filePath);
      String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
      String lng = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
      String latRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
      String lngRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

      if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(lng)) {
        String[] ltArr = latitude.split(",");
        String[] lgArr = lng.split(",");
        Double latTime = 0.0d;
        Double latMinute = 0.0d;
        Double latSecond = 0.0d;
        Double lngTime = 0.0d;
        Double lngMinute = 0.0d;
        Double lngSecond = 0.0d;
        String doubleStr[];
        boolean minuteParsed;
        if (ltArr.length == 3) {

          doubleStr = ltArr[0].split("/");
          if (doubleStr.length == 2) {
            latTime = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          doubleStr = ltArr[1].split("/");
          minuteParsed = doubleStr.length == 2;
          if (minuteParsed) {
            latMinute = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          doubleStr = ltArr[2].split("/");
          // 秒的部分按分的格式判断
          if (minuteParsed) {
            latSecond = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          Double result = latTime + (latMinute / 60) + (latSecond / 3600);
          if ("S".equalsIgnoreCase(latRef)) result = -result;
          place.lat = result + "";
        }

        if (lgArr.length == 3) {

          doubleStr = lgArr[0].split("/");

          if (doubleStr.length == 2) {
            lngTime = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          doubleStr = lgArr[1].split("/");
          minuteParsed = doubleStr.length == 2;
          if (minuteParsed) {
            lngMinute = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          doubleStr = lgArr[2].split("/");
          // 秒的部分按分的格式判断
          if (minuteParsed) {
            lngSecond = Double.parseDouble(doubleStr[0]) / Double.parseDouble(doubleStr[1]);
          }

          Double result = lngTime + (lngMinute / 60) + (lngSecond / 3600);
          if ("W".equalsIgnoreCase(lngRef)) result = -result;
          place.lng = result + "";
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Searches only when both coordinates are known, passing the play's type.
   */
  private void updateLocation() {
    if (!TextUtils.isEmpty(place.lat) && !TextUtils.isEmpty(place.lng))
      presenter.searchPlaces(play.type, "", place.lat + "," + place.lng, 1);
  }

  @Override public void onBackPressed() {
    // Modified pages ask first; unmodified ones finish directly.
    if (modified) confirmDiscard();
    else {
      finish();
      super.onBackPressed();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * weiboExpired is stored before the share boxes are restored, so bind2's listener sees the new
   * value; restoring checks also sets modified. The first city becomes the place's default spot,
   * which the selected state and publishing both need.
   */
  public void applyCityData(SpotCity spotCity) {
    cities = spotCity.cityList;
    weiboExpired = spotCity.weiboExpired;
    if (!TextUtils.isEmpty(spotCity.shareType)) {
      String[] shareTypeStr = spotCity.shareType.split(",");
      for (String s : shareTypeStr) {
        if (s.equals("0")) bind1CheckBox.setChecked(true);
        if (s.equals("1")) bind2CheckBox.setChecked(true);
      }
    }
    if (cities != null && cities.size() > 0) {
      place.spotId = cities.get(0).spotId;
      place.spotName = cities.get(0).name;
    }
  }

  /**
   * Replaces the list whose positions placeClickListener resolves and shows the list row only when
   * it is non-empty; unlike refreshPlaceInfo it leaves the selected-place display alone.
   */
  public void setPlaces(List<Place> places) {
    this.places = places;
    Place[] placeArr = new Place[this.places.size()];
    for (int i = 0; i < placeArr.length; i++) {
      placeArr[i] = this.places.get(i);
    }

    if (this.places != null && this.places.size() > 0) {
      placeInfoLayout.setVisibility(View.VISIBLE);
    } else {
      placeInfoLayout.setVisibility(View.GONE);
    }
    placeAdapter.setPlaces(placeArr);
  }

  public void uncheckBind2() {
    // Leaves weiboExpired unchanged, so later checks stay blocked while it is nonzero.
    bind2CheckBox.setChecked(false);
  }

  public void checkBind2() {
    // The flag is cleared first so bind2's listener keeps the check instead of undoing it.
    this.weiboExpired = 0;
    bind2CheckBox.setChecked(true);
  }

}
