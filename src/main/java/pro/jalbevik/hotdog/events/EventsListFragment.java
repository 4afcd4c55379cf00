/*
 * Shows every stored event in a list through EventListAdapter. If the database query fails, the
 * list is shown empty. The view and adapter are built once per fragment. onResume only redraws the
 * rows and sets the action bar title.
 */
package pro.jalbevik.hotdog.events;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;

public class EventsListFragment extends Fragment {
    private EventListAdapter adapter;
    private MainActivity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned as is, so the events are queried only once per fragment
        // instance.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.activity_events, null);
        activity = (MainActivity) getActivity();
        ImageView back = (ImageView) view.findViewById(R.id.back);
        Glide.with(activity).load(R.drawable.back).into(back);
        ListView lvEvents = (ListView) view.findViewById(R.id.lvEvents);
        List<Event> events;
        try {
            events = HelperFactory.getHelper().getEventsDAO().getAllEvents();
        } catch (SQLException e) {
            e.printStackTrace();
            events = new ArrayList<>();
        }
        adapter = new EventListAdapter(activity, events);
        lvEvents.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing runs getView again, so each row rereads its EventStatus. The event list itself
        // is not reloaded.
        adapter.notifyDataSetChanged();
        activity.application.setTitleActionBar("Задания");
    }


}
