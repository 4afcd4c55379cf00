/*
 * Runs MainActivity under Robolectric through the catalogue and the point-spending flows: category
 * tabs and lists, a good's description, taking a good or the first present for points, the
 * discount QR, feedback and the info drawer. Tests that need a user write a seed user to the
 * preferences before startApp. They then navigate by clicks that idle the main looper, so delayed
 * swaps run. Results are read from screen views, decoded QR bitmaps, the action bar's points and
 * the backend stub's records, and backend answers are awaited with waitFor.
 */
package pro.jalbevik.hotdog;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.categories.CategoryGridFragment;
import pro.jalbevik.hotdog.fragments.InfoFragment;
import pro.jalbevik.hotdog.fragments.MainFragment;
import pro.jalbevik.hotdog.goods.GoodDescriptionFragment;
import pro.jalbevik.hotdog.goods.GoodListFragment;
import pro.jalbevik.hotdog.goods.GoodsGridFragment;
import pro.jalbevik.hotdog.present.PresrntDescriptionFragment;
import pro.jalbevik.hotdog.stub.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Catalogue, good description, first present, discount QR and feedback, from MainActivity.
 */
public class CatalogueTest extends AppTestBase {

    /**
     * Replaced after recreate in presentScreenOutlivesItsActivity, since screen() and the click
     * helpers read it.
     */
    private MainActivity activity;

    /** Stores the seed user (null: signed out) the way a login would, then starts the app. */
    private void start(String userId) {
        // The user is stored before startApp, so the activity starts already signed in.
        if (userId != null) signIn(userId);
        activity = Launcher.startApp();
    }

    private static void signIn(String userId) {
        // Saves the backend seed's JSON as a login would, with no network call; it can also run
        // mid-test, as spendingChecksSignInAndPoints does.
        SharedPreferencesAPI.saveAuth(SharedPreferencesAPI.parseUserFromJson(backend.user(userId)));
    }

    private Fragment screen() {
        // The fragment now in content_frame; the view helpers search only its view.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    /** Clicks a view of the current screen and lets delayed swaps and transactions run. */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        // Like the screen click, but on a dialog's view, followed by the same idle.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap on a child of the list, as the list itself reads it. */
    private static void tap(AdapterView<?> list, View child) {
        // Down and up 50 ms apart at x 5, 5 px below the child's top, so the list's touch handling
        // picks the row from the coordinates; this is how the bar footer is reached.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, child.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, child.getTop() + 5, 0));
        idle();
    }

    /**
     * Clicks by position, with no view and id 0; the adapter view's listener receives the
     * position.
     */
    private void clickItem(int id, int position) {
        AdapterView<?> list = (AdapterView<?>) view(id);
        list.performItemClick(null, position, 0);
        idle();
    }

    /**
     * Advances the main looper by 300 ms, so posts delayed by up to that long also run, not only
     * those already due.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(Callable<Boolean> condition) {
        Launcher.waitUntil(condition);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Each row's title (and goods summary) as its adapter draws it. */
    private String rows(int id) {
        AdapterView<?> list = (AdapterView<?>) view(id);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row from the adapter with no convert view, so the result does not depend on
            // what the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a title, such as the bar list's footer, are skipped.
            if (row.findViewById(R.id.tvTitleNew1) == null) continue;
            out.append(((TextView) row.findViewById(R.id.tvTitleNew1)).getText());
            View goods = row.findViewById(R.id.tvGoods);
            // A goods summary is appended in brackets, giving for example "Пиво (Светлое пиво,
            // Тёмное пиво...); ".
            if (goods != null) out.append(" (").append(((TextView) goods).getText()).append(")");
            out.append("; ");
        }
        return out.toString();
    }

