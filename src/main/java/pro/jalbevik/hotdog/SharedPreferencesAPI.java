/*
 * Wraps the app's private default SharedPreferences file, storing the signed-in user's profile and
 * the first-present offer. Every accessor goes through getDefaultPreferences, which needs
 * Application.getInstance to be set. Getters read the stored value on each call, and several also
 * copy it into a static field. parseUserFromJson turns a server JSON object into a User; saveAuth
 * stores that whole profile, and clearAuth resets it.
 */
package pro.jalbevik.hotdog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.present.Present;
import pro.jalbevik.hotdog.user.User;

public class SharedPreferencesAPI {

    /**
     * Static mirrors of the last values read or written; the matching getters overwrite them on
     * every call, and saveAuth falls back to id when the user has no id.
     */
    private static int id, install;
    private static String sex;
    private static String image = "", name = "", bday = "", authenticationMethod = "";

    public static SharedPreferences getDefaultPreferences() {
        return Application.getInstance().getSharedPreferences(
                Constants.SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
    }

    /**
     * Each save opens its own editor and commits synchronously, so saveAuth and clearAuth make one
     * disk write per key.
     */
    public static void saveString(String key, String string) {
        SharedPreferences.Editor ed = getDefaultPreferences().edit();
        ed.putString(key, string);
        ed.commit();
    }

    public static void saveInt(String key, int value) {
        SharedPreferences.Editor ed = getDefaultPreferences().edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * Missing keys read as an empty string here and as 0 in readInt, so a first present that was
     * never saved comes back with id 0 and price 0.
     */
    public static String readString(String key) {
        return getDefaultPreferences().getString(key, "");
    }

    public static int readInt(String key) {
        return getDefaultPreferences().getInt(key, 0);
    }

    /**
     * Returns -1 when no id is stored; clearAuth writes -1 as well, and Application treats -1 as
     * signed out.
     */
    public static int getId() {
        id = getDefaultPreferences().getInt(Constants.ID, -1);
        return id;
    }

    public static int getInstall() {
        install = getDefaultPreferences().getInt(Constants.INSTALL, 0);
        return install;
    }

    public static String getImage() {
        image = getDefaultPreferences().getString(Constants.IMAGE, Constants.DEFAUL_VALUE);
        return image;
    }

    public static String getName() {
        name = getDefaultPreferences().getString(Constants.NAME, Constants.DEFAUL_VALUE);
        return name;
    }

    public static String getEmail() {
        return getDefaultPreferences().getString(Constants.EMAIL, Constants.DEFAUL_VALUE);
    }

    public static String getPhone() {
        return getDefaultPreferences().getString(Constants.PHONE, Constants.DEFAUL_VALUE);
    }

    public static String getPassword() {
        return getDefaultPreferences().getString(Constants.PASSWORD, Constants.DEFAUL_VALUE);
    }

    public static String getPoints() {
        return getDefaultPreferences().getString(Constants.POINTS, Constants.DEFAUL_VALUE);
    }

    public static String getRegtipeid() {
        return getDefaultPreferences().getString(Constants.REGTIPEID, Constants.DEFAUL_VALUE);
    }

    /**
     * The flag is stored as a string; a missing entry parses as 0, while non-numeric stored text
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getFirstPresentTaken() {
        return Integer.parseInt(getDefaultPreferences().getString(Constants.FIRSTPRESENT_TAKEN, "0"));
    }

    public static String getBDay() {
        bday = getDefaultPreferences().getString(Constants.BDAY, Constants.DEFAUL_VALUE);
        return bday;
    }

    public static String getAuthenticationMethod() {
        authenticationMethod = getDefaultPreferences().getString(Constants.AUTHENTICATION_METHOD,
                Constants.DEFAUL_VALUE);
        return authenticationMethod;
    }

    /**
     * Fields are set in order, and the first missing or unconvertible key throws JSONException,
     * which is only printed; the returned User then has every earlier field filled and the later
     * ones not set here. Some JSON keys differ from the preference keys, for example birthday and
     * regtipe_id.
     */
    public static User parseUserFromJson(JSONObject userJSON) {
        User user = new User();

        try {
            user.setId(userJSON.getString(Constants.ID));
            // The photo URL is the base from the hotdog.photos system property, or a fixed default
            // when it is unset, followed by the image field and .jpg; an image value of 42 gives a
            // URL ending in 42.jpg.
            user.setPhoto(System.getProperty("hotdog.photos", "http://panel.example/image/0/users/") + userJSON.getString(Constants.IMAGE) + ".jpg");
            user.setName(userJSON.getString("name"));
            user.setBirthday(userJSON.getString("birthday"));
            user.setRegtipeid(userJSON.getString("regtipe_id"));
            user.setSex(userJSON.getString(Constants.SEX));
            user.setPoints(userJSON.getString(Constants.POINTS));
            user.setFirstpresentTaken(userJSON.getString("first_presents_taken"));
            user.setPhone(userJSON.getString("phone"));
            user.setEmail(userJSON.getString(Constants.EMAIL));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Writes -1 as the id so getId reports no user, and resets the other profile keys to empty,
     * except the first-present flag, which is set to "0" so getFirstPresentTaken still parses.
     */
    public static void clearAuth() {
        image = "";
        name = "";
        bday = "";
        authenticationMethod = "";

        saveInt(Constants.ID, -1);
        saveString(Constants.IMAGE, image);
        saveString(Constants.NAME, name);
        saveString(Constants.BDAY, bday);
        saveString(Constants.AUTHENTICATION_METHOD, authenticationMethod);
        saveString(Constants.EMAIL, Constants.DEFAUL_VALUE);
        saveString(Constants.PHONE, Constants.DEFAUL_VALUE);
        saveString(Constants.PASSWORD, Constants.DEFAUL_VALUE);
        saveString(Constants.POINTS, Constants.DEFAUL_VALUE);
        saveString(Constants.FIRSTPRESENT_TAKEN, "0");
        saveString(Constants.REGTIPEID, Constants.DEFAUL_VALUE);
    }

    public static void saveAuth(User user) {
        // An empty id keeps the static id from the last getId or saveAuth call, and that value is
        // written back; a non-numeric id makes Integer.parseInt throw before anything is saved.
        if (!user.getId().equalsIgnoreCase("")) {
            id = Integer.parseInt(user.getId());
        }
        image = user.getPhoto();
        name = user.getName();
        bday = user.getBirthday();
        authenticationMethod = user.getRegtipeid();
        sex = user.getSex();

        saveInt(Constants.ID, id);
        saveString(Constants.IMAGE, image);
        saveString(Constants.NAME, name);
        saveString(Constants.BDAY, bday);
        saveString(Constants.AUTHENTICATION_METHOD, authenticationMethod);
        saveString(Constants.SEX, sex);
        saveString(Constants.EMAIL, user.getEmail());
        saveString(Constants.PHONE, user.getPhone());
        saveString(Constants.PASSWORD, user.getPassword());
        saveString(Constants.POINTS, user.getPoints());
        // Stored as a string, and it must be numeric text or getFirstPresentTaken throws when it
        // parses it.
        saveString(Constants.FIRSTPRESENT_TAKEN, user.getFirstpresentTaken());
        saveString(Constants.REGTIPEID, user.getRegtipeid());
    }

    public static void saveFirstPresent(int id, String image, String title, String description, int price) {
        Log.d("qaz",id+image+title+description);
        saveInt(Constants.FIRST_PRESENT_ID, id);
        saveInt(Constants.FIRST_PRESENT_PRICE, price);
        saveString(Constants.FIRST_PRESENT_IMAGE, image);
        saveString(Constants.FIRST_PRESENT_TITLE, title);
        saveString(Constants.FIRST_PRESENT_DESCRIPTION, description);
    }

    /**
     * Rebuilds the present from the keys written by saveFirstPresent; the price comes from the
     * plain "price" key.
     */
    public static Present getFirstPresent() {
        Present present = new Present();
        present.setId(SharedPreferencesAPI.readInt(Constants.FIRST_PRESENT_ID));
        present.setImagepath(SharedPreferencesAPI.readString(Constants.FIRST_PRESENT_IMAGE));
        present.setTitle(SharedPreferencesAPI.readString(Constants.FIRST_PRESENT_TITLE));
        present.setDescription(SharedPreferencesAPI.readString(Constants.FIRST_PRESENT_DESCRIPTION));
        present.setPrice(SharedPreferencesAPI.readInt(Constants.FIRST_PRESENT_PRICE));

        return present;
    }

    public static String getSex() {
        sex = getDefaultPreferences().getString(Constants.SEX, Constants.DEFAUL_VALUE);
        return sex;
    }

    public static void setSex(String sex) {
        SharedPreferencesAPI.sex = sex;
        saveString(Constants.SEX, sex);
    }
}
