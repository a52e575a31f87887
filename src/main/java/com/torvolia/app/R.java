package com.torvolia.app;

public final class R {
    public static final class attr {
        /**  Specifies an {@link com.google.android.gms.ads.AdSize}.
             <p>Must be a reference to another
             resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or to a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
             <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
<tr><td><code>FULL_BANNER</code></td><td>1</td><td></td></tr>
<tr><td><code>LARGE_BANNER</code></td><td>2</td><td></td></tr>
<tr><td><code>MEDIUM_RECTANGLE</code></td><td>3</td><td></td></tr>
<tr><td><code>SMART_BANNER</code></td><td>4</td><td></td></tr>
<tr><td><code>WIDE_SKYSCRAPER</code></td><td>5</td><td></td></tr>
</table>
         */
        public static final int adSize=0x7f010000;
        /**  Specifies an array of {@link com.google.android.gms.ads.AdSize}s.
             <p>Must be a reference to another
             resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or to a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int adSizes=0x7f010001;
        /**  Specifies an ad unit ID.
             <p>Must be a reference to another
             resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
             or to a theme attribute in the form
             "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int adUnitId=0x7f010002;
        /**  The minimum text size to constrain to when using sizeToFit
         */
        public static final int minTextSize=0x7f010003;
        /**  The size of increments to fit text at when using sizeToFit
         */
        public static final int precision=0x7f010004;
        /**  Whether or not to dynamically scale the text to fit the view size
         */
        public static final int sizeToFit=0x7f010005;
        /**
	  The width of the border surrounding the circular image.
	 */
        public static final int civ_border_width=0x7f010006;
        /**
	  The color of the border surrounding the circular image.
	
	  May be a color value, in the form of "#<em>rgb</em>", "#<em>argb</em>",
	  "#<em>rrggbb</em>", or "#<em>aarrggbb</em>".
	
	 */
        public static final int civ_border_color=0x7f010007;
        /**
	  Sets whether the circular border should be drawn on top of the image.
	
	  May be a boolean value, such as "true" or "false".
	
	 */
        public static final int civ_border_overlay=0x7f010008;
        /**
	  The color of the inside of the circle. This will also be the color of the
	  inside of the border if it is set. If this is not set the color of the
	  inside of the border will be the image contained in this view.
	
	  May be a color value, in the form of "#<em>rgb</em>", "#<em>argb</em>",
	  "#<em>rrggbb</em>", or "#<em>aarrggbb</em>".
	
	 */
        public static final int civ_fill_color=0x7f010009;
        public static final int imageAspectRatioAdjust=0x7f01000a;
        public static final int imageAspectRatio=0x7f01000b;
        public static final int circleCrop=0x7f01000c;
        /**  The color of LikeView's center foreground. */
        public static final int com_facebook_foreground_color=0x7f01000d;
        /**  The URL of the Facebook object to like. */
        public static final int com_facebook_object_id=0x7f01000e;
        /**  The type of the Facebook object to like. */
        public static final int com_facebook_object_type=0x7f01000f;
        /**  The style of the LikeView. */
        public static final int com_facebook_style=0x7f010010;
        /**  The auxiliary view position of the LikeView. */
        public static final int com_facebook_auxiliary_view_position=0x7f010011;
        /**  The horizontal alignment of the LikeView within the available area. */
        public static final int com_facebook_horizontal_alignment=0x7f010012;
        /**  Specifies whether the confirm logout dialog should be shown before logging the
             user out. Note that the logout behavior does not change based on the value of
             this setting. */
        public static final int com_facebook_confirm_logout=0x7f010013;
        /**  The login text to display on the button. */
        public static final int com_facebook_login_text=0x7f010014;
        /**  The logout text to display on the button. */
        public static final int com_facebook_logout_text=0x7f010015;
        /**  The display mode for the login button's tooltip bubble. */
        public static final int com_facebook_tooltip_mode=0x7f010016;
        /**  Type of the preset face/size to display. */
        public static final int com_facebook_preset_size=0x7f010017;
        /**  Whether the profile picture should be cropped. */
        public static final int com_facebook_is_cropped=0x7f010018;
    }
    public static final class color {
        public static final int black=0x7f070000;
        public static final int black_50=0x7f070001;
        public static final int buy_color=0x7f070002;
        public static final int com_facebook_blue=0x7f070003;
        public static final int com_facebook_button_background_color=0x7f070004;
        public static final int com_facebook_button_background_color_disabled=0x7f070005;
        public static final int com_facebook_button_background_color_pressed=0x7f070006;
        public static final int com_facebook_button_like_background_color_selected=0x7f070007;
        public static final int com_facebook_button_login_silver_background_color=0x7f070008;
        public static final int com_facebook_button_login_silver_background_color_pressed=0x7f070009;
        public static final int com_facebook_button_send_background_color=0x7f07000a;
        public static final int com_facebook_button_send_background_color_pressed=0x7f07000b;
        public static final int com_facebook_likeboxcountview_border_color=0x7f07000c;
        public static final int com_facebook_likeboxcountview_text_color=0x7f07000d;
        public static final int com_facebook_likeview_text_color=0x7f07000e;
        public static final int com_facebook_share_button_text_color=0x7f07000f;
        /** Color of UI elements in the action bar. 
         */
        public static final int common_action_bar_splitter=0x7f070010;
        /** Default text color for blue sign-in button 
         */
        public static final int common_signin_btn_dark_text_default=0x7f070011;
        /** Default text color for disabled blue sign-in button 
         */
        public static final int common_signin_btn_dark_text_disabled=0x7f070012;
        /** Default text color for blue sign-in button in focused state 
         */
        public static final int common_signin_btn_dark_text_focused=0x7f070013;
        /** Default text color for blue sign-in button in pressed state 
         */
        public static final int common_signin_btn_dark_text_pressed=0x7f070014;
        /** Default background color for sign-in buttons 
         */
        public static final int common_signin_btn_default_background=0x7f070015;
        /** Default text color for white sign-in button 
         */
        public static final int common_signin_btn_light_text_default=0x7f070016;
        /** Default text color for disabled white sign-in button 
         */
        public static final int common_signin_btn_light_text_disabled=0x7f070017;
        /** Default text color for white sign-in button in focused state 
         */
        public static final int common_signin_btn_light_text_focused=0x7f070018;
        /** Default text color for white sign-in button in pressed state 
         */
        public static final int common_signin_btn_light_text_pressed=0x7f070019;
        public static final int dark_buy_color=0x7f07001a;
        public static final int free_puzzles_background=0x7f07001b;
        public static final int gray_avatar_background=0x7f07001c;
        public static final int grayish=0x7f07001d;
        public static final int greenish=0x7f07001e;
        public static final int ios_like_blue=0x7f07001f;
        public static final int photo_info_bg=0x7f070020;
        public static final int price=0x7f070021;
        public static final int puzzli_white=0x7f070022;
        public static final int share_btn_bg=0x7f070023;
        public static final int translucent_actionbar_bg=0x7f070024;
        public static final int white_50=0x7f070025;
        public static final int white_70=0x7f070026;
        public static final int whiteseekbar_color=0x7f070027;
        /** Default text color for blue sign-in button 
         */
        public static final int common_signin_btn_text_dark=0x7f070028;
        /** Default text color for white sign-in button 
         */
        public static final int common_signin_btn_text_light=0x7f070029;
    }
    public static final class string {
        public static final int accept=0x7f050001;
        public static final int action_settings=0x7f050002;
        public static final int add_new=0x7f050003;
        public static final int amazing=0x7f050004;
        public static final int app_name=0x7f050005;
        public static final int ask_friends_for_help_pack=0x7f050006;
        /**  Message shown on social puzzle dialog shown to user to alert them about unlock keys [CHAR LIMIT=NONE] 
         */
        public static final int ask_friends_for_unlock_key=0x7f050007;
        public static final int ask_key_from_friend_success=0x7f050008;
        public static final int astonishing=0x7f050009;
        public static final int astounding=0x7f05000a;
        /** Name of the application to authenticate to Facebook. 
         */
        public static final int auth_google_play_services_client_facebook_display_name=0x7f05000b;
        /** Name of the application to authenticate to Google, used in the account picker. 
         */
        public static final int auth_google_play_services_client_google_display_name=0x7f05000c;
        public static final int awesome=0x7f05000d;
        public static final int banner_ad_unit_id=0x7f05000e;
        public static final int best_deal=0x7f05000f;
        public static final int bitmap_load_fail=0x7f050010;
        public static final int breathtaking=0x7f050011;
        public static final int bundles=0x7f050012;
        public static final int buy=0x7f050013;
        public static final int buy_help_packs=0x7f050014;
        public static final int buy_help_packs_title=0x7f050015;
        public static final int cancel=0x7f050016;
        public static final int challenge_finished=0x7f050017;
        public static final int challenge_message_title=0x7f050018;
        public static final int challenge_rankings=0x7f050019;
        public static final int challenge_rewards=0x7f05001a;
        public static final int challenges=0x7f05001b;
        public static final int choose_photo=0x7f05001c;
        public static final int choose_photo_app=0x7f05001d;
        public static final int com_crashlytics_android_build_id=0x7f050000;
        /**  Text to describe an error that has prevented an image requested in a dev app-provided
             Uri for the FacebookSDK-UIControls image fetcher to have it's image fetched from
             the server [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_image_download_unknown_error=0x7f05001e;
        /**  Message to notify the user that the app lacks internet permission [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_internet_permission_error_message=0x7f05001f;
        /**  Title for an error regarding insufficient Internet permissions [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_internet_permission_error_title=0x7f050020;
        /**  Text to use for the title of the Like button when the object is liked [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_like_button_liked=0x7f050021;
        /**  Text to use for the title of the Like button when the object is not liked [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_like_button_not_liked=0x7f050022;
        /**  Text to use as the title of a loading dialog shown to the user to indicate that
             FacebookSDK-UIControls is loading [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_loading=0x7f050023;
        /**  Text to use for cancel action in the LoginButton that gets shown in Facebook-branded
             blue [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_loginview_cancel_action=0x7f050024;
        /**  Default text to use for the log in button, shown in Facebook-branded blue and with
             the Facebook "f" logo [CHAR LIMIT=32] 
         */
        public static final int com_facebook_loginview_log_in_button=0x7f050025;
        /**  Text to use for the log in button in the case when no text is specified, shown in
             Facebook-branded blue and with the Facebook "f" logo, and wraps to two lines so
             the string can be longer than usual [CHAR LIMIT=48] 
         */
        public static final int com_facebook_loginview_log_in_button_long=0x7f050026;
        /**  Short text to use for title in logout confirmation dialog to let the user know they
             are logging out [CHAR LIMIT=32] 
         */
        public static final int com_facebook_loginview_log_out_action=0x7f050027;
        /**  Default text to use for the logout button, shown in Facebook-branded blue and with
             the Facebook "f" logo [CHAR LIMIT=30] 
         */
        public static final int com_facebook_loginview_log_out_button=0x7f050028;
        public static final int com_facebook_loginview_logged_in_as=0x7f050029;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f05002a;
        /**  Text to use for the Send button [CHAR LIMIT=NONE] 
         */
        public static final int com_facebook_send_button_text=0x7f05002b;
        public static final int com_facebook_share_button_text=0x7f05002c;
        public static final int com_facebook_tooltip_default=0x7f05002d;
        /** Message shown when the Wear app on the phone is out of date and needs to be updated.

             Notification  showing. This text will appear in a notification when the Wear app
             needs to updated. Based on the message, users will know that something needs to be
             done, and will know where to go to take care of it (the Wearable Android app).
         */
        public static final int common_android_wear_notification_needs_update_text=0x7f05002e;
        /** Message shown when the Wear app on the phone is out of date and needs to be updated.

             Toast alerting the user that the Wear app needs an update.
             This is a verb, preferably in sentence case (if the language uses cases) or at least
             the first letter should be capitalized, telling the user he has to update the Wear
             app.
         */
        public static final int common_android_wear_update_text=0x7f05002f;
        /** Action notifying the user that the Wear app on the phone is out of date and needs to be
             updated.
         */
        public static final int common_android_wear_update_title=0x7f050030;
        /** The text to show in error messages informing users that the API is not available.

             Error dialog's text when a service is not available.
         */
        public static final int common_google_play_services_api_unavailable_text=0x7f050031;
        /** Text of button prompting users to enable Google Play services/API within a notification

             Notification button to guide the user to the screen for enabling Play services.
         */
        public static final int common_google_play_services_enable_button=0x7f050032;
        /** Text explaining the need to enable Google Play services/API and asking the user to
             enable it.

             Notification text to tell the user that he needs to enable a service in order to use
             the app.
         */
        public static final int common_google_play_services_enable_text=0x7f050033;
        /** Title of notification used to ask the user to enable Google Play services/API.

             Notification title informing that a service needs to be enabled in order to use the
             app.
         */
        public static final int common_google_play_services_enable_title=0x7f050034;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f050035;
        /** Text for the button that lets the user know they will be installing some service
             requested by the app.

             Button text to let users install a service.
         */
        public static final int common_google_play_services_install_button=0x7f050036;
        /** Label to show in case an error needs to be reported to users (the "phone" is
             contextually linked to "Google Play" to make sense)

             Text displayed in error dialogs, asking users to install a Google service when the
             phone is connected to Google Play.
         */
        public static final int common_google_play_services_install_text_phone=0x7f050037;
        /** Label to show in case an error needs to be reported to users (the "phone" is
             contextually linked to "Google Play" to make sense)

             Text displayed in error dialogs, asking users to install a Google service when the
             tablet is connected to Google Play.
         */
        public static final int common_google_play_services_install_text_tablet=0x7f050038;
        /** Text informing the user that the app wants to install some of Google's services. This
             message will be displayed in a notification's title.

             Notification title asking the user to install a Google service
         */
        public static final int common_google_play_services_install_title=0x7f050039;
        /** Shown in a notification scenario, where the user tries to use the app, but she is using
             an invalid account (inactive, bounced etc). We need to explain her to sign in again
             to a valid profile.

             Notification text when the user isn't using a valid account (e.g. revoked) to explain
             she should use another account.
         */
        public static final int common_google_play_services_invalid_account_text=0x7f05003a;
        /** Shown in a notification scenario, where the user tries to use the app, but she is using
             an invalid account (inactive, bounced etc). We need to explain her to sign in again
             to a valid profile.

             Notification title when the user isn't using a valid account (e.g. revoked) to
             explain she should use another account.
         */
        public static final int common_google_play_services_invalid_account_title=0x7f05003b;
        /** Notification title to ask the user to enable a specific service (eg Google Drive
             shared preferences)

             Notification title informing that a service needs to be enabled in order to use the
             app.
         */
        public static final int common_google_play_services_needs_enabling_title=0x7f05003c;
        /** Message shown while notifying the user that he has a network related error.

             Notification text when there's a network connection error and users cannot do
             anything, except reporting the issue to the app's developer. Keep this one simple in
             order to avoid translation problems.
         */
        public static final int common_google_play_services_network_error_text=0x7f05003d;
        /** Title of the error dialog shown to users in the case where a network error has blocked
             the access to Google services.

             Notification title when there's a network connection error.
         */
        public static final int common_google_play_services_network_error_title=0x7f05003e;
        /** Message used to inform the user that the app requires an app update.

             Notification title asking the user to update a service
         */
        public static final int common_google_play_services_notification_needs_update_title=0x7f05003f;
        /** Text used for ticker in notifications

             Notification ticker to alert users that we need something from them in order to
             perform some action (e.g. enable a Google Drive service in order to use a certain app
             feature)
         */
        public static final int common_google_play_services_notification_ticker=0x7f050040;
        /** Message shown to the user in a notification scenario. SIGN-IN is a verb in the
             imperative form, and it's the name of the button to proceed with our flow. It's a bit
             odd to keep it in English, but this is the string used for the button.

             Notification text when a there is an issue with the SIGN-IN flow.
         */
        public static final int common_google_play_services_sign_in_failed_text=0x7f050041;
        /** Message shown to the user when a sign-in error ocurred

             Notification title informing that there was an issue with the SIGN-IN flow.
         */
        public static final int common_google_play_services_sign_in_failed_title=0x7f050042;
        public static final int common_google_play_services_unknown_issue=0x7f050043;
        /** Text used to inform the user that the device we're running on doesn't support Google
             Play, so we shouldn't even try to use it.

             Error dialog text describing a common error where the device is missing Google Play
         */
        public static final int common_google_play_services_unsupported_text=0x7f050044;
        /** Text used to inform the user that the device we're running on doesn't support Google
             Play, so we shouldn't even try to use it.

             Error dialog title describing a common error where the device is missing Google Play
         */
        public static final int common_google_play_services_unsupported_title=0x7f050045;
        /** Text of button prompting users to update a service/API within a notification

             Notification button to guide the user to the screen for updating Play services.
         */
        public static final int common_google_play_services_update_button=0x7f050046;
        /** Error message informing the user that the version of the service currently installed in
             the device needs to be updated.

             Error dialog text when a service app needs to be updated.
         */
        public static final int common_google_play_services_update_text=0x7f050047;
        /** Error message informing the user that the version of the service currently installed in
             the device needs to be updated.

             Error dialog title when a service app needs to be updated.
         */
        public static final int common_google_play_services_update_title=0x7f050048;
        /** Error message informing the user that the version of the service currently installed in
             the device needs to be updated.

             Error dialog text when a service has an update which is downloading right now.
         */
        public static final int common_google_play_services_updating_text=0x7f050049;
        /** Error message informing the user that the version of the service currently installed in
             the device needs to be updated.

             Error dialog title when a service has an update which is downloading right now.
         */
        public static final int common_google_play_services_updating_title=0x7f05004a;
        /** Default message for open on phone  notif 
         */
        public static final int common_open_on_phone=0x7f05004b;
        /** Text placed on the sign-in button when using the SignInButton widget. Corresponds to
             "Sign in with Google".

             Default text on buttons offering sign-in with Google.
         */
        public static final int common_signin_button_text=0x7f05004c;
        /** Extended text placed on the sign-in button when using the SignInButton widget.
             Corresponds to "Sign in with Google".

             Text on buttons offering sign-in with Google, as an alternative to the default text.
         */
        public static final int common_signin_button_text_long=0x7f05004d;
        public static final int contacts_activity_label=0x7f05004e;
        public static final int create_calendar_message=0x7f05004f;
        public static final int create_calendar_title=0x7f050050;
        public static final int custom_puzzle_sms=0x7f050051;
        public static final int custom_puzzles=0x7f050052;
        public static final int decline=0x7f050053;
        public static final int delete=0x7f050054;
        public static final int delete_puzzle=0x7f050055;
        public static final int difficulty=0x7f050056;
        public static final int difficulty_easy=0x7f050057;
        public static final int difficulty_extremely_hard=0x7f050058;
        public static final int difficulty_hard=0x7f050059;
        public static final int difficulty_medium=0x7f05005a;
        public static final int difficulty_super_easy=0x7f05005b;
        public static final int difficulty_very_hard=0x7f05005c;
        public static final int download_failed=0x7f05005d;
        public static final int downloading_puzzle=0x7f05005e;
        public static final int email=0x7f05005f;
        public static final int ends_in=0x7f050060;
        public static final int episode_already_complete=0x7f050061;
        public static final int episode_complete=0x7f050062;
        public static final int episode_does_not_exist=0x7f050063;
        public static final int episode_locked=0x7f050064;
        public static final int episode_unlock_notif=0x7f050065;
        public static final int error_purchase=0x7f050066;
        public static final int exif_failed=0x7f050067;
        public static final int fabulous=0x7f050068;
        public static final int facebook=0x7f050069;
        public static final int fantastic=0x7f05006a;
        public static final int fb_app_id=0x7f05006b;
        public static final int fb_login_deny_ask_for_unlock_key=0x7f05006c;
        public static final int fb_login_deny_challenge_friends=0x7f05006d;
        public static final int fb_login_deny_receive_key=0x7f05006e;
        public static final int fb_login_deny_send_unlock_key=0x7f05006f;
        /**  Toast message when permission request from Facebook login has failed [CHAR LIMIT=NONE] 
         */
        public static final int fb_login_error=0x7f050070;
        /**  Explanation for user why we need permission for Facebook login dialog [CHAR LIMIT=NONE] 
         */
        public static final int fb_login_explanation=0x7f050071;
        public static final int finished_episode_msg=0x7f050072;
        public static final int finished_episode_msg_2=0x7f050073;
        public static final int generating_puzzle=0x7f050074;
        public static final int generating_puzzle_fail=0x7f050075;
        public static final int gift_episode_alert=0x7f050076;
        public static final int gift_hearts_alert=0x7f050077;
        public static final int gift_unlock_all_alert=0x7f050078;
        public static final int hello_world=0x7f050079;
        public static final int ignore=0x7f05007a;
        public static final int image_upload_in_progress=0x7f05007b;
        public static final int impressive=0x7f05007c;
        public static final int interstitial_ad_unit_id=0x7f05007d;
        public static final int invite_for_help_pack_warn=0x7f05007e;
        public static final int invite_your_friends=0x7f05007f;
        public static final int leave=0x7f050080;
        public static final int leave_anyway=0x7f050081;
        public static final int leave_challenge_message=0x7f050082;
        public static final int leave_challenge_title=0x7f050083;
        public static final int level_easy=0x7f050084;
        public static final int level_failed=0x7f050085;
        public static final int level_hard=0x7f050086;
        public static final int level_label=0x7f050087;
        public static final int level_locked=0x7f050088;
        public static final int level_medium=0x7f050089;
        public static final int level_up=0x7f05008a;
        public static final int loading_episodes=0x7f05008b;
        public static final int loading_episodes_fail=0x7f05008c;
        public static final int loading_puzzle_details=0x7f05008d;
        public static final int magnificent=0x7f05008e;
        public static final int marvelous=0x7f05008f;
        public static final int menu_item_send=0x7f050090;
        public static final int message=0x7f050091;
        public static final int message_from=0x7f050092;
        /** Menu item description for sending messages 
         */
        public static final int messenger_send_button_text=0x7f050093;
        public static final int mute=0x7f050094;
        public static final int new_puzzle=0x7f050095;
        public static final int next=0x7f050096;
        public static final int next_puzzle=0x7f050097;
        public static final int no_contacts_selected=0x7f050098;
        public static final int no_photo=0x7f050099;
        public static final int no_sd_mounted=0x7f05009a;
        public static final int not_ranked=0x7f05009b;
        public static final int num_of_episodes_and_puzzles=0x7f05009c;
        public static final int num_of_puzzles=0x7f05009d;
        public static final int num_of_puzzles_in_episode=0x7f05009e;
        public static final int ok=0x7f05009f;
        public static final int other=0x7f0500a0;
        public static final int photo_dialog_camera=0x7f0500a1;
        public static final int photo_dialog_library=0x7f0500a2;
        public static final int photo_dialog_msg=0x7f0500a3;
        public static final int photo_dialog_title=0x7f0500a4;
        public static final int pick_image_intent_text=0x7f0500a5;
        public static final int play=0x7f0500a6;
        public static final int play_now=0x7f0500a7;
        public static final int proceed=0x7f0500a8;
        public static final int purchase_unavailable=0x7f0500a9;
        public static final int puzzle_complete=0x7f0500aa;
        public static final int puzzle_details_failed=0x7f0500ab;
        public static final int puzzle_downlad_failed=0x7f0500ac;
        public static final int puzzle_sent=0x7f0500ad;
        public static final int puzzle_solved=0x7f0500ae;
        public static final int ranking=0x7f0500af;
        public static final int rating_dialog_msg=0x7f0500b0;
        public static final int rating_dialog_negative_title=0x7f0500b1;
        public static final int rating_dialog_positive_title=0x7f0500b2;
        public static final int rating_dialog_title=0x7f0500b3;
        public static final int remarkable=0x7f0500b4;
        public static final int request_help_pack=0x7f0500b5;
        public static final int request_removed_fb=0x7f0500b6;
        public static final int retry=0x7f0500b7;
        public static final int reward_dialog_message=0x7f0500b8;
        public static final int reward_dialog_title=0x7f0500b9;
        public static final int rewards=0x7f0500ba;
        public static final int search=0x7f0500bb;
        public static final int sec=0x7f0500bc;
        public static final int send=0x7f0500bd;
        public static final int send_help_pack_explanation=0x7f0500be;
        /**  Toast message when succesfully sent unlock key to a friend [CHAR LIMIT=NONE] 
         */
        public static final int send_key_to_friend_success=0x7f0500bf;
        /**  Message shown on facebook login dialog shown to user to alert them about help packs [CHAR LIMIT=NONE] 
         */
        public static final int send_me_help_pack_message=0x7f0500c0;
        /**  Title shown for confirmation of sending help pack request through Facebook.[CHAR LIMIT=35] 
         */
        public static final int send_me_help_pack_title=0x7f0500c1;
        /**  Message shown on facebook login dialog shown to user to alert them about unlock keys [CHAR LIMIT=NONE] 
         */
        public static final int send_me_key_please_message=0x7f0500c2;
        public static final int send_me_key_please_title=0x7f0500c3;
        public static final int send_unlock_keys=0x7f0500c4;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body1=0x7f0500c5;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body2=0x7f0500c6;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body3=0x7f0500c7;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body4=0x7f0500c8;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body5=0x7f0500c9;
        /**  Text shown to user in compact message form [CHAR LIMIT=115] 
         */
        public static final int sendchallenge_compactmessage_body6=0x7f0500ca;
        /**  Title of the screen shown when a user sends a game request. [CHAR LIMIT=NONE] 
         */
        public static final int sendchallenge_sendgamerequest_title=0x7f0500cb;
        /**  returns the email 'subject' for a challenge made with the challengers name [CHAR LIMIT=42] 
         */
        public static final int sendchallenge_subject_withname=0x7f0500cc;
        /**  returns the email 'subject' for a challenge made without the challengers name [CHAR LIMIT=42] 
         */
        public static final int sendchallenge_subject_withoutname=0x7f0500cd;
        /**  Message shown on social puzzle dialog shown to receiver of help pack [CHAR LIMIT=NONE] 
         */
        public static final int sending_you_help_pack_message=0x7f0500ce;
        public static final int sending_you_help_pack_title=0x7f0500cf;
        /**  Message shown on social puzzle dialog shown to user upon receiving the key [CHAR LIMIT=NONE] 
         */
        public static final int sending_you_the_key_message=0x7f0500d0;
        public static final int sending_you_the_key_title=0x7f0500d1;
        public static final int share=0x7f0500d2;
        /**  Message shown when episode is complete [CHAR LIMIT=NONE] 
         */
        public static final int share_episode_complete_msg=0x7f0500d3;
        /**  Message shown to share episode [CHAR LIMIT=34] 
         */
        public static final int share_episode_msg=0x7f0500d4;
        /**  Title for sharing episode intent [CHAR LIMIT=20] 
         */
        public static final int share_episode_title=0x7f0500d5;
        public static final int share_puzzle_notif_msg=0x7f0500d6;
        public static final int share_puzzle_notif_title=0x7f0500d7;
        public static final int share_via_sms=0x7f0500d8;
        /**  Text for error uploading social puzzle [CHAR LIMIT=NONE] 
         */
        public static final int social_puzzle_error_uploading_title=0x7f0500d9;
        public static final int splendid=0x7f0500da;
        public static final int start_again=0x7f0500db;
        public static final int start_new=0x7f0500dc;
        public static final int stock_puzzle_sms=0x7f0500dd;
        public static final int store_picture_message=0x7f0500de;
        public static final int store_picture_title=0x7f0500df;
        public static final int striking=0x7f0500e0;
        public static final int stunning=0x7f0500e1;
        public static final int submit_puzzle_failed=0x7f0500e2;
        public static final int success_purchase=0x7f0500e3;
        public static final int tap_to_flip_tiles=0x7f0500e4;
        public static final int tap_to_rotate_tiles=0x7f0500e5;
        public static final int temp_image_file_failure=0x7f0500e6;
        public static final int thrilling=0x7f0500e7;
        public static final int time_to_solve=0x7f0500e8;
        public static final int try_again=0x7f0500e9;
        public static final int unlock_all=0x7f0500ea;
        public static final int unlock_all_fishing=0x7f0500eb;
        public static final int unlock_all_grid=0x7f0500ec;
        public static final int unlock_episode=0x7f0500ed;
        /**  Message shown on social puzzle dialog to send unlock keys [CHAR LIMIT=NONE] 
         */
        public static final int unlock_key_explanation=0x7f0500ee;
        public static final int upload_complete=0x7f0500ef;
        public static final int upload_failed=0x7f0500f0;
        /**  Text to display while uploading the puzzle. [CHAR LIMIT=NONE] 
         */
        public static final int uploading=0x7f0500f1;
        public static final int x_reward=0x7f0500f2;
        public static final int you=0x7f0500f3;
        public static final int you_earned=0x7f0500f4;
        public static final int you_won=0x7f0500f5;
        public static final int your_rank=0x7f0500f6;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.torvolia.app:adSize}</code></td><td> Specifies an {@link com.google.android.gms.ads.AdSize}.</td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.torvolia.app:adSizes}</code></td><td> Specifies an array of {@link com.google.android.gms.ads.AdSize}s.</td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.torvolia.app:adUnitId}</code></td><td> Specifies an ad unit ID.</td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs={
			0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>BANNER</code></td><td>0</td><td></td></tr>
<tr><td><code>FULL_BANNER</code></td><td>1</td><td></td></tr>
<tr><td><code>LARGE_BANNER</code></td><td>2</td><td></td></tr>
<tr><td><code>MEDIUM_RECTANGLE</code></td><td>3</td><td></td></tr>
<tr><td><code>SMART_BANNER</code></td><td>4</td><td></td></tr>
<tr><td><code>WIDE_SKYSCRAPER</code></td><td>5</td><td></td></tr>
</table>

          @attr description
          Specifies an {@link com.google.android.gms.ads.AdSize}.
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr description
          Specifies an array of {@link com.google.android.gms.ads.AdSize}s.
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr description
          Specifies an ad unit ID.
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a AutofitTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AutofitTextView_minTextSize com.torvolia.app:minTextSize}</code></td><td> The minimum text size to constrain to when using sizeToFit</td></tr>
           <tr><td><code>{@link #AutofitTextView_precision com.torvolia.app:precision}</code></td><td> The size of increments to fit text at when using sizeToFit</td></tr>
           <tr><td><code>{@link #AutofitTextView_sizeToFit com.torvolia.app:sizeToFit}</code></td><td> Whether or not to dynamically scale the text to fit the view size</td></tr>
           </table>
           @see #AutofitTextView_minTextSize
           @see #AutofitTextView_precision
           @see #AutofitTextView_sizeToFit
         */
        public static final int[] AutofitTextView={
			0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#minTextSize}
          attribute's value can be found in the {@link #AutofitTextView} array.


          @attr description
          The minimum text size to constrain to when using sizeToFit
        */
        public static final int AutofitTextView_minTextSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#precision}
          attribute's value can be found in the {@link #AutofitTextView} array.


          @attr description
          The size of increments to fit text at when using sizeToFit
        */
        public static final int AutofitTextView_precision = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#sizeToFit}
          attribute's value can be found in the {@link #AutofitTextView} array.


          @attr description
          Whether or not to dynamically scale the text to fit the view size
        */
        public static final int AutofitTextView_sizeToFit = 2;
        /**
           Attributes that can be used with a CircleImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleImageView_civ_border_color com.torvolia.app:civ_border_color}</code></td><td> The color of the border surrounding the circular image.</td></tr>
           <tr><td><code>{@link #CircleImageView_civ_border_overlay com.torvolia.app:civ_border_overlay}</code></td><td> Sets whether the circular border should be drawn on top of the image.</td></tr>
           <tr><td><code>{@link #CircleImageView_civ_border_width com.torvolia.app:civ_border_width}</code></td><td> The width of the border surrounding the circular image.</td></tr>
           <tr><td><code>{@link #CircleImageView_civ_fill_color com.torvolia.app:civ_fill_color}</code></td><td> The color of the inside of the circle.</td></tr>
           </table>
           @see #CircleImageView_civ_border_color
           @see #CircleImageView_civ_border_overlay
           @see #CircleImageView_civ_border_width
           @see #CircleImageView_civ_fill_color
         */
        public static final int[] CircleImageView={
			0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#civ_border_color}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".

          @attr description
          The color of the border surrounding the circular image.
        */
        public static final int CircleImageView_civ_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#civ_border_overlay}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".

          @attr description
          Sets whether the circular border should be drawn on top of the image.
        */
        public static final int CircleImageView_civ_border_overlay = 2;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#civ_border_width}
          attribute's value can be found in the {@link #CircleImageView} array.


          @attr description
          The width of the border surrounding the circular image.
        */
        public static final int CircleImageView_civ_border_width = 0;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#civ_fill_color}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".

          @attr description
          The color of the inside of the circle. This will also be the color of the
inside of the border if it is set. If this is not set the color of the
inside of the border will be the image contained in this view.
        */
        public static final int CircleImageView_civ_fill_color = 3;
        /** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingImageView_circleCrop com.torvolia.app:circleCrop}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.torvolia.app:imageAspectRatio}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.torvolia.app:imageAspectRatioAdjust}</code></td><td></td></tr>
           </table>
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView={
			0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a com_facebook_like_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_auxiliary_view_position com.torvolia.app:com_facebook_auxiliary_view_position}</code></td><td> The auxiliary view position of the LikeView.</td></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_foreground_color com.torvolia.app:com_facebook_foreground_color}</code></td><td> The color of LikeView's center foreground.</td></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_horizontal_alignment com.torvolia.app:com_facebook_horizontal_alignment}</code></td><td> The horizontal alignment of the LikeView within the available area.</td></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_object_id com.torvolia.app:com_facebook_object_id}</code></td><td> The URL of the Facebook object to like.</td></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_object_type com.torvolia.app:com_facebook_object_type}</code></td><td> The type of the Facebook object to like.</td></tr>
           <tr><td><code>{@link #com_facebook_like_view_com_facebook_style com.torvolia.app:com_facebook_style}</code></td><td> The style of the LikeView.</td></tr>
           </table>
           @see #com_facebook_like_view_com_facebook_auxiliary_view_position
           @see #com_facebook_like_view_com_facebook_foreground_color
           @see #com_facebook_like_view_com_facebook_horizontal_alignment
           @see #com_facebook_like_view_com_facebook_object_id
           @see #com_facebook_like_view_com_facebook_object_type
           @see #com_facebook_like_view_com_facebook_style
         */
        public static final int[] com_facebook_like_view={
			0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
			0x7f010011, 0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_auxiliary_view_position}
          attribute's value can be found in the {@link #com_facebook_like_view} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>bottom</code></td><td>2</td><td> Add the LikeView to the bottom of the available area.</td></tr>
<tr><td><code>inline</code></td><td>0</td><td> Add the LikeView to the inline of the available area.</td></tr>
<tr><td><code>top</code></td><td>1</td><td> Add the LikeView to the top of the available area.</td></tr>
</table>

          @attr description
          The auxiliary view position of the LikeView.
        */
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_foreground_color}
          attribute's value can be found in the {@link #com_facebook_like_view} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".

          @attr description
          The color of LikeView's center foreground.
        */
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_horizontal_alignment}
          attribute's value can be found in the {@link #com_facebook_like_view} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>center</code></td><td>2</td><td> Align the LikeView in the center of the available area.</td></tr>
<tr><td><code>left</code></td><td>0</td><td> Align the LikeView to the left of the available area.</td></tr>
<tr><td><code>right</code></td><td>1</td><td> Align the LikeView to the right of the available area.</td></tr>
</table>

          @attr description
          The horizontal alignment of the LikeView within the available area.
        */
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_object_id}
          attribute's value can be found in the {@link #com_facebook_like_view} array.



          @attr description
          The URL of the Facebook object to like.
        */
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_object_type}
          attribute's value can be found in the {@link #com_facebook_like_view} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>open_graph</code></td><td>1</td><td> The type corresponds to an Open Graph object which is different than a Facebook Page.</td></tr>
