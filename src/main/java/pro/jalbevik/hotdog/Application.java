/*
 * Holds the application object that other classes reach through getInstance, and builds a shared
 * custom action bar for activities. onCreate initializes the VK SDK and records the instance.
 * setCustomActionBar inflates the bar, keeps its title and points views, and fills the points from
 * SharedPreferencesAPI, after which updatePointsinActionBar can refresh them.
 */
package pro.jalbevik.hotdog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.goods.GoodDescriptionFragment;

public final class Application extends android.app.Application {

    /**
     * Set in onCreate; getInstance returns null before that, so static helpers such as
     * SharedPreferencesAPI.getDefaultPreferences fail if used earlier.
     */
    private static Application instance;

    private View customActionBarView;
    private TextView mTitleTextView;
    private TextView tvUsedCard;
    private GoodDescriptionFragment goodDescriptionFragment;

    VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

        }
    };

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
        // Tracking starts only after VKSdk.initialize, and token changes reach the empty callback
        // above.
        vkAccessTokenTracker.startTracking();
        instance = this;
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelper();
        super.onTerminate();
    }

    public void setCustomActionBar(final AppCompatActivity activity) {

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorizeInfoBar(activity);
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        customActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        // Pops one entry off the activity's fragment back stack; with an empty stack nothing
        // happens.
        customActionBarView.findViewById(R.id.slideMenuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getFragmentManager().popBackStack();
            }
        });


        // tvUsedCard must be assigned before updatePointsinActionBar, which writes into it.
        tvUsedCard = (TextView) customActionBarView.findViewById(R.id.tvUsedCard);
        updatePointsinActionBar();

        mTitleTextView = (TextView) customActionBarView.findViewById(R.id.title_text);
        mTitleTextView.setText("");

        mActionBar.setCustomView(customActionBarView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // After setCustomView the support action bar hosts the view inside a Toolbar; zeroing its
        // content insets lets the custom view start at the very edge.
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    public void updatePointsinActionBar() {
        // -1 is what getId returns when no id is stored and what clearAuth writes, so a signed-out
        // user sees 0 points.
        if (SharedPreferencesAPI.getId() != -1)
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());
         else tvUsedCard.setText("0");

        // Only a fragment registered through setGoodDescriptionFragment is refreshed, and the
        // reference is kept until it is replaced.
        if (goodDescriptionFragment!=null) goodDescriptionFragment.updatePointsIdDesriptionScreen();
    }

    /**
     * Requires setCustomActionBar to have run, since mTitleTextView is assigned there.
     */
    public void setTitleActionBar(String title) {
        mTitleTextView.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void colorizeInfoBar(Activity activity) {
        Window window = activity.getWindow();
        // The system bar background flag is needed for setStatusBarColor to take effect, and
        // translucent status is cleared so it does not override the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#FF593F33"));

    }

    public void setGoodDescriptionFragment(GoodDescriptionFragment goodDescriptionFragment) {
        this.goodDescriptionFragment = goodDescriptionFragment;
    }

    public GoodDescriptionFragment getGoodDescriptionFragment() {
        return goodDescriptionFragment;
    }
}
