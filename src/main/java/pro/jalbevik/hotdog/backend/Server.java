/*
 * Syncs app content and user data with a backend through RetrofitApi, keeping items in local DAO
 * tables and their images in private app directories. getAllData fetches one combined JSON object
 * and stores its arrays in the shared static fields. getEvents, getNews, getCategories and
 * getGoods then reconcile those arrays with the stored rows: they download images through
 * downloadImage and delete rows and files that the server no longer lists. The other request
 * wrappers parse each reply into a JSONObject; when the call or the parsing fails, they return a
 * fallback object with a message and a success code instead of throwing. getUser and postEvent
 * also upsert event statuses through syncEventStatus, and several methods use
 * MainActivity.activity as their Context, so it must be set before they run.
 */
package pro.jalbevik.hotdog.backend;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.Application;
import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.categories.Category;
import pro.jalbevik.hotdog.events.Event;
import pro.jalbevik.hotdog.events.EventStatus;
import pro.jalbevik.hotdog.goods.Good;
import pro.jalbevik.hotdog.news.News;
import pro.jalbevik.hotdog.present.Present;
import pro.jalbevik.hotdog.user.User;

import retrofit.mime.TypedFile;

/**
 * This class implementation of all backend METHODS ber APP.
 */
public final class Server {
    /**
     * Filled by getAllData and read by the matching sync methods. They start empty, and a sync run
     * on an empty array makes every stored row look vanished, so getAllData must succeed first.
     */
    public static JSONArray firstPresentsArray = new JSONArray();
    public static JSONArray newsArray = new JSONArray();
    public static JSONArray categoriesArray = new JSONArray();
    public static JSONArray goodsArray = new JSONArray();
    public static JSONArray eventsArray = new JSONArray();

    /**
     * Creates Constants.DIR, with any missing parents, when it is absent; the result of mkdirs is
     * not checked.
     */
    public Server() {
        if (!Constants.DIR.exists()) {
            Constants.DIR.mkdirs();
        }
    }

