/*
 * Builds one card per guide with name, recommendation and logo, and under it lists the audio items
 * stored at the same index in objectList. Clicks are not handled here: each one becomes a Handler
 * message carrying the card index, plus the item index for audio rows, for the handler's owner to
 * act on. setData swaps all data and play state at once. Because getItemPosition always answers
 * POSITION_NONE, a notifyDataSetChanged after it rebuilds every card, so the play markers update.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点详情的导览卡片（SpotDetailActivity 的 ViewPager）：每位当地人一页，点卡片 624 打开当地人信息，
 * "全部语音" 603 打开语音列表，点一条语音 618（arg1 语音下标，arg2 卡片下标）
 */
public class SpotGuideCardAdapter extends PagerAdapter {

	private Context context;
	private Handler handler;
	private Spot spot;
	private List<Guide> guides;
	private List<Object> objectList;
	private ImageLoader loader;
	/**
	 * isPlaying and isLoading count as set only when equal to 1, and they affect only the audio
	 * whose id matches Constants.audioId.
	 */
	private int isPlaying;
	private int isLoading;

	public SpotGuideCardAdapter(Context context, Handler handler, Spot spot, ArrayList<Guide> guides,
			ArrayList<Object> objectList, ImageLoader loader, int isPlaying, int isLoading) {
		this.context = context;
		this.handler = handler;
		this.loader = loader;
		setData(spot, guides, objectList, isPlaying, isLoading);
	}

	public void setData(Spot spot, ArrayList<Guide> guides, ArrayList<Object> objectList, int isPlaying, int isLoading) {
		this.spot = spot;
		this.guides = guides;
		this.objectList = objectList;
		this.isPlaying = isPlaying;
		this.isLoading = isLoading;
	}

	@Override
	public int getCount() {
		// A null guide list gives zero pages instead of failing.
		return guides == null ? 0 : guides.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_spotdetail_guidecard, container, false);
		Guide guide = guides.get(position);
		// A null guide still gets a card, with the layout's default texts and no logo, and its
		// clicks still send messages.
		if (guide != null) {
			((TextView) view.findViewById(R.id.tv_guidecard_name)).setText(guide.getName());
			((TextView) view.findViewById(R.id.tv_guidecard_recommend)).setText(guide.getRecommend());
			loader.displayImage(guide.getLogo(), (ImageView) view.findViewById(R.id.iv_guidecard_logo));
		}
		view.findViewById(R.id.rl_guidecard_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, Constants.MSG_SPOTDETAIL_2_GUIDEDETAIL, position, 0));
			}
		});
		view.findViewById(R.id.tv_guidecard_audiolist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, Constants.MSG_SPOTDETAIL_2_AUDIOLIST, position, 0));
			}
		});
		LinearLayout audioLayout = (LinearLayout) view.findViewById(R.id.ll_guidecard_audio);
		// objectList is expected to hold a List<Audio> for each guide index; a null list, or one
		// shorter than guides, leaves the card with no audio rows.
		List<Audio> audios = objectList != null && position < objectList.size() ? (List<Audio>) objectList.get(position) : null;
		for (int i = 0; audios != null && i < audios.size(); i++) {
			final int index = i;
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_guidecard_audio, audioLayout, false);
			Audio audio = audios.get(i);
			boolean current = audio.getAudioId() != null && audio.getAudioId().equals(Constants.audioId);
			// Marker order: a current item that is loading shows the ellipsis even if it is also
			// playing, a current playing item shows the pause bars, and every other item shows the
			// play arrow; then come the name, two spaces and the duration.
			item.setText((current && isLoading == 1 ? "… " : current && isPlaying == 1 ? "❚❚ " : "▶ ") + audio.getName()
					+ "  " + audio.getDuration());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendMessage(Message.obtain(handler, Constants.MSG_RECOMMENDAUDIOLIST_ITEM_CLICK, index, position));
				}
			});
			audioLayout.addView(item);
		}
		container.addView(view);
		return view;
	}
}
