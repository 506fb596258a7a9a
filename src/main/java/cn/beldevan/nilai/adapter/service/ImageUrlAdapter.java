/*
 * Builds pager pages that each show one image URL in a SimpleDraweeView, reusing the given
 * convertView and creating a new view only when it is null.
 */
package cn.beldevan.nilai.adapter.service;

import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.adapter.LoopPagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUrlAdapter extends LoopPagerAdapter<String> {

    @Override
    public View createItemView(ViewGroup container, View convertView, int position) {
        if (convertView == null) {
            convertView = new SimpleDraweeView(container.getContext());
        }
        String image = getItem(position);
        ((SimpleDraweeView) convertView).setImageURI(image);
        return convertView;
    }
}