<tr><td><code>page</code></td><td>2</td><td> The type corresponds to a Facebook Page.</td></tr>
<tr><td><code>unknown</code></td><td>0</td><td> Specifies that the type is not known.</td></tr>
</table>

          @attr description
          The type of the Facebook object to like.
        */
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_style}
          attribute's value can be found in the {@link #com_facebook_like_view} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>box_count</code></td><td>2</td><td> Display a like button with a counter to the right of the button.</td></tr>
<tr><td><code>button</code></td><td>1</td><td> Display a simple like button.</td></tr>
<tr><td><code>standard</code></td><td>0</td><td> Display a standard like button with a single line of social text to the right of the button.</td></tr>
</table>

          @attr description
          The style of the LikeView.
        */
        public static final int com_facebook_like_view_com_facebook_style = 3;
        /** Attributes that can be used with a com_facebook_login_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_login_view_com_facebook_confirm_logout com.torvolia.app:com_facebook_confirm_logout}</code></td><td> Specifies whether the confirm logout dialog should be shown before logging the user out.</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_com_facebook_login_text com.torvolia.app:com_facebook_login_text}</code></td><td> The login text to display on the button.</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_com_facebook_logout_text com.torvolia.app:com_facebook_logout_text}</code></td><td> The logout text to display on the button.</td></tr>
           <tr><td><code>{@link #com_facebook_login_view_com_facebook_tooltip_mode com.torvolia.app:com_facebook_tooltip_mode}</code></td><td> The display mode for the login button's tooltip bubble.</td></tr>
           </table>
           @see #com_facebook_login_view_com_facebook_confirm_logout
           @see #com_facebook_login_view_com_facebook_login_text
           @see #com_facebook_login_view_com_facebook_logout_text
           @see #com_facebook_login_view_com_facebook_tooltip_mode
         */
        public static final int[] com_facebook_login_view={
			0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_confirm_logout}
          attribute's value can be found in the {@link #com_facebook_login_view} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".

          @attr description
          Specifies whether the confirm logout dialog should be shown before logging the
