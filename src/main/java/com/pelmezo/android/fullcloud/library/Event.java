/*
 * Holds only string constants that name events, event properties and their values; it has no
 * methods. Blank lines group them: user property keys, login and compose flow names with their
 * fail-type and compose-type values, screen views and user actions, opt-out names, message type
 * values, and four short AF_ names.
 */
package com.pelmezo.android.fullcloud.library;

/**All the events this app can use*/
public class Event {
    /**
     * The value uses snake_case, unlike the PascalCase keys below, so each key must be matched
     * exactly as written.
     */
    public static final String USER_PROPERTY_EMAIL_COUNT = "emails_count";

    /**
     * The initial channel and the current channel are separate keys.
     */
    public static final String USER_PROPERTY_INIT_CHANNEL = "InitChannel";
    public static final String USER_PROPERTY_CHANNEL = "Channel";
    public static final String USER_PROPERTY_VERSION_NAME = "VersionName";
    public static final String USER_PROPERTY_VERSION_CODE="VersionCode";

    /**
     * Each value is the string itself, so changing a value changes it at every use, while renaming
     * a constant does not.
     */
    public static final String FIRST_LAUNCH = "Initial Launch";
    public static final String COUNT = "Count";
    public static final String REPLY_MODE = "Reply Mode";
    public static final String REPLY_TO_ALL_MODE = "Reply To All Mode";
    public static final String NEW_EMAIL_MODE = "New email Mode";
    public static final String FORWARD_MODE = "Forward Mode";
    public static final String VIEW_EMAIL_LOGIN = "View Email Login";
    /**
     * Login step names carry their step code inside the string, such as SI2_G or SI4_NG-1. Three
     * of them share SI4_NG but differ in the rest of the string, so every full value stays
     * distinct.
     */
    public static final String GOOGLE_LOGIN = "SI2_G Google Login";
    public static final String NON_GOOGLE_LOGIN = "SI2_NG Non-Google Login";
    public static final String PASSWORD_LOGIN = "SI4_NG Password Login";
    public static final String CUSTOM_IMAP_LOGIN = "SI4_NG-1 Custom IMAP LOGIN";
    public static final String CUSTOM_EAS_LOGIN = "SI4_NG-2 Custom EAS Login";
    public static final String GOOGLE_AUTH_LOGIN = "SI4_NG Google Auth Login";
    public static final String AUTH_LOGIN = "SI4_NG Auth Login";
    public static final String SUCCESS = "Success";
    public static final String LOGIN_EMAIL_ENTERED = "SI3_NG Login Email Entered";
    public static final String INITIAL_LOGIN = "SI1 START";

    /**
     * LOGIN_FAIL_TYPE is a property key; the LOGIN_FAIL_TYPE_ constants after it, plus
     * LOGIN_FAIL_TYPE_AUTH_ERROR further down, are its values.
     */
    public static final String LOGIN_SUCCESS = "SI6-1 Login Success";
    public static final String LOGIN_FAILED = "SI6-2 Login Failed";
    public static final String LOGIN_FAIL_TYPE = "Login Fail Type";
    public static final String LOGIN_FAIL_TYPE_ACCESS_DENIED = "Access Denied";
    public static final String LOGIN_FAIL_TYPE_ACCOUNT_NOT_FOUND = "Account Not Found";
    public static final String LOGIN_FAIL_TYPE_AUTH_CODE_NOT_FOUND = "Auth Code Not Found";
    /**
     * This has the same string as MESSAGE_TYPE_NORMAL, so comparing by value cannot tell the two
     * apart.
     */
    public static final String COMPOSE_TYPE_NORMAL = "Normal";
    public static final String COMPOSE_TYPE_FROM_CONTACT = "From Contact";
    public static final String COMPOSE_TYPE_NONE = "None";
    public static final String COMPOSE_TYPE = "Compose Type";
    public static final String LOGIN_FAIL_TYPE_AUTH_ERROR = "Authorization Failed";

