/*
 * Fills home-screen service cards from GuideServiceList items with image, title, description and a
 * price string split into amount and unit. The serviceId is stored as the item view's tag, and a
 * debounced click listener passes it to Navigator.startServiceDetail.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ServiceCardAdapter extends BaseRecyclerAdapter {

	public ServiceCardAdapter(Context context, List items) {
		super(context, items);
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_home_service_card;
	}

	@Override
	public void fillItemView(ListItemHolder.ViewCache holder, int position) {
		HomeBean.Data.ServiceSetList.GuideServiceList item = (HomeBean.Data.ServiceSetList.GuideServiceList) items.get(position);

		((SimpleDraweeView) holder.getView(R.id.sdv_image)).setImageURI(item.thumbnail);
		holder.findTextView(R.id.tv_title).setText(item.title);
		// Both fields are always set, to empty text when there is no price, so a reused card never
		// keeps an old price.
		String price = "";
		String unit = "";
		if (!TextUtils.isEmpty(item.priceStr)) {
			// Splits only at the first space (limit 2). "199 /day" gives "199" and "/day", "199"
			// alone gives "199" and an empty unit, and "1 2 3" gives "1" and "2 3". A null or
			// empty priceStr leaves both empty.
			price = item.priceStr.split(" ", 2).length > 1 ? item.priceStr.split(" ", 2)[0] : item.priceStr;
			unit = item.priceStr.split(" ", 2).length > 1 ? item.priceStr.split(" ", 2)[1] : "";
		}
		holder.findTextView(R.id.tv_price).setText(price);
		holder.findTextView(R.id.tv_price_unit).setText(unit);
		holder.findTextView(R.id.tv_description).setText(item.description);
		holder.getItemView().setTag(item.serviceId);
		holder.getItemView().setOnClickListener(clickListener);
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View view) {
			String serviceId = (String) view.getTag();
			// The tag is cast to String and sent with 0 as the second argument.
			Navigator.startServiceDetail(serviceId, 0);
		}
	};
}