    private String text(int id) {
        return text(screen().getView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String actionBarPoints() {
        return text(activity.getSupportActionBar().getCustomView(), R.id.tvUsedCard);
    }

    /** Decodes the QR code a dialog shows. */
    private static String qr(Dialog dialog) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.private_qr)).getDrawable()).getBitmap();
        // Reads the ARGB pixels row by row and passes them to ZXing's luminance source, binarizer
        // and QR reader; a failed decode throws.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * The home screen's btnMenu opens the category grid; the assertion stops a test that landed on
     * another screen.
     */
    private void openMenu() {
        click(R.id.btnMenu);
        assertTrue(screen() instanceof CategoryGridFragment);
    }

    /**
     * category and position are adapter positions, first in the category grid, then in the goods
     * grid.
     */
    private void openGood(int category, int position) {
        openMenu();
        clickItem(R.id.gvCategories, category);
        clickItem(R.id.gvGoods, position);
        assertTrue(screen() instanceof GoodDescriptionFragment);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void catalogueTabsOpenGridsAndBarLists() {
        start(null);
        // MainActivity.afterLoading writes the bar rows' goods summary off the main thread.
        waitFor(() -> HelperFactory.getHelper().getCategoryDAO().getCategoryById(3).getGoods() != null);
        // The menu opens on the category grid holding the two kitchen categories.
        openMenu();
        assertTrue(shown(R.id.gvCategories));
        assertEquals("Хот-доги; Салаты; ", rows(R.id.gvCategories));

        click(R.id.btnBar);
        assertTrue(shown(R.id.lvBar) && !shown(R.id.gvCategories));
        assertEquals("Пиво (Светлое пиво, Тёмное пиво...); Коктейли (Мохито, Лонг-Айленд...); ", rows(R.id.lvBar));
        ListView bar = (ListView) view(R.id.lvBar);
        tap(bar, bar.getChildAt(bar.getChildCount() - 1)); // the footer: no category behind it
        assertTrue(screen() instanceof CategoryGridFragment);

        // The hookah tab shows its goods directly in gridViewCaliany and hides both other lists.
        click(R.id.btnKalian);
        assertTrue(shown(R.id.gridViewCaliany) && !shown(R.id.gvCategories) && !shown(R.id.lvBar));
        assertEquals("Кальян на грейпфруте; ", rows(R.id.gridViewCaliany));

        click(R.id.btnBar);
        // A bar category opens a GoodListFragment list, while a kitchen category opens a
        // GoodsGridFragment grid.
        clickItem(R.id.lvBar, 1);
        assertTrue(screen() instanceof GoodListFragment);
        assertEquals("Мохито; Лонг-Айленд; ", rows(R.id.lvGoods));

        activity.onBackPressed();
        idle();
        click(R.id.btnKuhna);
        clickItem(R.id.gvCategories, 1);
        assertTrue(screen() instanceof GoodsGridFragment);
        assertEquals("Цезарь; ", rows(R.id.gvGoods));
    }

    @Test
    public void goodIsTakenForPointsAndShownAsQr() throws Exception {
        // Seed user 1 has 500 points, and the first good costs 150.
        start("1");
        openGood(0, 0);
        assertEquals("150", text(R.id.tvPrice));
        assertEquals("Хот-дог классический", text(R.id.tvTitleNew1));
        assertEquals("Сосиска, булочка, горчица", text(R.id.tvDescription));
        assertEquals("Говяжья сосиска 150 г", text(InfoFragment.view, R.id.tvInfoMoreDescription));
        // Tapping the image shows bigPhoto, and tapping that hides it again.
        click(R.id.ivImage);
        assertTrue(shown(R.id.bigPhoto));
        click(R.id.bigPhoto);
        assertTrue(!shown(R.id.bigPhoto));
        // The info drawer holding the more-description opens only on description screens.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawerLayout.getDrawerLockMode(Gravity.RIGHT));

        // Confirming the 150-point charge lowers user 1 on the backend from 500 to 350, and a QR
        // dialog appears whose code reads 1.
        click(R.id.btn_get);
        Dialog confirm = dialog();
        assertEquals("Списать 150 баллов?", text(confirm.getWindow().getDecorView(), R.id.tvDescription));
        click(confirm, R.id.btnVkontakte);
        waitFor(() -> dialog() != confirm);
        Dialog qr = dialog();
        assertEquals("1", qr(qr));
        assertEquals("350", backend.user("1").getString("points"));

        // Closing the QR with its btnFacebook refreshes the action bar and the screen's tvUsedCard
        // to the new balance, so the refresh is awaited.
        click(qr, R.id.btnFacebook);
        waitFor(() -> "350".equals(actionBarPoints()));
        assertEquals("350", text(R.id.tvUsedCard));
    }

    @Test
    public void presentScreenOutlivesItsActivity() {
        start("1");
        click(R.id.btnFirstPresent);
        MainActivity first = activity;
        first.recreate(); // as after a rotation: the framework builds the screen anew
        // MainActivity.activity points at the newest instance. The lambda takes it as soon as it
        // differs and a MainFragment is shown, so the later helpers use the new activity.
        waitFor(() -> (activity = MainActivity.activity) != first && screen() instanceof MainFragment);
        // The present button works on the new instance, and the present screen shows its title.
        click(R.id.btnFirstPresent);
        assertEquals("Хот-дог в подарок", text(R.id.tvTitleNew1));
    }

    @Test
    public void infoDrawerShowsTheDescriptionsItIsGiven() {
        start(null);
        // Two InfoFragments in a row, the second without a more-description; InfoFragment.view
        // then reflects the second, with tvInfoMoreDescription GONE rather than still showing the
        // first's text.
        activity.getFragmentManager().beginTransaction().replace(R.id.right_drawer,
                new InfoFragment().setDescription("Первое").setMoredescription("Ещё")).commit();
        idle();
        activity.getFragmentManager().beginTransaction().replace(R.id.right_drawer,
                new InfoFragment().setDescription("Второе")).commit();
        idle();
        assertEquals("Второе", text(InfoFragment.view, R.id.tvInfoDescription));
        assertEquals(View.GONE, InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).getVisibility());
    }

    @Test
    public void firstPresentIsTakenOnceAndThenHidden() throws Exception {
        start("1");
        assertTrue(shown(R.id.btnFirstPresent));
        click(R.id.btnFirstPresent);
        assertTrue(screen() instanceof PresrntDescriptionFragment);
        assertEquals("Хот-дог в подарок", text(R.id.tvTitleNew1));

        // The present goes through the same confirm and QR dialogs, and the backend then records
        // first_presents_taken as 1.
        click(R.id.btn_get);
        Dialog confirm = dialog();
        click(confirm, R.id.btnVkontakte);
        waitFor(() -> dialog() != confirm);
        assertEquals("1", qr(dialog()));
        assertEquals("1", backend.user("1").getString("first_presents_taken"));

        // Closing the QR updates the stored flag; back on the home screen, btnFirstPresent and
        // tvPresents are both hidden.
        click(dialog(), R.id.btnFacebook);
        waitFor(() -> SharedPreferencesAPI.getFirstPresentTaken() == 1);
        click(R.id.backBtn);
        assertTrue(screen() instanceof MainFragment);
        assertTrue(!shown(R.id.btnFirstPresent) && !shown(R.id.tvPresents));
    }

    /** btnDiscount → the QR of the user id → "close". */
    private Dialog discountThenClose() throws Exception {
        click(R.id.btnDiscount);
        Dialog qr = dialog();
        assertEquals("1", qr(qr));
        click(qr, R.id.btnFacebook);
        // Returns whatever dialog follows the close, which the tests expect to be the feedback
        // dialog.
        return dialog();
    }

    @Test
    public void discountQrOpensFeedbackAndRefreshesPoints() throws Exception {
        start("1");
        // Changed only on the backend, so the action bar can show 480 only by fetching the balance
        // after the close.
        backend.user("1").put("points", "480");
        Dialog feedback = discountThenClose();
        assertTrue(feedback.isShowing() && feedback.findViewById(R.id.etFeedback) != null);
        waitFor(() -> "480".equals(actionBarPoints()));
    }

    @Test
    public void feedbackSendsChoiceAndText() throws Exception {
        start("1");
        Dialog feedback = discountThenClose();
        // Bad sends positive 0 with the text; the test waits for both the backend record and a new
        // dialog.
        click(feedback, R.id.btnBad);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Долго ждали");
        click(feedback, R.id.btnVkontakte);
        waitFor(() -> backend.feedbacks().length() == 1 && dialog() != feedback);
        JSONObject sent = backend.feedbacks().getJSONObject(0);
        assertEquals("1/Долго ждали/0", sent.getString("user_id") + "/" + sent.getString("message") + "/" + sent.getString("positive"));
        assertEquals("Спасибо за отзыв", text(dialog().getWindow().getDecorView(), R.id.tvMessage));

        Dialog again = discountThenClose();
        // Bad and then good: the last choice wins, so positive is 1.
        click(again, R.id.btnBad);
        click(again, R.id.btnGood);
        click(again, R.id.btnVkontakte);
        waitFor(() -> backend.feedbacks().length() == 2);
        assertEquals("1", backend.feedbacks().getJSONObject(1).getString("positive"));
    }

    @Test
    public void sortCategoryAndOneCategoryShortcut() throws Exception {
        start(null);
        // Removing categories 2 and 4 leaves one kitchen category, so the menu skips the category
        // grid and shows its goods in gridViewCaliany.
        HelperFactory.getHelper().getCategoryDAO().deleteById(2);
        HelperFactory.getHelper().getCategoryDAO().deleteById(4);
        openMenu();
        assertTrue(shown(R.id.gridViewCaliany) && !shown(R.id.gvCategories));
        assertEquals("Хот-дог классический; Хот-дог с беконом; ", rows(R.id.gridViewCaliany));
        // The bar tab keeps its list even for one category.
        click(R.id.btnBar);
        assertTrue(shown(R.id.lvBar) && !shown(R.id.gridViewCaliany));
        assertEquals(2, ((AdapterView<?>) view(R.id.lvBar)).getAdapter().getCount()); // the row and the footer
        // A second shortcut replaces the goods instead of adding to them.
        click(R.id.btnKalian);
        assertEquals("Кальян на грейпфруте; ", rows(R.id.gridViewCaliany));
        click(R.id.btnKuhna);
        assertEquals("Хот-дог классический; Хот-дог с беконом; ", rows(R.id.gridViewCaliany));
        // Positions in the shortcut grid open the matching good: position 1 is the second hot dog.
        clickItem(R.id.gridViewCaliany, 1);
        assertEquals("Хот-дог с беконом", ((GoodDescriptionFragment) screen()).getGood().getTitle());
    }

    @Test
    public void spendingChecksSignInAndPoints() throws Exception {
        start(null);
        // While signed out, the discount button and taking a good both show the activity's
        // loginDialog instead of charging.
        click(R.id.btnDiscount);
        assertSame(activity.loginDialog, dialog());
        openGood(0, 0); // 150 points
        click(R.id.btn_get);
        assertTrue(activity.loginDialog.isShowing() && activity.loginDialog == dialog());

        // Signed in mid-test as user 2 with 120 points, the 150-point good is refused locally with
        // the not-enough-points text.
        signIn("2"); // 120 points
        click(R.id.btn_get);
        assertTrue(says(dialog()).contains("Недостаточно баллов"));

        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        click(R.id.btnBar);
        clickItem(R.id.lvBar, 0);
        clickItem(R.id.lvGoods, 1); // 120 points: just enough
        // 120 points against a 120-point good passes the local check, so a balance equal to the
        // price is enough.
        click(R.id.btn_get);
        Dialog confirm = dialog();
        assertEquals("Списать 120 баллов?", text(confirm.getWindow().getDecorView(), R.id.tvDescription));
        // The backend has the last word: it refuses when its own balance is short.
        backend.user("2").put("points", "100");
        click(confirm, R.id.btnVkontakte);
        waitFor(() -> dialog() != confirm);
        assertTrue(says(dialog()).contains("Недостаточно баллов"));
        // The refusal leaves the backend balance at 100, so nothing is charged.
        assertEquals("100", backend.user("2").getString("points"));
    }

    /** Every text a dialog shows. */
    private static String says(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text and a space; buttons count
     * too, since Button extends TextView.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
