/*
 * Binds a list of Country entries to phone-code rows, shows a letter header only on the first row
 * of each index group, and forwards row taps to a Handler. A row's section is the character code
 * of the first character of its index. getView passes that code to getPositionForSection to learn
 * whether the current row is the first one that matches. Headers therefore mark groups only when
 * the caller supplies the list ordered by index. A tap becomes a Message with the row position in
 * arg1, so the receiver looks the country up by position in the same list.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Country;
import cn.beldevan.nilai.utils.Constants;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public final class SideBarAdapter extends BaseAdapter implements SectionIndexer {

    static final String TAG = "SideBarAdapter";
    private Message msg;
    private LayoutInflater mInflater;
    /**
     * Stored by casting to ArrayList, so callers must pass an ArrayList or the cast throws
     * ClassCastException; null is accepted and makes getCount return zero.
     */
    private ArrayList<Country> countries;
    private Handler handler;
    private Context context;

    public SideBarAdapter(Context context, Handler handler, List<Country> countries) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.countries = (ArrayList<Country>) countries;
        this.context = context;
    }

    /**
     * Swaps the backing list without notifying observers, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<Country> countries) {
        this.countries = (ArrayList<Country>) countries;
    }

    public int getCount() {
        return (countries == null) ? 0 : countries.size();
    }

    public Object getItem(int position) {
        return countries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Country country = countries.get(position);
        // Child views are looked up only for a newly inflated row. A recycled row reuses the
        // holder from its tag, so every per-row property below must be set on both paths.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_phonecode, null);
            /** 找到列表项布局中的子组件 **/
            holder.rl_phonecode_frame = (RelativeLayout) convertView.findViewById(R.id.rl_phonecode_frame); // 界面框架
            holder.tv_phonecode_index = (TextView) convertView.findViewById(R.id.tv_phonecode_index); // 显示索引
            holder.rl_phonecode_code = (RelativeLayout) convertView.findViewById(R.id.rl_phonecode_code); // 国家区号
            holder.divider_phonecode_code = convertView.findViewById(R.id.divider_phonecode_code); // 分割线
            holder.tv_phonecode_country = (TextView) convertView.findViewById(R.id.tv_phonecode_country); // 国家名称
            holder.tv_phonecode_code = (TextView) convertView.findViewById(R.id.tv_phonecode_code); // 区号
            // 将Holder存储到convertView中
            convertView.setTag(holder);
        } else {
            // 通过tag找到缓存的布局
            holder = (ViewHolder) convertView.getTag();
        }

        /** 获取索引值 **/
        int section = getSectionForPosition(position);
        // Example: with A-Afghanistan(0), A-Albania(1), B-Belgium(2), row 2's section is 'B' (66)
        // and getPositionForSection(66) returns 2, so its header shows; row 1 maps to 'A', whose
        // first row is 0, so its header is hidden.
        if (position == getPositionForSection(section)) {
            holder.divider_phonecode_code.setVisibility(View.VISIBLE);
            holder.tv_phonecode_index.setVisibility(View.VISIBLE); // 显示索引
            holder.tv_phonecode_index.setText(country.getIndex()); // 设置索引
        } else {
            // Header and divider are hidden explicitly, because a recycled view may still show
            // them from an earlier first-of-group row.
            holder.divider_phonecode_code.setVisibility(View.GONE);
            holder.tv_phonecode_index.setVisibility(View.GONE); // 隐藏索引
        }
        /** 设置内容区 */
        holder.tv_phonecode_country.setText(country.getName());
        holder.tv_phonecode_code.setText(country.getPhoneCode());
        // A new listener is attached on every bind so the tap reports this binding's position, not
        // that of the row the view showed before.
        holder.rl_phonecode_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMessage(Constants.MSG_PHONECODE_2_PHONEREGISTER, position);
            }
        });
        return convertView;
    }

    /**
     * Returns the UTF-16 code of the index's first character, e.g. index "C" gives 67; an empty
     * index string throws.
     */
    public int getSectionForPosition(int position) {
        return countries.get(position).getIndex().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top, so each lookup costs up to getCount() steps and getView does
        // this work for every row it binds. Returns the first position whose upper-cased index
        // starts with the section character, or -1 if none matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = countries.get(i).getIndex();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) return i;
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; one holder per inflated row,
     * kept in that row's tag.
     */
    public final static class ViewHolder {
        public RelativeLayout rl_phonecode_frame; // 有关国家和区号所有得控件
        public TextView tv_phonecode_index; // 用于显示国家的索引值
        public RelativeLayout rl_phonecode_code; // 有关国家和区号所有得控件
        public View divider_phonecode_code; // 控件间的水平分割线
        public TextView tv_phonecode_country; // 用于显示国家名
        public TextView tv_phonecode_code; // 用于显示区号
    }

    /**
     * Message.obtain reuses a pooled message. what names the action and arg1 carries the list
     * position; the msg field is overwritten on each call.
     */
    private void sendMessage(int what, int position) {
        msg = Message.obtain();
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

}
