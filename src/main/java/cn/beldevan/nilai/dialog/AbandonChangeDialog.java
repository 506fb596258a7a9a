/*
 * Builds, but does not show, an AlertDialog whose title and negative and positive buttons come
 * from string resources, with the two listeners attached to those buttons; the caller must call
 * show on the result.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.beldevan.nilai.R;

public class AbandonChangeDialog {

    public static AlertDialog create(Context context,
                                                  DialogInterface.OnClickListener cancelListener,
                                                  DialogInterface.OnClickListener confirmListener) {

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_abandon_change_title)
                .setNegativeButton(R.string.dialog_abandon_change_negative, cancelListener)
                .setPositiveButton(R.string.dialog_abandon_change_positive, confirmListener)
                .create();
    }

}
