/*
 * Speeds up repeated child lookups in list rows by keeping a SparseArray of found children, keyed
 * by id, as the row view's tag.
 */
package cn.beldevan.nilai.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView条目中子view的查找缓存，缓存保存在条目view的tag中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        // The row's tag must be unused or already this cache, or the cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
