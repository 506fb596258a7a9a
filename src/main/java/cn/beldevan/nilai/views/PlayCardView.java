/*
 * Card view for a single play: it shows the play's author, cover, text, place, and praise and wish
 * state. Its buttons open the author's page, share an image, or add or remove favorites. Child
 * views are looked up in onFinishInflate, so binding works only after inflation. Favorite requests
 * go through a nested presenter that runs the API call in the background and posts the result to
 * the main thread. There the shared play object and button icons are updated, if the view still
 * exists and still shows the same play.
 */
package cn.beldevan.nilai.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.user.UserSession;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayCardView extends LinearLayout implements View.OnClickListener {

	public PlayCardView(Context context) {
		super(context);
	}

	public PlayCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private RelativeLayout headerLayout;

	private SimpleDraweeView userLogo;
	private SimpleDraweeView coverImage;

	private TextView userName;
	private TextView userSummary;
	private TextView playTypeName;
	private TextView titleText;
	private TextView summaryText;
	private TextView locationText;

	private Button privateLetterButton;
	private TextView praiseButton;
	private TextView wishButton;
	private TextView shareButton;

	/**
	 * Created in onFinishInflate; its callbacks fetch this view with get() and skip all updates
	 * when that returns null.
	 */
	private PlayCardPresenter presenter;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		presenter = new PlayCardPresenter(this);

		headerLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_header);

		userLogo = (SimpleDraweeView) ViewFinder.findView(this, R.id.dv_user_logo);
		userName = (TextView) ViewFinder.findView(this, R.id.tv_user_name);
		coverImage = (SimpleDraweeView) ViewFinder.findView(this, R.id.dv_play_image);

		userSummary = (TextView) ViewFinder.findView(this, R.id.tv_user_summary);
		playTypeName = (TextView) ViewFinder.findView(this, R.id.tv_play_type_name);

		titleText = (TextView) ViewFinder.findView(this, R.id.tv_title);
		summaryText = (TextView) ViewFinder.findView(this, R.id.tv_summary);
		locationText = (TextView) ViewFinder.findView(this, R.id.tv_city_location_name);

		privateLetterButton = (Button) ViewFinder.findView(this, R.id.btn_private_letter);
		// This view handles all four button clicks itself; onClick tells them apart by comparing
		// the clicked view's identity.
		privateLetterButton .setOnClickListener(this);
		praiseButton = (TextView) ViewFinder.findView(this, R.id.btn_praise);
		praiseButton .setOnClickListener(this);
		wishButton = (TextView) ViewFinder.findView(this, R.id.btn_wish_list);
		wishButton .setOnClickListener(this);
		shareButton = (TextView) ViewFinder.findView(this, R.id.btn_share);
		shareButton .setOnClickListener(this);
	}

	/**
	 * The play currently shown; presenter callbacks change its commendInfo and favoriteInfo in
	 * place, so the object passed to bindPlayInfo is modified directly.
	 */
	private TGPlay play;

	public void bindPlay(TGPlay play, boolean showHeader) {
		headerLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		bindPlayInfo(play);
	}

	public void bindPlayInfo(TGPlay play) {
		this.play = play;

		// play and its userInfo, coverImage, placeInfo and commendInfo are dereferenced without
		// checks here and must all be non-null.
		userLogo.setImageURI(Uri.parse(play.userInfo.logo));
		userName.setText(play.userInfo.name);
		userSummary.setText(play.userInfo.summary);
		coverImage.setImageURI(Uri.parse(play.coverImage.thumbnail));

		playTypeName.setText(play.typeName);
		titleText.setText(play.title);
		summaryText.setText(play.summary);
		locationText.setText(play.placeInfo.cityName + "-" + play.placeInfo.name);

		praiseButton.setText(formatPraiseCount(play.commendInfo.count));
		updatePraiseState();
		updateWishState();

		// The play id is stored as the tag of both toggle buttons, so presenter callbacks can tell
		// whether the card was rebound to another play while a request was running.
		this.praiseButton.setTag(play.playId);
		this.wishButton.setTag(play.playId);
	}

	/**
	 * Zero shows the bare label resource; any other count follows the label after a space, e.g. 12
	 * gives the label then " 12".
	 */
	private String formatPraiseCount(int count) {
		if(count == 0) {
			return SystemInfo.getResString(R.string.zan);
		}
		return SystemInfo.getResString(R.string.zan)+" " +count;
	}

	public void updatePraiseState(){
		// A selected value of 0 means not praised and shows the plain icon; any other value shows
		// the red icon.
		if(play.commendInfo.selected == 0){
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_praise, 0, 0, 0);
		}else{
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_praise_red, 0, 0, 0);
		}
	}

	public void updateWishState(){
		if(play.favoriteInfo.selected == 0){
			wishButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_wish_list, 0, 0, 0);
		}else{
			wishButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_card_btn_wish_list_red, 0, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is wrapped in a list and reported to MobileDispatcher with this class,
		// method name and signature before any handling.
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/PlayCardView", "onClick",
				"onClick(Landroid/view/View;)V");
		// The user is read on every click; on praise or wish, a null user leads to
		// Navigator.logoutAccount instead of a request.
		User user = UserSession.getInstance().getUser();
		if (v == privateLetterButton) {
			if(play != null){
                Navigator.startMainPage(play.userId,1);
            }
		}
		else if (v == praiseButton) {
			if(user == null){
				Navigator.logoutAccount();
			}else{
				// Toggles praise: if not yet selected, it adds a favorite with category "3"; if
				// selected, it cancels the favorite using the stored businessId.
				if(play.commendInfo.selected == 0){
					presenter.addFavorite(R.id.btn_praise,user.userId,"3",play.playId);
				}else{
					presenter.cancelFavorite(R.id.btn_praise, user.userId,play.playId,play.commendInfo.businessId);
				}
			}
		}
		else if (v == wishButton) {
			if(user == null){
				Navigator.logoutAccount();
			}else{
				if(play.favoriteInfo.selected == 0){
					// The wish list works the same way but adds with category "1" and tracks
					// favoriteInfo instead of commendInfo.
					presenter.addFavorite(R.id.btn_wish_list,user.userId,"1",play.playId);
				}else{
					presenter.cancelFavorite(R.id.btn_wish_list, user.userId,play.playId,play.favoriteInfo.businessId);
				}
			}
		}
		else if (v == shareButton) {
			// Sharing needs an Activity context; a toast appears instead when the play, its
			// shareInfo or its share image is missing.
			if (getContext() != null && getContext() instanceof Activity) {
				if(play != null && play.shareInfo != null && play.shareInfo.image != null){
					ShareHelper.shareImageUrl((Activity) getContext(), play.shareInfo.image);
				}else{
					ToastUtils.showShort("暂时无法分享");
				}
			}
		}
	}

	/**
	 * Static nested class, so it holds no implicit reference to the card; it reaches the view only
	 * through the WeakHolder get().
	 */
	private static class PlayCardPresenter extends WeakHolder<PlayCardView> {

		NilaiApi favoriteRepository = new NilaiApi();

		PlayCardPresenter(PlayCardView view) {
			super(view);
		}

		void addFavorite(final int viewId, final String userId, final String category, final String playId){
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; the favoriteId from the response data is later
					// stored as businessId so a cancel can delete this favorite.
					final ApiResponse apiResponse = favoriteRepository.addFavoriteByCategory(userId,"3",playId,category);
					final String favoriteId = apiResponse.getData().getString("favoriteId");
					AppContainer.postToMain(new Runnable() {
						@Override
						public void run() {
							PlayCardView view = get();
							if(view != null) {
								if(viewId == R.id.btn_praise){
									Object tag = view.praiseButton.getTag();
									// Skips the update when the button's tag now holds another
									// play id, since view.play would then belong to that other
									// play.
									if(tag != null && playId.equals(tag)) {
										if(apiResponse.isOk()){
											view.play.commendInfo.selected = 1;
											view.play.commendInfo.businessId = favoriteId;
											view.updatePraiseState();
											// The count is raised locally rather than fetched
											// again, e.g. 4 becomes 5, and the label is rebuilt
											// from it.
											view.play.commendInfo.count++;
											view.praiseButton.setText(view.formatPraiseCount(view.play.commendInfo.count));
										}
									}
								} else {
									Object tag = view.wishButton.getTag();
									if(tag != null && playId.equals(tag)) {
										if(apiResponse.isOk()){
											view.play.favoriteInfo.selected = 1;
											view.play.favoriteInfo.businessId = favoriteId;
											view.updateWishState();
										}
									}
								}
							}
						}
					});
				}
			});
		}

		void cancelFavorite(final int viewId, final String userId, final String playId, final String businessId){
			// Without a businessId there is nothing to delete, so no request is sent and the
			// button stays as it is.
			if(!StringUtils.isEmpty(businessId)) {
				AppContainer.runInBackground(new Runnable() {
					@Override
					public void run() {
						final ApiResponse apiResponse = favoriteRepository.deleteFavorite(businessId,userId);
						AppContainer.postToMain(new Runnable() {
							@Override
							public void run() {
								PlayCardView view = get();
								if(view != null) {
									if(viewId == R.id.btn_praise) {
										Object tag = view.praiseButton.getTag();
										if(tag != null && playId.equals(tag)) {
											if(apiResponse.isOk()){
												view.play.commendInfo.selected = 0;
												// Clearing businessId means a second cancel on this
												// card sends no request until a new add stores one.
												view.play.commendInfo.businessId = null;
												view.updatePraiseState();
												// The count is lowered locally, e.g. 5 becomes 4,
												// and reaching 0 shows the bare label again.
												view.play.commendInfo.count--;
												view.praiseButton.setText(view.formatPraiseCount(view.play.commendInfo.count));
											}
										}
									} else {
										Object tag = view.wishButton.getTag();
										if(tag != null && playId.equals(tag)) {
											if(apiResponse.isOk()){
												view.play.favoriteInfo.selected = 0;
												view.play.favoriteInfo.businessId = null;
												view.updateWishState();
											}
										}
									}
								}
							}
						});
					}
				});
			}
		}
	}
}
