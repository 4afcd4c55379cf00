/*
 * Drives the real MainActivity under Robolectric through account flows, checking three things
 * together: the answer dialogs the app shows, what SharedPreferencesAPI stores, and what the
 * shared backend stub recorded. Each test starts the app with startApp and acts through dialogs,
 * forms and the side menu. It answers the pickers and sign-in steps the app starts with
 * shadowOf(app).receiveResult. Answers arrive asynchronously, so send and submit remember the
 * latest answer dialog and wait until response returns a different one before anything is
 * asserted. The Gallery provider serves the photo pickers' results, and tests that pick photos
 * register it first.
 */
package pro.jalbevik.hotdog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.fragments.MenuListFragment;
import pro.jalbevik.hotdog.user.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.jalbevik.hotdog.stub.Launcher.startApp;
import static pro.jalbevik.hotdog.stub.Launcher.waitUntil;

/**
 * Phone login, registration, profile, VK and Facebook login, logout and the push token, from MainActivity.
 */
public class AccountsTest extends AppTestBase {

    /**
     * Set by each test from startApp; the helpers read shadowOf(app) for the activities it starts
     * for a result.
     */
    private MainActivity app;

    @Test
    public void phoneLoginWrongPasswordThenRight() throws Exception {
        // Right after startApp the latest dialog is the login dialog, which phoneLogin clicks
        // into.
        app = startApp();
        Dialog enter = phoneLogin("000000");
        // A wrong password gives the phone-or-password error with ivError visible, and the enter
        // dialog stays open so the right password can be retried in it.
        assertEquals("Неверный телефон или пароль", text(response(), R.id.tvMessage));
        assertEquals(View.VISIBLE, response().findViewById(R.id.ivError).getVisibility());
        assertTrue(enter.isShowing());
        // The id btnVkontakte is the send or confirm button in the enter, answer, confirm and
        // feedback dialogs; only in the login dialog does it start VK sign-in.
        click(response(), R.id.btnVkontakte);
        send(enter, "123456");
        assertEquals("Вы успешно вошли", text(response(), R.id.tvMessage));
        // Phone 89001112233 with password 123456 is seed user 1: after login the preferences hold
        // id 1, the menu header shows the name and the action bar shows 500 points.
        assertEquals(1, SharedPreferencesAPI.getId());
        assertEquals("Иван Петров", text(MenuListFragment.view, R.id.tvUserName));
        assertEquals("500", points());
        // Signed in, the menu has logout at index 6; compare the six-item signed-out menu in
        // storedUserRegistersTokenAndLogsOut.
        assertEquals(Constants.MENU_LOGOUT, menu().get(6));
    }

