/*
 * Shows two wheels, one for provinces and one for the cities of the chosen province, and reports
 * the pair to a listener on confirm. onCreate loads the provinces from the asset, then calls
 * onScrollingFinished itself so the city wheel holds the first province's cities. After that, each
 * stop of the province wheel reparses and replaces the city list. If the asset cannot be read,
 * both lists stay empty and confirm only dismisses.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Province;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;
import com.zenteno.datepicker.adapter.AbstractWheelTextAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份、城市两级滚轮选择，数据来自 assets/city.min.js
 */
public class AddressDialog extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
	private WheelView provinceWheel, cityWheel;
	private List<Province> provinces = new ArrayList<>();
	private List<City> cities = new ArrayList<>();
	private NativeSelectListener listener;

	public AddressDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_picker);
		loadProvinces();

		provinceWheel = (WheelView) findViewById(R.id.wheel_year);
		provinceWheel.addScrollingListener(this);
		provinceWheel.setViewAdapter(new NameAdapter(getContext(), provinces));

		cityWheel = (WheelView) findViewById(R.id.wheel_month);
		cityWheel.addScrollingListener(this);
		onScrollingFinished(provinceWheel);

		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private void loadProvinces() {
		StringBuilder builder = new StringBuilder();
		try {
			// The file is read whole, with its lines joined without separators; the citylist text
			// inside it is then parsed again as the Province array.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("city.min.js"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			provinces = JSON.parseArray(JSON.parseObject(builder.toString()).getString("citylist"), Province.class);
		} catch (IOException e) {
			// On failure provinces keeps its initial empty list, which the isEmpty checks
			// elsewhere depend on.
			e.printStackTrace();
		}
	}

	public void setNativeSelectListener(NativeSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// 选了省份后换成该省的城市
		if (wheel == provinceWheel && !provinces.isEmpty()) {
			// Reparsed from the getC() text of the province the wheel rests on, at every stop;
			// scrolling the city wheel changes nothing here.
			cities = JSON.parseArray(provinces.get(wheel.getCurrentItem()).getC(), City.class);
			cityWheel.setViewAdapter(new NameAdapter(getContext(), cities));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm && listener != null && !provinces.isEmpty()) {
			// A province with no cities reports an empty city string.
			String city = cities.isEmpty() ? "" : cities.get(cityWheel.getCurrentItem()).getN();
			listener.onSelected(provinces.get(provinceWheel.getCurrentItem()).getP(), city);
		}
		dismiss();
	}

	public interface NativeSelectListener {
		void onSelected(String province, String city);
	}

	private static final class NameAdapter extends AbstractWheelTextAdapter {
		private List<?> items;

		private NameAdapter(Context context, List<?> items) {
			super(context);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			Object item = items.get(index);
			// Anything that is not a Province is cast to City, so the list must hold only these
			// two types.
			return item instanceof Province ? ((Province) item).getP() : ((City) item).getN();
		}
	}
}
