/*
 * Gathers shared constants: the server base URL, Russian section and menu titles, keys used for
 * SharedPreferences entries and JSON fields, database and table names, and integer request codes
 * and states. SharedPreferencesAPI takes its preference keys from here, so changing a key string
 * leaves data already stored under the old key unread.
 */
package pro.jalbevik.hotdog;

import java.io.File;

public class Constants {

    public static final String
            URL = "https://app.example/app_server/";

    /**
     * Russian titles shown for app sections, such as bar, kitchen and profile.
     */
    public final static String
            BAR_TITLE = "Бар",
            KUHNA_TITLE = "Кухня",
            CALIANS_TITLE = "Кальяны",
            PROFILE_TITLE = "Профиль",
            REGISTER_TITLE = "Регистрация",
            EVENTS_TITLE = "Задания",
            NEWS_TITLE = "Новости",
            MAP_TITLE = "Карта";
    /**
     * Used as SharedPreferences keys by SharedPreferencesAPI; ID, IMAGE, SEX, POINTS and EMAIL
     * also name fields read from user JSON in parseUserFromJson. DEFAUL_VALUE is the empty default
     * returned for missing string entries.
     */
    public final static String
            ID = "id",
            IMAGE = "image",
            NAME = "name",
            BDAY = "bday",
            EMAIL = "email",
            PHONE = "phone",
            PHONE_1 = "phone1",
            PHONE_2 = "phone2",
            PASSWORD = "password",
            POINTS = "points",
            REGTIPEID = "regtipeid",
            FIRSTPRESENT_TAKEN = "firstpresentTaken",
            AUTHENTICATION_METHOD = "authenticationMethod",
            IMAGE_TYPE = "image/jpeg",
            DEFAUL_VALUE = "",
            SHARED_PREFERENCES_DEFAULT = "default",
            SEX = "sex",
            PRESENTS = "presents",
            INSTALL = "install",
            VK_URL = "vk_url",
            FB_URL = "fb_url",
            TWITTER_URL = "twitter_url",
            INSTA_URL = "insta_url",
            PLAYMARKET = "play_market",
            ADRESS = "address",
            ADRESS_LAT = "address_lat",
            ADRESS_LON = "address_lon",
            GOODS = "goods",
            NEWS = "news",
            EVENTS = "events",
            NOTIFICATION_ENABLE = "notification_enable",
            ABOUT_US = "about_us",
            CATEGORIES = "categories",
            FIRST_PRESENT = "firstpresent",
            FIRST_PRESENT_ID = "FP_id",
            FIRST_PRESENT_TITLE = "FP_title",
            FIRST_PRESENT_DESCRIPTION = "FP_description",
            FIRST_PRESENT_PRICE = "price",
            FIRST_PRESENT_IMAGE = "FP_image",
            WORKING_TIME = "working_time",
            CALIANY = "caliany",
            SITE_URL_S = "site_url";
    /**
     * Built when the class is initialized, so MainActivity.activity must be non-null by then;
     * compile-time constant fields are inlined and do not trigger that initialization, but reading
     * DIR does.
     */
    public final static File DIR =
            new File(MainActivity.activity.getFilesDir().getAbsolutePath() + "/hotdog/gallery/");

    /*SQL*/
    public final static int DATABASE_VERSION = 1;
    public final static String DATABASE_NAME = "hotdog8.db";
    public final static String CALIANY_TABLE = "caliany";

    public final static String
            GOOD_TABLE = "goods",
            NEWS_TABLE = "news",
            PRESENTS_TABLE = "presents",
            EVENTS_TABLE = "events",
            CATEGORY_TABLE = "category",
            EVENT_STATUS_TABLE = "event_status",
            NOTIFICATION_TABLE = "notifications";

    /**
     * The two photo request codes must stay distinct so a result handler can tell a photo picked
     * during registration from one picked for a profile update.
     */
    public final static int
            SELECT_PHOTO_REQUEST_CODE_REGISTER = 11,
            SELECT_PHOTO_REQUEST_CODE_UPDATE = 12,
            DELAY_BEFORE_ACTIONBAR_HIDED = 250,
            APP_VERSION = 4, RESUME_STATE = 0, PAUSE_STATE = 1;

    /**
     * Russian labels for the navigation menu entries, from home through logout.
     */
    public final static String
            MENU_HOME = "Главная",
            MENU_SIGNIN = "Войти",
            MENU_SETTINGS = "Настройки",
            MENU_NOTIFICATIONS = "Уведомления",
            MENU_ABOUT_US = "О нас",
            MENU_TIKET = "Написать нам",
            MENU_SHARE = "Поделитса с другом",
            MENU_SUPPORT = "Техническая поддержка",
            MENU_LOGOUT = "Выйти";
}