    @Test
    public void registrationWithPhoto() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        app = startApp();
        // Clicks the login dialog's register button and returns the registration form's view.
        View form = open(R.id.btnRegister);
        fill(form, R.id.etFirstName, "Анна", R.id.etSecondName, "Кузнецова", R.id.etPhone, "89007778899",
                R.id.etPassowd, "qwerty", R.id.etPasswrodCheck, "qwerty");
        // Registration starts its photo picker with request code 11; profile editing uses 12.
        pickPhoto(form, 11);
        submit(form);
        // Users 1 and 2 are already in the seed, so the new user gets id 3.
        assertEquals(3, SharedPreferencesAPI.getId());
        JSONObject user = backend.user("3");
        // Sex was never chosen on the form, yet the new user is stored with sex 2 and regtipe_id
        // 3.
        assertEquals("Анна Кузнецова|89007778899|qwerty|2|3", user.getString("name") + "|" + user.getString("phone")
                + "|" + user.getString("password") + "|" + user.getString("sex") + "|" + user.getString("regtipe_id"));
        // A non-empty image shows the picked file reached the backend.
        assertFalse(user.getString("image").isEmpty());
        assertEquals("Вы успешно зарегистрировались", text(response(), R.id.tvMessage));
        assertEquals("Анна Кузнецова", text(MenuListFragment.view, R.id.tvUserName));
    }

    @Test
    public void profileEditAndSave() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        app = startApp();
        // Logs in as user 1 and presses the success answer's button before opening settings.
        phoneLogin("123456");
        click(response(), R.id.btnVkontakte);
        View form = openMenu(Constants.MENU_SETTINGS);
        // The form splits the stored name into the first-name and second-name fields.
        assertEquals("Иван|Петров|ivan@example.com|89001112233|03.07.1990", text(form, R.id.etFirstName) + "|"
                + text(form, R.id.etSecondName) + "|" + text(form, R.id.etEmail) + "|" + text(form, R.id.etPhone)
                + "|" + text(form, R.id.etBirthday));
        assertTrue(checked(form, R.id.edit_male));
        assertTrue(checked(form, R.id.switchSendPush));
        // Toggling the push switch writes notification_enable at once, with no save: 0 once it is
        // switched off.
        form.findViewById(R.id.switchSendPush).performClick();
        assertEquals(0, SharedPreferencesAPI.readInt("notification_enable"));
        // The sex buttons are exclusive: choosing female unchecks male.
        form.findViewById(R.id.edit_female).performClick();
        assertFalse(checked(form, R.id.edit_male));
        // Clicking the birthday field opens a DatePickerDialog; idling lets it show before
        // dialog() fetches it.
        form.findViewById(R.id.etBirthday).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so 4 means May: the field then reads 5.9.1991
        // and the backend later stores 1991-05-09 00:00:00.
        picker.updateDate(1991, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5.9.1991", text(form, R.id.etBirthday));
        fill(form, R.id.etFirstName, "Пётр");
        pickPhoto(form, 12);
        // Without a password the save is refused locally: warningPassword shows and the backend
        // still has the old name.
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.warningPassword).getVisibility());
        assertEquals("Иван Петров", backend.user("1").getString("name"));
        fill(form, R.id.etPassowd, "123456");
        // With the password filled, the save sends the new first name, sex 2 for female and the
        // picked date.
        submit(form);
        JSONObject user = backend.user("1");
        assertEquals("Пётр Петров|2|1991-05-09 00:00:00", user.getString("name") + "|" + user.getString("sex")
                + "|" + user.getString("birthday"));
        // The preferences keep the photo as a local path ending in the backend's image name plus
        // .jpg.
        assertTrue(SharedPreferencesAPI.getImage().endsWith(user.getString("image") + ".jpg"));
        assertEquals("Данные сохранены", text(response(), R.id.tvMessage));
        // The loading overlay is hidden again once the answer arrives.
        assertEquals(View.GONE, form.findViewById(R.id.loadingfragment).getVisibility());
        assertEquals("Пётр Петров", text(MenuListFragment.view, R.id.tvUserName));
    }

    @Test
    public void profilePhotoWithNoFilePathFailsTheSaveOnly() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "cloud"); // a provider that gives no file path
        // A stored id is enough for startApp to treat user 1 as signed in, without a login round.
        SharedPreferencesAPI.saveInt(Constants.ID, 1);
        app = startApp();
        View form = openMenu(Constants.MENU_SETTINGS);
        // The photo click starts a picker, which is answered with a cloud URI; Gallery.query
        // returns a null path for that URI.
        form.findViewById(R.id.ivPhoto).performClick();
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud/1")));
        fill(form, R.id.etPassowd, "123456");
        submit(form);
        // Only the save fails: an error answer with ivError, the overlay hidden and the backend
        // image still empty.
        assertEquals(View.VISIBLE, response().findViewById(R.id.ivError).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.loadingfragment).getVisibility());
        assertEquals("", backend.user("1").getString("image"));
    }

    @Test
    public void vkLoginOfKnownUser() throws Exception {
        app = startApp();
        // VK account 1001 is linked on the backend to user 2; the photo URL points at a file the
        // backend stub serves.
        Intent signIn = signIn(R.id.btnVkontakte, VKSdk.ACTION, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "1001")
                .putExtra(VKSdk.EXTRA_FIRST_NAME, "Мария").putExtra(VKSdk.EXTRA_LAST_NAME, "Смирнова")
                .putExtra(VKSdk.EXTRA_PHOTO_100, backend.url() + "category1.png")
                .putExtra(VKSdk.EXTRA_BDATE, "20.11.1995").putExtra(VKSdk.EXTRA_SEX, "1"));
        assertEquals(VKSdk.ACTION, signIn.getAction());
        // The push token is registered after login in the background, so the test waits for it and
        // then checks that the list is exactly this device's token.
        waitUntil(() -> !backend.tokens("2").isEmpty());
        assertEquals(Arrays.asList(FirebaseInstanceId.getInstance().getToken()), backend.tokens("2"));
        assertEquals(2, SharedPreferencesAPI.getId());
        // The login also updates the local event-status table: event status 1 reads 2 afterwards.
        assertEquals("2", HelperFactory.getHelper().getEventStatusDAO().getEventStatusById(1).getStatus());
        assertEquals("Мария Смирнова", text(MenuListFragment.view, R.id.tvUserName));
        // User 2's balance is 120, and for this account the first-present button is hidden.
        assertEquals("120", points());
        assertEquals("Вы успешно вошли", text(response(), R.id.tvMessage));
        assertEquals(View.GONE, app.findViewById(R.id.btnFirstPresent).getVisibility());
    }

    @Test
    public void facebookLoginOfNewUser() throws Exception {
        app = startApp();
        // Facebook id 555 is unknown to the backend, so the login creates user 3 with regtipe_id
        // 2.
        Intent signIn = signIn(R.id.btnFacebook, LoginManager.ACTION, new Intent().putExtra(LoginManager.EXTRA_ID, "555")
                .putExtra(LoginManager.EXTRA_NAME, "Олег Иванов").putExtra(LoginManager.EXTRA_BIRTHDAY, "02/15/1988")
                .putExtra(LoginManager.EXTRA_GENDER, "male").putExtra(LoginManager.EXTRA_PICTURE, backend.url() + "category1.png"));
        assertEquals(LoginManager.ACTION, signIn.getAction());
        waitUntil(() -> !backend.tokens("3").isEmpty());
        assertEquals(Arrays.asList(FirebaseInstanceId.getInstance().getToken()), backend.tokens("3"));
        JSONObject user = backend.user("3");
        // Worked conversions: the birthday 02/15/1988 (month/day/year) becomes 1988-02-15
        // 00:00:00, and the gender male becomes sex 1.
        assertEquals("2|555|Олег Иванов|1|1988-02-15 00:00:00", user.getString("regtipe_id") + "|" + user.getString("social_id")
                + "|" + user.getString("name") + "|" + user.getString("sex") + "|" + user.getString("birthday"));
        assertFalse(user.getString("image").isEmpty());
        assertEquals(3, SharedPreferencesAPI.getId());
        assertEquals("Олег Иванов", text(MenuListFragment.view, R.id.tvUserName));
        assertEquals("Вы успешно вошли", text(response(), R.id.tvMessage));
    }

    @Test
    public void storedUserRegistersTokenAndLogsOut() throws Exception {
        // On startup the app loads user 1 from the stored id and registers this device's push
        // token for that user.
        SharedPreferencesAPI.saveInt(Constants.ID, 1);
        app = startApp();
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> backend.tokens("1").contains(token));
        assertEquals("Иван Петров", text(MenuListFragment.view, R.id.tvUserName));
        // After About us is visited and left with back, the backend lists two token entries for
        // user 1.
        openMenu(Constants.MENU_ABOUT_US);
        app.onBackPressed();
        waitUntil(() -> backend.tokens("1").size() == 2);
        // Logout removes every token entry of the user, resets the stored id to -1, empties the
        // header name and sets the action-bar points to 0.
        openMenu(Constants.MENU_LOGOUT);
        waitUntil(() -> backend.tokens("1").isEmpty());
        assertEquals(-1, SharedPreferencesAPI.getId());
        assertEquals("", text(MenuListFragment.view, R.id.tvUserName));
        assertEquals("0", points());
        // Signed out, the menu has no settings or logout and offers sign-in instead.
        assertEquals(Arrays.asList(Constants.MENU_HOME, Constants.MENU_SIGNIN, Constants.MENU_NOTIFICATIONS,
                Constants.MENU_ABOUT_US, Constants.MENU_TIKET, Constants.MENU_SHARE), menu());
    }

    @Test
    public void registrationChecks() throws Exception {
        app = startApp();
        View form = open(R.id.btnRegister);
        // Listed in the order name, phone, password, password check; visibility joins them with 0
        // for VISIBLE and 8 for GONE.
        int[] warnings = {R.id.warningName, R.id.warningPhone, R.id.warningPassword, R.id.warningPasswordCheck};
        form.findViewById(R.id.btnRegister).performClick();
        // An empty form flags only name and phone; the password warnings stay hidden.
        assertEquals("0,0,8,8", visibility(form, warnings));
        fill(form, R.id.etFirstName, "Анна", R.id.etPhone, "89001112233", R.id.etPassowd, "a", R.id.etPasswrodCheck, "b");
        form.findViewById(R.id.btnRegister).performClick();
        // With name and phone filled but passwords a and b, only the password pair is flagged, and
        // nothing reaches the backend.
        assertEquals("8,8,0,0", visibility(form, warnings));
        assertNull(backend.user("3"));
        fill(form, R.id.etPasswrodCheck, "a");
        // Matching passwords pass the local checks, but 89001112233 already belongs to user 1. The
        // backend therefore refuses: every warning and the overlay are hidden, and the preferences
        // stay signed out at -1.
        submit(form);
        assertEquals("8,8,8,8,8", visibility(form, R.id.warningName, R.id.warningPhone, R.id.warningPassword,
                R.id.warningPasswordCheck, R.id.loadingfragment));
        assertEquals("Пользователь с таким телефоном уже зарегистрирован", text(response(), R.id.tvMessage));
        assertEquals(-1, SharedPreferencesAPI.getId());
    }

    @Test
    public void profileNameSplitAndBirthdayRoundTrip() throws Exception {
        // With a one-word name, the form loads an empty first name and puts the word in the
        // second-name field.
        backend.user("2").put("name", "Мария");
        SharedPreferencesAPI.saveInt(Constants.ID, 2);
        app = startApp();
        View form = openMenu(Constants.MENU_SETTINGS);
        // The birthday 1995-11-20 shows as 11.20.1995 and is sent back as 1995-11-20 00:00:00,
        // unchanged by the round trip.
        assertEquals("|Мария|11.20.1995", text(form, R.id.etFirstName) + "|" + text(form, R.id.etSecondName)
                + "|" + text(form, R.id.etBirthday));
        // For this user the password field is hidden, and the save succeeds without one.
        assertEquals(View.GONE, form.findViewById(R.id.fPassword).getVisibility());
        fill(form, R.id.etSecondName, "Иванова");
        submit(form);
        assertEquals("Данные сохранены", text(response(), R.id.tvMessage));
        // her stored sex "2" is sent as shown, not the form's "1" default
        assertEquals("Мария|1995-11-20 00:00:00|2", backend.user("2").getString("name") + "|"
                + backend.user("2").getString("birthday") + "|" + backend.user("2").getString("sex"));
    }

    @Test
    public void storedUserRules() throws Exception {
        // JSON with the backend's keys; parseUserFromJson turns image u7 into a path under the
        // hotdog.photos system property.
        JSONObject json = new JSONObject().put("id", "7").put("image", "u7").put("name", "Ян Ли")
                .put("birthday", "2000-01-02 00:00:00").put("regtipe_id", "1").put("sex", "2").put("points", "40")
                .put("first_presents_taken", "1").put("phone", "8900").put("email", "y@l.ru");
        User user = SharedPreferencesAPI.parseUserFromJson(json);
        assertEquals(System.getProperty("hotdog.photos") + "u7.jpg", user.getPhoto());
        // org.json's put with a null value removes the key, so this copy has no points. The name
        // still parses, while points and email fall back to the "" defaults.
        User partial = SharedPreferencesAPI.parseUserFromJson(new JSONObject(json.toString()).put("points", null));
        assertEquals("Ян Ли||", partial.getName() + "|" + partial.getPoints() + "|" + partial.getEmail());
        // saveAuth writes each field to the preferences; id and the first-present flag read back
        // as ints, here 7 and 1.
        SharedPreferencesAPI.saveAuth(user);
        assertEquals("7|Ян Ли|2000-01-02 00:00:00|1|2|40|1|8900|y@l.ru", SharedPreferencesAPI.getId() + "|"
                + SharedPreferencesAPI.getName() + "|" + SharedPreferencesAPI.getBDay() + "|" + SharedPreferencesAPI.getRegtipeid()
                + "|" + SharedPreferencesAPI.getSex() + "|" + SharedPreferencesAPI.getPoints() + "|"
                + SharedPreferencesAPI.getFirstPresentTaken() + "|" + SharedPreferencesAPI.getPhone() + "|" + SharedPreferencesAPI.getEmail());
        // saveAuth ignores a User whose id is still the "" default, so the stored id stays 7.
        User noId = new User();
        noId.setName("Ли");
        SharedPreferencesAPI.saveAuth(noId);
        assertEquals(7, SharedPreferencesAPI.getId());
        // clearAuth resets the id to -1, the name, image and points to "", and the first-present
        // flag to 0.
        SharedPreferencesAPI.clearAuth();
        assertEquals("-1||||0", SharedPreferencesAPI.getId() + "|" + SharedPreferencesAPI.getName() + "|"
                + SharedPreferencesAPI.getImage() + "|" + SharedPreferencesAPI.getPoints() + "|" + SharedPreferencesAPI.getFirstPresentTaken());
    }

    /** Login dialog → enter dialog → sends user 1's phone with the password; returns the enter dialog. */
    private Dialog phoneLogin(String password) {
        // The login dialog's btnEnter opens the phone dialog, which becomes the latest dialog.
        click(dialog(), R.id.btnEnter);
        Dialog enter = dialog();
        fill(enter.getWindow().getDecorView(), R.id.etPhone, "89001112233");
        send(enter, password);
        return enter;
    }

    /**
     * Types the password, presses the send button and blocks until a new answer dialog appears.
     * When no answer was shown yet, before is null and the identity comparison still works.
     */
    private void send(Dialog enter, String password) {
        fill(enter.getWindow().getDecorView(), R.id.etPassword, password);
        final Dialog before = response();
        click(enter, R.id.btnVkontakte);
        waitUntil(() -> response() != before);
    }

    /** Clicks the form's send button and waits for the answer's dialog. */
    private void submit(View form) {
        // Compared by identity, so an earlier answer with the same text does not end the wait.
        final Dialog before = response();
        form.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> response() != before);
    }

    /** Clicks a login-dialog button and answers the started sign-in step with the account. */
    private Intent signIn(int button, String action, Intent account) {
        click(dialog(), button);
        // The login button starts sign-in for a result; the test hands that intent back with
        // RESULT_OK and the account extras.
        Intent signIn = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(signIn, Activity.RESULT_OK, account);
        return signIn;
    }

    /** Clicks the view's photo and answers the picker with the gallery's picture. */
    private void pickPhoto(View form, int requestCode) {
        form.findViewById(R.id.ivPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        // The test fails if the picker was started with another request code: 11 from
        // registration, 12 from the profile.
        assertEquals(requestCode, pick.requestCode);
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
    }

    /**
     * Idles the main looper so the fragment transaction started by the click has run before
     * content_frame is read.
     */
    private View open(int loginButton) {
        click(dialog(), loginButton);
        ShadowLooper.idleMainLooper();
        return app.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Looks up the item's position in the adapter and clicks that row, using the position as the
     * id too, then idles so the new screen is in content_frame.
     */
    private View openMenu(String item) {
        ListView lvMenu = (ListView) MenuListFragment.view.findViewById(R.id.lvMenu);
        int position = menu().indexOf(item);
        lvMenu.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return app.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Reads the labels through the static MenuListFragment.view, which AppTestBase clears after
     * each test.
     */
    private static List<String> menu() {
        ListView lvMenu = (ListView) MenuListFragment.view.findViewById(R.id.lvMenu);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lvMenu.getAdapter().getCount(); i++) items.add((String) lvMenu.getAdapter().getItem(i));
        return items;
    }

    /**
     * The points counter in the action bar's custom view.
     */
    private String points() {
        return text(app.getSupportActionBar().getCustomView(), R.id.tvUsedCard);
    }

    /**
     * The latest dialog of any kind, date pickers and the login dialog included; answers are found
     * with response instead.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The last shown answer dialog (success or error). */
    private static Dialog response() {
        // Scans newest first and returns the first dialog that has tvMessage, or null if none was
        // shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.tvMessage) != null) return shown.get(i);
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean checked(View parent, int id) {
        return ((CompoundButton) parent.findViewById(id)).isChecked();
    }

    /** Types each text into the EditText of the id before it. */
    private static void fill(View parent, Object... idsAndTexts) {
        // Arguments alternate an Integer id and a String text; an odd count fails on the missing
        // text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) parent.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Comma-joined visibility codes; for example, "0,0,8,8" means two VISIBLE views followed by
     * two GONE.
     */
    private static String visibility(View parent, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "," : "").append(parent.findViewById(id).getVisibility());
        return s.toString();
    }

    /**
     * The gallery the pickers answer from: one picture, its file path in MediaStore's DATA column
     * (none under the authority "cloud").
     */
    public static class Gallery extends ContentProvider {
        /**
         * The picture file under the stubs.dir system property, which defaults to the directory
         * stubs; openFile serves it for any URI.
         */
        static final File PHOTO = new File(System.getProperty("stubs.dir", "stubs"), "backend/images/category1.png");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with a single value, so it fits only a one-column projection such as
            // MediaStore's DATA column; for the cloud authority that value is null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"cloud".equals(uri.getAuthority()) ? null : PHOTO.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(PHOTO, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert gives no URI, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
