/*
 * Binds Peer conversations to list rows, reusing inflated rows through a ViewHolder tag. Each row
 * shows the chat name, coloured by identity, plus an unread badge, an avatar, the newest message
 * and a date label. The label depends on how far the newest timestamp lies from the current day.
 * Avatars are loaded by the shared ImageLoader, with a bundled drawable URI when no URL exists;
 * the listener sizes them square and fades each URI in once. A tap posts a Message carrying the
 * row position in arg1 to the caller's Handler.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.BlurCircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public final class PeerListAdapter extends BaseAdapter{
	
	static final String TAG = "PeerListAdapter";
	private LayoutInflater mInflater;
	private ArrayList<Peer> peers;
	private Context context;
	
	private Message msg;
	private Handler handler;
	
	private ImageLoader loader;  
    private ImageLoadingListener animateFirstListener;  
    private DisplayImageOptions options ;  

	/**
	 * The list is cast, not copied, so it must be an ArrayList or null; the adapter shares it with
	 * the caller.
	 */
	public PeerListAdapter(Context context, Handler handler, List<Peer> mPeer, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		peers = (ArrayList<Peer>) mPeer;
		this.context = context;
		this.loader = loader;
		
		animateFirstListener = new AnimateFirstDisplayListener();  
        options = new DisplayImageOptions.Builder()
        		.showStubImage(R.drawable.bg_loading_circle) // 设置图片在下载期间显示的图片
                .cacheInMemory()   // 设置在内存中缓存
                .cacheOnDisc()         // 设置在硬盘上缓存
                .resetViewBeforeLoading()    // 设置图片在下载前是否重置，复位
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    // 设置图片缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型
                .build(); 
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<Peer> mPeer) {
		peers = (ArrayList<Peer>) mPeer;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any data arrives.
		return peers == null ? 0 : peers.size();
	}

	@Override
	public Object getItem(int position) {
		return peers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Peer peer = peers.get(position);
		LogUtil.i(TAG, "getView|peer||" + peer);
		// Child views are looked up only on first inflation. Recycled rows reuse the tagged
		// holder, so each branch below sets every property it touches.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_peerlist, null);
			holder.rl_peerlist_frame = (RelativeLayout) convertView.findViewById(R.id.rl_peerlist_frame);
			holder.iv_peerlist_logo = (BlurCircleImageView) convertView.findViewById(R.id.iv_peerlist_logo);
			holder.tv_peerlist_sign = (TextView) convertView.findViewById(R.id.tv_peerlist_sign);
			holder.tv_peerlist_name = (TextView) convertView.findViewById(R.id.tv_peerlist_name);
			holder.tv_peerlist_offical = (TextView) convertView.findViewById(R.id.tv_peerlist_offical);
			holder.tv_peerlist_message = (TextView) convertView.findViewById(R.id.tv_peerlist_message);
			holder.tv_peerlist_date = (TextView) convertView.findViewById(R.id.tv_peerlist_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only identity 1 shows the official tag and official name colour; every other value hides
		// the tag and uses black.
		if (peer.getIdentity() == 1) {
			holder.tv_peerlist_offical.setVisibility(View.VISIBLE);
			holder.tv_peerlist_name.setTextColor(context.getResources().getColor(R.color.txt_offical));
			holder.tv_peerlist_name.setText(peer.getChatName());
		} else {
			holder.tv_peerlist_offical.setVisibility(View.GONE);
			holder.tv_peerlist_name.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_peerlist_name.setText(peer.getChatName());
		}
		
		// 标记
		if (peer.getUnreadSum() == 0) {
			// Hidden only when the unread sum is exactly zero; any other value shows the badge.
			holder.tv_peerlist_sign.setVisibility(View.GONE);
		} else {
			holder.tv_peerlist_sign.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(peer.getAvatarURL())) {
			loader.displayImage("drawable://2130837882", holder.iv_peerlist_logo, options, animateFirstListener);
		} else {
			loader.displayImage(peer.getAvatarURL(), holder.iv_peerlist_logo, options, animateFirstListener);
		}
		
		// The count is written even when the badge is hidden, so showing it later needs no further
		// update.
		holder.tv_peerlist_sign.setText(peer.getUnreadSum() + "");
		holder.tv_peerlist_message.setText(peer.getNewestmessage());
		PreferencesUtil.getStandardDateDayHour(Long.parseLong(peer.getNewestdate()));
		
		// newestdate must be a decimal string of epoch milliseconds; Long.parseLong throws
		// NumberFormatException on null or other text.
		long peerMillionSeconds = Long.parseLong(peer.getNewestdate());
		String date = "";
		Calendar.getInstance();
		// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
		long dayMillionSeconds = 24 * 60 * 60 * 1000L;
		
		// 今天
		if (peerMillionSeconds >= PreferencesUtil.getCurrentDayAMZero()) {
			// Timestamps at or after the start of the current day show a time of day.
			date = PreferencesUtil.getStandardDateHour(peerMillionSeconds);
		}
		// 昨天
		else if (peerMillionSeconds >= PreferencesUtil.getLastDayAMZero()) {
			// Only timestamps before the current day reach this check. If getLastDayAMZero returns
			// T, a message at T + 90,000,000 ms gets the first label and one at T + 3,600,000 ms
			// gets the second.
			if (peerMillionSeconds >= (PreferencesUtil.getLastDayAMZero() + dayMillionSeconds)) {
				date = "昨天";
			} else {
				date = "前天";
			}
		} else if (peerMillionSeconds >= PreferencesUtil.getLastWeekAMZero()) {
			// Older timestamps that still fall within the last week show a weekday; anything
			// earlier shows a full date.
			date = PreferencesUtil.getcurrentWeekDay(peerMillionSeconds);
		} else {
			date = PreferencesUtil.getStandardDate(peerMillionSeconds);
		}
		
		holder.tv_peerlist_date.setText(date + "");
		
		// A tap posts MSG_PEERLIST_2_CHATLIST with this bind's position.
		holder.rl_peerlist_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_PEERLIST_2_CHATLIST, position);
			}
		});
		
		// Returning false leaves the long press unconsumed, so releasing the finger still fires
		// the tap listener.
		holder.rl_peerlist_frame.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		return convertView;
	}
	
	
	
	/**
	 * Called when an avatar load starts: sets a 56dp square with center crop, so the stub occupies
	 * its final size. The view's parent must be a RelativeLayout.
	 */
	public void setBitmap(ImageView mImageView, int screenWidth) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 56);
		int photoH = photoW;
		
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		
		mImageView.setLayoutParams(lp);
	}
	
	/**
	 * Called when the load completes; it applies the same 56dp square.
	 */
	public void setBitmap(ImageView mImageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		CommonUtils.getScreenSize();
		
		int photoW = CommonUtils.dip2px(context, 56);
		int photoH = photoW;
	
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = photoH;
		lp.width = photoW;
		
		mImageView.setLayoutParams(lp);
	}
	
	public static final class ViewHolder {
		public RelativeLayout rl_peerlist_frame;
		public BlurCircleImageView iv_peerlist_logo;
		public TextView tv_peerlist_sign;
		public TextView tv_peerlist_name;
		public TextView tv_peerlist_offical;
		public TextView tv_peerlist_message;
		public TextView tv_peerlist_date;
	}
	
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

    /**
     * A single instance serves every row, so each URI, including the fallback drawable URI, fades
     * in over 500 ms only on its first completed load; later loads are set directly.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
  
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
  
        @Override  
        public void onLoadingStarted(String imageUri, View view) {  
            super.onLoadingStarted(imageUri, view);  
            ImageView imageView = (ImageView) view;  
            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
        }  
  
        @Override  
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
            if (loadedImage != null) {  
            	
                ImageView imageView = (ImageView) view;  
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {  
                    FadeInBitmapDisplayer.animate(imageView, 500);  
                    displayedImages.add(imageUri);  
                }else{  
                    imageView.setImageBitmap(loadedImage);  
                }
            }  
        }  
    }
}
