/*
 * Holds a RecyclerView item view together with a cache of its descendants looked up by id. The
 * cache object is stored as the item view's tag, so later holders created for the same view reuse
 * it. Each id is searched with findViewById at most until a view is found; after that the stored
 * reference is returned. The typed finders only narrow the generic lookup.
 */
package cn.beldevan.nilai.views;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ListItemHolder extends RecyclerView.ViewHolder {

    private ViewCache viewCache;

    public ListItemHolder(View itemView) {
        super(itemView);
        viewCache = ViewCache.from(itemView);
    }

    public ViewCache getViewCache() {
        return viewCache;
    }

    public static class ViewCache {
        private View itemView;
        private SparseArray<View> views;

        public static ViewCache from(View itemView) {
            // This assumes the item view's tag is either unset or a ViewCache. A tag of any other
            // type makes this cast throw.
            ViewCache viewCache = (ViewCache) itemView.getTag();
            if (viewCache == null) {
                viewCache = new ViewCache(itemView);
                itemView.setTag(viewCache);
            }
            return viewCache;
        }

        private ViewCache(View itemView) {
            this.itemView = itemView;
            views = new SparseArray<>();
            // This tags the view with the SparseArray, but from() immediately replaces that tag
            // with the ViewCache itself.
            itemView.setTag(views);
        }

        /**
         * The return type is inferred from the caller's assignment through an unchecked cast, so a
         * mismatched view type fails with ClassCastException at the call site.
         */
        public <T extends View> T findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                // When the id is absent, null is stored, so the next call searches the hierarchy
                // again.
                views.put(id, view);
            }
            return (T) view;
        }

        public View getItemView() {
            return itemView;
        }

        public TextView findTextView(int id) {
            return findView(id);
        }

        public Button findButton(int id) {
            return findView(id);
        }

        public ImageView findImageView(int id) {
            return findView(id);
        }

        public SimpleDraweeView findDraweeView(int id){return findView(id);}

        public void setText(int id, CharSequence val) {
            // Throws if the id does not resolve to a view.
            findTextView(id).setText(val);
        }

        public View getView(int id) {
            return findView(id);
        }
    }
}