user out. Note that the logout behavior does not change based on the value of
this setting.
        */
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_login_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr description
          The login text to display on the button.
        */
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_logout_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".

          @attr description
          The logout text to display on the button.
        */
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_tooltip_mode}
          attribute's value can be found in the {@link #com_facebook_login_view} array.


          @attr description
          The display mode for the login button's tooltip bubble.
        */
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_com_facebook_is_cropped com.torvolia.app:com_facebook_is_cropped}</code></td><td> Whether the profile picture should be cropped.</td></tr>
           <tr><td><code>{@link #com_facebook_profile_picture_view_com_facebook_preset_size com.torvolia.app:com_facebook_preset_size}</code></td><td> Type of the preset face/size to display.</td></tr>
           </table>
           @see #com_facebook_profile_picture_view_com_facebook_is_cropped
           @see #com_facebook_profile_picture_view_com_facebook_preset_size
         */
        public static final int[] com_facebook_profile_picture_view={
			0x7f010017, 0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_is_cropped}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.


          <p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".

          @attr description
          Whether the profile picture should be cropped.
        */
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        /**
          <p>This symbol is the offset where the {@link com.torvolia.app.R.attr#com_facebook_preset_size}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.


          @attr description
          Type of the preset face/size to display.
        */
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    };
    public static final class style {
        public static final int ActionBar=0x7f0c0000;
        public static final int ActionBar_Translucent=0x7f0c0001;
        public static final int AppTheme=0x7f0c0002;
        public static final int AppTheme_SlideshowStyle=0x7f0c0003;
        public static final int MessengerButton=0x7f0c0004;
        public static final int MessengerButtonText=0x7f0c000b;
        public static final int MessengerButtonText_Blue=0x7f0c000c;
        public static final int MessengerButtonText_Blue_Large=0x7f0c000d;
        public static final int MessengerButtonText_Blue_Small=0x7f0c000e;
        public static final int MessengerButtonText_White=0x7f0c000f;
        public static final int MessengerButtonText_White_Large=0x7f0c0010;
        public static final int MessengerButtonText_White_Small=0x7f0c0011;
        public static final int MessengerButton_Blue=0x7f0c0005;
        public static final int MessengerButton_Blue_Large=0x7f0c0006;
        public static final int MessengerButton_Blue_Small=0x7f0c0007;
        public static final int MessengerButton_White=0x7f0c0008;
        public static final int MessengerButton_White_Large=0x7f0c0009;
        public static final int MessengerButton_White_Small=0x7f0c000a;
        public static final int PuzzliTextAppearance=0x7f0c0012;
        public static final int SeekBarWhiteSeekBar=0x7f0c0013;
        public static final int Theme_IAPTheme=0x7f0c0014;
        public static final int WhiteSeekBar=0x7f0c0015;
        public static final int _WhiteSeekBar=0x7f0c0016;
        public static final int com_facebook_button=0x7f0c0017;
        public static final int com_facebook_button_like=0x7f0c0018;
        public static final int com_facebook_button_send=0x7f0c0019;
        public static final int com_facebook_button_share=0x7f0c001a;
        public static final int com_facebook_loginview_default_style=0x7f0c001b;
        public static final int com_facebook_loginview_silver_style=0x7f0c001c;
        public static final int tooltip_bubble_text=0x7f0c001d;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.
         */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int challenge_puzzle_width=0x7f080002;
        public static final int column_width_grid=0x7f080003;
        /**  The radius, in pixels, of the counter's border 
         */
        public static final int com_facebook_likeboxcountview_border_radius=0x7f080004;
        public static final int com_facebook_likeboxcountview_border_width=0x7f080005;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f080006;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f080007;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f080008;
        public static final int com_facebook_likeboxcountview_text_size=0x7f080009;
        public static final int com_facebook_likeview_edge_padding=0x7f08000a;
        public static final int com_facebook_likeview_internal_padding=0x7f08000b;
        public static final int com_facebook_likeview_text_size=0x7f08000c;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f08000d;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f08000e;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f08000f;
        public static final int com_facebook_share_button_compound_drawable_padding=0x7f080010;
        public static final int com_facebook_share_button_padding_bottom=0x7f080011;
        public static final int com_facebook_share_button_padding_left=0x7f080012;
        public static final int com_facebook_share_button_padding_right=0x7f080013;
        public static final int com_facebook_share_button_padding_top=0x7f080014;
        public static final int com_facebook_share_button_text_size=0x7f080015;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f080016;
        /**  Space between left corner and share button 
         */
        public static final int share_left_margin=0x7f080017;
    }
    public static final class drawable {
        public static final int back_simple=0x7f020000;
        public static final int background_dark_puzzle=0x7f020001;
        public static final int background_white_puzzle=0x7f020002;
        public static final int bg_rank_1=0x7f020003;
        public static final int bg_rank_2=0x7f020004;
        public static final int bg_rank_3=0x7f020005;
        public static final int bg_rank_4=0x7f020006;
        public static final int bg_rank_n=0x7f020007;
        public static final int black_tab_episode=0x7f020008;
        public static final int buy_all_button=0x7f020009;
        public static final int buy_button_round_transparent_ios_blue_edges=0x7f02000a;
        public static final int buy_button_rounded_corners_less_white=0x7f02000b;
        public static final int buy_button_rounded_corners_transparent=0x7f02000c;
        public static final int buy_button_rounded_transparent=0x7f02000d;
        public static final int buy_episode_button=0x7f02000e;
        public static final int check=0x7f02000f;
        public static final int circle_bulb=0x7f020010;
        public static final int circle_new=0x7f020011;
        public static final int circle_new_gray=0x7f020012;
        public static final int circle_play=0x7f020013;
        public static final int circle_play_big=0x7f020014;
        public static final int circle_ranking=0x7f020015;
        public static final int circle_retry=0x7f020016;
        public static final int close_white=0x7f020017;
        public static final int close_white_small=0x7f020018;
        public static final int cloud_tiny=0x7f020019;
        /**
             Drawable for a Facebook button.
         */
        public static final int com_facebook_button_background=0x7f02001a;
        /**
             Drawable for the FB icon image.
         */
        public static final int com_facebook_button_icon=0x7f02001b;
        /**
             Drawable for Facebook Like button.
         */
        public static final int com_facebook_button_like_background=0x7f02001c;
        public static final int com_facebook_button_like_icon_selected=0x7f02001d;
        /**
             Drawable for Facebook login button using "Login with Facebook" text.
         */
        public static final int com_facebook_button_login_silver_background=0x7f02001e;
        /**
             Drawable for Facebook Send button.
         */
        public static final int com_facebook_button_send_background=0x7f02001f;
        public static final int com_facebook_button_send_icon=0x7f020020;
        public static final int com_facebook_close=0x7f020021;
        /**
             Default profile picture for portrait profile pictures [client application specific].
         */
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020022;
        /**
             Default Profile Picture Icon [client application specific].
         */
        public static final int com_facebook_profile_picture_blank_square=0x7f020023;
        /**
             Drawable for bubble image above Facebook Like and Send buttons.
         */
        public static final int com_facebook_tooltip_black_background=0x7f020024;
        /**
             Drawable for pointing nub below the bubble.
         */
        public static final int com_facebook_tooltip_black_bottomnub=0x7f020025;
        /**
             Drawable for pointing nub above the bubble.
         */
        public static final int com_facebook_tooltip_black_topnub=0x7f020026;
        /**
             Drawable for the x-out inside the bubble.
         */
        public static final int com_facebook_tooltip_black_xout=0x7f020027;
        /**
             Drawable for bubble image above Facebook Like and Send buttons.
         */
        public static final int com_facebook_tooltip_blue_background=0x7f020028;
        /**
             Drawable for pointing nub below the bubble.
         */
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020029;
        /**
             Drawable for pointing nub above the bubble.
         */
        public static final int com_facebook_tooltip_blue_topnub=0x7f02002a;
        /**
             Drawable for the x-out inside the bubble.
         */
        public static final int com_facebook_tooltip_blue_xout=0x7f02002b;
        /** Image shown on a open on phone notification.
         */
        public static final int common_full_open_on_phone=0x7f02002c;
        public static final int common_ic_googleplayservices=0x7f02002d;
        /** Drawable for a dark Google sign-in button 
         */
        public static final int common_signin_btn_icon_dark=0x7f02002e;
        /** Drawable for a dark Google sign-in button (disabled) 
         */
        public static final int common_signin_btn_icon_disabled_dark=0x7f02002f;
        /** Drawable for a dark Google sign-in button (disabled focused) 
         */
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020030;
        /** Drawable for a light Google sign-in button (disabled focused) 
         */
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020031;
        /** Drawable for a light Google sign-in button (disabled) 
         */
        public static final int common_signin_btn_icon_disabled_light=0x7f020032;
        /** Drawable for a dark Google sign-in button (focused) 
         */
        public static final int common_signin_btn_icon_focus_dark=0x7f020033;
        /** Drawable for a light Google sign-in button (focused) 
         */
        public static final int common_signin_btn_icon_focus_light=0x7f020034;
        /** Drawable for a light Google sign-in button 
         */
        public static final int common_signin_btn_icon_light=0x7f020035;
        /** Drawable for a dark Google sign-in button (normal) 
         */
        public static final int common_signin_btn_icon_normal_dark=0x7f020036;
        /** Drawable for a light Google sign-in button (normal) 
         */
        public static final int common_signin_btn_icon_normal_light=0x7f020037;
        /** Drawable for a dark Google sign-in button (pressed) 
         */
        public static final int common_signin_btn_icon_pressed_dark=0x7f020038;
        /** Drawable for a light Google sign-in button (pressed) 
         */
        public static final int common_signin_btn_icon_pressed_light=0x7f020039;
        /** Drawable for a Google sign-in button (dark) 
         */
        public static final int common_signin_btn_text_dark=0x7f02003a;
        /** Drawable for a disabled Google sign-in button (dark) 
         */
        public static final int common_signin_btn_text_disabled_dark=0x7f02003b;
        /** Drawable for a disabled Google sign-in button (dark focused) 
         */
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02003c;
        /** Drawable for a disabled Google sign-in button (light focused) 
         */
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02003d;
        /** Drawable for a disabled Google sign-in button (light) 
         */
        public static final int common_signin_btn_text_disabled_light=0x7f02003e;
        /** Drawable for a focused Google sign-in button (dark) 
         */
        public static final int common_signin_btn_text_focus_dark=0x7f02003f;
        /** Drawable for a focused Google sign-in button (light) 
         */
        public static final int common_signin_btn_text_focus_light=0x7f020040;
        /** Drawable for a Google sign-in button (light) 
         */
        public static final int common_signin_btn_text_light=0x7f020041;
        /** Drawable for a Google sign-in button (dark, normal state) 
         */
        public static final int common_signin_btn_text_normal_dark=0x7f020042;
        /** Drawable for a Google sign-in button (light, normal state) 
         */
        public static final int common_signin_btn_text_normal_light=0x7f020043;
        /** Drawable for a Google sign-in button (dark, pressed state) 
         */
        public static final int common_signin_btn_text_pressed_dark=0x7f020044;
        /** Drawable for a Google sign-in button (light, pressed state) 
         */
        public static final int common_signin_btn_text_pressed_light=0x7f020045;
        public static final int crown=0x7f020046;
        public static final int cup_white_shadow=0x7f020047;
        public static final int dashed_rectangle_background=0x7f020048;
        public static final int difficulty_background_rounded_corners=0x7f020049;
        public static final int difficulty_circle_1=0x7f02004a;
        public static final int difficulty_circle_2=0x7f02004b;
        public static final int difficulty_circle_3=0x7f02004c;
        public static final int difficulty_circle_4=0x7f02004d;
        public static final int difficulty_circle_5=0x7f02004e;
        public static final int difficulty_circle_6=0x7f02004f;
        public static final int difficulty_easy_white=0x7f020050;
        public static final int difficulty_hard_white=0x7f020051;
        public static final int dismiss_button=0x7f020052;
        public static final int dismiss_button_rounded_corners_less_white=0x7f020053;
        public static final int dismiss_button_rounded_corners_transparent=0x7f020054;
        public static final int explanation_background=0x7f020055;
        public static final int flip_how_to=0x7f020056;
        public static final int gradient_background_finished_ep=0x7f020057;
        public static final int gradient_background_free_puzzle_title=0x7f020058;
        public static final int gradient_background_puzzle_info=0x7f020059;
        public static final int hand=0x7f02005a;
        public static final int hand_new=0x7f02005b;
        public static final int help_rect=0x7f02005c;
        public static final int home_black=0x7f02005d;
        public static final int home_button=0x7f02005e;
        public static final int ic_action_camera=0x7f02005f;
        public static final int ic_action_new_picture=0x7f020060;
        public static final int ic_action_next_item=0x7f020061;
        public static final int ic_action_send_now=0x7f020062;
        public static final int ic_action_volume_muted=0x7f020063;
        public static final int ic_action_volume_on=0x7f020064;
        public static final int ic_contact_picture=0x7f020065;
        public static final int ic_launcher=0x7f020066;
        public static final int ic_notification=0x7f020067;
        public static final int ic_notification_small=0x7f020068;
        public static final int ic_notification_small_bw=0x7f020069;
        public static final int ic_share=0x7f02006a;
        public static final int invite_many_black=0x7f02006b;
        public static final int lock=0x7f02006c;
        public static final int logo_text=0x7f02006d;
        public static final int medal_bronze=0x7f02006e;
        public static final int medal_gold=0x7f02006f;
        public static final int medal_silver=0x7f020070;
        /** Messenger content bubble represented as a large blue button. 
         */
        public static final int messenger_bubble_large_blue=0x7f020071;
        /** Messenger content bubble represented as a large white button. 
         */
        public static final int messenger_bubble_large_white=0x7f020072;
        /** Messenger content bubble represented as a small blue button. 
         */
        public static final int messenger_bubble_small_blue=0x7f020073;
        /** Messenger content bubble represented as a small white button. 
         */
        public static final int messenger_bubble_small_white=0x7f020074;
        /** Messenger send banner blue background with round corners. 
         */
        public static final int messenger_button_blue_bg_round=0x7f020075;
        /** Blue background selector of a Messenger send button. 
         */
        public static final int messenger_button_blue_bg_selector=0x7f020076;
        public static final int messenger_button_send_round_shadow=0x7f020077;
        /** Messenger send banner white background with round corners. 
         */
        public static final int messenger_button_white_bg_round=0x7f020078;
        /** White background selector of a Messenger send button. 
         */
        public static final int messenger_button_white_bg_selector=0x7f020079;
        public static final int next=0x7f02007a;
        public static final int next_button=0x7f02007b;
        public static final int no_ads=0x7f02007c;
        public static final int player=0x7f02007d;
        public static final int powerup_bulb=0x7f02007e;
        public static final int retry=0x7f02007f;
        public static final int rotate_how_to=0x7f020080;
        public static final int rounded_corners_blue=0x7f020081;
        public static final int rounded_corners_dark_blue=0x7f020082;
        public static final int rounded_corners_less_white=0x7f020083;
        public static final int rounded_corners_transparent=0x7f020084;
        public static final int rounded_corners_white=0x7f020085;
        public static final int rounded_green_corners_transparent_fill=0x7f020086;
        public static final int rounded_green_corners_whitish_fill=0x7f020087;
        public static final int rounded_transparent_button=0x7f020088;
        public static final int rounded_white_button=0x7f020089;
        public static final int segmented_background=0x7f02008a;
        public static final int send_email=0x7f02008b;
        public static final int send_facebook=0x7f02008c;
        public static final int send_message=0x7f02008d;
        public static final int send_other=0x7f02008e;
        public static final int share_episode=0x7f02008f;
        public static final int stopwatch=0x7f020090;
        /**
             Drawable of an invisible button
         */
        public static final int totally_transparent=0x7f020091;
        public static final int trophy=0x7f020092;
        /** Drawable for the disabled state of the scrubber control 
         */
        public static final int whiteseekbar_scrubber_control_disabled_holo=0x7f020093;
        /** Drawable for the focused state of the scrubber control 
         */
        public static final int whiteseekbar_scrubber_control_focused_holo=0x7f020094;
        /** Drawable for the normal state of the scrubber control 
         */
        public static final int whiteseekbar_scrubber_control_normal_holo=0x7f020095;
        /** Drawable for the pressed state of the scrubber control 
         */
        public static final int whiteseekbar_scrubber_control_pressed_holo=0x7f020096;
        /** Indicates the scrubber state, drawable for normal and pressed states 
         */
        public static final int whiteseekbar_scrubber_control_selector_holo_light=0x7f020097;
        /** Part of the scrubber that represents the primary progress 
         */
        public static final int whiteseekbar_scrubber_primary_holo=0x7f020098;
        /** Scrubber progress bar 
         */
        public static final int whiteseekbar_scrubber_progress_horizontal_holo_light=0x7f020099;
        /** Part of the scrubber that represents the secondary progress 
         */
        public static final int whiteseekbar_scrubber_secondary_holo=0x7f02009a;
        /** Part of the scrubber where the progress "track" shows 
         */
        public static final int whiteseekbar_scrubber_track_holo_light=0x7f02009b;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int activity_bundles=0x7f030000;
        public static final int activity_competitive_puzzle=0x7f030001;
        public static final int activity_contacts=0x7f030002;
        public static final int activity_edit_social_puzzle=0x7f030003;
        public static final int activity_levels=0x7f030004;
        public static final int activity_old_episodes=0x7f030005;
        public static final int activity_puzzle=0x7f030006;
        public static final int activity_start_challenge=0x7f030007;
        public static final int challenge_list_item=0x7f030008;
        public static final int challenge_puzzle_view=0x7f030009;
        public static final int com_facebook_activity_layout=0x7f03000a;
        public static final int com_facebook_login_fragment=0x7f03000b;
        public static final int com_facebook_tooltip_bubble=0x7f03000c;
        public static final int free_puzzle=0x7f03000d;
        public static final int free_puzzle_center=0x7f03000e;
        public static final int gridview_item=0x7f03000f;
        /** Blue large button for the send Messenger message. 
         */
        public static final int messenger_button_send_blue_large=0x7f030010;
        /** Blue round button for the send Messenger message. 
         */
        public static final int messenger_button_send_blue_round=0x7f030011;
        /** Blue small button for the send Messenger message. 
         */
        public static final int messenger_button_send_blue_small=0x7f030012;
        /** White large button for the send Messenger message. 
         */
        public static final int messenger_button_send_white_large=0x7f030013;
        /** White round button for the send Messenger message. 
         */
        public static final int messenger_button_send_white_round=0x7f030014;
        /** White small button for the send Messenger message. 
         */
        public static final int messenger_button_send_white_small=0x7f030015;
        public static final int puzzle_grid_cell=0x7f030016;
        public static final int rank_list_item=0x7f030017;
        public static final int rewards_view=0x7f030018;
        public static final int share_activity_cell=0x7f030019;
        public static final int social_puzzle_view=0x7f03001a;
    }
    public static final class menu {
        public static final int episodes_menu=0x7f0d0000;
        public static final int levels_menu=0x7f0d0001;
        public static final int levels_menu_debug=0x7f0d0002;
        public static final int main_menu=0x7f0d0003;
        public static final int puzzle_slideshow_complete_menu=0x7f0d0004;
        public static final int puzzle_slideshow_menu=0x7f0d0005;
        public static final int slideshow_menu=0x7f0d0006;
        public static final int slideshow_menu_complete=0x7f0d0007;
        public static final int slideshow_menu_dev=0x7f0d0008;
    }
    public static final class plurals {
        public static final int coins=0x7f0b0000;
        public static final int share_level=0x7f0b0001;
    }
    public static final class id {
        public static final int RootView=0x7f090019;
        public static final int action_settings=0x7f0900ae;
        public static final int add_new_personal_puzzle=0x7f09008e;
        public static final int adjust_height=0x7f090001;
        public static final int adjust_width=0x7f090002;
        public static final int admob_banner=0x7f09002d;
        public static final int alternate_profile_pic=0x7f09006c;
        public static final int app_text_view=0x7f0900a8;
        public static final int ask_friends_for_unlock_key_button=0x7f090046;
        public static final int automatic=0x7f090010;
        public static final int awesomeness_message=0x7f090053;
        public static final int back=0x7f090043;
        public static final int back_from_casual=0x7f090067;
        public static final int back_from_challenge=0x7f090032;
        public static final int back_from_challenge_rank_list=0x7f09001f;
        public static final int background_img=0x7f090072;
        public static final int best_player_name=0x7f09007c;
        public static final int bottom=0x7f09000a;
        public static final int box_count=0x7f090007;
        public static final int bundle_description_text_view=0x7f09004c;
        public static final int bundle_num_of_episodes_text_view=0x7f09004d;
        public static final int bundle_preview_image_view=0x7f09004b;
        public static final int bundles_grid_view=0x7f090017;
        public static final int button=0x7f090008;
        public static final int buy_bundle_button=0x7f09004e;
        public static final int buy_bundle_layout=0x7f09004a;
        public static final int buy_episode_button=0x7f090047;
        public static final int buy_episode_from_menu_btn=0x7f0900ac;
        public static final int buy_episode_layout=0x7f090044;
        public static final int center=0x7f09000d;
        public static final int center_piece_id=0x7f090000;
        public static final int challenge_action_image=0x7f090078;
        public static final int challenge_action_text=0x7f090079;
        public static final int challenge_crown=0x7f09007d;
        public static final int challenge_finished_earnings=0x7f09002a;
        public static final int challenge_finished_text=0x7f090029;
        public static final int challenge_level_name=0x7f090021;
        public static final int challenge_rank_list=0x7f090027;
        public static final int challenge_rankings_title=0x7f090020;
        public static final int challenge_results_layout=0x7f09001e;
        public static final int challenge_rewards=0x7f0900a3;
        public static final int challenge_rewards_level_name=0x7f0900a4;
        public static final int challenges_actions=0x7f090087;
        public static final int challenges_horizontal_scroll=0x7f09008b;
        public static final int challenges_images=0x7f090089;
        public static final int challenges_layout=0x7f09008c;
        public static final int checkmark_image_view=0x7f09009d;
        public static final int chronometer=0x7f090035;
        public static final int cloud_image_view=0x7f09009c;
        public static final int com_facebook_body_frame=0x7f090081;
        public static final int com_facebook_button_xout=0x7f090083;
        public static final int com_facebook_fragment_container=0x7f09007f;
        public static final int com_facebook_login_activity_progress_bar=0x7f090080;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f090085;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f090084;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f090082;
        public static final int create_new_social_puzzle=0x7f0900ab;
        public static final int crown=0x7f09006e;
        public static final int custom_puzzles_actions=0x7f09008d;
        public static final int custom_puzzles_images=0x7f09008f;
        public static final int delete_social_puzzle=0x7f0900aa;
        public static final int difficulty=0x7f09006a;
        public static final int difficulty_and_reward=0x7f090022;
        public static final int difficulty_label=0x7f090023;
        public static final int difficulty_slider=0x7f09003d;
        public static final int difficulty_string=0x7f090025;
        public static final int difficulty_viz=0x7f090024;
        public static final int dismiss_button=0x7f09001d;
        public static final int display_always=0x7f090011;
        public static final int download_progress_bar=0x7f090036;
        public static final int dummyHolder=0x7f09002c;
        public static final int dummy_anchor=0x7f09002f;
        public static final int email_invite=0x7f09003f;
        public static final int end_episode_buttons=0x7f090059;
        public static final int episode_thumb=0x7f0900a1;
        public static final int episode_title=0x7f090054;
        public static final int episodes_grid_view=0x7f09004f;
        public static final int executing_graph_api_request=0x7f090048;
        public static final int expires_in=0x7f09007e;
        public static final int facebook_invite=0x7f09003e;
        public static final int facebook_login_explanation=0x7f090056;
        public static final int finished_puzzle=0x7f090050;
        public static final int free_puzzle_img=0x7f090094;
        public static final int free_puzzle_title=0x7f090098;
        public static final int free_puzzles_view=0x7f090086;
        public static final int go_home_button=0x7f09005e;
        public static final int help_button=0x7f090033;
        public static final int help_count=0x7f090034;
        public static final int home_button=0x7f090064;
        public static final int icon_image_view=0x7f0900a7;
        public static final int inline=0x7f09000b;
        public static final int invite_controls=0x7f09003c;
        public static final int invite_controls_wrapper=0x7f09003b;
        public static final int invite_friends_button=0x7f09005b;
        public static final int large=0x7f090013;
        public static final int leave_challenge=0x7f090073;
        public static final int left=0x7f09000e;
        public static final int level=0x7f090039;
        public static final int level_complete_message=0x7f090031;
        public static final int level_number=0x7f090096;
        public static final int level_number_layout=0x7f090095;
        public static final int level_up_layout=0x7f090030;
        public static final int levels_grid_view=0x7f090049;
        public static final int like_view=0x7f090061;
        public static final int loading_challenges=0x7f09008a;
        public static final int loading_page=0x7f0900a6;
        public static final int loading_scores=0x7f090057;
        public static final int loading_social_puzzles=0x7f090090;
        public static final int login_button=0x7f090055;
        public static final int logo=0x7f090018;
        public static final int medal=0x7f090070;
        public static final int message_invite=0x7f090040;
        public static final int messenger_send_button=0x7f09009a;
        public static final int movement_type_image_view=0x7f09001b;
        public static final int movement_type_text_view=0x7f09001c;
        public static final int moves_text_view=0x7f090068;
        public static final int never_display=0x7f090012;
        public static final int new_movement_explanation=0x7f09001a;
        public static final int next_button=0x7f090065;
        public static final int next_episode_button=0x7f09005a;
        public static final int no_ads_button=0x7f09002e;
        public static final int no_more_moves=0x7f09005c;
        public static final int no_more_moves_message=0x7f09005d;
        public static final int none=0x7f090003;
        public static final int normal=0x7f090014;
        public static final int not_ranked_view=0x7f090077;
        public static final int num_of_players=0x7f09007b;
        public static final int num_of_puzzles_text_view=0x7f090045;
        public static final int open_graph=0x7f090004;
        public static final int other_invite=0x7f090041;
        public static final int page=0x7f090005;
        public static final int photo_info_layout=0x7f090060;
        public static final int photo_info_text_view=0x7f090063;
        public static final int photo_title_text_view=0x7f090062;
        public static final int picture=0x7f090099;
        public static final int players=0x7f09007a;
        public static final int profile_name=0x7f09006f;
        public static final int profile_picture=0x7f09006b;
        public static final int progress_bar=0x7f090037;
        public static final int progress_text_view=0x7f09009f;
        public static final int puzzle_image_view=0x7f09009b;
        public static final int puzzle_layout=0x7f09002b;
        public static final int rank=0x7f09006d;
        public static final int rank_background_image=0x7f090074;
        public static final int rank_list_view=0x7f090058;
        public static final int rank_number=0x7f090075;
        public static final int rank_title=0x7f090076;
        public static final int restart_button=0x7f09005f;
        public static final int restart_challenge_button=0x7f090028;
        public static final int rewards=0x7f090026;
        public static final int rewards_from_web=0x7f0900a5;
        public static final int ribbon_image_view=0x7f09009e;
        public static final int right=0x7f09000f;
        public static final int share_episode_button=0x7f090051;
        public static final int shuffle_button=0x7f090066;
        public static final int small=0x7f090015;
        public static final int social_puzzle_background_img=0x7f0900a9;
        public static final int social_puzzles_horizontal_scroll=0x7f090091;
        public static final int social_puzzles_layout=0x7f090092;
        public static final int solve_button=0x7f090038;
        public static final int standard=0x7f090009;
        public static final int start_challenge_root=0x7f090069;
        public static final int start_new_challenge=0x7f090088;
        public static final int swipe_refresh_layout=0x7f090016;
        public static final int time=0x7f090071;
        public static final int title_background=0x7f090097;
        public static final int title_text_view=0x7f0900a0;
        public static final int top=0x7f09000c;
        public static final int trophy=0x7f090052;
        public static final int unknown=0x7f090006;
        public static final int unlock_all=0x7f090093;
        public static final int unlock_levels=0x7f0900ad;
        public static final int uploading_images_progress_bar=0x7f090042;
        public static final int view_pager=0x7f09003a;
        public static final int xp=0x7f0900a2;
    }
    public static final class array {
        public static final int awesomeness_array=0x7f060000;
        public static final int idle_notification_copies=0x7f060001;
        public static final int idle_notification_intervals=0x7f060002;
    }
    public static final class raw {
        public static final int bundles=0x7f040000;
        public static final int difficulty=0x7f040001;
        public static final int episode=0x7f040002;
        public static final int fail=0x7f040003;
        public static final int game=0x7f040004;
        public static final int level=0x7f040005;
        public static final int move=0x7f040006;
        public static final int music=0x7f040007;
        public static final int notif=0x7f040008;
        public static final int pop=0x7f040009;
        public static final int tock=0x7f04000a;
    }
}
