package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771988;
        public static final int circleCrop = 2130771980;
        public static final int colorScheme = 2130771989;
        public static final int imageAspectRatio = 2130771979;
        public static final int imageAspectRatioAdjust = 2130771978;
        public static final int scopeUris = 2130771990;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131230744;
        public static final int common_google_signin_btn_text_dark = 2131230866;
        public static final int common_google_signin_btn_text_dark_default = 2131230745;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230746;
        public static final int common_google_signin_btn_text_dark_focused = 2131230747;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230748;
        public static final int common_google_signin_btn_text_light = 2131230867;
        public static final int common_google_signin_btn_text_light_default = 2131230749;
        public static final int common_google_signin_btn_text_light_disabled = 2131230750;
        public static final int common_google_signin_btn_text_light_focused = 2131230751;
        public static final int common_google_signin_btn_text_light_pressed = 2131230752;
        public static final int common_plus_signin_btn_text_dark = 2131230868;
        public static final int common_plus_signin_btn_text_dark_default = 2131230753;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131230754;
        public static final int common_plus_signin_btn_text_dark_focused = 2131230755;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131230756;
        public static final int common_plus_signin_btn_text_light = 2131230869;
        public static final int common_plus_signin_btn_text_light_default = 2131230757;
        public static final int common_plus_signin_btn_text_light_disabled = 2131230758;
        public static final int common_plus_signin_btn_text_light_focused = 2131230759;
        public static final int common_plus_signin_btn_text_light_pressed = 2131230760;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837543;
        public static final int common_google_signin_btn_icon_dark = 2130837544;

        public static final int common_google_signin_btn_icon_dark_disabled = 2130837545;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837546;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837547;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837548;
        public static final int common_google_signin_btn_icon_light = 2130837549;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837550;
        public static final int common_google_signin_btn_icon_light_focused = 2130837551;
        public static final int common_google_signin_btn_icon_light_normal = 2130837552;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837553;
        public static final int common_google_signin_btn_text_dark = 2130837554;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837555;
        public static final int common_google_signin_btn_text_dark_focused = 2130837556;
        public static final int common_google_signin_btn_text_dark_normal = 2130837557;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837558;
        public static final int common_google_signin_btn_text_light = 2130837559;
        public static final int common_google_signin_btn_text_light_disabled = 2130837560;
        public static final int common_google_signin_btn_text_light_focused = 2130837561;
        public static final int common_google_signin_btn_text_light_normal = 2130837562;
        public static final int common_google_signin_btn_text_light_pressed = 2130837563;
        public static final int common_ic_googleplayservices = 2130837564;
        public static final int common_plus_signin_btn_icon_dark = 2130837565;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837566;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837567;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837568;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837569;
        public static final int common_plus_signin_btn_icon_light = 2130837570;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837571;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837572;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837573;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837574;
        public static final int common_plus_signin_btn_text_dark = 2130837575;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837576;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837577;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837578;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837579;
        public static final int common_plus_signin_btn_text_light = 2130837580;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837581;
        public static final int common_plus_signin_btn_text_light_focused = 2130837582;
        public static final int common_plus_signin_btn_text_light_normal = 2130837583;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837584;
    }
    
    public static final class id {
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int auto = 2131427334;
        public static final int dark = 2131427335;
        public static final int icon_only = 2131427331;
        public static final int light = 2131427336;
        public static final int none = 2131427330;
        public static final int standard = 2131427332;
        public static final int wide = 2131427333;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099724;

        public static final int auth_google_play_services_client_google_display_name = 2131099725;
        
        public static final int common_google_play_services_api_unavailable_text = 2131099648;
        public static final int common_google_play_services_enable_button = 2131099649;
        public static final int common_google_play_services_enable_text = 2131099650;
        public static final int common_google_play_services_enable_title = 2131099651;
        public static final int common_google_play_services_install_button = 2131099652;
        public static final int common_google_play_services_install_text_phone = 2131099653;
        public static final int common_google_play_services_install_text_tablet = 2131099654;
        public static final int common_google_play_services_install_title = 2131099655;
        public static final int common_google_play_services_invalid_account_text = 2131099656;
        public static final int common_google_play_services_invalid_account_title = 2131099657;
        public static final int common_google_play_services_network_error_text = 2131099658;
        public static final int common_google_play_services_network_error_title = 2131099659;
        public static final int common_google_play_services_notification_ticker = 2131099660;
        public static final int common_google_play_services_restricted_profile_text = 2131099661;
        public static final int common_google_play_services_restricted_profile_title = 2131099662;
        public static final int common_google_play_services_sign_in_failed_text = 2131099663;
        public static final int common_google_play_services_sign_in_failed_title = 2131099664;
        public static final int common_google_play_services_unknown_issue = 2131099665;
        public static final int common_google_play_services_unsupported_text = 2131099666;
        public static final int common_google_play_services_unsupported_title = 2131099667;
        public static final int common_google_play_services_update_button = 2131099668;
        public static final int common_google_play_services_update_text = 2131099669;
        public static final int common_google_play_services_update_title = 2131099670;
        public static final int common_google_play_services_updating_text = 2131099671;
        public static final int common_google_play_services_updating_title = 2131099672;
        public static final int common_google_play_services_wear_update_text = 2131099673;
        public static final int common_open_on_phone = 2131099674;
        public static final int common_signin_button_text = 2131099675;

        public static final int common_signin_button_text_long = 2131099676;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = new int[] {2130771978, 2130771979, 2130771980};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[] {2130771988, 2130771989, 2130771990};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
