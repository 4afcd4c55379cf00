/*
 * Lists every stored news item from the helper's news DAO in a NewsGridAdapter. Tapping a row
 * hides the action bar, waits Constants.DELAY_BEFORE_ACTIONBAR_HIDED milliseconds, and then
 * replaces content_frame with a NewsDescriptionFragment for that item. That fragment is added to
 * the back stack, so pressing back returns here. The view is cached, so the list is queried only
 * the first time the view is created.
 */
package pro.jalbevik.hotdog.news;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;

public class NewsListFragment extends Fragment {

    private View view;
    private MainActivity activity;

    private NewsGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused view keeps the list as it was first loaded, so news stored later is not shown.
        if (view != null){
            return view;
        }

        view = inflater.inflate(R.layout.activity_news, null);
        activity = (MainActivity) getActivity();
        ImageView back = (ImageView)view.findViewById(R.id.back);
        Glide.with(activity)
                .load(R.drawable.back)
                .into(back);
        ListView gvNews = (ListView) view.findViewById(R.id.gvNews);
        List<News> news;
        try {
            news =  HelperFactory.getHelper().getNewsDAO().getAllNews();
        } catch (SQLException e) {
            e.printStackTrace();
            news = new ArrayList<>();
        }
        adapter = new NewsGridAdapter(activity, news);
        gvNews.setAdapter(adapter);


        gvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                activity.getSupportActionBar().hide();
                // The Handler posts to the looper of the UI thread that calls onItemClick. The
                // delay gives the action bar time to hide before the fragment is swapped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                        // The tapped item is read from the adapter only when the delayed runnable
                        // runs.
                        ft.replace(R.id.content_frame, new NewsDescriptionFragment().setNews(adapter.getItem(position))).addToBackStack(null).commit();
                    }
                },Constants.DELAY_BEFORE_ACTIONBAR_HIDED);
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, which also covers returning from the description
        // screen.
        activity.application.setTitleActionBar("Новости");
    }
}
