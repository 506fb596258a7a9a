/*
 * Binds the seven @InjectView fields of PassengerInfoActivity. inject looks up each id in the
 * source, casts the found view to the field's type and stores it on the target. reset sets the
 * same seven fields back to null. ButterKnife.inject(this) in the activity finds this class by the
 * $$ViewInjector suffix on the activity's name.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

/**
 * Lives in the activity's package so it can assign the activity's package-private view fields
 * directly.
 */
public class PassengerInfoActivity$$ViewInjector <T extends PassengerInfoActivity> implements ButterKnife.Injector<T>{
  
	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
	View view;
	// findRequiredView fails, naming the field in its message, if the id is absent from the
	// inflated layout, so the layout must contain all seven ids.
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri4_content, "field 'tv_passengerinfo_attri4_content'");
	// castView converts the found view to the field's declared type, EditText here.
	target.tv_passengerinfo_attri4_content = finder.castView(view, R.id.tv_passengerinfo_attri4_content, "field 'tv_passengerinfo_attri4_content'");
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri3_content, "field 'tv_passengerinfo_attri3_content'");
	target.tv_passengerinfo_attri3_content = finder.castView(view, R.id.tv_passengerinfo_attri3_content, "field 'tv_passengerinfo_attri3_content'");
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri2_content, "field 'tv_passengerinfo_attri2_content'");
	target.tv_passengerinfo_attri2_content = finder.castView(view, R.id.tv_passengerinfo_attri2_content, "field 'tv_passengerinfo_attri2_content'");
	view = (View) finder.findRequiredView(source, R.id.ll_passengerinfo_content, "field 'll_passengerinfo_content'");
	// The only non-EditText binding: the content container is cast to LinearLayout.
	target.ll_passengerinfo_content = finder.castView(view, R.id.ll_passengerinfo_content, "field 'll_passengerinfo_content'");
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri5_content, "field 'tv_passengerinfo_attri5_content'");
	target.tv_passengerinfo_attri5_content = finder.castView(view, R.id.tv_passengerinfo_attri5_content, "field 'tv_passengerinfo_attri5_content'");
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri6_content, "field 'tv_passengerinfo_attri6_content'");
	target.tv_passengerinfo_attri6_content = finder.castView(view, R.id.tv_passengerinfo_attri6_content, "field 'tv_passengerinfo_attri6_content'");
	view = (View) finder.findRequiredView(source, R.id.tv_passengerinfo_attri1_content, "field 'tv_passengerinfo_attri1_content'");
	target.tv_passengerinfo_attri1_content = finder.castView(view, R.id.tv_passengerinfo_attri1_content, "field 'tv_passengerinfo_attri1_content'");
	}

	
	
	@Override
	public void reset(T target) {
	// Nulls every field that inject set, so the target keeps no references to the views.
	target.tv_passengerinfo_attri4_content = null;
	target.tv_passengerinfo_attri3_content = null;
	target.tv_passengerinfo_attri2_content = null;
	target.ll_passengerinfo_content = null;
	target.tv_passengerinfo_attri5_content = null;
	target.tv_passengerinfo_attri6_content = null;
	target.tv_passengerinfo_attri1_content = null;
	}

	}
