/*
 * Reports page start on resume and page end on pause to MobclickAgent, for subclasses that return
 * a non-empty getPageName. The default null name turns reporting off.
 */
package com.zenteno.core.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.zenteno.core.image.StringUtils;

/**
 * Fragment基类，页面名不为空时上报页面统计
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isNotEmpty(getPageName())) {
            MobclickAgent.onPageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (StringUtils.isNotEmpty(getPageName())) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }

    protected String getPageName() {
        return null;
    }

}
