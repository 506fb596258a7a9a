/*
 * Fills home-screen play cards from HomeBean.Data.PlayList items with image, type name, title and
 * summary. The playId is stored as the item view's tag, and a debounced click listener passes it
 * as a string to Navigator.startPlayDetail.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PlayCardAdapter2 extends BaseRecyclerAdapter {

	public PlayCardAdapter2(Context context, List items) {
		super(context, items);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_home_play_card;
	}

	@Override
	public void fillItemView(ListItemHolder.ViewCache holder, int position) {
		HomeBean.Data.PlayList item = (HomeBean.Data.PlayList)items.get(position);

		((SimpleDraweeView)holder.getView(R.id.sdv_image)).setImageURI(item.thumbnail);
		holder.findTextView(R.id.tv_type_name).setText(item.typeName);
		holder.findTextView(R.id.tv_title).setText(item.title);
		holder.findTextView(R.id.tv_description).setText(item.summary);
		// The id is stored as a boxed int, which the listener unboxes.
		holder.getItemView().setTag(item.playId);
		holder.getItemView().setOnClickListener(clickListener);
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			// A missing tag or an id of 0 counts as no play, and nothing opens; the cast expects
			// an Integer tag.
			int playId = view.getTag() == null ? 0 : (int) view.getTag();
			if (playId != 0) {
				Navigator.startPlayDetail(String.valueOf(playId));
			}
		}
	};
}
