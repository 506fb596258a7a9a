/*
 * Six-tab bottom bar whose tab containers, icons, texts and message badge are looked up by id once
 * inflation ends. Every tab container routes its clicks to onClick. onClick maps the clicked
 * container to an index 0–5, ignores a repeat of the current index, and may ask the
 * TabSwitchListener through allowTabSwitch. It then puts the previous tab back to its normal icon
 * and gray text and gives the new tab its checked icon and blue text. selectTab drives the same
 * path from code and can skip the listener check. Two pairs of tabs can be swapped in and out of
 * sight.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 首页底部选项卡
 */
public class HomeBottomTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * selectedIcon and selectedIndex always change together in onClick. An index of -1 means no
     * tab has been highlighted yet.
     */
    private ImageView selectedIcon = null;
    private TextView selectedText = null;
    private int selectedIndex = -1;
    /**
     * Entry i of both icon arrays belongs to the tab given index i in onClick. Indexes 1 and 4 use
     * the same discover drawables.
     */
    private int[] selectedIcons = {R.drawable.ic_home_tab_home_checked, R.drawable.ic_home_tab_discover_checked, R.drawable.ic_home_tab_contacts_checked, R.drawable.ic_home_tab_three_checked, R.drawable.ic_home_tab_discover_checked, R.drawable.ic_home_tab_me_checked};
    private int[] normalIcons = {R.drawable.ic_home_tab_home_normal, R.drawable.ic_home_tab_discover_normal, R.drawable.ic_home_tab_contacts_normal, R.drawable.ic_home_tab_three_normal, R.drawable.ic_home_tab_discover_normal, R.drawable.ic_home_tab_me_normal};
    /**
     * Entry 0 is the text color for an unselected tab and entry 1 is the color for the selected
     * tab.
     */
    private int[] textColors = {0xFF757575, 0xFF00AAFC};
    private TabSwitchListener checkedListener;

    private View mainTab, spotTab, msgTab, orderTab, serviceTab, meTab;
    private TextView mainText, spotText, msgText, orderText, serviceText, meText;
    private View messageBadge;
    private ImageView homeIcon, spotIcon, msgIcon, orderIcon, serviceIcon, meIcon;

    /**
     * When true, onClick asks the listener before switching. selectTab changes it for a single
     * call and then sets it back to true.
     */
    private boolean interceptSwitch = true;

    public HomeBottomTabLayout(Context context) {
        super(context);
    }

    public HomeBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(21)
    public HomeBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置切换选项卡监听
     *
     * @param listener 选项卡监听
     */
    public void setOnCheckedChangeListener(TabSwitchListener listener) {
        checkedListener = listener;
    }

    /**
     * 设置消息个数
     *
     * @param msgNumber 消息个数
     */
    public void setMessageNum(int msgNumber) {
        // Only the badge's visibility changes; the count itself is never written into it. Zero or
        // a negative count hides the badge. onFinishInflate must already have run.
        if (msgNumber > 0) {
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed, along with this class's and method's descriptor strings, to
        // MobileDispatcher.monitorListener. This happens before any tab handling, so it runs even
        // when no listener is set.
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/HomeBottomTabLayout", "onClick",
                "onClick(Landroid/view/View;)V");
        // With no listener, nothing changes, and that includes calls made through selectTab.
        if (checkedListener == null) {
            return;
        }
        TextView lastText = null;
        if (selectedText != null) {
            lastText = selectedText;
        }
        // curIcon becomes an ImageView only when the view matches one of the six tabs. For any
        // other view, currIndex stays 0.
        View curIcon = view;
        int currIndex = 0;
        if (view == mainTab) {
            curIcon = homeIcon;
            selectedText = mainText;
            currIndex = 0;
        } else if (view == spotTab) {
            curIcon = spotIcon;
            selectedText = spotText;
            currIndex = 1;
        } else if (view == msgTab) {
            curIcon = msgIcon;
            selectedText = msgText;
            currIndex = 2;
        } else if (view == orderTab) {
            curIcon = orderIcon;
            selectedText = orderText;
            currIndex = 3;
        } else if (view == serviceTab) {
            curIcon = serviceIcon;
            selectedText = serviceText;
            currIndex = 4;
        } else if (view == meTab) {
            curIcon = meIcon;
            selectedText = meText;
            currIndex = 5;
        }
        // 如果点击的是当前已选中的，不做处理
        if (selectedIndex == currIndex) {
            return;
        }
        // 拦截并判断是否允许切换
        if (interceptSwitch && curIcon instanceof ImageView) {
            // 判断并是否可以切换到对应选项卡
            if (!checkedListener.allowTabSwitch(currIndex)) {
                // selectedText was already overwritten above. Restoring it keeps the refused tab's
                // text from being treated as the selected one later.
                selectedText = lastText;
                return;
            }
        }
        // 恢复之前选中图标和文字颜色
        if (selectedIcon != null) {
            // selectedIndex still holds the previous tab at this point, so this picks that tab's
            // normal icon. It is updated only further down.
            selectedIcon.setImageResource(normalIcons[selectedIndex]);
        }
        if (lastText != null) {
            lastText.setTextColor(textColors[0]);
        }
        // 设置当前选中图标和文字颜色
        if (selectedText != null) {
            selectedText.setTextColor(textColors[1]);
        }

        // allowTabSwitch is asked above, before any highlight changes; a false return leaves the
        // old tab highlighted.
        if (curIcon instanceof ImageView) {
            selectedIcon = (ImageView) curIcon;
            selectedIndex = currIndex;
            // 设置当前选中图标和文字颜色
            selectedIcon.setImageResource(selectedIcons[selectedIndex]);
        }
    }

    /**
     * 不通过点击方式选择选项卡
     *
     * @param index     选项卡下标
     * @param intercept 是否拦截并判断切换
     */
    public void selectTab(int index, boolean intercept) {
        // For example, selectTab(3, false) runs the order tab's click without asking
        // allowTabSwitch. The flag is then set back so that user taps are checked again. An index
        // outside 0–5 matches no case and changes nothing.
        this.interceptSwitch = intercept;
        switch (index) {
            case 0:
                onClick(mainTab);
                break;
            case 1:
                onClick(spotTab);
                break;
            case 2:
                onClick(msgTab);
                break;
            case 3:
                onClick(orderTab);
                break;
            case 4:
                onClick(serviceTab);
                break;
            case 5:
                onClick(meTab);
                break;
        }
        this.interceptSwitch = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every method that touches the tab views depends on these lookups. Each container
        // registers this layout as its click listener.
        mainTab = ViewFinder.find(this, R.id.ll_tab_main);
        mainTab.setOnClickListener(this);
        homeIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_home);
        mainText = (TextView) ViewFinder.find(this, R.id.tv_tab_main);

        spotTab = ViewFinder.find(this, R.id.ll_tab_spot);
        spotTab.setOnClickListener(this);
        spotIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_spot);
        spotText = (TextView) ViewFinder.find(this, R.id.tv_tab_spot);

        msgTab = ViewFinder.find(this, R.id.ll_tab_msg);
        msgTab.setOnClickListener(this);
        msgIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_msg);
        msgText = (TextView) ViewFinder.find(this, R.id.tv_tab_msg);

        orderTab = ViewFinder.find(this, R.id.ll_tab_order);
        orderTab.setOnClickListener(this);
        orderIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_order);
        orderText = (TextView) ViewFinder.find(this, R.id.tv_tab_order);
        messageBadge = ViewFinder.find(this, R.id.tv_number);

        serviceTab = ViewFinder.find(this, R.id.ll_tab_service);
        serviceTab.setOnClickListener(this);
        serviceIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_service);
        serviceText = (TextView) ViewFinder.find(this, R.id.tv_tab_service);

        meTab = ViewFinder.find(this, R.id.ll_tab_me);
        meTab.setOnClickListener(this);
        meIcon = (ImageView) ViewFinder.find(this, R.id.iv_tab_me);
        meText = (TextView) ViewFinder.find(this, R.id.tv_tab_me);
    }


    /**
     * 显示订单服务选项卡，隐藏首页聊玩选项卡
     */
    public void showOrderServiceTabs() {
        // Only visibility changes here. The selected index, icon and text stay as they were, even
        // if the highlighted tab is now hidden.
        mainTab.setVisibility(GONE);
        spotTab.setVisibility(GONE);
        orderTab.setVisibility(VISIBLE);
        serviceTab.setVisibility(VISIBLE);
    }

    /**
     * 显示首页聊玩选项卡，隐藏订单服务选项卡
     */
    public void showMainSpotTabs() {
        orderTab.setVisibility(GONE);
        serviceTab.setVisibility(GONE);
        mainTab.setVisibility(VISIBLE);
        spotTab.setVisibility(VISIBLE);
    }

    /**
     * 选项卡切换监听
     */
    public interface TabSwitchListener {
        /**
         * 是否允许切换到新选项卡
         *
         * @param index 点击的选项卡下标
         */
        boolean allowTabSwitch(int index);
    }

}
