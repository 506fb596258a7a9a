/*
 * Copies the views of the reset-password layout into the matching fields of a ResetPsdActivity and
 * hooks three of those views to the activity's click methods. inject must run after the layout is
 * set, because every lookup searches the source for a view id and fails when the id is absent.
 * reset nulls the same ten fields that inject fills.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

/**
 * Generic over subclasses of ResetPsdActivity so that one injector can fill the package-private
 * fields and call the package-private click methods of any of them.
 */
public class ResetPsdActivity$$ViewInjector<T extends ResetPsdActivity>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {

		// One local is reused for every lookup; each field is assigned before the next lookup
		// overwrites it.
		View view;
		// findRequiredView throws with the quoted description when the id is not in the source, so
		// a missing view fails here rather than later as a null field.
		view = finder.findRequiredView(source, R.id.ll_resetpsd_psd,
				"field 'll_resetpsd_psd'");
		target.ll_resetpsd_psd = finder.castView(view, R.id.ll_resetpsd_psd,
				"field 'll_resetpsd_psd'");
		// The description names both the field and the method, because this view is also bound to
		// a click handler below.
		view = finder.findRequiredView(source, R.id.ll_resetpsd_country,
				"field 'll_resetpsd_country' and method 'll_resetpsd_country'");
		target.ll_resetpsd_country = finder.castView(view,
				R.id.ll_resetpsd_country, "field 'll_resetpsd_country'");
		// DebouncingOnClickListener drops a click that arrives while an earlier click is still
		// pending, so a quick double tap runs the country picker once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.ll_resetpsd_country();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_resetpsd_countdown2,
				"field 'tv_resetpsd_countdown2' and method 'tv_resetpsd_countdown2'");
		target.tv_resetpsd_countdown2 = finder.castView(view,
				R.id.tv_resetpsd_countdown2, "field 'tv_resetpsd_countdown2'");
		// Setting a click listener makes the view clickable, which is why the activity can only
		// switch its clickability off after injection has run.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.tv_resetpsd_countdown2();
			}
		});
		view = finder.findRequiredView(source, R.id.et_resetpsd_phone,
				"field 'et_resetpsd_phone'");
		target.et_resetpsd_phone = finder.castView(view,
				R.id.et_resetpsd_phone, "field 'et_resetpsd_phone'");
		view = finder.findRequiredView(source, R.id.tv_resetpsd_countdown,
				"field 'tv_resetpsd_countdown'");
		target.tv_resetpsd_countdown = finder.castView(view,
				R.id.tv_resetpsd_countdown, "field 'tv_resetpsd_countdown'");
		view = finder.findRequiredView(source, R.id.tv_resetpsd_countryname,
				"field 'tv_resetpsd_countryname'");
		target.tv_resetpsd_countryname = finder.castView(view,
				R.id.tv_resetpsd_countryname, "field 'tv_resetpsd_countryname'");
		view = finder.findRequiredView(source, R.id.btn_resetpsd_upload,
				"field 'btn_resetpsd_upload' and method 'btn_resetpsd_upload'");
		target.btn_resetpsd_upload = finder.castView(view,
				R.id.btn_resetpsd_upload, "field 'btn_resetpsd_upload'");
		// Upload clicks are routed through the same debouncing wrapper as the other two handlers.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.btn_resetpsd_upload();
			}
		});
		view = finder.findRequiredView(source, R.id.et_resetpsd_psd,
				"field 'et_resetpsd_psd'");
		target.et_resetpsd_psd = finder.castView(view, R.id.et_resetpsd_psd,
				"field 'et_resetpsd_psd'");
		view = finder.findRequiredView(source, R.id.et_phonecaptcha_captcha,
				"field 'et_phonecaptcha_captcha'");
		target.et_phonecaptcha_captcha = finder.castView(view,
				R.id.et_phonecaptcha_captcha, "field 'et_phonecaptcha_captcha'");
		view = finder.findRequiredView(source, R.id.tv_resetpsd_phonecode,
				"field 'tv_resetpsd_phonecode'");
		target.tv_resetpsd_phonecode = finder.castView(view,
				R.id.tv_resetpsd_phonecode, "field 'tv_resetpsd_phonecode'");
	}

	/**
	 * Only the fields are cleared; the click listeners stay attached to the views and keep their
	 * reference to the target.
	 */
	@Override
	public void reset(T target) {

		target.ll_resetpsd_psd = null;
		target.ll_resetpsd_country = null;
		target.tv_resetpsd_countdown2 = null;
		target.et_resetpsd_phone = null;
		target.tv_resetpsd_countdown = null;
		target.tv_resetpsd_countryname = null;
		target.btn_resetpsd_upload = null;
		target.et_resetpsd_psd = null;
		target.et_phonecaptcha_captcha = null;
		target.tv_resetpsd_phonecode = null;
	}
}
