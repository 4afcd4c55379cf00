/*
 * The host's part of a start under Robolectric (there is no device here): starts the backend stand-in,
 * builds MainActivity, lets the loading screen finish and prints what the main screen shows.
 * Run it with `mvn -q test -Dtest=Launcher`. Tests use its startApp and waitUntil too.
 */
package pro.jalbevik.hotdog.stub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.fragments.MainFragment;
import pro.jalbevik.hotdog.fragments.MenuListFragment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** One backend a class loader, so the app's hosts, read once, stay right. */
    public static final BackendStub BACKEND = BackendStub.start(0);

    static {
        BACKEND.applySettings();
    }

    /** Builds MainActivity and runs the main looper until the loading screen gave way to the main screen. */
    public static MainActivity startApp() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment
                        && MenuListFragment.view != null;
            }
        });
        return activity;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds, 20 s at most. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launch() {
        System.out.println("Backend stand-in at " + BACKEND.url());
        MainActivity activity = startApp();
        View main = activity.findViewById(R.id.content_frame);
        System.out.println("Main screen:");
        print(main, "  ");
        System.out.println("Left menu:");
        ListView menu = (ListView) MenuListFragment.view.findViewById(R.id.lvMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("  " + menu.getAdapter().getItem(i));
        }
    }

    /** Prints each visible text of the view tree. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
