/*
 * Shows the title of the first play in the list, plus its summary on a second line when the
 * summary is not null.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.beldevan.nilai.data.TGPlay;

import java.util.List;

/**
 * 个人主页的玩法条目：显示第一个玩法的标题和简介
 */
public class PlayItemView extends android.widget.RelativeLayout {
    private TextView titleText;

    public PlayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = new TextView(context);
        addView(titleText);
    }

    public void setPlayData(List<TGPlay> playList) {
        TGPlay play = playList.get(0);
        // The list must hold at least one play, because get(0) throws on an empty list.
        titleText.setText(play.summary == null ? play.title : play.title + "\n" + play.summary);
    }
}
