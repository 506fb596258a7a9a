/*
 * Shows a dialog listing the entries of a string array resource; tapping one passes the text after
 * its last space to a listener and closes the dialog. The listener set by newInstance is used
 * first. Without it, the fragment looks for one among its target fragment, its parent fragment and
 * its activity, in that order.
 */
package com.zenteno.library.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.beldevan.nilai.R;

/**
 * 国家和地区区号选择。每一项是“名称 +区号”，选中后把“+区号”交给监听者并关闭。
 */
public class WorldPhoneCodeFragment extends DialogFragment {

    public interface OnPhoneCodeSelectListener {
        void onPhoneCodeSelect(String phoneCode);
    }

    /**
     * Held only in this field and not in the arguments bundle, so it is null when the fragment is
     * built another way, and findListener then falls back.
     */
    private OnPhoneCodeSelectListener listener;

    public static WorldPhoneCodeFragment newInstance(OnPhoneCodeSelectListener listener) {
        WorldPhoneCodeFragment fragment = new WorldPhoneCodeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = getResources().getStringArray(R.array.account_world_phone_codes);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.account_world_phone_code_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items[which];
                        OnPhoneCodeSelectListener target = findListener();
                        if (target != null) {
                            // For an entry like "Name +12" this passes "+12"; an entry with no
                            // space is passed whole, since lastIndexOf then gives -1.
                            target.onPhoneCodeSelect(item.substring(item.lastIndexOf(' ') + 1));
                        }
                        // Dismisses even when no listener is found, in which case the choice is
                        // dropped.
                        dismiss();
                    }
                })
                .create();
    }

    private OnPhoneCodeSelectListener findListener() {
        if (listener != null) {
            return listener;
        }
        if (getTargetFragment() instanceof OnPhoneCodeSelectListener) {
            return (OnPhoneCodeSelectListener) getTargetFragment();
        }
        if (getParentFragment() instanceof OnPhoneCodeSelectListener) {
            return (OnPhoneCodeSelectListener) getParentFragment();
        }
        if (getActivity() instanceof OnPhoneCodeSelectListener) {
            return (OnPhoneCodeSelectListener) getActivity();
        }
        return null;
    }
}
