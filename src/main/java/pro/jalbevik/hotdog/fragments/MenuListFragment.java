/*
 * Drawer fragment whose list is backed by the items field. updateUserData rebuilds items from the
 * stored login state and then redraws, and each redraw bolds the row matching lastMenuItem and
 * recounts unread notifications from the database. Taps go through onMenuItem, which closes the
 * drawer first and then swaps the content fragment, opens a MainActivity dialog, starts a share
 * intent or logs out. The static view, adapter and lastMenuItem let MainActivity and other screens
 * reach the newest instance. onCreateView must run before updateUserData or refreshMenu, since
 * they use the view and adapter it sets.
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.notifications.NotificationFragment;

/**
 * The left drawer: the user's name and photo, then the menu items (Constants.MENU_*) in lvMenu.
 * Which items are shown depends on whether a user is stored.
 */
public class MenuListFragment extends Fragment {

    /**
     * Static so MainActivity can write the social name and photo into it directly.
     */
    public static View view;
    /**
     * Title of the current screen's item, shown in bold.
     */
    private static String lastMenuItem = "";
    /**
     * Static so that setLastMenuItem, itself static, can redraw the list. It is null until the
     * first onCreateView, and the null check in setLastMenuItem covers that case.
     */
    private static ArrayAdapter<String> adapter;

    private MainActivity mainActivity;
    /**
     * Backing list handed to the adapter. updateUserData clears and refills this same list instead
     * of replacing it, so the adapter keeps seeing the current items.
     */
    private final List<String> items = new ArrayList<>();

    public static void setLastMenuItem(String title) {
        lastMenuItem = title;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast holds only if the drawer lives in MainActivity. The field is used for the
        // drawer, dialogs and fragment transactions.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.menu_list, null);
        ListView lvMenu = (ListView) view.findViewById(R.id.lvMenu);
        adapter = new ArrayAdapter<String>(mainActivity, R.layout.menu_item, R.id.tvMenuTitle, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills tvMenuTitle with the item string. The bold and count changes
                // below are redone on every call because rows are recycled.
                View row = super.getView(position, convertView, parent);
                String title = getItem(position);
                ((TextView) row.findViewById(R.id.tvMenuTitle)).setTypeface(null,
                        title.equals(lastMenuItem) ? Typeface.BOLD : Typeface.NORMAL);
                TextView tvCount = (TextView) row.findViewById(R.id.tvMenuCount);
                // Only the notifications item shows a count, and only while some are unread. It is
                // counted at each redraw: the notifications list marks its rows read as they draw,
                // after its onResume, and the next screen's setLastMenuItem redraws the menu.
                long unread = title.equals(Constants.MENU_NOTIFICATIONS) ? countUnread() : 0;
                if (unread > 0) {
                    // Example: three unread rows give the text "3".
                    tvCount.setText("" + unread);
                    tvCount.setVisibility(View.VISIBLE);
                } else {
                    tvCount.setVisibility(View.GONE);
                }
                return row;
            }
        };
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                onMenuItem(items.get(position));
            }
        });
        // Called last, after the adapter exists, because it ends with refreshMenu.
        updateUserData();
        return view;
    }

    /**
     * Shows the stored user (or the signed-out state) and rebuilds the items for that state.
     */
    public void updateUserData() {
        // A stored id of -1 marks the signed-out state.
        boolean signedIn = SharedPreferencesAPI.getId() != -1;
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
        if (signedIn) {
            tvUserName.setText(SharedPreferencesAPI.getName());
            Glide.with(mainActivity).load(SharedPreferencesAPI.getImage()).into(ivLogo);
        } else {
            tvUserName.setText("");
            Glide.with(mainActivity).load(R.drawable.logo).into(ivLogo);
        }
        items.clear();
        items.add(Constants.MENU_HOME);
        items.add(signedIn ? Constants.MENU_SETTINGS : Constants.MENU_SIGNIN);
        items.add(Constants.MENU_NOTIFICATIONS);
        items.add(Constants.MENU_ABOUT_US);
        items.add(Constants.MENU_TIKET);
        items.add(Constants.MENU_SHARE);
        // Signed in gives seven items, with Settings second and Logout last. Signed out gives six,
        // with Sign in second.
        if (signedIn) items.add(Constants.MENU_LOGOUT);
        refreshMenu();
    }

    /**
     * Redraws the items, so the unread notifications are recounted.
     */
    public void refreshMenu() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts rows whose readed column is false. A SQLException is printed and reported as zero,
     * which hides the badge. HelperFactory.setHelper must have run first.
     */
    private static long countUnread() {
        try {
            return HelperFactory.getHelper().getNotificationsDAO().queryBuilder()
                    .where().eq("readed", false).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void onMenuItem(String title) {
        mainActivity.mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (title) {
            case Constants.MENU_HOME:
                // Popping with a null name and the inclusive flag empties the whole back stack,
                // which returns to the first screen.
                mainActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case Constants.MENU_SIGNIN:
                mainActivity.showLoginDialog();
                break;
            case Constants.MENU_SETTINGS:
                open(new ProfileFragment());
                break;
            case Constants.MENU_NOTIFICATIONS:
                open(new NotificationFragment());
                break;
            case Constants.MENU_ABOUT_US:
                open(new AboutUsFragment());
                break;
            case Constants.MENU_TIKET:
                mainActivity.showTiketDialog();
                break;
            case Constants.MENU_SHARE:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text is the stored PLAYMARKET string, handed to whichever app the user
                // picks.
                intent.putExtra(Intent.EXTRA_TEXT, SharedPreferencesAPI.readString(Constants.PLAYMARKET));
                startActivity(intent);
                break;
            case Constants.MENU_LOGOUT:
                // The id is read before clearAuth resets it to -1.
                final String id = SharedPreferencesAPI.getId() + "";
                SharedPreferencesAPI.clearAuth();
                // Token removal goes to the server on a background thread. It uses the id captured
                // above and the device's current Firebase token.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Server.removeToken(id, FirebaseInstanceId.getInstance().getToken());
                    }
                }).start();
                LoginManager.getInstance().logOut();
                // Rebuilds the menu for the signed-out state, so Logout disappears and Sign in
                // replaces Settings.
                updateUserData();
                mainActivity.application.updatePointsinActionBar();
                break;
        }
    }

    private void open(Fragment fragment) {
        // Each opened screen replaces content_frame and joins the back stack, which is why
        // MENU_HOME can return by popping it.
        mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }
}
