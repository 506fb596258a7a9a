/*
 * Base dialog that only forwards a context and theme resource to the platform Dialog.
 */
package com.zenteno.core.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
