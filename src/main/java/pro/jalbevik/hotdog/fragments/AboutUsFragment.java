/*
 * Shows the about-us text and links stored in shared preferences, and opens the map screen. Each
 * link button is wired by initSocialBtn to open its stored URL with an ACTION_VIEW intent. On each
 * resume it marks its menu entry and sets the action bar title.
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;

public class AboutUsFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so the text and buttons show the preferences read
        // at first creation only.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.activity_about_us, null);
        TextView tvAboutUs = (TextView) view.findViewById(R.id.tvAboutUs);


        tvAboutUs.setText(SharedPreferencesAPI.readString("about_us"));

        initSocialBtn(SharedPreferencesAPI.readString("site_url"), R.id.site);
        initSocialBtn(SharedPreferencesAPI.readString("vk_url"), R.id.vkontakte);
        initSocialBtn(SharedPreferencesAPI.readString("insta_url"), R.id.instagramm);
        initSocialBtn(SharedPreferencesAPI.readString("twitter_url"), R.id.onTwitter);
        initSocialBtn(SharedPreferencesAPI.readString("fb_url"), R.id.onFacebook);

        view.findViewById(R.id.onMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map replaces the content frame and is added to the back stack, so back
                // returns here.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.content_frame, new MapsFragment()).addToBackStack(null).commit();
            }
        });

        return view;
    }

    private void initSocialBtn(String site, int button) {
        // An empty stored URL hides the button; the listener is still attached, but a view that is
        // gone cannot be tapped.
        if (site.equalsIgnoreCase("")) {
            view.findViewById(button).setVisibility(View.GONE);
        }
        view.findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(site));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the map restores the menu selection and the
        // title.
        MenuListFragment.setLastMenuItem("О нас");
        ((MainActivity) getActivity()).application.setTitleActionBar("О нас");
    }
}
