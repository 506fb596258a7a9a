/*
 * Fills home-screen guide cards from GuideListEntity items using a single layout: portrait,
 * comment count, label, name, city and star rating. Each card stores its userId as the item view's
 * tag, and a debounced click listener reads it back to open the user page in PCCMainActivity.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.data.GuideListEntity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import java.util.List;

public class PeopleCardAdapter extends BaseRecyclerAdapter {

	public PeopleCardAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_home_people_card;
	}

	@Override
	public void fillItemView(ListItemHolder.ViewCache holder, int position) {
		// items comes from the base adapter, and each entry is treated as GuideListEntity.
		GuideListEntity item = (GuideListEntity)items.get(position);

		holder.findDraweeView(R.id.sdv_guide).setImageURI(item.logo);  //头像
		holder.findTextView(R.id.tv_comment_count).setText(item.commentStr);  //获得点评数
		holder.findTextView(R.id.tv_label).setText(item.label);  //标签
		holder.findTextView(R.id.tv_name).setText(item.name);  //名字
		holder.findTextView(R.id.tv_city).setText(item.city);  //城市
		((RatingBar)holder.getView(R.id.rating_bar)).setRating(item.commentGrade);  //评星

		// The tag and listener are set on every bind because item views are reused across
		// positions.
		holder.getItemView().setTag(item.userId);
		holder.getItemView().setOnClickListener(clickListener);
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			// A null tag is ignored; otherwise it is cast to String and sent as "__user_id".
			Object userid = view.getTag();
			if (userid != null) {
				String userId = (String) userid;
				Intent intent = new Intent(context, PCCMainActivity.class);
				intent.putExtra("__user_id", userId);   //用户id
				context.startActivity(intent);
			}
		}
	};
}
