/*
 * Binds a list of Audio items to rows that show a name, a duration, a lock icon and a play button.
 * The button's look follows the app-wide current audio id in Constants together with the adapter's
 * isPlaying and isLoading flags. The owner passes those flags in the constructor and again through
 * setData, and each row redraw reads them. Taps on a row or its button go back to the owner's
 * Handler as a message carrying the row position and cardId. The nested listener sizes an image
 * view to the screen width and a 230 dp height, and fades each image URI in only the first time it
 * appears.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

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

/**
 * 推荐音频列表条目Adapter
 */

@SuppressLint("ResourceAsColor")
public final class RecommendAudioListAdapter extends BaseAdapter {

	/**
	 * Held by reference: the constructor and setData cast the caller's list, so passing any List
	 * that is not an ArrayList (or null) throws ClassCastException.
	 */
	private ArrayList<Audio> audios;
	private ImageLoader loader;
	private Context context;
	private Handler handler;
	private Message msg;
	/**
	 * Sent as arg2 of every click message so the receiver knows which card's list was tapped.
	 */
	private int cardId;//位于本地卡片列表中的位置
	/**
	 * Only 1 and 0 get their own branches in getView; any other value, such as -1, draws the
	 * matching row with the play icon.
	 */
	private int isPlaying=0;//判断当前音频控件是否处于正在播放状态，播放是1，缓冲是0，其他情况是-1,
							//旋钮UI用
	private int isLoading;//当前是否处于缓冲加载状态
							//控制缓冲UI
	private LayoutInflater mInflater;
	/**
	 * Compared with Constants.audioId in getView; it stays null until the first count and lives
	 * per adapter instance.
	 */
	private String reportedAudioId;//已上报播放次数的音频ID
	static final String TAG = "RecommendAudioListAdapter";
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;



	public RecommendAudioListAdapter(Context context,Handler handler,List<Audio> audios
			,ImageLoader loader ,int cardId,int isPlaying,int isLoading) {
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		this.audios=(ArrayList) audios;
		this.context=context;
		this.loader=loader;
		this.cardId=cardId;
		this.isPlaying = isPlaying;
		this.isLoading = isLoading;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows the loading drawable until the real image arrives and caches in memory and on
		// disk. It resets the view before each load and decodes to RGB_565, which takes 2 bytes
		// per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Only swaps the fields; the list shows the new data and flags after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setData(List<Audio> audios,int isPlaying,int isLoading)
	{
		this.audios=(ArrayList<Audio>) audios;
		this.isPlaying = isPlaying;
		this.isLoading = isLoading;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return audios == null ? 0 : audios.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Audio audio=audios.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_recommendaudiolist,null);
			holder.rl_recommendaudiolist_frame = (RelativeLayout)convertView.findViewById(R.id.rl_recommendaudiolist_frame);
			holder.iv_recommendaudiolist_play = (ImageView)convertView.findViewById(R.id.iv_recommendaudiolist_play);
			holder.progressbar_recommendaudiolist_load = (ProgressBar)convertView.findViewById(R.id.progressbar_recommendaudiolist_load);
			holder.tv_recommendaudiolist_audioname = (TextView)convertView.findViewById(R.id.tv_recommendaudiolist_audioname);
			holder.tv_recommendaudiolist_duration = (TextView)convertView.findViewById(R.id.tv_recommendaudiolist_duration);
			holder.iv_recommendaudiolist_limit=(ImageView) convertView.findViewById(R.id.iv_recommendaudiolist_limit);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		// This is checked before the per-item match: while the id is "-1", every row shows the
		// idle play icon whatever isPlaying says.
		if(Constants.audioId.equals("-1"))//当前播放音频ID是-1（初始化）
		{
			reportedAudioId = null;// nothing plays: a replay of the same audio counts again
			holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
			holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
			holder.progressbar_recommendaudiolist_load.setVisibility(View.GONE);
		}
		else
		{
			//播放音频在列表中
			if(Constants.audioId.equals(audio.getAudioId()))
			{
				// Example: for the row whose id matches, isPlaying 1 shows pause; isPlaying 0 with
				// isLoading 1 shows the loading icon plus spinner; isPlaying 0 with isLoading 0
				// shows play.
				if (isPlaying == 1)
				{
					holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
					holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_pause);
					holder.progressbar_recommendaudiolist_load.setVisibility(View.GONE);
					// Fires an analytics event once per playback, so redraws from scrolling or
					// notifyDataSetChanged add no counts.
					if (!Constants.audioId.equals(reportedAudioId))
					{
						reportedAudioId = Constants.audioId;
						MobclickAgent.onEvent(context, "AudioPlaytimes");
					}
	            }
				else if(isPlaying == 0)
	            {
					if(isLoading == 1)
					{
						holder.progressbar_recommendaudiolist_load.setVisibility(View.VISIBLE);
						holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_loading);
						holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
					}
					if(isLoading == 0)
					{
						holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
						holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
						holder.progressbar_recommendaudiolist_load.setVisibility(View.GONE);
					}
	            }
				else
				{
					// Covers isPlaying values other than 0 and 1.
					holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
					holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
					holder.progressbar_recommendaudiolist_load.setVisibility(View.GONE);
				}
			}
			else
			{
				// Every row other than the current audio shows the idle play icon with no spinner.
				holder.iv_recommendaudiolist_play.setVisibility(View.VISIBLE);
				holder.iv_recommendaudiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
				holder.progressbar_recommendaudiolist_load.setVisibility(View.GONE);
			}
		}
		// Listeners are replaced on every bind because a recycled view would otherwise report the
		// position it was first built for.
		holder.rl_recommendaudiolist_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendMessage(Constants.MSG_RECOMMENDAUDIOLIST_ITEM_CLICK, position, cardId);
            }
        });
		// The button sends the same message as the row frame, so both taps behave alike.
		holder.iv_recommendaudiolist_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendMessage(Constants.MSG_RECOMMENDAUDIOLIST_ITEM_CLICK, position, cardId);
            }
        });
		// Setting a listener makes the lock icon clickable, so a tap on it is consumed there and
		// sends no message.
		holder.iv_recommendaudiolist_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		// Appending "" converts the value to text, so a null name shows as "null" instead of
		// failing.
		holder.tv_recommendaudiolist_audioname.setText(audio.getName()+"");
		holder.tv_recommendaudiolist_duration.setText(audio.getDuration()+"");
		// The lock shows only for items with lock 1 while Constants.isShared is false; once
		// isShared is true, every row hides it.
		if (audio.getLock()==1&&!Constants.isShared) {
			holder.iv_recommendaudiolist_limit.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_recommendaudiolist_limit.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The view must sit in a RelativeLayout, since its layout params are cast to
	 * RelativeLayout.LayoutParams. Width becomes the full screen width (dip2px of 0 subtracts
	 * nothing), and height becomes 230 dp in pixels, e.g. 690 px at density 3.0. FIT_START scales
	 * the image to fit and aligns it to the top-left.
	 */
	public void setBitmap(ImageView iv_cardFrame_logo,int perW)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cardFrame_logo.getLayoutParams();
		
		int perWtmp = CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);
		int perHtmp=CommonUtils.dip2px(context, 230);
		iv_cardFrame_logo.setScaleType(ImageView.ScaleType.FIT_START);
		
		params.height = perHtmp;
		params.width = perWtmp;
		iv_cardFrame_logo.setLayoutParams(params);
	
	}
	/**
	 * Applies the same size and scale type as the two-argument form; the listener calls it once
	 * the bitmap has arrived.
	 */
	public void setBitmap(ImageView iv_cardFrame_logo,int perW,Bitmap loadedBitmap)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cardFrame_logo.getLayoutParams();
		
		int perWtmp = CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);
		int perHtmp=CommonUtils.dip2px(context, 230);

