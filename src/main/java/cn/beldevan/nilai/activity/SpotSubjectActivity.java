/*
 * Shows one subject. getData asks for it with the "subjectId" extra under tag NET_SPOTSUBJECT, and
 * handle unpacks the answer, a list holding the subject, the guides and the share in that order,
 * into the header image, the description and the guide grid. getData needs subjectId, so
 * refreshDefault, which reads the extras, has to run before it. process puts the "name" extra in
 * the title until the subject's own title replaces it. The share item stays hidden until a share
 * arrives. Tapping a guide reaches the handler, which opens that guide's personal page.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CityGuideAdapter;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Subject;
import cn.beldevan.nilai.net.UriHelper;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页：首页专题卡片（"subjectId"、"name"）打开，显示专题图片、介绍和专题里的当地人，可分享专题
 */
public class SpotSubjectActivity extends BaseActivity {

	RelativeLayout rl_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	ImageView iv_spotsubject_img;
	TextView tv_spotsubject_description;
	GridView gridview_spotsubject;
	private RelativeLayout rl_nodata;

	/**
	 * Empty until refreshDefault reads the extras; a missing extra leaves it null, and the request
	 * then carries "subjectId=null".
	 */
	String subjectId = "";
	String name = "";
	Subject subject;
	/**
	 * The same list object is given to the adapter and read by the handler, so handle refills it
	 * in place rather than replacing it.
	 */
	List<Guide> guides;
	CityGuideAdapter cityGuideAdapter;
	private DisplayImageOptions options;

	/**
	 * 659: a guide of the grid was tapped, arg1 is its position.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 659:
				// msg.arg1 indexes the same guides list the grid shows, so it must be a grid
				// position.
				Guide guide = guides.get(msg.arg1);
				intent = new android.content.Intent(context, PersonalActivity.class);
				intent.putExtra("userId", guide.getGuideId());
				startActivity(intent);
				CommonUtils.runActivityAnim((Activity) context, false);
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		subjectId = getIntent().getStringExtra("subjectId");
		name = getIntent().getStringExtra("name");
		guides = new ArrayList<Guide>();
		// Images show a loading stub while fetching, are cached in memory and on disk, and are
		// decoded as RGB_565, which takes half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading2).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_spotsubject);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);
		iv_spotsubject_img = (ImageView) findViewById(R.id.iv_spotsubject_img);
		tv_spotsubject_description = (TextView) findViewById(R.id.tv_spotsubject_description);
		gridview_spotsubject = (GridView) findViewById(R.id.gridview_spotsubject);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		SparseArray<Request> reqs = new SparseArray<Request>();
		req = new Request();
		req.paramers = "";
		req.host = UriHelper.REALM_NAME;
		req.path = UriHelper.URL_SPOTSUBJECT + "?subjectId=" + subjectId;
		reqs.put(0, req);
		// tag 59: subject, its guides and its share
		getDataFromTask(context, Constants.NET_SPOTSUBJECT, reqs, null, true, true, false);
	}

	@Override
	protected void process() {
		tv_sub_title1.setText(name);
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setText("分享");
		// The share text is set now but kept hidden; handle shows it only when the answer carries
		// a share.
		tv_sub_next.setVisibility(View.GONE);
		cityGuideAdapter = new CityGuideAdapter(context, handler, guides, loader);
		gridview_spotsubject.setAdapter(cityGuideAdapter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		case R.id.tv_sub_next:
			if (share != null) {
				showSoicalBindDialog(share, context);
			}
			break;
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		if (tag == Constants.NET_SPOTSUBJECT) {
			if (object != null) {
				// Expected shape: index 0 is the subject, index 1 the guides (may be null), index
				// 2 the share (may be null).
				List<Object> objects = (List<Object>) object;
				subject = (Subject) objects.get(0);
				guides.clear();
				// A null guide list leaves the grid empty instead of passing null to addAll, which
				// would throw.
				if (objects.get(1) != null) {
					guides.addAll((List<Guide>) objects.get(1));
				}
				share = (Share) objects.get(2);
				rl_nodata.setVisibility(View.GONE);
				tv_sub_title1.setText(subject.getTitle());
				tv_spotsubject_description.setText(subject.getDescription());
				loader.displayImage(subject.getThumbnail(), iv_spotsubject_img, options);
				tv_sub_next.setVisibility(share != null ? View.VISIBLE : View.GONE);
				cityGuideAdapter.setData(guides);
				cityGuideAdapter.notifyDataSetChanged();
			} else {
				// A null answer shows the no-data view, and the toast appears only when the device
				// is offline.
				rl_nodata.setVisibility(View.VISIBLE);
				if (!CommonUtils.hasNetwork(context)) {
					CommonUtils.showToast(context, "请检查网络！");
				}
			}
		}
	}
}
