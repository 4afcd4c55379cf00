/*
 * Fragment that fills two text views from SharedPreferencesAPI and sets the action-bar title each
 * time it resumes. The coordinates line joins latitude and longitude with a comma, so "12.5" and
 * "34.0" become "12.5, 34.0".
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;

/**
 * Shows the stored address and its coordinates. No map is drawn.
 */
public class MapsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_maps, null);
        ((TextView) view.findViewById(R.id.tvAddress)).setText(SharedPreferencesAPI.readString(Constants.ADRESS));
        ((TextView) view.findViewById(R.id.tvCoordinates)).setText(SharedPreferencesAPI.readString(Constants.ADRESS_LAT)
                + ", " + SharedPreferencesAPI.readString(Constants.ADRESS_LON));
        return view;
    }

    @Override
    public void onResume() {
        // The title is reapplied on every resume. The cast requires the host activity to be
        // MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).application.setTitleActionBar(Constants.MAP_TITLE);
    }
}
