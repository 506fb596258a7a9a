/*
 * Lets the user pick tags from a fixed list and returns the picks as one comma-separated string.
 * createIntent packs the title, tips, limit, full tag list and preselected tags into extras, and
 * onCreate reads them back. onCreate then builds the views, wires the toolbar and fills the grid
 * through bindTags. TagAdapter toggles TagItem.selected on tap and keeps its own running count,
 * which is checked against maxNum. The outer updateWordCount refreshes the counter text after each
 * change. The toolbar's right button calls submitSelection, which returns the selected names with
 * RESULT_OK.
 */
package cn.beldevan.nilai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.decoration.GridDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class SelectTagActivity extends BaseActivity {

	/**
	 * The same key is used both ways: it carries the preselected tags in as a String[], and the
	 * result Intent carries them back as one comma-joined String, so callers must read the result
	 * with getStringExtra.
	 */
	public final static String EXTRA_SELECTED_TAG = "selectedTag";

	private final static String EXTRA_TITLE = "title";
	private final static String EXTRA_TIPS = "tips";
	private final static String EXTRA_MAX_NUM = "maxNum";
	private final static String EXTRA_ALL_TAG = "allTag";

	private String title;
	private String tips;
	/**
	 * Limit on selected tags. A value of 0 or less, which is also the default when the extra is
	 * missing, hides the counter and removes the cap.
	 */
	private int maxNum;

	private ActionToolBar toolBar;
	private TagAdapter adapter;
	private TextView wordCountView;
	/**
	 * The adapter holds this same list by reference, so populateItems only clears and refills it
	 * and never assigns a new list.
	 */
	private ArrayList<TagItem> tagItems;

	public static Intent createIntent(Context context, String title, String tips, int maxNum, String[] allTag, String[] selectedTag) {
		Intent intent = new Intent(context, SelectTagActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TIPS, tips);
		intent.putExtra(EXTRA_MAX_NUM, maxNum);
		intent.putExtra(EXTRA_ALL_TAG, allTag);
		intent.putExtra(EXTRA_SELECTED_TAG, selectedTag);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tag);

		// 获取传入的数据
		Intent intent = getIntent();
		tips = intent.getStringExtra(EXTRA_TIPS);
		title = intent.getStringExtra(EXTRA_TITLE);
		maxNum = intent.getIntExtra(EXTRA_MAX_NUM, 0);
		String[] allTag = intent.getStringArrayExtra(EXTRA_ALL_TAG);
		String[] selectedTag = intent.getStringArrayExtra(EXTRA_SELECTED_TAG);

		initViews();
		setupListeners();
		// bindTags must come after initViews, because it fills tagItems and notifies the adapter
		// that initViews creates.
		bindTags(allTag, selectedTag);
	}

	private void initViews() {
		toolBar = (ActionToolBar) findViewById(R.id.action_tool_bar);
		toolBar.setTitle(title);

		// 提示信息
		TextView tvTips = (TextView) findViewById(R.id.tv_tips);
		tvTips.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
		tvTips.setText(tips);

		// 列表
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		Drawable dividerDrawable = CryptoUtil.getDrawable(this, R.drawable.divider_white_14dp);
		recyclerView.addItemDecoration(new GridDividerDecoration(dividerDrawable, dividerDrawable, 3));
		tagItems = new ArrayList<>();
		adapter = new TagAdapter(this, tagItems);
		recyclerView.setAdapter(adapter);

		// 数量限制
		wordCountView = (TextView) findViewById(R.id.tv_word_count);
		wordCountView.setVisibility(0 >= maxNum ? View.GONE : View.VISIBLE);
	}

	private void setupListeners() {
		toolBar.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				if (view.getId() == R.id.btn_back) {
					onBackPressed();
				} else if (view.getId() == R.id.btn_right) {
					submitSelection();
				}
			}
		});
	}

	private void bindTags(String[] allTag, String[] selectedTag) {
		populateItems(allTag, selectedTag);

		// Seeding the adapter with the preselected count makes the cap include those tags. With
		// maxNum 3 and 3 preselected, new picks are refused until one is deselected. If 5 arrive
		// preselected, all 5 stay selected.
		int selectedCount = countSelected();
		adapter.setSelectedCount(selectedCount);
		adapter.notifyDataSetChanged();
		updateWordCount(selectedCount);
	}

	private int countSelected() {
		int count = 0;
		for (TagItem item : tagItems) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}

	private void submitSelection() {
		StringBuilder builder = new StringBuilder();
		for (TagItem item : tagItems) {
			if (item.selected) {
				builder.append(item.name).append(",");
			}
		}

		// With "a" and "c" selected, the builder holds "a,c," and trimming gives "a,c". With
		// nothing selected, the result is "" and RESULT_OK is still sent.
		String selected = builder.toString();
		if (selected.endsWith(",")) {
			selected = selected.substring(0, selected.length() - 1);
		}

		Intent intent = new Intent();
		intent.putExtra(EXTRA_SELECTED_TAG, selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void populateItems(String[] allTag, String[] selectedTag) {
		tagItems.clear();
		// The output order follows allTag. Preselected names missing from allTag are dropped, and
		// duplicates collapse in the set. A null or empty selectedTag leaves every item
		// unselected.
		if (null != selectedTag && 0 < selectedTag.length) {
			HashSet<String> selectedTags = new HashSet<>(selectedTag.length);
			Collections.addAll(selectedTags, selectedTag);
			for (String tag : allTag) {
				tagItems.add(new TagItem(tag, selectedTags.contains(tag)));
			}
		} else {
			for (String tag : allTag) {
				tagItems.add(new TagItem(tag, false));
			}
		}
	}

	private void updateWordCount(int counter) {
		// Skipped when there is no limit, since initViews hid the counter in that case.
		if (0 < maxNum) {
			wordCountView.setText(String.format(getString(R.string.fraction), counter, maxNum));
		}
	}

	class TagItem {
		public String name;
		public boolean selected;

		TagItem(String name, boolean selected) {
			this.name = name;
			this.selected = selected;
		}
	}

	class TagAdapter extends BaseRecyclerAdapter<TagItem> {

		/**
		 * Running count of selected items, so a toggle needs no rescan. Only setSelectedCount and
		 * toggleSelection change it, so any other edit to the selected flags must keep it in step.
		 */
		private int selectedCount = 0;

		TagAdapter(Context context, ArrayList<TagItem> items) {
			super(context, items);
		}

		@Override
		public int getItemLayoutId(int viewType) {
			return R.layout.item_select_tag;
		}

		@Override
		public void fillItemView(ListItemHolder.ViewCache holder, final int position) {
			holder.findTextView(R.id.text).setText(items.get(position).name);
			// The TextView's selected state mirrors the item, so the item layout can style picked
			// tags.
			holder.findTextView(R.id.text).setSelected(items.get(position).selected);
		}

		@Override
		public void bindItem(ListItemHolder holder, final int position) {
			super.bindItem(holder, position);
			holder.itemView.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onDebouncedClick(View view) {
					toggleSelection(position);
				}
			});
		}

		private void toggleSelection(final int position) {
			// Deselecting is always allowed.
			if (items.get(position).selected) {
				selectedCount--;
				items.get(position).selected = false;
			} else {
				// At the limit, a new pick only shows a toast naming maxNum and returns, leaving
				// the flag, the count and the counter text unchanged.
				if (0 < maxNum && selectedCount >= maxNum) {
					ToastUtils.showShort("最多选" + maxNum + "个");
					return;
				}
				selectedCount++;
				items.get(position).selected = true;
			}

			updateWordCount(selectedCount);

			notifyItemChanged(position);
		}

		private void setSelectedCount(int counter) {
			this.selectedCount = counter;
		}
	}
}
