/*
 * Shows stored notifications in the reverse of the order the DAO returns them, or a placeholder
 * when there are none. The view is inflated and queried again on every onCreateView. On each
 * resume the fragment asks MainActivity's menu fragment to refresh.
 */
package pro.jalbevik.hotdog.notifications;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;

public class NotificationFragment extends Fragment {

    private View view;
    private ListView lvNotifications;
    private NotificationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notifications, null);
        lvNotifications = (ListView) view.findViewById(R.id.lvNotifications);
        ArrayList<Notification> notifications;
        try {
            notifications = new ArrayList<>();
            // The results are copied into a new list so the reverse below reorders this copy
            // rather than the DAO's list.
            notifications.addAll(HelperFactory.getHelper().getNotificationsDAO().getAllNotifications());
            Collections.reverse(notifications);
            // When the list is empty no adapter is set, and the placeholder is made visible
            // instead.
            if (notifications.size() > 0){
                adapter = new NotificationAdapter(getActivity(), notifications);
                lvNotifications.setAdapter(adapter);
            }else{
                view.findViewById(R.id.tvPlaceHolder).setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            // On a database error neither an adapter nor the placeholder is set, so the screen
            // stays blank.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getMenuFragment().refreshMenu();
    }
}
