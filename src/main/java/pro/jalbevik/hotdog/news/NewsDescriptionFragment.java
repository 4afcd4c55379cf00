/*
 * Shows the detail screen for one News item, which must be passed in through setNews before the
 * fragment is displayed. onCreateView builds and fills the view once, then caches it. The header
 * shows the user's points, and the body shows the image from the app's private "news" directory,
 * the date or working time, the title and the description. The same description is also written
 * into InfoFragment's static view for the right drawer. onStart and onStop raise and clear
 * MainActivity's description-screen flag, unlock and lock the right drawer, and hide and show the
 * action bar, so the drawer can be opened only while this screen is visible.
 */
package pro.jalbevik.hotdog.news;

import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;

import pro.jalbevik.hotdog.Application;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.fragments.InfoFragment;

public class NewsDescriptionFragment extends Fragment {

    private Application application;

    private View view;
    private MainActivity activity;
    private News news;

    public Serializable getNews() {
        return news;
    }

    /**
     * Casts to News, so any other Serializable throws ClassCastException. It returns this so the
     * call can be chained when the fragment is created, as NewsListFragment does.
     */
    public NewsDescriptionFragment setNews(Serializable news) {
        this.news = (News)news;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view is returned unchanged, so a News set after the first creation is not
        // shown.
        if (view != null){
            return view;
        }

        activity = (MainActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_news_description, null);

        final TextView tvUsedCard = (TextView)view.findViewById(R.id.tvUsedCard);
        // An id of -1 means no user is stored, so the header shows "0" points.
        if (SharedPreferencesAPI.getId() != -1){
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());
        } else {
            tvUsedCard.setText("0");
        }

        View backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to the screen that added this fragment, which is
                // the news list.
                activity.getFragmentManager().popBackStack();
            }
        });

        View infoBtn = view.findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        application = (Application)activity.getApplication();
        // colorizeInfoBar is called only on API 21 or higher.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            application.colorizeInfoBar(activity);
        }

        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvWhen = (TextView) view.findViewById(R.id.tvWhen);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleNew1);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);

        initImage(ivImage);

        // Constant items show the shared "working_time" preference instead of a date.
        if (news.getConstant() == News.CONSTANT) {
            tvWhen.setText(SharedPreferencesAPI.readString("working_time"));
        }else {
            tvWhen.setText(news.getWhen());
        }
        tvTitle.setText(news.getTitle());
        tvDescription.setText(news.getDescription());

        // This must run after the news field is set, and it needs InfoFragment.view to be inflated
        // already.
        settingInfoFragment();
        return view;
    }

    /**
     * Resolves the News image path against the private "news" directory that getDir returns,
     * creating the directory if needed. Glide then loads the file into the view asynchronously.
     */
    private void initImage(ImageView ivImage){
        ContextWrapper cw = new ContextWrapper(activity);
        File directory = cw.getDir("news", Context.MODE_PRIVATE);
        File mypath=new File(directory, news.getImagepath());
        Glide.with(activity)
                .load(mypath)
                .into(ivImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity.isDescriptionScreen = true;
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        activity.getSupportActionBar().hide();

    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.isDescriptionScreen = false;
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        activity.getSupportActionBar().show();

    }

    void settingInfoFragment() {
        TextView tvInfoDescription = (TextView) InfoFragment.view.findViewById(R.id.tvInfoDescription);
        tvInfoDescription.setText(news.getDescription());
        // Hides the "more description" label and text, because this screen only fills the plain
        // description.
        InfoFragment.view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.GONE);
        InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.GONE);

    }

}
