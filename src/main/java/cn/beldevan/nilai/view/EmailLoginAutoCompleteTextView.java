/*
 * Offers common email domains after whatever name the user has typed so far. The list is rebuilt
 * on every filter pass.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * 邮箱输入框：按输入的用户名提示常用邮箱后缀
 */
public class EmailLoginAutoCompleteTextView extends AutoCompleteTextView {
	private static final String[] DOMAINS = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com", "@hotmail.com", "@outlook.com"};
	private ArrayAdapter<String> adapter;

	public EmailLoginAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public EmailLoginAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
		setAdapter(adapter);
		// A threshold of 1 shows suggestions once a single character has been typed.
		setThreshold(1);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String input = text.toString();
		int at = input.indexOf('@');
		String name = at < 0 ? input : input.substring(0, at);
		adapter.clear();
		for (String domain : DOMAINS) {
			adapter.add(name + domain);
		}
		super.performFiltering(text, keyCode);
	}
}