//	  设置宽高
		iv_cardFrame_logo.setScaleType(ImageView.ScaleType.FIT_START);
		
		params.height = perHtmp;
		params.width = perWtmp;
		iv_cardFrame_logo.setLayoutParams(params);
	
	}
	
	/**
	 * Caches a row's child views so rebinding a recycled row skips repeated lookups.
	 */
	public static final class ViewHolder {
		public RelativeLayout rl_recommendaudiolist_frame;
		public ImageView iv_recommendaudiolist_play;
		public TextView tv_recommendaudiolist_duration;
		public TextView tv_recommendaudiolist_audioname;
		public ProgressBar progressbar_recommendaudiolist_load;
		public ImageView iv_recommendaudiolist_limit;


	}

	/**
	 * Message.obtain reuses a pooled Message; the Handler delivers it on its looper's thread with
	 * arg1 as the row position and arg2 as the cardId.
	 */
	private void sendMessage(int messageId , int position,int cardId)
    {
        msg = Message.obtain();
        msg.what = messageId ;
        msg.arg1 = position;
        msg.arg2 = cardId;
        handler.sendMessage(msg);
    }
	/**
	 * Puts the Audio in obj and the position in arg1, leaving arg2 at zero.
	 */
	private void sendMessage(int messageId , Audio audio,int position)
    {
        msg = Message.obtain();
        msg.what = messageId ;
        msg.arg1 = position;
        msg.obj = audio;
        handler.sendMessage(msg);
    }
	/**
	 * Carries only the Audio in obj, with arg1 and arg2 left at zero.
	 */
	private void sendMessage(int messageId , Audio audio)
    {
        msg = Message.obtain();
        msg.what = messageId ;
        msg.obj = audio;
        handler.sendMessage(msg);
    }
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Gains one entry per distinct URI, and nothing in this class removes entries; contains
		 * scans the LinkedList linearly, and the synchronized wrapper lets callbacks on different
		 * threads share it.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
           super.onLoadingStarted(imageUri,view);

            ImageView iv_cardFrame_logo = (ImageView)view;
            int perW=CommonUtils.getScreenSize()[0];

            // Sizes the view before the bitmap arrives, so the stub image already fills the final
            // area.
            setBitmap(iv_cardFrame_logo,perW);
			
		}
		
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view as it was.
            if (loadedImage != null) {
                ImageView iv_cardFrame_logo = (ImageView)view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                int perW=CommonUtils.getScreenSize()[0];

                setBitmap(iv_cardFrame_logo,perW,loadedImage);
                
                // The first appearance of a URI fades in over 500 ms; later appearances, e.g.
                // after scrolling back, set the bitmap directly with no animation.
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(iv_cardFrame_logo, 500);
                    displayedImages.add(imageUri);
                }else {
                	iv_cardFrame_logo.setImageBitmap(loadedImage);
                }
            }
        }
    }


}
