/*
 * Robolectric tests that drive MainActivity through the selfie-event flow: listing events, opening
 * one, previewing and switching cameras, capturing, rotating and saving the shot, sharing through
 * VK or Facebook, and showing stored event statuses. Each test signs in from the backend's user
 * JSON or through a login dialog, then starts the app with Launcher. It then clicks views in the
 * fragment held by content_frame and runs the main looper with idle. The helpers v, text and row
 * read whichever fragment is shown at the time of the call, so they only see a new screen after
 * the click and an idle. Sign-in results are delivered by answer, which replies to the activity
 * started for result.
 */
package pro.jalbevik.hotdog;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pro.jalbevik.hotdog.ORM.EventStatusDAO;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.backend.RetrofitApi;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.events.EventDescriptionsFragment;
import pro.jalbevik.hotdog.events.EventsListFragment;
import pro.jalbevik.hotdog.events.PreviewSelfieFragment;
import pro.jalbevik.hotdog.fragments.MainFragment;
import pro.jalbevik.hotdog.stub.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsSelfieTest extends AppTestBase {

    // Jobs

    @Test
    public void eventsListShowsEachEventAndOpensOneWithoutStatus() throws Exception {
        signIn("2"); // getUser at start brings user 2's "done" for event 1
        MainActivity a = Launcher.startApp();
        assertEquals("Выполнено", text(a, R.id.tvStatus));
        // The list opens as a fragment transaction, so idle must run before row can find lvEvents.
        v(a, R.id.btnAllEvents).performClick();
        idle();
        // Rows are built from the adapter in its order; row 0 is the event that user 2 has already
        // done, and row 1 has no status.
        View done = row(a, 0), free = row(a, 1);
        assertEquals("+50 Селфи с хот-догом Выполнено", text(done, R.id.selfieRevard) + " " + text(done, R.id.selfieName) + " " + text(done, R.id.tvStatus));
        assertEquals("+100 Селфи у бара", text(free, R.id.selfieRevard) + " " + text(free, R.id.selfieName));
        // With no status, the status block is hidden and a click on the row opens the event's
        // description.
        assertEquals(View.GONE, free.findViewById(R.id.eventStatus).getVisibility());
        free.performClick();
        idle();
        assertTrue(screen(a) instanceof EventDescriptionsFragment);
        assertEquals("Селфи у бара", text(a, R.id.tvTitleNew1));
    }

    @Test
    public void eventScreenShowsPreviewSwitchesCameraAndCapturesMirroredFrontShot() {
        // Registers both cameras with sensor orientations 90 and 270 so the preview orientation
        // depends on which camera is open.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        signIn("1");
        MainActivity a = Launcher.startApp();
        EventDescriptionsFragment f = openEvent(a);
        // The event screen opens the front camera first.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        Camera front = surface(a, f);
        assertTrue(shadowOf(front).isPreviewing());
        // With the display at rotation 0 and a front sensor at 270, the preview is expected to be
        // turned 90 degrees.
        assertEquals(90, shadowOf(front).getDisplayOrientation());

        // Each tap releases the open camera and opens the other one, so two taps bring back the
        // front camera.
        v(a, R.id.btnChengeCamera).performClick();
        idle();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        v(a, R.id.btnChengeCamera).performClick();
        idle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // upside down, the front camera's sum is negative: the preview still gets a valid angle
        // (the shadow keeps the last display orientation as the sensor's: it is given again)
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // With the display turned 180 degrees, the front preview is expected at 270.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        assertEquals(270, shadowOf(surface(a, f)).getDisplayOrientation());

        v(a, R.id.btnVkontakte).performClick(); // a second tap while the first picture is taken
        // capture taps the same button again, and after idle only one preview screen is shown.
        PreviewSelfieFragment p = capture(a);
        Bitmap shot = ((BitmapDrawable) ((ImageView) p.getView().findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        float[] m = new float[9];
        // The bitmap was made through a matrix; an X scale of -1 means a horizontal flip, so the
        // front shot is mirrored.
        shadowOf(shot).getCreatedFromMatrix().getValues(m);
        assertEquals(-1f, m[Matrix.MSCALE_X], 0f);
        // Back leaves the preview and returns to the event screen; the next capture checks that
        // the button was unlocked.
        a.onBackPressed();
        idle();
        assertTrue(screen(a) instanceof EventDescriptionsFragment);
        capture(a); // the button works again once the camera is back
    }

    @Test
    public void previewRotatesCropsAndSavesToGallery() throws Exception {
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.EMPTY, 640, 480); // ShadowCamera shoots an empty JPEG: decode it as 640x480
        signIn("1");
        MainActivity a = Launcher.startApp();
        openEvent(a);
        PreviewSelfieFragment p = capture(a);
        ImageView iv = (ImageView) p.getView().findViewById(R.id.ivImage);
        // Two left turns and one right turn leave one net quarter turn, which angle reads from the
        // animation's final matrix as 90 degrees.
        v(a, R.id.btn_left_rotate).performClick();
        v(a, R.id.btn_left_rotate).performClick();
        v(a, R.id.btn_right_rotate).performClick();
        assertEquals(90f, angle(iv.getAnimation()), 0.01f);

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Collects whatever the save writes to the image entry with id 1 under the external images
        // collection.
        shadowOf(a.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        v(a, R.id.btn_save).performClick();
        Bitmap jpeg = BitmapFactory.decodeStream(new ByteArrayInputStream(saved.toByteArray()));
        // A 640x480 shot comes out as a 480x480 square, cut to the shorter side.
        assertEquals("480x480", jpeg.getWidth() + "x" + jpeg.getHeight());
        assertEquals("Фото сохранено в галерее", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vkShareSignsInPostsEventAndShowsOnReview() throws Exception {
        signIn("1");
        MainActivity a = Launcher.startApp();
        v(a, R.id.btnAllEvents).performClick();
        idle();
        row(a, 0).performClick();
        idle();
        capture(a);
        v(a, R.id.btn_vk_post).performClick();
        // VK answers with user 555; the post URL is then built from that id, as the check below
        // shows.
        answer(a, VKSdk.ACTION, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "555").putExtra(VKSdk.EXTRA_FIRST_NAME, "Иван"));
        // The post finishes on a background path, so the test polls until the events list is shown
        // again.
        waitFor(a, EventsListFragment.class);
        // The posted event now shows as under review in its row and, after going back, on the main
        // screen.
        assertEquals("На проверке", text(row(a, 0), R.id.tvStatus));
        JSONObject stored = new JSONObject(RetrofitApi.getUser("1")).getJSONArray("events_status").getJSONObject(0);
        assertTrue(stored.getString("url_to_check").startsWith("https://vk.com/id555?w=wall555_"));
        a.onBackPressed();
        idle();
        assertEquals("На проверке", text(a, R.id.tvStatus));
    }

    @Test
    public void facebookShareNeedsTheAppThenPostsEvent() throws Exception {
        MainActivity a = Launcher.startApp();
        // Nobody is signed in, so the login dialog is showing and its Facebook button starts the
        // SDK sign-in.
        a.loginDialog.findViewById(R.id.btnFacebook).performClick();
        answer(a, LoginManager.ACTION, new Intent().putExtra(LoginManager.EXTRA_ID, "777").putExtra(LoginManager.EXTRA_NAME, "Анна")
                .putExtra(LoginManager.EXTRA_GENDER, "female").putExtra(LoginManager.EXTRA_PICTURE, backend.url() + "event1.png"));
        // The saved id stays -1 until the server's login answer is stored, so the test waits for
        // it before opening an event.
        Launcher.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPreferencesAPI.getId() != -1;
            }
        });
        openEvent(a);
        capture(a);
        v(a, R.id.btn_facebook_post).performClick();
        // Without the Facebook package installed, posting only shows a dialog asking to install
        // the app.
        assertEquals("Установите приложение Facebook для постинга фото", dialogText());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Once the package is registered, the same tap posts and the app returns to the main
        // screen.
        shadowOf(a.getPackageManager()).installPackage(fb);
        v(a, R.id.btn_facebook_post).performClick();
        waitFor(a, MainFragment.class);
        assertEquals("На проверке", text(a, R.id.tvStatus));
        // Status "1" is the local value that the screens show as under review.
        assertEquals("1", HelperFactory.getHelper().getEventStatusDAO().getEventStatusByEventId(1).getStatus());
    }

    // Rules

    @Test
    public void statusViewsShowRejectionCommentAndSignedOutRowAsksLogin() throws Exception {
        MainActivity a = Launcher.startApp();
        // Writes a rejected status (code 3) with a comment straight into the local store, without
        // any server call.
        Server.syncEventStatuses(new JSONArray("[{id:5,event_id:'1',user_id:'1',status:'3',comment:'Нет хот-дога',url_to_check:''}]"));
        v(a, R.id.btnAllEvents).performClick();
        idle();
        View rejected = row(a, 0);
        assertEquals("Отклонено", text(rejected, R.id.tvStatus));
        // Clicking a rejected row shows the rejection comment in a dialog instead of opening the
        // event.
        rejected.performClick();
        assertEquals("Нет хот-дога", dialogText());
        // The second row has no status and nobody is signed in, so the click asks for login.
        row(a, 1).performClick();
        assertTrue(a.loginDialog.isShowing());
        a.onBackPressed();
        idle();
        assertEquals("Отклонено", text(a, R.id.tvStatus));
        // The main screen's make-selfie button also shows the comment for the rejected status.
        v(a, R.id.btnMakeSelfie).performClick();
        assertEquals("Нет хот-дога", dialogText());
    }

    @Test
    public void withNoEventsAUsersStatusesLeaveTheMainScreenWorking() throws Exception {
        // Empties the backend's event list while user 2 keeps a status for event 1.
        backend.clear("events");
        signIn("2"); // user 2 has a status for event 1
        MainActivity a = Launcher.startApp();
        Launcher.waitUntil(() -> HelperFactory.getHelper().getEventStatusDAO().countOf() > 0);
        // With no events, the make-selfie button is hidden even though a status is stored.
        assertEquals(View.GONE, a.findViewById(R.id.btnMakeSelfie).getVisibility());
        v(a, R.id.btnAllNews).performClick();
        idle();
        a.onBackPressed(); // the main screen resumes over the stored status
        idle();
        assertTrue(screen(a) instanceof MainFragment);
        // After returning from the news list, the status block stays hidden, and the main screen
        // is not broken by a status whose event is missing.
        assertEquals(View.GONE, a.findViewById(R.id.eventStatus).getVisibility());
    }

    @Test
    public void loginAndGetUserSyncStatusesByServerId() throws Exception {
        MainActivity a = Launcher.startApp();
        // A local row with server id 1 exists before login, so the sync after login must update it
        // rather than add a second one.
        Server.syncEventStatuses(new JSONArray("[{id:1,event_id:'1',user_id:'2',status:'1',comment:'',url_to_check:''}]"));
        a.loginDialog.findViewById(R.id.btnVkontakte).performClick();
        // VK user 1001 is mapped by the backend to app user 2, whose status for row 1 is "2".
        answer(a, VKSdk.ACTION, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "1001").putExtra(VKSdk.EXTRA_FIRST_NAME, "Мария")
                .putExtra(VKSdk.EXTRA_LAST_NAME, "Смирнова").putExtra(VKSdk.EXTRA_PHOTO_100, backend.url() + "event1.png"));
        final EventStatusDAO dao = HelperFactory.getHelper().getEventStatusDAO();
        Launcher.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SharedPreferencesAPI.getId() == 2 && "2".equals(dao.getEventStatusById(1).getStatus());
            }
        });
        assertEquals(1, dao.countOf()); // updated in place
        RetrofitApi.postEvent("2", "2", "https://vk.com/wall1001_2", "1"); // posted from another phone
        v(a, R.id.btnDiscount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFacebook).performClick(); // closing the QR runs getUser
        Launcher.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dao.countOf() == 2;
            }
        });
        // The status posted from the other phone arrives as a new local row for event 2 with
        // status "1".
        assertEquals("1", dao.getEventStatusByEventId(2).getStatus());
    }

    // Helpers

    private static void signIn(String id) {
        // Stores the backend user as the signed-in account without going through the login UI.
        SharedPreferencesAPI.saveAuth(SharedPreferencesAPI.parseUserFromJson(backend.user(id)));
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within 300 ms, enough for fragment
        // transactions and short delays.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static Fragment screen(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Polls through Launcher.waitUntil until the fragment in content_frame has the given type;
     * used after work that finishes off the main thread.
     */
    private static void waitFor(final MainActivity a, final Class<?> screen) {
        Launcher.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(screen(a));
            }
        });
    }

    /** The view of the shown screen. */
    private static View v(MainActivity a, int id) {
        return screen(a).getView().findViewById(id);
    }

    private static String text(Object root, int id) {
        // Accepts either the activity, and then searches the shown screen, or a view such as a
        // row; the target must be a TextView.
        View v = root instanceof MainActivity ? v((MainActivity) root, id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View row(MainActivity a, int i) {
        ListView lv = (ListView) v(a, R.id.lvEvents);
        // Builds row i from the adapter with no recycled view, so it reflects current data without
        // the list being laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String dialogText() {
        // Reads the message of the latest dialog, whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /**
     * Must be called from the main screen, since it clicks that screen's make-selfie button.
     */
    private static EventDescriptionsFragment openEvent(MainActivity a) {
        v(a, R.id.btnMakeSelfie).performClick();
        idle();
        return (EventDescriptionsFragment) screen(a);
    }

    /** The device gives the surface: created, then sized. Returns the camera previewing on it. */
    private static Camera surface(MainActivity a, EventDescriptionsFragment f) {
        SurfaceView sv = (SurfaceView) v(a, R.id.ivImage);
        SurfaceHolder holder = sv.getHolder();
        // Calls surfaceCreated on every registered callback first, then reports a 480x640 size,
        // the same order as a real surface.
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        shadowOf(sv).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        // Reads the fragment's private camera field by reflection to get the camera now
        // previewing.
        return ReflectionHelpers.getField(f, "camera");
    }

    private static PreviewSelfieFragment capture(MainActivity a) {
        // On the event screen this button takes the picture, and after idle the preview screen is
        // expected.
        v(a, R.id.btnVkontakte).performClick();
        idle();
        return (PreviewSelfieFragment) screen(a);
    }

    /** Answers the sign-in activity the SDK stand-in started, as README.md says. */
    private static void answer(MainActivity a, String action, Intent account) {
        // Takes the next activity started for result and checks that its action is the expected
        // SDK's before answering it.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Returns RESULT_OK with the account extras as if the sign-in screen had finished.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, account);
    }

    private static float angle(Animation anim) {
        Transformation t = new Transformation();
        // Gives the animation a 100x100 view and parent so it can set up its pivot.
        anim.initialize(100, 100, 100, 100);
        anim.getTransformation(0, t);
        // Time 0 starts the animation and 10000 ms is past its end, so the transformation holds
        // the final rotation.
        anim.getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a pure rotation, scaleX is cos and skewY is sin; at 90 degrees these are 0 and 1,
        // and atan2(1, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }
}
