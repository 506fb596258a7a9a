/*
 * Lets the user enter a service price and choose between a full-payment option and a 20% deposit
 * option, then returns the edited Quick to the caller. getData reads the Quick extra and builds
 * the two QuickAttri options. process fills the header and price field and posts a refresh to
 * handler, which binds the PriceRatioAdapter and shows the amount due. Typing in the price field
 * updates quick and the deposit text through mTextWatcher, and a selection change is applied in
 * handler under MSG_PRICERATIO_ITEM_CLICK. The three exit paths all put quick into mBundle with
 * result code 203, but only the confirm button first requires a price and a chosen ratio.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.PriceRatioAdapter;
import cn.beldevan.nilai.model.Quick;
import cn.beldevan.nilai.model.QuickAttri;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.MathUtil;
import cn.beldevan.nilai.utils.TextUtils;
import cn.beldevan.nilai.view.ScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 服务价格比例设置页
 * 
 */
public class PriceRatioActivity extends BaseActivity {
	static String TAG = "PriceRatioActivity";

	/** 专用控件 */

	@InjectView(R.id.tv_priceratio_confirm)
	TextView tv_priceratio_confirm;

	@InjectView(R.id.tv_priceratio_actualprice)
	TextView tv_priceratio_actualprice;

	@InjectView(R.id.mylist)
	ScrollListView mylist;
	@InjectView(R.id.rl_priceratio_price)
	RelativeLayout rl_priceratio_price;
	@InjectView(R.id.et_priceratio_price)
	EditText et_priceratio_price;

	/** 公用头部 */
	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	private RelativeLayout rl_nodata;
	/** 全局变量 */
	PriceRatioAdapter priceRatioAdapter;
	Quick quick;
	QuickAttri quickAttri;
	List<QuickAttri> quickAttris;
	/**
	 * Index of the last clicked option, copied from msg.arg1 in handler.
	 */
	int pos;