    /**
     * Refreshes the saved user on a background thread via getUser, then updates the action bar
     * points on the UI thread in onPostExecute, so the display changes only after the save. The id
     * comes from SharedPreferencesAPI and is made a string by concatenation.
     */
    public static void updateUserData(final MainActivity activity){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... v) {
                getUser(""+SharedPreferencesAPI.getId());
                return null;
            }
            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                activity.application.updatePointsinActionBar();
            }
        };
        task.execute();
    }

    /**
     * Get all from Backend.
     *
     * @return <code>true</code> if  download all datas successfully
     * and <code>false</code> if not.
     */
    public static boolean getAllData() {
        JSONObject mainObject;
        try {
            // getAll never returns null: on a failed call it yields the fallback object, which has
            // no firstpresent key, so the next line throws JSONException and this method returns
            // false.
            mainObject = getAll("1970-10-16 13:37:25");
            firstPresentsArray = mainObject.getJSONArray("firstpresent");
            newsArray = mainObject.getJSONArray("news");
            categoriesArray = mainObject.getJSONArray("categories");
            goodsArray = mainObject.getJSONArray("goods");

            // Events are optional: when the key is missing, eventsArray keeps its previous
            // contents. Arrays assigned before a later failure also stay replaced, since nothing
            // here rolls them back.
            if (mainObject.has("events")) eventsArray = mainObject.getJSONArray("events");

            // Only the first settings object is read. Each key must be present or the method
            // returns false, and the keys saved before the missing one stay in preferences.
            JSONArray settingsJsonArray = mainObject.getJSONArray("settings");
            SharedPreferencesAPI.saveString("phone1", settingsJsonArray.getJSONObject(0).getString("phone1"));
            SharedPreferencesAPI.saveString("phone2", settingsJsonArray.getJSONObject(0).getString("phone2"));
            SharedPreferencesAPI.saveString("about_us", settingsJsonArray.getJSONObject(0).getString("about_us"));
            SharedPreferencesAPI.saveString("address", settingsJsonArray.getJSONObject(0).getString("address"));
            SharedPreferencesAPI.saveString("address_lat", settingsJsonArray.getJSONObject(0).getString("address_lat"));
            SharedPreferencesAPI.saveString("address_lon", settingsJsonArray.getJSONObject(0).getString("address_lon"));
            SharedPreferencesAPI.saveString("vk_url", settingsJsonArray.getJSONObject(0).getString("vk_url"));
            SharedPreferencesAPI.saveString("fb_url", settingsJsonArray.getJSONObject(0).getString("fb_url"));
            SharedPreferencesAPI.saveString("twitter_url", settingsJsonArray.getJSONObject(0).getString("twitter_url"));
            SharedPreferencesAPI.saveString("insta_url", settingsJsonArray.getJSONObject(0).getString("insta_url"));
            SharedPreferencesAPI.saveString("site_url", settingsJsonArray.getJSONObject(0).getString("site_url"));
            SharedPreferencesAPI.saveString("play_market", settingsJsonArray.getJSONObject(0).getString("play_market"));
            SharedPreferencesAPI.saveString("working_time", settingsJsonArray.getJSONObject(0).getString("working_time"));
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Get {@link pro.jalbevik.hotdog.present.Present} from datas downloaded success and saved in array
     * {@link Server#firstPresentsArray}.
     *
     * @return object {@link pro.jalbevik.hotdog.present.Present}
     */
    public static Present getFirstPresents() {
        try {
            // Throws JSONException when firstPresentsArray is empty, which skips the save so the
            // last line returns whatever present was saved before.
            JSONObject json = firstPresentsArray.getJSONObject(0);
            // A changed image name means the cached file is stale, so it is removed from the
            // presents directory; the containment check stops a stored name such as ../x from
            // deleting a file outside it.
            if (!SharedPreferencesAPI.readString("FP_image").equals(json.getString("image"))) {
                ContextWrapper cw = new ContextWrapper(MainActivity.activity);
                File directory = cw.getDir("presents", Context.MODE_PRIVATE);
                File mypath = new File(directory, SharedPreferencesAPI.readString("FP_image"));
                if (isInsideDirectory(directory, mypath)) {
                    mypath.delete();
                }
            }
            // Saves the present with the downloadImage result, which is the bare file name when
            // the image is cached or downloaded; the return line then reads it back from
            // preferences.
            SharedPreferencesAPI.saveFirstPresent(json.getInt("id"),
                    downloadImage("presents",
                            System.getProperty("hotdog.images", "http://images.backend.example/") + json.getString("image"),
                            MainActivity.activity),
                    json.getString("title"), json.getString("description"), 0);
        } catch (JSONException ignored) { }
        return SharedPreferencesAPI.getFirstPresent();
    }

    /**
     * Reconciles stored events with eventsArray in three passes: rebuild new or changed rows,
     * delete rows whose ids the server no longer lists, then reload the table and return it.
     */
    public static ArrayList<Event> getEvents() {
        ArrayList<Integer> ids=new ArrayList<>();
        ArrayList<Event> events=new ArrayList<>();
        boolean synced = false;
        try {
           // If this read fails, events stays empty and synced stays false, so the cleanup pass
           // does nothing.
           events = (ArrayList<Event>) HelperFactory.getHelper().getEventsDAO().getAllEvents();
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject jsonEvent = eventsArray.getJSONObject(i);
                int id = jsonEvent.getInt("id");
                ids.add(id);
                String title = jsonEvent.getString("title");
                String description = jsonEvent.getString("description");
                String imagepath = jsonEvent.getString("image");
                String reward = jsonEvent.getString("reward");
                String last_update = jsonEvent.getString("last_update");
                String url = jsonEvent.getString("url");
                String photo_description = jsonEvent.getString("photo_description");
                int deleted = jsonEvent.getInt("deleted");
                boolean upToDate = false;
                // A stored row whose last_update matches the server's, ignoring case, is kept as
                // is; a row with another last_update is deleted so it can be rebuilt below. For
                // example, a stored value a against a server value b deletes the row, and a new
                // row with b is built. The loop keeps scanning after a mismatch.
                for (Event e : events) {
                    if (id == e.getId()) {
                        if (e.getLast_update().equalsIgnoreCase(last_update)) {
                            upToDate = true;
                            break;
                        } else {
                            HelperFactory.getHelper().getEventsDAO().deleteById(id);
                        }
                    }
                }
                // downloadImage runs before the deleted flag is checked. The image is stored only
                // when the download did not report exeption, and the row is created only when
                // deleted is not 1. Any JSON or SQL error ends the whole loop and leaves synced
                // false.
                if (!upToDate) {
                    Event event = new Event();
                    event.setId(id);
                    event.setTitle(title);
                    event.setDescription(description);
                    event.setLast_update(last_update);
                    event.setReward(reward);
                    event.setUrl(url);
                    event.setPhoto_description(photo_description);
                    // The image URL is the hotdog.images system property, or its built-in default,
                    // followed by the server's image name.
                    String retImagepath = downloadImage("events", System.getProperty("hotdog.images", "http://images.backend.example/") + imagepath, MainActivity.activity);
                    if (!((retImagepath != null)&&(retImagepath.equals("exeption")))) {
                        event.setImagepath(retImagepath);
                        if (deleted != 1) HelperFactory.getHelper().getEventsDAO().create(event);
                    }
                }
            }
            synced = true;
        } catch (JSONException | SQLException e) {
        }
        // ids also holds entries marked deleted, so only rows absent from the response reach the
        // delete below. With eventsArray empty and synced true, every stored row is removed.
        for (Event i : events) {
            // After a failed sync the ids are incomplete, so no stored row counts as vanished.
            boolean flag = synced;
            for (Integer y : ids) {
                if (y.equals(i.getId())) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                try {
                    // The cached image is deleted before the row, using the name stored in the
                    // row; a missing file only makes delete return false.
                    ContextWrapper cw = new ContextWrapper(MainActivity.activity);
                    File directory = cw.getDir("events", Context.MODE_PRIVATE);
                    File mypath = new File(directory, i.getImagepath());
                    mypath.delete();
                    HelperFactory.getHelper().getEventsDAO().deleteById(i.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Reloads so the result shows the creates and deletes above; if this fails, the list
            // loaded at the start is returned.
            events = (ArrayList<Event>) HelperFactory.getHelper().getEventsDAO().getAllEvents();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return events;
    }

    /**
     * Same three-pass sync as getEvents, for newsArray, also storing when and constant. Here the
     * cleanup pass reloads the image path from the DAO by id rather than taking it from the cached
     * object.
     */
    public static ArrayList<News> getNews() {
        ArrayList<Integer> ids=new ArrayList<>();
        ArrayList<News> news = new ArrayList<>();
        boolean synced = false;
        try {
            news = (ArrayList<News>) HelperFactory.getHelper().getNewsDAO().getAllNews();
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject jsonNew = newsArray.getJSONObject(i);
                int id = jsonNew.getInt("id");
                ids.add(id);
                String title = jsonNew.getString("title");
                String description = jsonNew.getString("description");
                String imagepath = jsonNew.getString("image");
                String when = jsonNew.getString("when");
                String last_update = jsonNew.getString("last_update");
                int constant = jsonNew.getInt("constant");
                int deleted = jsonNew.getInt("deleted");
                boolean upToDate = false;
                // A match on last_update, ignoring case, keeps the row; a mismatch deletes it for
                // rebuild, and the scan goes on through the rest of news.
                for (News e : news) {
                    if (id == e.getId()) {
                        if (e.getLast_update().equalsIgnoreCase(last_update)) {
                            upToDate = true;
                            break;
                        } else {
                            HelperFactory.getHelper().getNewsDAO().deleteById(id);
                        }
                    }
                }
                if (!upToDate) {
                    News nw = new News();
                    nw.setId(id);
                    nw.setTitle(title);
                    nw.setDescription(description);
                    nw.setLast_update(last_update);
                    String retImagepath = downloadImage("news", System.getProperty("hotdog.images", "http://images.backend.example/") + imagepath, MainActivity.activity);
                    if (!((retImagepath != null)&&(retImagepath.equals("exeption")))) {
                        nw.setImagepath(retImagepath);
                        nw.setWhen(when);
                        nw.setConstant(constant);
                        if (deleted != 1) HelperFactory.getHelper().getNewsDAO().create(nw);
                    }
                }
            }
            synced = true;
        } catch (JSONException | SQLException ignored) { }
        for (News i : news) {
            // After a failed sync the ids are incomplete, so no stored row counts as vanished.
            boolean flag = synced;
            for (Integer y : ids) {
                if (y.equals(i.getId())) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                try {
                    ContextWrapper cw = new ContextWrapper(MainActivity.activity);
                    File directory = cw.getDir("news", Context.MODE_PRIVATE);
                    File mypath = new File(directory, HelperFactory.getHelper().getNewsDAO().getNewsById(i.getId()).getImagepath());
                    mypath.delete();
                    HelperFactory.getHelper().getNewsDAO().deleteById(i.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            news = (ArrayList<News>) HelperFactory.getHelper().getNewsDAO().getAllNews();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return news;
    }


    /**
     * Same sync for categoriesArray, with a type field. A JSONException is dropped silently while
     * an SQLException is printed; both leave synced false.
     */
    public static ArrayList<Category> getCategories() {
        ArrayList<Integer> ids=new ArrayList<>();
        ArrayList<Category> categories = new ArrayList();
        boolean synced = false;
        try {
            categories = (ArrayList<Category>) HelperFactory.getHelper().getCategoryDAO().getAllCategory();
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject jsonCategory = categoriesArray.getJSONObject(i);
                int id = jsonCategory.getInt("id");
                ids.add(id);
                String title = jsonCategory.getString("title");
                String imagepath = jsonCategory.getString("image");
                int type = jsonCategory.getInt("type");
                String last_update = jsonCategory.getString("last_update");
                int deleted = jsonCategory.getInt("deleted");
                boolean upToDate = false;
                for (Category category : categories) {
                    if (id == category.getId()) {
                        // The test is written the other way round from the other syncs but means
                        // the same: a differing last_update deletes the row and an equal one keeps
                        // it.
                        if (!last_update.equalsIgnoreCase(category.getLast_update())) {
                            HelperFactory.getHelper().getCategoryDAO().deleteById(id);
                        } else {
                            upToDate = true;
                            break;
                        }
                    }
                }
                if (!upToDate) {
                    Category category = new Category();
                    category.setId(id);
                    category.setTitle(title);
                    category.setType(type);
                    category.setLast_update(last_update);
                    String retImagepath = downloadImage("categories", System.getProperty("hotdog.images", "http://images.backend.example/") + imagepath, MainActivity.activity);
                    if (!((retImagepath != null)&&(retImagepath.equals("exeption")))) {
                        category.setImagepath(retImagepath);
                        if (deleted != 1) HelperFactory.getHelper().getCategoryDAO().create(category);
                    }
                }
            }
            synced = true;
        } catch (JSONException ignored) {
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Category i : categories) {
            // After a failed sync the ids are incomplete, so no stored row counts as vanished.
            boolean flag = synced;
            for (Integer y : ids) {
                if (y.equals(i.getId())) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                try {
                    ContextWrapper cw = new ContextWrapper(MainActivity.activity);
                    File directory = cw.getDir("categories", Context.MODE_PRIVATE);
                    File mypath = new File(directory, HelperFactory.getHelper().getCategoryDAO().getCategoryById(i.getId()).getImagepath());
                    mypath.delete();
                    HelperFactory.getHelper().getCategoryDAO().deleteById(i.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            categories = (ArrayList<Category>) HelperFactory.getHelper().getCategoryDAO().getAllCategory();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Same sync for goodsArray, with its own handling of entries marked deleted.
     */
    public static List<Good> getGoods() {
        ArrayList<Integer> ids=new ArrayList<>();
        ArrayList<Good> goods = new ArrayList();
        boolean synced = false;
        try {
            goods = (ArrayList<Good>) HelperFactory.getHelper().getGoodsDAO().getAllGoods();
            for (int i = 0; i < goodsArray.length(); i++) {
                JSONObject jsonGood = goodsArray.getJSONObject(i);
                int id = jsonGood.getInt("id");
                ids.add(id);
                String title = jsonGood.getString("title");
                String description = jsonGood.getString("description");
                String imagepath = jsonGood.getString("image");
                String moredescription = jsonGood.getString("more_description");
                int categoriesid = jsonGood.getInt("categories_id");
                int price = jsonGood.getInt("price");
                int type = jsonGood.getInt("type");
                String last_update = jsonGood.getString("last_update");
                int deleted = jsonGood.getInt("deleted");

                boolean updated = false;
                // Stops at the first stored row with the id. A deleted entry removes that row
                // outright; otherwise an equal last_update keeps it and a differing one deletes it
                // for rebuild.
                for (Good g : goods) {
                    if (id == g.getId()) {
                        if (deleted == 1) {
                            HelperFactory.getHelper().getGoodsDAO().deleteById(id);
                        } else {
                            if (last_update.equalsIgnoreCase(g.getLastUpdate())) {
                                updated = true;
                            } else {
                                HelperFactory.getHelper().getGoodsDAO().deleteById(id);
                            }
                        }
                        break;
                    }
                }
                // Only entries that are neither deleted nor already current are rebuilt, so a
                // deleted entry never triggers a download here.
                if ((deleted != 1) && !updated) {
                    Good good = new Good();
                    good.setId(id);
                    good.setTitle(title);
                    good.setDescription(description);
                    good.setMoredescription(moredescription);
                    good.setCategoriesid(categoriesid);
                    good.setPrice(price);
                    good.setType(type);
                    good.setLastUpdate(last_update);
                    String retImagepath = downloadImage("goods", System.getProperty("hotdog.images", "http://images.backend.example/") + imagepath, MainActivity.activity);
                    if (!((retImagepath != null)&&(retImagepath.equals("exeption")))) {
                        good.setImagepath(retImagepath);
                        if (deleted != 1) {
                            // An SQL error on one create is printed and skipped, so the loop goes
                            // on and synced can still become true; in the other syncs such an
                            // error ends the loop.
                            try {
                                HelperFactory.getHelper().getGoodsDAO().create(good);
                            } catch (SQLException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
            synced = true;
        } catch (JSONException | SQLException ignored) {
        }
        for (Good i : goods) {
            // After a failed sync the ids are incomplete, so no stored row counts as vanished.
            boolean flag = synced;
            for (Integer y : ids) {
                if (y.equals(i.getId())) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                try {
                    ContextWrapper cw = new ContextWrapper(MainActivity.activity);
                    File directory = cw.getDir("goods", Context.MODE_PRIVATE);
                    File mypath = new File(directory, HelperFactory.getHelper().getGoodsDAO().getGoodById(i.getId()).getImagepath());
                    mypath.delete();
                    HelperFactory.getHelper().getGoodsDAO().deleteById(i.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            goods = (ArrayList<Good>) HelperFactory.getHelper().getGoodsDAO().getAllGoods();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goods;
    }

    /**
     * Returns the bare file name of the image inside the private directory dirName. The file is
     * downloaded only when no file of that name exists there, so two URLs with the same last
     * segment share one file. Returns an empty string for an empty URL, and exeption when the name
     * escapes the directory or the download fails; the sync methods check for that value before
     * storing.
     */
    public static String downloadImage(String dirName, String img, Context context) {
        if(img.equalsIgnoreCase(""))return "";
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        String imgPath = getFilenameFromUrl(img);
        File imageFile = new File(directory, imgPath);
            if (!imageFile.exists()) {
                // Rejects names that resolve outside the directory, such as .., and an empty name,
                // which resolves to the directory itself.
                if (!isInsideDirectory(directory, imageFile)) {
                    return "exeption";
                }
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(img);
                    URLConnection connection = url.openConnection();
                    input = connection.getInputStream();
                    output = new FileOutputStream(imageFile);
                    int count;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] data = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                } catch (Throwable exception) {
                    exception.printStackTrace();
                    // "exeption" marks a failed download for the callers; a partial file would
                    // pass for the image later, so it goes
                    imageFile.delete();
                    return "exeption";
                } finally {
                    // The streams are closed in finally on both paths, and the output is flushed
                    // before it closes. Each close failure is only printed, so the other stream
                    // still gets closed.
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        return imgPath;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The added separator makes a
     * sibling such as goods2 fail against goods, and makes the directory itself fail. Any I/O
     * error counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException exception) {
            return false;
        }
    }

    @NonNull
    private static String getFilenameFromUrl(String imgUrl) {
        // Keeps what follows the last slash and drops any query: for .../goods/burger.png?v=3 the
        // name is burger.png, and a URL ending in a slash gives an empty name. With no slash,
        // lastIndexOf gives -1 and the whole string is kept.
        String name = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        int index = name.indexOf('?');
        if (index == -1) {
            index = name.length();
        }
        return name.substring(0, index);
    }

    /**
     * Looks up the file path of a content Uri through the MediaStore DATA column, reading only the
     * first row. Returns null when the resolver gives no cursor, and closes the cursor on every
     * path once it is obtained.
     */
    public static String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = MainActivity.activity.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Uploads the profile with an optional JPEG photo and returns the parsed reply. A null path
     * from getPath makes the File constructor throw, which the Exception clause catches, and any
     * failure gives the fallback object with success 0.
     */
    public static JSONObject updateUser(User user, Uri photoURI) {
        JSONObject data = null;
        TypedFile photo = null;
        try {
            // Inside the try: a picked photo with no file path fails the request instead of the app.
            if(photoURI!=null)
                photo = new TypedFile("image/jpeg", new File(getPath(photoURI)));
            String JSONresult = RetrofitApi.updateUser(photo, user.getId(),user.getName(),user.getPhone(),user.getEmail(),user.getBirthday(),user.getSex());
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Registration counterpart of updateUser, sending the password where updateUser sends the id;
     * failures give the same fallback object.
     */
    public static JSONObject registerUser(User user, Uri photoURI) {
        JSONObject data = null;
        TypedFile photo = null;
        try {
            // Inside the try: a picked photo with no file path fails the request instead of the app.
            if(photoURI!=null)
                photo = new TypedFile("image/jpeg", new File(getPath(photoURI)));
            String JSONresult = RetrofitApi.regUser(photo,user.getPhone(),user.getName(),user.getEmail(),user.getPassword(),user.getBirthday(),user.getSex());
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Downloads the user's social photo into the caliany directory, or reuses a cached file of the
     * same name, and sends that file with the social profile fields. The File is built from
     * whatever name downloadImage returns.
     */
    public static JSONObject socialLogin(User user) {
        JSONObject data = null;
        try {
            ContextWrapper contextWrapper = new ContextWrapper(Application.getInstance());
            File imageFile = new File(contextWrapper.getDir("caliany", Context.MODE_PRIVATE), downloadImage("caliany", user.getPhoto(), Application.getInstance()));
            String JSONresult = RetrofitApi.socialLogin(user.getRegtipeid(),user.getName(),user.getBirthday(),user.getSocialid(),user.getPhone(),user.getEmail(),user.getSex(),imageFile);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Fetches the combined data object for the given timestamp. On any failure it returns the
     * fallback object, which getAllData treats as a failed download because that object lacks the
     * expected arrays.
     */
    public static JSONObject getAll(String timestamp) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.getAll(timestamp);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Sends two fixed arguments to the version check. Its fallback uses success 3 rather than 0,
     * so a caller reading success sees 3 on a failed check.
     */
    public static JSONObject checkAppVersion() {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.checkAppVersion("4","2");
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Passes the four strings to the present request unchanged; failures give the fallback object
     * with success 0.
     */
    public static JSONObject takepresent(String userID, String goodID, String presentId, String points) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.takepresent(userID,goodID,presentId,points);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }



    /**
     * The reply counts only if it carries an events_status object that syncEventStatus saves. A
     * reply without that object, or a failed save, returns the fallback even though the server
     * answered.
     */
    public static JSONObject postEvent(String userId, String eventId, String urlToCheck, String socialType) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.postEvent(userId, eventId, urlToCheck, socialType);
            JSONObject result = new JSONObject(JSONresult);
            JSONObject eventStatus = result.getJSONObject("events_status");
            syncEventStatus(eventStatus);
            data = result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Parses the reply twice from the same string. Statuses are saved before the user, so a status
     * that fails to save leaves the stored user unchanged and returns the fallback. On success it
     * returns only the user object, not the whole reply.
     */
    public static JSONObject getUser(String ID) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.getUser(ID);
            User user;
            JSONObject userJson = new JSONObject(JSONresult).getJSONObject("user");
            JSONArray eventStatuses = new JSONObject(JSONresult).getJSONArray("events_status");
            syncEventStatuses(eventStatuses);
            user = SharedPreferencesAPI.parseUserFromJson(userJson);
            SharedPreferencesAPI.saveAuth(user);
            data = userJson;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Saves each status in array order; the first failing entry throws, later entries stay unsaved
     * and earlier ones stay saved.
     */
    public static void syncEventStatuses(JSONArray array) throws JSONException, SQLException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject eventStatus = array.getJSONObject(i);
            syncEventStatus(eventStatus);
        }
    }

    /**
     * Upserts one status by id, updating when a row with that id exists and creating one
     * otherwise. The id arrives as a string, so a non-numeric value throws NumberFormatException,
     * which getUser and postEvent catch in their Exception clauses.
     */
    public static void syncEventStatus(JSONObject json) throws JSONException, SQLException {
        EventStatus eventStatus = new EventStatus();
        eventStatus.setComment(json.getString("comment"));
        eventStatus.setEvent_id(json.getString("event_id"));
        eventStatus.setId(Integer.parseInt(json.getString("id")));
        eventStatus.setStatus(json.getString("status"));
        eventStatus.setUrl_to_check(json.getString("url_to_check"));
        eventStatus.setUser_id(json.getString("user_id"));
        EventStatus event = HelperFactory.getHelper().getEventStatusDAO().getEventStatusById(eventStatus.getId());
        if (event != null) {
            HelperFactory.getHelper().getEventStatusDAO().update(eventStatus);
        } else {
            HelperFactory.getHelper().getEventStatusDAO().create(eventStatus);
        }
    }

    /**
     * Unlike the other wrappers, this one catches only JSONException and builds the fallback
     * inside that catch; any unchecked exception from the call reaches the caller.
     */
    public static JSONObject removeToken(String user_id, String token) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.removeToken(user_id, token);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
            if (data == null) {
                try {
                    data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Registers an installation for the given platform and phone; failures give the fallback
     * object with success 0.
     */
    public static JSONObject installations(String platform, String phone) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.installations(platform, phone);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Sends the phone and password and returns the parsed reply as it is; failures give the
     * fallback object with success 0.
     */
    public static JSONObject login(String phone, String password) {
        JSONObject data = null;
        try {
            String JSONresult = RetrofitApi.login(phone,password);
            data = new JSONObject(JSONresult);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            try {
                data = new JSONObject().put("message", "ошибка подключения").put("success", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
