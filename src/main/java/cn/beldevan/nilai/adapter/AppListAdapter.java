/*
 * Binds app entries to list rows that show an icon, name, size, a coloured description and a
 * download progress bar. getView reuses rows through a ViewHolder tag, fills the text from the
 * entry, and loads the icon through the shared image loader. It also sets the progress bar's
 * visibility from the entry's length, loading flag and progress. The inner listener fixes the icon
 * view at a 60 dp square before and after each load, and fades an icon in the first time its URI
 * completes. Tapping a row hands the entry and its position to the supplied handler.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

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
 * 
 * description：应用列表适配器
 * 
 * 
 */
public final class AppListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ImageLoader loader;
	private Message msg;
	private Handler handler;
	private Context context;
	private ArrayList<AppInfo> appInfos;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public AppListAdapter(Context context,Handler handler,List<AppInfo> appInfos,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		// The cast requires callers to pass an ArrayList, both here and in setData.
		this.appInfos=(ArrayList<AppInfo>) appInfos;
		this.context=context;
		this.loader=loader;
		animateFirstListener=new AnimateFirstDisplayListener();
	    options = new DisplayImageOptions.Builder()  
	    .showStubImage(R.drawable.bg_loading)	//正在请求网络时显示的图片      
	    .cacheInMemory()			// 内存缓存
		.cacheOnDisc() 				//SD卡缓存
		.resetViewBeforeLoading()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();  
	}
	
	public void setData(List<AppInfo> appInfos){
		this.appInfos=(ArrayList<AppInfo>) appInfos;
	}
	
	/**
	 * A null list counts as empty, so the list view requests no rows from getView.
	 */
	public int getCount() {
		return (null == appInfos ? 0 : appInfos.size());
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	/**
	 * Reused rows keep their earlier state, so every branch below sets the progress bar's
	 * visibility explicitly. The listeners are bound again to this call's entry and position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppInfo appInfo = appInfos.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_applist, null);
			holder.rl_app_content=(RelativeLayout)convertView.findViewById(R.id.rl_app_content);
			holder.iv_icon_app = (ImageView) convertView.findViewById(R.id.iv_icon_app);
			holder.tv_name_app = (TextView) convertView.findViewById(R.id.tv_name_app);
			holder.tv_installsize_app = (TextView) convertView.findViewById(R.id.tv_installsize_app);
			holder.btn_install_app = (ImageView) convertView.findViewById(R.id.btn_install_app);
			holder.pb_loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			holder.tv_record_note = (TextView) convertView.findViewById(R.id.tv_record_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置缩略图 
		loader.displayImage(appInfo.getIcon(), holder.iv_icon_app, options, animateFirstListener);
		//设置app名字
		holder.tv_name_app.setText(appInfo.getName());
		//设置app大小
		holder.tv_installsize_app.setText(appInfo.getSize());
		//设置app信息
		String textHtml = "<font color=\"#2a2a2a\">"+appInfo.getText()+"</font>";
		holder.tv_record_note.setText(Html.fromHtml(textHtml));
		
		//无下载长度时，仅在加载中显示0%进度
		if (appInfo.getLength() == 0) {
			if (appInfo.isLoading() == true) {
				holder.pb_loading.setVisibility(View.VISIBLE);
				holder.pb_loading.setProgress(0);
				holder.pb_loading.refreshDrawableState();
			}else {
				holder.pb_loading.setVisibility(View.GONE);
			}
		}else {
			//下载完成时隐藏进度条，否则显示当前进度
			if (appInfo.getProgress() == 100) {
				holder.pb_loading.setVisibility(View.GONE);
			}else {
				holder.pb_loading.setVisibility(View.VISIBLE);
				holder.pb_loading.setProgress(appInfo.getProgress());
				holder.pb_loading.refreshDrawableState();
			}
		}
		
		holder.rl_app_content.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sends MSG_JUMP_RECORD_APK with the entry as obj and the row position as arg1.
				sendMessage(Constants.MSG_JUMP_RECORD_APK,appInfo,position);
			}
		});
		holder.btn_install_app.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
			}
		});

		return convertView;
	}

	public static final class ViewHolder {
		public RelativeLayout rl_app_content;
		public ImageView iv_icon_app;
		public ImageView btn_install_app;
		public ProgressBar pb_loading;
		//appName
		public TextView tv_name_app;
		//installSize
		public TextView tv_installsize_app;
		//appText
		public TextView tv_record_note;
	}
	  
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		  
	    /**
	     * Holds each URI that has completed once through this listener. One listener serves all
	     * rows, so an icon fades in only on its first load anywhere in the list.
	     */
	    public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
	  
	    @Override  
	    public void onLoadingStarted(String imageUri, View view) {  
	        super.onLoadingStarted(imageUri, view);  
	        ImageView imageView = (ImageView) view;  
	        setBitmap(imageView,CommonUtils.getScreenSize()[0]);
	    }  
	  
	    @Override  
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
	        if (loadedImage != null) {  
	            ImageView imageView = (ImageView) view;  
	            boolean firstDisplay = !displayedImages.contains(imageUri); 
	            // Applies the same 60 dp square as at load start before the bitmap is shown.
	            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
	            if (firstDisplay) {  
	                FadeInBitmapDisplayer.animate(imageView, 500);  
	                displayedImages.add(imageUri);  
	            } else {
	            	imageView.setImageBitmap(loadedImage);  
	            }  
	       }  
	    }  
	  
	}
	
	public void setBitmap(ImageView imageView,int screenWidth){
		// Builds new RelativeLayout parameters instead of editing the existing ones, so margins or
		// alignment rules from the row layout no longer apply to the icon view. Width and height
		// are both 60 dp in pixels, and FIT_XY stretches the icon to that square.
		float width=CommonUtils.dip2px(context, 60);
		float height=width;
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)width, (int)height);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(layoutParams);
	}
	
	private void sendMessage(int msg_index, int arg1) {
		msg = Message.obtain();
		msg.what = msg_index;
		msg.arg1 = arg1;
		
		handler.sendMessage(msg);
	}
		
	/**
	 * The handler receives the entry itself as obj, so it holds a reference to the same object the
	 * adapter is still displaying.
	 */
	private void sendMessage(int msg_index,AppInfo appInfo, int position) {
		msg = Message.obtain();
		msg.what = msg_index;
		msg.obj=appInfo;
		msg.arg1=position;
		
		handler.sendMessage(msg);
	}
	
}
