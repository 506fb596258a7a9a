/*
 * Holds string constants shared across the app: keys for extra data placed in a Bundle, and action
 * names that all start with the same "cn.zenteno.action.ACTION_" prefix. Implementing UserKeys
 * makes that interface's constants reachable as members of AppConstants and of its nested
 * interfaces' users.
 */
package cn.beldevan.nilai.constants;

import com.zenteno.core.constant.UserKeys;

public class AppConstants implements UserKeys {

    /**
     * constants for putting extra data in a Bundle
     */
    public interface Extras {
        String USER_ID = "user_id";
        String KEFU_IDS = "kefuids";
    }

    /**
     * actions
     */
    public interface Actions {
        /**
         * 登录事件
         */
        String LOGIN = "cn.zenteno.action.ACTION_LOGIN";
        /**
         * 退出事件
         */
        String LOGOUT = "cn.zenteno.action.ACTION_LOGOUT";
        /**
         * 更新个人信息的事件
         */
        String UPDATE_PERSONAL = "cn.zenteno.action.ACTION_UPDATE_PERSONAL";
        /**
         * 更新个人信息的事件
         */
        String UPDATE_USER_INFO = "cn.zenteno.action.ACTION_UPDATE_USER_INFO";
        /**
         * 更新行程事件
         */
        String UPDATE_JOURNEY = "cn.zenteno.action.ACTION_UPDATE_JOURNEY";
        /**
         * 关闭编辑需求事件
         */
        String CLOSE_EDIT_DEMAND = "cn.zenteno.action.ACTION_CLOSE_EDIT_DEMAND";
        /**
         * Declared with the other action strings; no meaning for it is given here.
         */
        String PCC_PAGER = "cn.zenteno.action.ACTION_PCC_PAGER";
        /**
         * 更新模版
         */
        String UPDATE_TEMPLATE = "cn.zenteno.action.ACTION_UPDATE_TEMPLATE";
        /**
         * 更新服务
         */
        String UPDATE_APPLY_SERVICE = "cn.zenteno.action.ACTION_UPDATE_APPLY_SERVICE";
    }
}
