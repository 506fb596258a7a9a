/*
 * Has the same domain suggestions as EmailLoginAutoCompleteTextView and adds no behaviour of its
 * own.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 注册用邮箱输入框
 */
public class EmailRegisterAutoCompleteTextView extends EmailLoginAutoCompleteTextView {

	public EmailRegisterAutoCompleteTextView(Context context) {
		super(context);
	}

	public EmailRegisterAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
