/*
 * Gathers the account module's resource ids into nested classes, each field equal to the R field
 * of the same name. Account code refers to layouts, views, strings, colors, drawables and styles
 * through these names. Several classes repeat the same R fields: ViewIds and Ids share several
 * view ids, StyleIds and Styles list the same two styles, and ColorIds and Colors overlap on four
 * colors. Because both copies read the same R field, either gives the same id.
 */
package com.zenteno.account;

import cn.beldevan.nilai.R;

/**
 * 账户模块用到的资源id
 */
public class AccountResources {

    /**
     * Activity layouts; BindPhoneLocalActivity passes account_activity_bind_phone_setting to
     * setContentView.
     */
    public static final class LayoutIds {
        public static final int account_activity_bind_phone_setting = R.layout.account_activity_bind_phone_setting;
        public static final int account_activity_edit_password = R.layout.account_activity_edit_password;
        public static final int account_activity_find_password = R.layout.account_activity_find_password;
        public static final int account_activity_login = R.layout.account_activity_login;
        public static final int account_activity_login_mail = R.layout.account_activity_login_mail;
        public static final int account_activity_login_password = R.layout.account_activity_login_password;
        public static final int account_activity_setting_password = R.layout.account_activity_setting_password;
    }

    /**
     * Layouts for popups rather than activities.
     */
    public static final class Layouts {
        public static final int account_popup_bind_phone_for_mail = R.layout.account_popup_bind_phone_for_mail;
        public static final int account_popup_voice_verification = R.layout.account_popup_voice_verification;
    }

    /**
     * View ids looked up in activities. BindPhoneLocalActivity finds btn_bind, et_phone,
     * et_verification, tv_phone_code, tv_send_verification, tv_send_voice_verification and iv_back
     * through this class.
     */
    public static final class ViewIds {
        public static final int btn_bind = R.id.btn_bind;
        public static final int btn_edit_password = R.id.btn_edit_password;
        public static final int btn_login = R.id.btn_login;
        public static final int btn_reset_password = R.id.btn_reset_password;
        public static final int et_mail = R.id.et_mail;
        public static final int et_new_password = R.id.et_new_password;
        public static final int et_old_password = R.id.et_old_password;
        public static final int et_password = R.id.et_password;
        public static final int et_phone = R.id.et_phone;
        public static final int et_verification = R.id.et_verification;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_login_channel_weibo = R.id.iv_login_channel_weibo;
        public static final int iv_login_channel_weixin = R.id.iv_login_channel_weixin;
        public static final int iv_login_use_password = R.id.iv_login_use_password;
        public static final int iv_visible_password = R.id.iv_visible_password;
        public static final int tv_find_password = R.id.tv_find_password;
        public static final int tv_login_mail = R.id.tv_login_mail;
        public static final int tv_phone = R.id.tv_phone;
        public static final int tv_phone_code = R.id.tv_phone_code;
        public static final int tv_register_protocol = R.id.tv_register_protocol;
        public static final int tv_send_verification = R.id.tv_send_verification;
        public static final int tv_send_voice_verification = R.id.tv_send_voice_verification;
    }

    /**
     * A second set of view ids that includes names missing from ViewIds, such as
     * ll_voice_verification, rl_bind, tv_cancel and tv_i_know. The shared names hold the same
     * values as in ViewIds.
     */
    public static final class Ids {
        public static final int btn_bind = R.id.btn_bind;
        public static final int et_phone = R.id.et_phone;
        public static final int et_verification = R.id.et_verification;
        public static final int ll_voice_verification = R.id.ll_voice_verification;
        public static final int rl_bind = R.id.rl_bind;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_i_know = R.id.tv_i_know;
        public static final int tv_phone_code = R.id.tv_phone_code;
        public static final int tv_send_verification = R.id.tv_send_verification;
        public static final int tv_send_voice_verification = R.id.tv_send_voice_verification;
        public static final int view_phone = R.id.view_phone;
        public static final int view_verification = R.id.view_verification;
    }

