/*
 * Holds app-wide constants: the server base address, the endpoint addresses built from it,
 * preference key names and their values, notification ids, and two shared model instances.
 * main_url is read from the "main_url" system property, with a built-in default. url and each
 * endpoint are concatenated from it as the static fields initialise in textual order when the
 * class first loads. Setting the property later, or reassigning main_url or url, therefore leaves
 * the endpoint strings unchanged.
 */
package com.dalbetix.status;

import com.dalbetix.status.Items.CategoryItem;
import com.dalbetix.status.Items.StatusItem;

/**
 * Most fields are public static and not final, so any code can reassign them at run time.
 */
public class Config {


    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";


    //    it is for google cloud notification
    public static final String SHARED_PREF = "ah_firebase";

    // push notification flag
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";


    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;


    // main url
    public static String main_url = System.getProperty("main_url", "https://api-host.example/");

    // server url
    public static String url = main_url + "index.php/mobile_api/";

    // server url for profile images thumbnail
    public static String url_porfile_image_thmb = main_url;

    // database name which will save shared-prefernce data
    public static String SharedPreferencesDbName = "shared_preferences_kds";

    // database name for sq-lite data
    public static String SqLiteDbName = "sq_lite_kds";

    /**
     * Key names for the preference store; SplashScreen reads LOGIN_STATUS through
     * SharedPreferencesDatabase.getData.
     */
    public  static  String  LOGIN_STATUS="login_status";
    public  static  String  LOGIN_ID="login_id";
    public  static  String  LOGIN_NAME="login_name";
    public  static  String  LOGIN_PROFILE_STATUS="login_profile_status";
    public  static  String  LOGIN_EMAIL="login_email";
    public  static  String  LOGIN_PASSWORD="login_password";
    public  static  String  LOGIN_BY="login_by";
    public  static  String  LOGIN_IMG="login_img";

    /**
     * LOGIN_DONE is a value, not a key: a LOGIN_STATUS entry equal to it sends the splash straight
     * to DrawerActivity.
     */
    public  static  String  LOGIN_DONE="login_done";
    public  static  String  LOGIN_SKIP="login_skip";

    /**
     * Preference key; while its stored value is empty and login is not done, the splash opens the
     * app introduction.
     */
    public  static  String  APP_INTRODUCTION="app_introdution";

    public  static  String  CategoryShedule="category_shedule";
    public  static  String  CategorySheduleStatus="category_shedule_status";

    public  static  String  ROCK_DIALOG="rock_dialog";


    public static  String  TARGET_VIEW="taptargetview";


//    getStatus
    public  static  String  getStatus= url+"getStatus";
    /**
     * Each endpoint is url followed by its path name, so after the main_url prefix getSingleStatus
     * ends in "index.php/mobile_api/get_single_status".
     */
    public  static  String  getSingleStatus= url+"get_single_status";
    public  static  String  getAdminNotification= url+"get_admin_notification";

//    add Status
    public  static  String  addStatus= url+"addStatus";

//    getCategory
    public  static  String  getCategory= url+"getCategories";

//    getRegistration
    public  static  String  getRegistration= url+"user_registration";

//    getEditProfile
    public  static  String  getEditProfile= url+"edit_profile";

//    getLogin
    public  static  String  getLogin= url+"user_login";

//    getLoginWithGoogle
    public  static  String  getLoginWithGoogle= url+"login_with_google";


//    user_profile_status
    public  static  String  getProfileStatus= url+"user_profile_status";

//    get games
public  static  String  getGames= url+"getGames";

//    get notification
public  static  String  getNotifications= url+"get_notifications";


//  StatusItem
    public static StatusItem statusItem=new StatusItem();

//  Category
    public static CategoryItem categoryItem=new CategoryItem();

//    addLike
    public  static  String  addLike= url+"addLike";

//    updateStatus
    public  static  String  updateStatus= url+"update_status";

    public  static  String UPDATE_CLICK="update_click";

    public  static  String URL_PLAY_STORE="https://play.google.com/store/apps/details?id=com.dalbetix.status";

}
