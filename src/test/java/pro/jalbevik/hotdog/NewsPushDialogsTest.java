/*
 * Robolectric tests for the news screens, push notifications, about-us and map, the call and table
 * dialogs, the ticket form, share and exit. Each test starts MainActivity into the field a, which
 * the helpers click, content and menu use, so that field must be set first. Navigation clicks
 * views inside content_frame or items of the left menu list, and idle then advances the main
 * looper 300 ms. Pushes go through push, which starts MyFirebaseMessagingService with extras.
 * Results are checked in the NotificationManager shadow, in the notifications DAO through stored,
 * and in the menu badge through unreadCount.
 */
package pro.jalbevik.hotdog;

import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.fragments.AboutUsFragment;
import pro.jalbevik.hotdog.fragments.InfoFragment;
import pro.jalbevik.hotdog.fragments.MainFragment;
import pro.jalbevik.hotdog.fragments.MapsFragment;
import pro.jalbevik.hotdog.fragments.MenuListFragment;
import pro.jalbevik.hotdog.news.News;
import pro.jalbevik.hotdog.news.NewsDescriptionFragment;
import pro.jalbevik.hotdog.news.NewsListFragment;
import pro.jalbevik.hotdog.notifications.MyFirebaseMessagingService;
import pro.jalbevik.hotdog.notifications.Notification;
import pro.jalbevik.hotdog.notifications.NotificationFragment;
import pro.jalbevik.hotdog.stub.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsPushDialogsTest extends AppTestBase {

    /**
     * Set at the start of each test and read by the helpers.
     */
    private MainActivity a;

    @Test
    public void newsListAndDescription() {
        a = Launcher.startApp();
        // the first cell is the constant news: working time instead of its own
        click(R.id.idNews1);
        idle();
        View d = content(NewsDescriptionFragment.class).getView();
        assertEquals("Мы открыты каждый день", text(d, R.id.tvTitleNew1));
        assertEquals("Ежедневно с 12:00 до 02:00", text(d, R.id.tvWhen));
        a.onBackPressed();
        idle();
        click(R.id.btnAllNews);
        idle();
        ListView list = (ListView) content(NewsListFragment.class).getView().findViewById(R.id.gvNews);
        // The list holds five news items.
        assertEquals(5, list.getAdapter().getCount());
        // getChildAt needs the row to be laid out, so position 1 must be on screen.
        View row = list.getChildAt(1);
        assertEquals("Живая музыка", text(row, R.id.tvTitle));
        assertEquals("7 Понедельник", text(row, R.id.tvWhen));
        // Passes position 1 and id 1, as a tap on the second row would.
        list.performItemClick(row, 1, 1);
        idle();
        d = content(NewsDescriptionFragment.class).getView();
        assertEquals("Живая музыка", text(d, R.id.tvTitleNew1));
        assertEquals("7 Понедельник", text(d, R.id.tvWhen));
        assertEquals("Кавер-группа в пятницу.", text(d, R.id.tvDescription));
        // The description is also put into the right drawer's InfoFragment, whose view is read
        // through a static field.
        assertEquals("Кавер-группа в пятницу.", text(InfoFragment.view, R.id.tvInfoDescription));
        // The right drawer is unlocked only while a description is shown; going back locks it
        // closed again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, a.mDrawerLayout.getDrawerLockMode(Gravity.RIGHT));
        d.findViewById(R.id.backBtn).performClick();
        idle();
        content(NewsListFragment.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, a.mDrawerLayout.getDrawerLockMode(Gravity.RIGHT));
    }

    @Test
    public void pushShowsAndStoresNotification() throws Exception {
        a = Launcher.startApp();
        // Type 4 carries a JSON payload whose question and answer are stored with the
        // notification.
        push("Ответ готов", "4", "{\"questionMessage\":\"Q?\",\"answerMessage\":\"A!\"}");
        android.app.Notification shown = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Ответ готов", shadowOf(shown).getContentText());
        Notification n = stored().get(0);
        assertEquals("4", n.getType());
        // The stored date is expected as day.month.year followed by hours:minutes:seconds.
        assertTrue(n.getDate().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Q?", n.getQuestionMessage());
        assertEquals("A!", n.getAnswerMessage());
        assertEquals("1", unreadCount());
    }

    @Test
    public void notificationsScreen() throws Exception {
        a = Launcher.startApp();
        menu(Constants.MENU_NOTIFICATIONS);
        View v = content(NotificationFragment.class).getView();
        // With nothing stored, the placeholder text is visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvPlaceHolder).getVisibility());
        a.onBackPressed();
        idle();
        // One push has no type and no payload, to show that it is still listed.
        push("Без типа", null, null);
        push("Первое", "1", null);
        push("Второе", "4", "{\"questionMessage\":\"Q?\",\"answerMessage\":\"A!\"}");
        assertEquals("3", unreadCount());
        menu(Constants.MENU_NOTIFICATIONS);
        ListView list = (ListView) content(NotificationFragment.class).getView().findViewById(R.id.lvNotifications);
        assertEquals(View.GONE, content(NotificationFragment.class).getView().findViewById(R.id.tvPlaceHolder).getVisibility());
        // Rows are newest first, and only the type 4 row shows its answer block.
        assertEquals("Второе", text(list.getChildAt(0), R.id.tvPrice));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.answrTypee).getVisibility());
        assertEquals("A!", text(list.getChildAt(0), R.id.tvAnswerMessage));
        assertEquals("Первое", text(list.getChildAt(1), R.id.tvPrice));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.answrTypee).getVisibility());
        assertEquals("Без типа", text(list.getChildAt(2), R.id.tvPrice));
        a.onBackPressed();
        idle();
        // Leaving the notifications screen after viewing it hides the unread badge.
        assertNull(unreadCount());
    }

    @Test
    public void aboutUsAndMap() {
        a = Launcher.startApp();
        menu(Constants.MENU_ABOUT_US);
        View v = content(AboutUsFragment.class).getView();
        assertEquals("Хот-Дог бар: кухня, бар и кальяны в центре города.", text(v, R.id.tvAboutUs));
        // Twitter and Facebook links are hidden, and each remaining link opens its address with
        // ACTION_VIEW.
        assertEquals(View.GONE, v.findViewById(R.id.onTwitter).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.onFacebook).getVisibility());
        int[] links = {R.id.site, R.id.vkontakte, R.id.instagramm};
        String[] urls = {"https://hotdog.example/", "https://vk.com/hotdog_example", "https://instagram.com/hotdog_example"};
        for (int i = 0; i < links.length; i++) {
            assertTrue(v.findViewById(links[i]).performClick());
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        // The map link opens MapsFragment, which shows the address and coordinates.
        v.findViewById(R.id.onMap).performClick();
        idle();
        View map = content(MapsFragment.class).getView();
        assertEquals("г. Москва, ул. Примерная, 1", text(map, R.id.tvAddress));
        assertEquals("55.751244, 37.618423", text(map, R.id.tvCoordinates));
    }

    @Test
    public void callAndTableDialogs() {
        a = Launcher.startApp();
        click(R.id.btnCall);
        Dialog call = ShadowDialog.getLatestDialog();
        // The call dialog shows one number on btn099, while btn073 dials the other.
        assertEquals("+7 (900) 444-55-66", text(call.getWindow().getDecorView(), R.id.btn099));
        call.findViewById(R.id.btn073).performClick();
        assertEquals("tel:+7 (900) 111-22-33", shadowOf(a).getNextStartedActivity().getDataString());
        // btnFacebook closes the call dialog.
        call.findViewById(R.id.btnFacebook).performClick();
        assertFalse(call.isShowing());
        // When phone2 equals the number that btn073 dials, btn099 is expected to be hidden; the
        // value is then set back for the table dialog.
        SharedPreferencesAPI.saveString("phone2", "+7 (900) 111-22-33");
        click(R.id.btnCall);
        call = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, call.findViewById(R.id.btn099).getVisibility());
        SharedPreferencesAPI.saveString("phone2", "+7 (900) 444-55-66");
        click(R.id.btnStol);
        Dialog table = ShadowDialog.getLatestDialog();
        TextView floor1 = (TextView) table.findViewById(R.id.btnFlore1), floor2 = (TextView) table.findViewById(R.id.btnFlore2);
        int selected = a.getResources().getColor(R.color.actionbar_color);
        // The chosen floor's label takes the action bar color, and the choice can be switched
        // back.
        floor2.performClick();
        assertEquals(selected, floor2.getCurrentTextColor());
        floor1.performClick();
        assertEquals(selected, floor1.getCurrentTextColor());
        // The table dialog's buttons start ACTION_DIAL with the stored numbers.
        table.findViewById(R.id.btn099).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (900) 444-55-66", dial.getDataString());
        table.findViewById(R.id.btn073).performClick();
        assertEquals("tel:+7 (900) 111-22-33", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void writeToUs() throws Exception {
        a = Launcher.startApp();
        menu(Constants.MENU_TIKET);
        Dialog ticket = ShadowDialog.getLatestDialog();
        ((EditText) ticket.findViewById(R.id.etTitle)).setText("Вопрос");
        ((EditText) ticket.findViewById(R.id.etMessage)).setText("Есть ли веранда?");
        // The send button posts the ticket; dialogWith polls because the success dialog appears
        // only after the backend answers.
        ticket.findViewById(R.id.btnVkontakte).performClick();
        Dialog ok = dialogWith("Сообщение отправлено");
        assertEquals("Успешно", text(ok.getWindow().getDecorView(), R.id.tvTitleNew1));
        // The backend received the title and message as typed.
        assertEquals("Вопрос", backend.tickets().getJSONObject(0).getString("title"));
        assertEquals("Есть ли веранда?", backend.tickets().getJSONObject(0).getString("message"));
    }

    @Test
    public void shareAndExit() throws Exception {
        a = Launcher.startApp();
        menu(Constants.MENU_SHARE);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=pro.jalbevik.hotdog", share.getStringExtra(Intent.EXTRA_TEXT));
        // Back on the main screen asks for confirmation to exit; btnFacebook dismisses it and the
        // main screen stays.
        a.onBackPressed();
        Dialog exit = dialogWith("Выйти из приложения?");
        exit.findViewById(R.id.btnFacebook).performClick();
        assertFalse(exit.isShowing());
        content(MainFragment.class);
    }

    @Test
    public void newsWhen() {
        News news = new News();
        // A timestamp is shown as the day of the month followed by the weekday name; an empty
        // value stays empty.
        news.setWhen("2027-06-13 23:59:59");
        assertEquals("13 Воскресенье", news.getWhen());
        news.setWhen("");
        assertEquals("", news.getWhen());
    }

    @Test
    public void pushPayloadAndSwitch() throws Exception {
        a = Launcher.startApp();
        // A payload without an answer, a payload that is not JSON and a missing payload each leave
        // both fields null for these types.
        push("Без ответа", "1", "{\"questionMessage\":\"Q?\"}");
        push("Сломанный", "2", "not json");
        push("Без payload", "3", null);
        for (Notification n : stored()) {
            assertNull(n.getQuestionMessage());
            assertNull(n.getAnswerMessage());
        }
        assertEquals("3", unreadCount());
        // With the switch set to 0, a push posts no system notification and adds no stored row, so
        // the badge stays at 3.
        SharedPreferencesAPI.saveInt(Constants.NOTIFICATION_ENABLE, 0);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the earlier notifications so that a size of 0 counts only the push made while the
        // switch is off.
        nm.cancelAll();
        push("Выключено", "1", null);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(3, stored().size());
        assertEquals("3", unreadCount());
    }

    /** Delivers a push to the messaging service as the Firebase stand-in does. */
    private void push(String message, String type, String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("message", message);
        // type and payload are added only when non-null, so tests can send a push with these
        // extras missing.
        if (type != null) intent.putExtra("type", type);
        if (payload != null) intent.putExtra("payload", payload);
        // Creates the service and delivers the intent as start command 1; idle then runs any
        // posted work.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private List<Notification> stored() throws Exception {
        return HelperFactory.getHelper().getNotificationsDAO().getAllNotifications();
    }

    /** The count the left menu shows beside Уведомления, null when hidden. */
    private String unreadCount() {
        ListView lv = (ListView) MenuListFragment.view.findViewById(R.id.lvMenu);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getChildAt(i) assumes every menu row is laid out, so that child index equals adapter
            // position.
            if (lv.getAdapter().getItem(i).equals(Constants.MENU_NOTIFICATIONS)) {
                TextView count = (TextView) lv.getChildAt(i).findViewById(R.id.tvMenuCount);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
            }
        }
        // Also null when the menu has no notifications item.
        return null;
    }

    private void menu(String item) {
        ListView lv = (ListView) MenuListFragment.view.findViewById(R.id.lvMenu);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // There is no break, so every matching item is clicked; the view passed is null.
            if (lv.getAdapter().getItem(i).equals(item)) lv.performItemClick(null, i, i);
        }
        idle();
    }

    private void click(int id) {
        // The search is limited to content_frame so the same id in a drawer fragment is not
        // matched.
        a.findViewById(R.id.content_frame).findViewById(id).performClick();
    }

    private <T extends Fragment> T content(Class<T> type) {
        Fragment f = a.getFragmentManager().findFragmentById(R.id.content_frame);
        // Requires the exact class rather than a subclass, then casts.
        assertEquals(type, f.getClass());
        return type.cast(f);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for a showing dialog with this text. */
    private static Dialog dialogWith(final String text) {
        // A one-element array lets the callback hand back the dialog; when several dialogs match,
        // the last one found is kept.
        final Dialog[] found = new Dialog[1];
        Launcher.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && has(d.getWindow().getDecorView(), text)) found[0] = d;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static boolean has(View v, String text) {
        // Depth-first search: a TextView with this exact text, or any descendant of a ViewGroup.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