    /**
     * Several values differ from their constant names, such as OPEN_CONTACT with "Open Contact
     * Activity" and ADD_ACCOUNT_TIME with "Days after App Installed".
     */
    public static final String VIEW_SPLASH = "View Splash";
    public static final String VIEW_TUTORIAL = "View Tutorial";
    public static final String VIEW_LOGIN = "View Login";
    public static final String VIEW_WEB_LOGIN = "View Web Login";
    public static final String VIEW_MAIN = "View Main";
    public static final String PROVIDER_TYPE = "Provider Type";
    public static final String SEND_MESSAGE = "Send Message";
    public static final String REMOVE_ACCOUNT = "Remove Account";
    public static final String MODE = "Mode";
    public static final String COUNT_MESSAGE = "Count Message";
    public static final String ACCOUNT_COUNT = "Account Count";
    public static final String ADD_ACCOUNT = "Add Account";
    public static final String ADD_ACCOUNT_TIME = "Days after App Installed";
    /**
     * ADD_ACCOUNT_TYPE is a key, and its two values, Drawer and Settings, follow it.
     */
    public static final String ADD_ACCOUNT_TYPE = "Add Account From";
    public static final String ADD_ACCOUNT_TYPE_DRAWER = "Drawer";
    public static final String ADD_ACCOUNT_TYPE_SETTINGS = "Settings";
    public static final String ADD_NEW_CONTACT = "Add New Contact";
    public static final String ADD_PICTURE = "Add Picture";
    public static final String ADD_IMPORTANT_CONTACT = "Add Important Contact";
    public static final String OPEN_ARCHIVE = "Open Archive";
    public static final String OPEN_INBOX = "Open Inbox";
    public static final String OPEN_TRASH = "Open Trash";
    public static final String OPEN_SETTINGS = "Open Settings";
    public static final String MARK_MAILBOX = "Mark Mailbox";
    public static final String MARK_ARCHIVE = "Mark Archive";
    public static final String MARK_IMPORTANT = "Mark Important";
    public static final String MARK_UNIMPORTANT = "Mark Unimportant";
    public static final String MARK_TRASH = "Mark Trash";
    public static final String TOGGLE_UNREAD = "Toggle Unread";
    public static final String TOGGLE_NOTIFICATION = "Toggle Notification";
    /**
     * NOTIFICATION_TYPE is a key that takes one of the three values after it.
     */
    public static final String NOTIFICATION_TYPE = "Notification Type";
    public static final String NOTIFICATION_TYPE_ALL = "Show All Notification";
    public static final String NOTIFICATION_TYPE_SMART = "Smart Notification";
    public static final String NOTIFICATION_TYPE_NONE = "Notification Off";
    public static final String ENABLED = "Enabled";
    public static final String EDIT_SIGNATURE = "Edit Signature";
    public static final String SEARCH_CLOUD = "Search Cloud";
    public static final String SEARCH_LOCAL = "Search Local";
    public static final String ADVANCED_CONFIGURATION = "Advanced Configuration";
    public static final String OPEN_CONTACT = "Open Contact Activity";
    public static final String CLICK_COMPOSE = "Click Compose";
    public static final String APP_UPGRADE = "App Upgrade";

    /**
     * A pair of names for the opt-out outcome, one for success and one for failure.
     */
    public static final String OPT_OUT = "Opt Out";
    public static final String OPT_OUT_FAILED = "Opt Out Failed";

    /**
     * MESSAGE_TYPE is a key with two values, Normal and Voice Mail.
     */
    public static final String MESSAGE_TYPE = "Message Type";
    public static final String MESSAGE_TYPE_NORMAL = "Normal";
    public static final String MESSAGE_TYPE_VOICE = "Voice Mail";
    public static final String RE_AUTHORIZATION = "Re-Authorization";


    /**
     * Success and failure names for the _g_ and _ng_ login groups, written in lower snake_case,
     * unlike the other names.
     */
    public static final String AF_G_SUCCESS = "success_g_login";
    public static final String AF_NG_SUCCESS = "success_ng_login";
    public static final String AF_G_FAIL = "fail_g_login";
    public static final String AF_NG_FAIL = "fail_ng_login";
}
