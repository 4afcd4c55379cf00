/*
 * Displays a description and an optional further description, both set through chained setters
 * before the fragment is shown. The further description and its label are hidden when that text is
 * null or empty and shown otherwise.
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pro.jalbevik.hotdog.R;

public class InfoFragment extends Fragment {
    private String title;
    /**
     * Static, so one view is shared by every instance. It is inflated once; each onCreateView
     * applies that instance's descriptions to it.
     */
    public static View view;
    private String description;
    private String moredescription;

    public String getTitle() {
        return title;
    }

    public InfoFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public InfoFragment setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getMoredescription() {
        return moredescription;
    }

    public InfoFragment setMoredescription(String moredescription) {
        this.moredescription = moredescription;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first instance inflates; later instances reuse the shared view and ignore the
        // inflater.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_info, null);
        }
        ((TextView) view.findViewById(R.id.tvInfoDescription)).setText(description);

        if (moredescription == null || moredescription.length() == 0) {
            view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.GONE);
            view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly, because an earlier instance may have hidden these
            // views on the shared view.
            view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvInfoMoreDescription)).setText(moredescription);
        }
        return view;
    }
}
