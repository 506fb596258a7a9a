package cn.beldevan.nilai.view;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类
 */
public abstract class CustomAdapter extends BaseAdapter {
}
