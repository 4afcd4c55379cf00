/*
 * Starts the app from cold with Launcher.startApp and checks what its startup sync leaves behind:
 * stored preferences, database rows read back with raw SQL, image files in the app's private dirs,
 * and the main screen's views, drawer and dialogs. Later tests change the served JSON through
 * Server's static arrays, or flip the backend's switches, then call Server's fetch methods or
 * start the app again and compare what is stored. Switches such as minVersion and down are set
 * before startApp, because the start is what contacts the backend. The helpers read state back
 * from the database via HelperFactory, from the activity's files and views, and from Robolectric's
 * list of shown dialogs.
 */
package pro.jalbevik.hotdog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.fragments.MenuListFragment;
import pro.jalbevik.hotdog.stub.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupSyncTest extends AppTestBase {

    @Test
    public void firstStartRegistersSyncsAndShowsTheMainScreen() throws Exception {
        MainActivity activity = Launcher.startApp();

        // A count of exactly one shows the first start registers the install once, not once per
        // screen or retry.
        assertEquals(1, backend.installations());
        assertEquals(1, SharedPreferencesAPI.getInstall());
        assertEquals("+7 (900) 111-22-33", SharedPreferencesAPI.readString("phone1"));
        assertEquals("+7 (900) 444-55-66", SharedPreferencesAPI.readString("phone2"));
        assertEquals("Ежедневно с 12:00 до 02:00", SharedPreferencesAPI.readString("working_time"));
        assertEquals("55.751244", SharedPreferencesAPI.readString("address_lat"));

        // rows gives "id title;" in id order, so this checks ids and titles of all five categories
        // at once.
        assertEquals("1 Хот-доги;2 Салаты;3 Пиво;4 Коктейли;5 Кальяны;", rows("category"));
        assertEquals(8, HelperFactory.getHelper().getGoodsDAO().getAllGoods().size());
        assertEquals(5, HelperFactory.getHelper().getNewsDAO().getAllNews().size());
        assertEquals("1 Селфи с хот-догом;2 Селфи у бара;", rows("events"));
        // Checks category1.png to category5.png in the app's "categories" dir, each non-empty.
        assertImages(activity, "categories", "category", 5);
        assertImages(activity, "goods", "good", 8);
        assertImages(activity, "news", "news", 5);
        assertImages(activity, "events", "event", 2);
        assertEquals("Хот-дог в подарок", SharedPreferencesAPI.getFirstPresent().getTitle());
        assertImages(activity, "presents", "present", 1);

        // afterLoading writes the bar categories' summaries on a thread of its own
        Launcher.waitUntil(() -> HelperFactory.getHelper().getCategoryDAO().getCategoryById(4).getGoods() != null);
        assertEquals("Светлое пиво, Тёмное пиво...", HelperFactory.getHelper().getCategoryDAO().getCategoryById(3).getGoods());
        assertEquals("Мохито, Лонг-Айленд...", HelperFactory.getHelper().getCategoryDAO().getCategoryById(4).getGoods());
        // Category 1 is not given a summary, so its column stays null.
        assertEquals(null, HelperFactory.getHelper().getCategoryDAO().getCategoryById(1).getGoods());

        assertEquals("Селфи с хот-догом", text(activity, R.id.selfieName));
        assertEquals("+50", text(activity, R.id.selfieRevard));
        assertEquals("Хот-дог в подарок", text(activity, R.id.tvFirstPresent));
        assertEquals("Мы открыты каждый день", text(activity, R.id.tvTitleNew1));
        assertEquals("Ежедневно с 12:00 до 02:00", text(activity, R.id.tvWhenNew1));
        for (int id : new int[] {R.id.btnFirstPresent, R.id.idNews4, R.id.btnSite, R.id.btnVkontakte, R.id.btnInstagram}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.btnTwitter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnFacebook).getVisibility());
        // No dialog carries the "Обновить" button, so the version check passed on this start.
        assertNull(updateButton());

        ListAdapter menu = ((ListView) MenuListFragment.view.findViewById(R.id.lvMenu)).getAdapter();
        assertEquals("Главная", String.valueOf(menu.getItem(0)));
        assertEquals("Войти", String.valueOf(menu.getItem(1)));
        // The right drawer stays locked shut for a guest, while the menu offers "Войти" as its
        // second item.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(Gravity.RIGHT));

        // the action bar's menu button opens the left drawer (its slide advances in computeScroll)
        activity.getSupportActionBar().getCustomView().findViewById(R.id.slideMenuBtn).performClick();
        // Each poll moves the main looper's clock on by 16 ms and calls computeScroll by hand, so
        // the slide advances until the start drawer reports open.
        Launcher.waitUntil(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.mDrawerLayout.computeScroll();
            return activity.mDrawerLayout.isDrawerOpen(Gravity.START);
        });
    }

    @Test
    public void syncReplacesRowsWithANewLastUpdateAndDropsDeletedOrVanishedOnes() throws Exception {
        MainActivity activity = Launcher.startApp();

        // With ids 1 to 5 at indices 0 to 4, as the expected rows show: id 2 gets a new
        // last_update and takes the title "Новое", id 3 is deleted, and id 5 vanishes. Ids 1 and 4
        // also carry the new title but no new last_update, so their stored titles stay, and
        // news5.png is removed with its row.
        Server.newsArray = edit(Server.newsArray, 1, 2, 4);
        assertEquals(3, Server.getNews().size()); // the rows after the sync
        assertEquals("1 Мы открыты каждый день;2 Новое;4 Новое меню кальянов;", rows("news"));
        assertFalse(image(activity, "news", "news5.png").exists());

        // Index 0 (id 1) changes, index 1 (id 2) is deleted and index 4 (id 5) vanishes, leaving
        // ids 1, 3 and 4.
        Server.categoriesArray = edit(Server.categoriesArray, 0, 1, 4);
        assertEquals(3, Server.getCategories().size());
        assertEquals("1 Новое;3 Пиво;4 Коктейли;", rows("category"));
        assertFalse(image(activity, "categories", "category5.png").exists());

        // Of the 8 goods, id 1 changes, id 2 is deleted and id 8 vanishes, so 6 rows remain.
        Server.goodsArray = edit(Server.goodsArray, 0, 1, 7);
        assertEquals(6, Server.getGoods().size());
        assertEquals("1 Новое;3 Цезарь;4 Светлое пиво;5 Тёмное пиво;6 Мохито;7 Лонг-Айленд;", rows("goods"));
        assertFalse(image(activity, "goods", "good8.png").exists());

        // A deleted index of -1 matches no row, so here only index 0 changes and index 1 vanishes;
        // the changed row's image file is still there afterwards.
        Server.eventsArray = edit(Server.eventsArray, 0, -1, 1);
        assertEquals("Новое", Server.getEvents().get(0).getTitle());
        assertEquals("1 Новое;", rows("events"));
        assertFalse(image(activity, "events", "event2.png").exists());
        assertTrue(image(activity, "events", "event1.png").exists());
    }

    @Test
    public void aFailedSyncOrDownloadLeavesTheStoredDataWhole() throws Exception {
        MainActivity activity = Launcher.startApp();

        // an entry missing a field stops the sync: the rows after it are kept, not dropped
        Server.eventsArray = new JSONArray(Server.eventsArray.toString());
        Server.eventsArray.getJSONObject(0).remove("url");
        Server.getEvents();
        // Both stored events remain, including the second, whose served entry was intact.
        assertEquals("1 Селфи с хот-догом;2 Селфи у бара;", rows("events"));
        Server.newsArray = new JSONArray(Server.newsArray.toString());
        Server.newsArray.getJSONObject(0).remove("when");
        Server.getNews();
        assertEquals(5, HelperFactory.getHelper().getNewsDAO().getAllNews().size());

        // a download cut short leaves no file to pass for the image
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = host.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line that ends them before
                    // answering.
                    while (!request.readLine().isEmpty()) { }
                    // Declares a chunked body and sends one 7-byte chunk without the closing
                    // zero-length chunk; leaving the try closes the socket, so the body ends
                    // mid-stream.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes());
                } catch (IOException ignored) { }
            }).start();
            String url = "http://localhost:" + host.getLocalPort() + "/cut.png";
            // "exeption" is the value downloadImage returns when the transfer fails.
            assertEquals("exeption", Server.downloadImage("news", url, activity));
            // The failed transfer leaves no cut.png behind for later code to take as the image.
            assertFalse(image(activity, "news", "cut.png").exists());
        }
    }

    @Test
    public void anAppOlderThanTheBackendsMinimumIsAskedToUpdate() {
        // Raising the minimum to 5 before the start makes the app's version count as too old.
        backend.minVersion(5);
        MainActivity activity = Launcher.startApp();

        // Throws if no update dialog was shown, since updateButton then returns null.
        updateButton().performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=pro.jalbevik.hotdog", market.getDataString());
    }

    @Test
    public void aStoredUserIsRefreshedOnStart() throws Exception {
        // A stored user id of 2 makes the start fetch that user's data, not act as a guest.
        SharedPreferencesAPI.saveInt(Constants.ID, 2);
        MainActivity activity = Launcher.startApp();

        assertEquals("120", SharedPreferencesAPI.getPoints());
        assertEquals("Мария Смирнова", SharedPreferencesAPI.getName());
        // The stored event status "2" is what the screen shows as "Выполнено".
        assertEquals("2", HelperFactory.getHelper().getEventStatusDAO().getEventStatusById(1).getStatus());
        assertEquals("Выполнено", text(activity, R.id.tvStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.btnFirstPresent).getVisibility());
    }

    @Test
    public void withTheBackendDownTheMainScreenOpensEmptyAndTheInstallIsRegisteredOnceLater() {
        backend.down(true);
        MainActivity activity = Launcher.startApp();

        for (int id : new int[] {R.id.btnMakeSelfie, R.id.idNews1, R.id.btnSite, R.id.btnVkontakte}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals("", text(activity, R.id.tvFirstPresent));
        // An install value of 0 means no registration has succeeded yet.
        assertEquals(0, SharedPreferencesAPI.getInstall());

        backend.down(false);
        restart();
        // The backend is up again, so the next start registers the pending install.
        assertEquals(1, backend.installations());
        assertEquals(1, SharedPreferencesAPI.getInstall());
        restart();
        // The stored install flag is now 1, so a further start sends no second registration.
        assertEquals(1, backend.installations());
    }

    /** Starts the app again, after what closing the last one leaves: the database released, no menu views. */
    private MainActivity restart() {
        releaseDatabase();
        return Launcher.startApp();
    }

    /**
     * A copy of the rows, every title changed: the changed row also gets a new last_update, the
     * deleted one a new last_update and deleted=1, the vanished one is left out.
     */
    private static JSONArray edit(JSONArray rows, int changed, int deleted, int vanished) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            // Copying each object through toString leaves the input array's rows unchanged; every
            // row, changed or not, gets the title "Новое".
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString()).put("title", "Новое");
            // For example, edit(rows, 1, 2, 4) stamps index 1 only, stamps and flags index 2, and
            // drops index 4.
            if (i == changed || i == deleted) row.put("last_update", "2025-01-01 00:00:00");
            if (i == deleted) row.put("deleted", 1);
            // Passing an index that no row has, such as -1, turns that role off.
            if (i != vanished) out.put(row);
        }
        return out;
    }

    /** "id title;" for each stored row of the table, by id. */
    private static String rows(String table) {
        // The table name is put straight into the SQL; ordering by id makes the returned string
        // stable.
        Cursor cursor = HelperFactory.getHelper().getReadableDatabase().rawQuery("SELECT id, title FROM " + table + " ORDER BY id", null);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            text.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append(';');
        }
        cursor.close();
        return text.toString();
    }

    private static void assertImages(MainActivity activity, String dir, String prefix, int count) {
        for (int i = 1; i <= count; i++) {
            // File.length is 0 for a missing file, so this fails both for an absent image and for
            // an empty one.
            assertTrue(dir + " " + i, image(activity, dir, prefix + i + ".png").length() > 0);
        }
    }

    private static File image(MainActivity activity, String dir, String name) {
        // getDir creates the directory if it is missing, so exists() on the result then tells only
        // whether the file itself is there.
        return new File(activity.getDir(dir, Context.MODE_PRIVATE), name);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Its "Обновить" button, or null when the update dialog was not shown. */
    private static View updateButton() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog's button uses the id btnVkontakte; matching on the "Обновить"
            // label skips other dialogs that share that id.
            View button = dialog.findViewById(R.id.btnVkontakte);
            if (button instanceof TextView && "Обновить".equals(((TextView) button).getText().toString())) return button;
        }
        return null;
    }
}
