package cn.beldevan.nilai.adapter;

/**
 * HolderListAdapter的条目view持有者
 */
public interface ItemHolder {
}
