/*
 * Runs each app test under Robolectric, resets before each test the one backend stub shared
 * through Launcher, then releases the database helper and clears the static fragment views so the
 * next test's app starts without the last one's state.
 */
package pro.jalbevik.hotdog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.fragments.InfoFragment;
import pro.jalbevik.hotdog.fragments.MenuListFragment;
import pro.jalbevik.hotdog.stub.BackendStub;
import pro.jalbevik.hotdog.stub.Launcher;

/**
 * Each test starts from the backend's seed and a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendStub backend = Launcher.BACKEND;

    @Before
    public void resetBackend() {
        backend.reset();
    }

    @After
    public void releaseDatabase() {
        HelperFactory.releaseHelper();
        MenuListFragment.view = null;
        InfoFragment.view = null;
    }
}
