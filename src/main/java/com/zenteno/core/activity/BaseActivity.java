package com.zenteno.core.activity;

import android.support.v7.app.o;

/**
 * Activity基类
 */
public abstract class BaseActivity extends o {
}