    /**
     * String ids for the account screens' toasts, hints and labels.
     */
    public static final class StringIds {
        public static final int account_bind_phone_failure = R.string.account_bind_phone_failure;
        public static final int account_bind_phone_success = R.string.account_bind_phone_success;
        /**
         * Used as a format string, with the remaining countdown seconds as its argument.
         */
        public static final int account_count_down_second = R.string.account_count_down_second;
        public static final int account_edit_password_failure = R.string.account_edit_password_failure;
        public static final int account_edit_password_is_empty_error = R.string.account_edit_password_is_empty_error;
        /**
         * Shown when no stored user is found while saving a newly bound phone.
         */
        public static final int account_edit_password_not_logged_in_error = R.string.account_edit_password_not_logged_in_error;
        public static final int account_edit_password_old_equals_new_error = R.string.account_edit_password_old_equals_new_error;
        public static final int account_edit_password_old_error = R.string.account_edit_password_old_error;
        public static final int account_edit_password_success = R.string.account_edit_password_success;
        public static final int account_error_info_mail = R.string.account_error_info_mail;
        /**
         * Shown when no network is available; BindPhoneLocalActivity checks this before each
         * request.
         */
        public static final int account_error_info_not_network = R.string.account_error_info_not_network;
        public static final int account_error_info_password = R.string.account_error_info_password;
        /**
         * Shown when the phone or country code is empty, or when phone validation returns an empty
         * result.
         */
        public static final int account_error_info_phone = R.string.account_error_info_phone;
        public static final int account_error_info_phone_format = R.string.account_error_info_phone_format;
        public static final int account_error_info_send_verification_code = R.string.account_error_info_send_verification_code;
        /**
         * Shown when bind is tapped with an empty code.
         */
        public static final int account_error_info_verification_code = R.string.account_error_info_verification_code;
        public static final int account_find_password_failure = R.string.account_find_password_failure;
        public static final int account_find_password_success = R.string.account_find_password_success;
        public static final int account_input_mail_hint = R.string.account_input_mail_hint;
        public static final int account_input_new_password_hint = R.string.account_input_new_password_hint;
        public static final int account_input_old_password_hint = R.string.account_input_old_password_hint;
        /**
         * Compared with the phone field's text, so text equal to this hint does not enable the
         * bind button.
         */
        public static final int account_input_phone_hint = R.string.account_input_phone_hint;
        public static final int account_protocol_message = R.string.account_protocol_message;
        /**
         * Replaces the countdown text once it reaches 0.
         */
        public static final int account_re_send_verification = R.string.account_re_send_verification;
    }

    /**
     * Color ids for the enabled and disabled bind button and the protocol text.
     * BindPhoneLocalActivity switches the button between the click_able and click_unable pairs.
     */
    public static final class ColorIds {
        public static final int account_bg_btn_click_able = R.color.account_bg_btn_click_able;
        public static final int account_bg_btn_click_unable = R.color.account_bg_btn_click_unable;
        public static final int account_protocol = R.color.account_protocol;
        public static final int account_text_btn_click_able = R.color.account_text_btn_click_able;
        public static final int account_text_btn_click_unable = R.color.account_text_btn_click_unable;
    }

    /**
     * Overlaps ColorIds, but adds the view focus and normal colors and leaves out
     * account_protocol.
     */
    public static final class Colors {
        public static final int account_bg_btn_click_able = R.color.account_bg_btn_click_able;
        public static final int account_bg_btn_click_unable = R.color.account_bg_btn_click_unable;
        public static final int account_bg_view_focus = R.color.account_bg_view_focus;
        public static final int account_bg_view_normal = R.color.account_bg_view_normal;
        public static final int account_text_btn_click_able = R.color.account_text_btn_click_able;
        public static final int account_text_btn_click_unable = R.color.account_text_btn_click_unable;
    }

    /**
     * Drawable ids named for the visible and invisible password states.
     */
    public static final class DrawableIds {
        public static final int account_password_invisible = R.drawable.account_password_invisible;
        public static final int account_password_visible = R.drawable.account_password_visible;
    }

    /**
     * Style ids: the countdown link uses account_style_count_down_second while counting and the
     * _default style once it reaches 0.
     */
    public static final class StyleIds {
        public static final int account_style_count_down_second = R.style.account_style_count_down_second;
        public static final int account_style_count_down_second_default = R.style.account_style_count_down_second_default;
    }

    /**
     * The same two styles as StyleIds, with identical values.
     */
    public static final class Styles {
        public static final int account_style_count_down_second = R.style.account_style_count_down_second;
        public static final int account_style_count_down_second_default = R.style.account_style_count_down_second_default;
    }
}
