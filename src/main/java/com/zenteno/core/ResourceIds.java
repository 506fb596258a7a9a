/*
 * Exposes the app's debug flag resource id through a nested holder class for core code.
 */
package com.zenteno.core;

import cn.beldevan.nilai.R;

/**
 * core模块用到的资源id
 */
public class ResourceIds {

    public static final class bool {
        public static final int application_is_debug = R.bool.application_is_debug;
    }
}
