/*
 * Lists rating options, each with a name and a rating bar. Moving a bar stores the new rating as a
 * whole number in that option's score, so the list of options itself holds the result.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.widget.RatingBar;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.RatingInfo;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class RatingTagAdapter extends BaseRecyclerAdapter<RatingInfo.OptionListEntity> {

    public RatingTagAdapter(Context context, List<RatingInfo.OptionListEntity> items) {
        super(context, items);
    }

    @Override
    public int getItemLayoutId(int viewtype) {
        return R.layout.item_rating_tag;
    }

    @Override
    public void fillItemView(ListItemHolder.ViewCache holder, int position) {
        final RatingInfo.OptionListEntity entity = items.get(position);
        holder.findTextView(R.id.tv_tag_name).setText(entity.name);
        RatingBar rb = (RatingBar) holder.getView(R.id.rating_bar);
        // A fresh listener is set on every bind, so a recycled bar writes to the entity at its
        // current position.
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // The listener's arguments are passed to MobileDispatcher.monitorListener with
                // fixed class and method name strings before the score is stored.
                List<Object> args = new ArrayList<>();
                args.add(ratingBar);
                args.add(Float.valueOf(rating));
                args.add(Boolean.valueOf(fromUser));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/adapter/RatingAdapter$1", "onRatingChanged",
                        "onRatingChanged(Landroid/widget/RatingBar;FZ)V");
                // The float rating is truncated: 3.5 stars becomes a score of 3.
                entity.score = (int) rating;
            }
        });
    }
}