	/** ImageLoader通用 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	/**
	 * Builds the display options used with loader: a stub drawable while loading, memory and disc
	 * caching, view reset before loading and RGB_565 bitmaps; animateFirstListener fades each
	 * image URI in only the first time it is shown.
	 */
	@Override
	protected void refreshDefault() {// 初始化图片加载器
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_priceratio);
		// ButterKnife.inject must come after setContentView, because it looks the annotated views
		// up in the layout just set.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		// The watcher rewrites quick and quickAttris, so both must already exist from getData when
		// a text change arrives.
		et_priceratio_price.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void getData() {
		// 上个页的值
		intent = getIntent();
		// A missing extra yields a fresh Quick, and an empty price string resets priceDetail to 0,
		// so both deposit figures below start at 0.00.
		quick = (Quick) intent.getSerializableExtra("quick");
		if (quick == null)
			quick = new Quick();
		if (TextUtils.isEmpty(quick.getPrice()))
			quick.setPriceDetail(0);
		LogUtil.i(TAG, "getData|quick|" + quick);
		// 计算值
		quickAttris = new ArrayList<QuickAttri>();
		// item1
		quickAttri = new QuickAttri();
		// The option ids double as ratio values: 100 for full payment and 20 for the deposit,
		// which is what quick.getRatio is compared against here and in handler.
		quickAttri.setId(100);
		quickAttri.setName("全额付款");
		quickAttri
				.setContent("游客需要在线上支付全款，服务完成并确认服务后，您的账户会收到全款。");
		quickAttris.add(quickAttri);
		// item2
		double price20 = MathUtil.mul(quick.getPriceDetail(), 0.20);
		// The "0.00" pattern always prints two decimals, so a value of 30 shows as 30.00.
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		String price20Str = df.format(price20);
		double price80 = MathUtil.sub(quick.getPriceDetail(), price20);
		String price80Str = df.format(price80);
		quickAttri = new QuickAttri();
		quickAttri.setId(20);
		quickAttri.setName("20%订金");
		quickAttri.setContent("应付订金：¥" + price20Str + "，\n尾款：¥" + price80Str
				+ "，\n尾款将在服务完成后，由游客当面支付给你。");
		quickAttris.add(quickAttri);
		// 设置当前选中项
		for (int i = 0; i < quickAttris.size(); i++) {
			// A ratio of 0 means nothing is chosen yet, so no option is checked; otherwise only
			// the first option whose id equals the ratio is checked.
			if (quickAttris.get(i).getId() == quick.getRatio() && quick.getRatio() != 0) {
				quickAttris.get(i).setCheck(true);
				LogUtil.i(TAG,
						"getData|setCheck(true)|"
								+ quickAttris.get(i).isCheck());
				break;
			}
		}
		LogUtil.i(TAG, "getData|quickAttris|" + quickAttris);
		// intent/bundle
		mIntent = new Intent();
		mBundle = new Bundle();
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("服务价格");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("取消");
		tv_sub_next.setVisibility(View.GONE);
		// Once setListener has registered mTextWatcher, this setText fires it, which recalculates
		// the options and posts its own refresh message.
		if (!TextUtils.isEmpty(quick.getPrice()))
			et_priceratio_price.setText(quick.getPrice());
		// The first refresh message creates the adapter and attaches it to mylist.
		handler.sendEmptyMessage(Constants.MSG_REFRESH_PRICERATIOADAPTER);// 加载适配器
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:// 返回
			LogUtil.i(TAG, "rl_sub_menu|quick|" + quick);
			mBundle.putSerializable("quick", quick);
			mIntent.putExtras(mBundle);
			// Returns quick as it stands, without the checks made in tv_priceratio_confirm.
			setResult(203, mIntent);
			finishAnim();
			break;
		}
	}

	/** 专用点击事件 */

	@OnClick(R.id.rl_priceratio_price)
	void rl_priceratio_price() {// 服务价格事件
		LogUtil.i(TAG, "rl_priceratio_price||");
		// Moves the cursor to the end of the current text and forces the soft keyboard open, so
		// tapping the row edits the price.
		int length = et_priceratio_price.getText().toString().length();
		et_priceratio_price.setSelection(length);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_priceratio_price, InputMethodManager.SHOW_FORCED);
	}

	@OnClick(R.id.tv_priceratio_confirm)
	void tv_priceratio_confirm() {// 自动回跳事件
		LogUtil.i(TAG, "tv_priceratio_confirm||");
		// 验证
		if (TextUtils.isEmpty(quick.getPrice())) {
			CommonUtils.showToast(context, "请设定价格！");
		} else if (quick.getRatio() == 0) {
			CommonUtils.showToast(context, "请选择定金比例！");
		}
		// 提交
		else {
			mBundle.putSerializable("quick", quick);
			mIntent.putExtras(mBundle);
			setResult(203, mIntent);
			finishAnim();
		}

	}

	/** 专用公共部分 */

	/** 服务价格输入变化事件 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			// 设置数值
			quick.setPrice(s.toString());
			if (TextUtils.isEmpty(quick.getPrice()))
				quick.setPriceDetail(0);
			else
				quick.setPriceDetail(Double.parseDouble(quick.getPrice()));
			LogUtil.i(TAG, "afterTextChanged|quick|" + quick);
			// 计算设置子设置数值适配器
			for (int i = 0; i < quickAttris.size(); i++) {
				// Each option gets the new price string, but only index 1, the deposit option, has
				// its content text rebuilt from it; index 0 keeps its fixed description.
				quickAttris.get(i).setPrice(quick.getPrice());
				if (i == 1) {
					double price20 = MathUtil.mul(quick.getPriceDetail(), 0.20);
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
					String price20Str = df.format(price20);
					double price80 = MathUtil.sub(quick.getPriceDetail(),
							price20);
					String price80Str = df.format(price80);
					quickAttris.get(i).setContent(
							"应付订金：¥" + price20Str + "，\n尾款：¥" + price80Str
									+ "，\n尾款将在服务完成后，由游客当面支付给你。");
				}
			}
			LogUtil.i(TAG, "afterTextChanged|quickAttris|" + quickAttris);
			handler.sendEmptyMessage(Constants.MSG_REFRESH_PRICERATIOADAPTER);// 加载适配器
		}

	};

	/** ImageLoader设置图片后的出场事件 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records each URI already faded in; Collections.synchronizedList makes each contains and
		 * add call synchronized.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView img = (ImageView) view;
			setBitmap(img, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Decided before the URI is recorded: the first completion for a URI fades the
				// image in over 500 ms, and later ones set the bitmap directly; a null bitmap
				// changes nothing.
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);

				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	/** ImageLoader本地缓存图片设置 */
	public void setBitmap(ImageView img, int widtdh) {
		// The cast requires the view's layout params to be RelativeLayout.LayoutParams; the view
		// is center-cropped and made square, with both sides set to the screen height.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		int[] screens = CommonUtils.getScreenSize();
		int screenWidth = screens[0] - CommonUtils.dip2px(context, 0);
		int screenHeight = screens[1] - CommonUtils.dip2px(context, 0);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = screenHeight;
		linearParams.width = screenHeight;
		img.setLayoutParams(linearParams);
	}

	/** ImageLoader设置图片后的出场事件处理 */
	public void setBitmap(ImageView img, int widtdh, Bitmap bitmap) {
		// Applies the same square, center-cropped sizing as the two-argument overload before the
		// listener shows the bitmap.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
		int[] screens = CommonUtils.getScreenSize();
		int screenWidth = screens[0] - CommonUtils.dip2px(context, 0);
		int screenHeight = screens[1] - CommonUtils.dip2px(context, 0);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = screenHeight;
		linearParams.width = screenHeight;
		img.setLayoutParams(linearParams);
	}

	/** 点击返回按钮事件 */
	public void onBackPressed() {
		LogUtil.i(TAG, "onBackPressed|quick|" + quick);
		// Hardware back returns quick with code 203, like the header back button, then lets the
		// superclass finish the activity.
		mBundle.putSerializable("quick", quick);
		mIntent.putExtras(mBundle);
		setResult(203, mIntent);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {

		}
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On the first message the adapter is created; afterwards quickAttris is passed in
			// again and the list refreshed, then the amount due is updated.
			case Constants.MSG_REFRESH_PRICERATIOADAPTER:
				// 绑定适配器
				if (priceRatioAdapter == null) {
					priceRatioAdapter = new PriceRatioAdapter(context, handler,
							quickAttris, loader);
					mylist.setAdapter(priceRatioAdapter);
				} else { // 非第一次进入
					priceRatioAdapter.setData(quickAttris);
					priceRatioAdapter.notifyDataSetChanged();
				}
				// 实际价格
				if (TextUtils.isEmpty(quick.getPrice()))
					tv_priceratio_actualprice.setText("¥0");
				else {
					// Amount due: "¥0" for an empty price, the full price for ratio 100, the price
					// times 0.20 through MathUtil.mul for ratio 20, each formatted to two
					// decimals; with ratio 0 the text is left as it was.
					if (quick.getRatio() == 100) {
						double actualprice = MathUtil.mul(
								Double.parseDouble(quick.getPrice()), 1);
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						String str = df.format(actualprice);
						tv_priceratio_actualprice.setText("¥" + str);
					} 
					if (quick.getRatio() == 20) {
						double actualprice = MathUtil.mul(
								Double.parseDouble(quick.getPrice()), 0.20);
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						String str = df.format(actualprice);
						tv_priceratio_actualprice.setText("¥" + str);
					}
				}
				break;
			case Constants.MSG_PRICERATIO_ITEM_CLICK:
				// msg.arg1 carries the clicked row index, which must be a valid index into
				// quickAttris.
				pos = msg.arg1;// 当前所选转的位置
				for (int i = 0; i < quickAttris.size(); i++) {
					QuickAttri item = quickAttris.get(pos);
					// The clicked option becomes checked and its id becomes quick's ratio, while
					// every other option is unchecked, so at most one stays checked; clicking an
					// already checked option leaves it and the ratio unchanged.
					if (i == pos) {
						if (!item.isCheck()) {// 非选中状态
							quickAttris.get(i).setCheck(true);
							quick.setRatio(quickAttris.get(i).getId());// 设置比例
						}
					} else {// 其他选项
						quickAttris.get(i).setCheck(false);
					}
				}
				// Uses priceRatioAdapter without a null check, relying on an earlier refresh
				// message having created it.
				priceRatioAdapter.setData(quickAttris);
				priceRatioAdapter.notifyDataSetChanged();
				// 实际价格
				if (TextUtils.isEmpty(quick.getPrice()))
					tv_priceratio_actualprice.setText("¥0");
				else {
					// Same amount-due rules as the refresh branch, now applied to the ratio just
					// selected.
					if (quick.getRatio() == 100) {
						double actualprice = MathUtil.mul(
								Double.parseDouble(quick.getPrice()), 1);
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						String str = df.format(actualprice);
						tv_priceratio_actualprice.setText("¥" + str);
					} 
					if (quick.getRatio() == 20) {
						double actualprice = MathUtil.mul(
								Double.parseDouble(quick.getPrice()), 0.20);
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						String str = df.format(actualprice);
						tv_priceratio_actualprice.setText("¥" + str);
					}
				}
				break;
			}
		}
	};
}
