/*
 * Shows a list of Audio items as rows with a play, pause or loading indicator, a name, a duration
 * and a lock icon. The state of each row comes from comparing the global Constants.audioId with
 * the item's id, together with the isPlaying and isLoading flags passed in through setData. Taps
 * are not handled here: they become Handler messages that carry the row position. New data and
 * flags only appear on screen when rows are bound again.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public final class AudioListAdapter extends BaseAdapter {
	static final String TAG = "AudioListAdapter";
	private Message msg;
	private Handler handler;
	private ArrayList<Audio> audios;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * 1 means the current audio is playing and 0 means it is not, in which case isLoading picks
	 * the loading or play look. Any other value gives the plain play icon.
	 */
	private int isPlaying=0;
	private int isLoading=0;
	/**
	 * Audio id for which the analytics event has already been sent. setData clears it whenever
	 * isPlaying is not 1, so a later playback of the same audio is reported again.
	 */
	private String reportedAudioId;

	public AudioListAdapter(Context context, Handler handler,
			List<Audio> audios, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The cast requires an ArrayList, and any other List implementation throws
		// ClassCastException. A null list is accepted and gives zero rows.
		this.audios = (ArrayList<Audio>) audios;
		this.context = context;
	}
	public void setData(List<Audio> listData, int isPlaying, int isLoads) {
		this.audios = (ArrayList<Audio>) listData;
		this.isPlaying=isPlaying;
		this.isLoading=isLoads;
		if(isPlaying!=1){
			reportedAudioId=null;
		}
	}
	@Override
	public int getCount() {
		return audios == null ? 0 : audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Audio audio = this.audios.get(position);
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_audiolist, null);
			holder.rl_audiolist_frame = (RelativeLayout) convertView
			.findViewById(R.id.rl_audiolist_frame);
			holder.iv_audiolist_play = (ImageView) convertView
			.findViewById(R.id.iv_audiolist_play);
			holder.progressbar_audiolist_load = (ProgressBar) convertView
			.findViewById(R.id.progressbar_audiolist_load);
			holder.tv_audiolist_audioname = (TextView) convertView
			.findViewById(R.id.tv_audiolist_audioname);
			holder.tv_audiolist_duration = (TextView) convertView
					.findViewById(R.id.tv_audiolist_duration);
			holder.iv_audiolist_limit = (ImageView) convertView
					.findViewById(R.id.iv_audiolist_limit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// "-1" means no audio is selected. Only the row whose id equals Constants.audioId can show
		// the pause or loading state, and every other branch resets the play icon and hides the
		// spinner, because a recycled row may still show an earlier state. For example, with
		// audioId "7" and isPlaying 1, row "7" shows pause and every other row shows play.
		if(!Constants.audioId.equals("-1")){
			if(Constants.audioId.equals(audio.getAudioId())){
				if(this.isPlaying==1){
					holder.iv_audiolist_play.setVisibility(View.VISIBLE);
					holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_pause);
					holder.progressbar_audiolist_load.setVisibility(View.GONE);
					// The analytics event fires once per playback, not on every bind of the
					// playing row during scrolls and data refreshes.
					if(!Constants.audioId.equals(reportedAudioId)){
						reportedAudioId=Constants.audioId;
						MobclickAgent.onEvent(context, "AudioPlaytimes");
					}
				}else if(this.isPlaying==0){
					if(this.isLoading==1){
						holder.progressbar_audiolist_load.setVisibility(View.VISIBLE);
						holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_loading);
						holder.iv_audiolist_play.setVisibility(View.VISIBLE);
					}
					if(this.isLoading==0){
						holder.iv_audiolist_play.setVisibility(View.VISIBLE);
						holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
						holder.progressbar_audiolist_load.setVisibility(View.GONE);
					}
				}else{
					holder.iv_audiolist_play.setVisibility(View.VISIBLE);
					holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
					holder.progressbar_audiolist_load.setVisibility(View.GONE);
				}
			}else{
				holder.iv_audiolist_play.setVisibility(View.VISIBLE);
				holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
				holder.progressbar_audiolist_load.setVisibility(View.GONE);
			}
		}else{
			holder.iv_audiolist_play.setVisibility(View.VISIBLE);
			holder.iv_audiolist_play.setBackgroundResource(R.drawable.i_audiolist_play);
			holder.progressbar_audiolist_load.setVisibility(View.GONE);
		}
		
		// The frame and the play icon send the same message, with arg1 set to the position rather
		// than the Audio, so the handler must look up the same list. The listeners are set again
		// on every bind so that a recycled row reports its current position.
		holder.rl_audiolist_frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage(Constants.MSG_AUDIOLIST_ITEM_CLICK, position);
			}
		});
		
		holder.iv_audiolist_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage(Constants.MSG_AUDIOLIST_ITEM_CLICK, position);
			}
		});
		
		holder.iv_audiolist_limit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Concatenating with "" turns the value into text, and a null becomes the text "null".
		holder.tv_audiolist_audioname.setText(audio.getName()+"");
		holder.tv_audiolist_duration.setText(audio.getDuration()+"");
		
		
		
		// The lock icon shows only for a locked item (getLock() == 1) while Constants.isShared is
		// false.
		if(audio.getLock()==1 && !Constants.isShared){
			holder.iv_audiolist_limit.setVisibility(View.VISIBLE);
		}else{
			holder.iv_audiolist_limit.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static final class ViewHolder {
		public RelativeLayout rl_audiolist_frame;
		public ImageView iv_audiolist_play;
		public ProgressBar progressbar_audiolist_load;
		public TextView tv_audiolist_audioname;
		public TextView tv_audiolist_duration;
		public ImageView iv_audiolist_limit;
	}

	/**
	 * Message.obtain takes a message from the system pool, and each send overwrites the msg field
	 * with the new message.
	 */
	private void sendMessage(int what, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Audio audio, int arg1) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = audio;
		handler.sendMessage(msg);
	}
	private void sendMessage(int what, Audio audio) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = audio;
		handler.sendMessage(msg);
	}
}
