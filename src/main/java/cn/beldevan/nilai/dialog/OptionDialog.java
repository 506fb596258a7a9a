/*
 * Lists options by text and, when opened, scrolls to the one whose text matches the selected
 * option. On a tap it dismisses itself and passes the dialog, the option and its position to the
 * listener. The title may be set before or after creation, and setTitle routes into the same
 * custom title view.
 */
package cn.beldevan.nilai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.zenteno.core.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表对话框，点击一项即回调并关闭
 */
public class OptionDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	private TextView titleView;
	private String titleText;
	private List<Option> options = new ArrayList<>();
	private OnOptionClickListener listener;
	private String selectedText;

	public OptionDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_option);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(titleText);
		ListView listView = (ListView) findViewById(R.id.lv_options);
		// The adapter is bound to this list object in onCreate and shows each option through
		// toString, which is its text; a list replaced afterwards never reaches the adapter.
		listView.setAdapter(new ArrayAdapter<Option>(getContext(), R.layout.item_option, options));
		listView.setOnItemClickListener(this);
		for (int i = 0; i < options.size(); i++) {
			// Each option's text must be non-null for this equals call; if several match, the last
			// one becomes the selected position.
			if (options.get(i).text.equals(selectedText)) {
				listView.setSelection(i);
			}
		}
	}

	/** 设置标题 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title == null ? null : title.toString());
	}

	/** 设置选项，须在显示前调用 */
	public void setOptions(List<Option> options) {
		this.options = options;
	}

	/** 列表打开时定位到这一项（按文字比较） */
	public void setSelectedOption(Option option) {
		this.selectedText = option == null ? null : option.text;
	}

	public void setOnOptionClickListener(OnOptionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed first, so the dialog closes even when no listener is set.
		dismiss();
		if (listener != null) {
			listener.onOptionClick(this, options.get(position), position);
		}
	}

	/** 选项 */
	public static class Option {
		/** 显示文字 */
		public String text;
		/** 值 */
		public Object value;

		public Option(String text, Object value) {
			this.text = text;
			this.value = value;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public interface OnOptionClickListener {
		void onOptionClick(Dialog dialog, Option option, int position);
	}
}
