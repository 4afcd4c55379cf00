/*
 * Shows one good's detail screen: its photo, title, description and price, the user's point
 * balance, and a button to spend points on it. A caller sets either a Good or an Additional with
 * the chained setters before the fragment is shown. When an Additional is set, ifCalian copies it
 * into a fresh Good and images are read from the "caliany" directory instead of "goods". The view
 * is built once in onCreateView and then reused. Between onStart and onStop the right-hand drawer
 * is unlocked and the action bar hidden; settingInfoFragment fills that drawer's InfoFragment view
 * with the good's descriptions.
 */
package pro.jalbevik.hotdog.goods;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import pro.jalbevik.hotdog.Application;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.additional.Additional;
import pro.jalbevik.hotdog.fragments.InfoFragment;

public class GoodDescriptionFragment extends Fragment {
    private MainActivity mainActivity;
    /**
     * Cached inflated view. Once it is set, onCreateView returns it unchanged, so calling the
     * setters after first creation does not change what is shown.
     */
    private View view;
    private Application application;
    /**
     * When non-null this takes priority over good, because ifCalian replaces good with a copy
     * built from it.
     */
    private Additional additional;
    private Good good;

    public Additional getAdditional() {
        return additional;
    }

    /**
     * Returns this so creation and setup can be chained, as in new
     * GoodDescriptionFragment().setGood(item).
     */
    public GoodDescriptionFragment setAdditional(Additional additional) {
        this.additional = additional;
        return this;
    }

    public Good getGood() {
        return good;
    }

    public GoodDescriptionFragment setGood(Good good) {
        this.good = good;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Application holds this fragment only while it is resumed; onPause clears it again.
        application.setGoodDescriptionFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.setGoodDescriptionFragment(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A later call, such as when the fragment comes back from the back stack, returns the
        // already filled view without reading good or additional again or adding listeners a
        // second time.
        if (view != null)
            return view;
        else {
            // mainActivity and application are assigned only here, so onStart, onResume, onStop
            // and onPause rely on onCreateView having run first, as the fragment lifecycle
            // ensures.
            mainActivity = (MainActivity) getActivity();
            application = (Application) mainActivity.getApplication();
            view = inflater.inflate(R.layout.activity_good_description, null);
            // Needs view to be assigned, so it must come after the inflate call.
            updatePointsIdDesriptionScreen();

            view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pops the back stack entry added by the list or grid fragment, which returns
                    // to that screen.
                    mainActivity.getFragmentManager().popBackStack();
                }
            });
            view.findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    get();
                }
            });
            view.findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the right drawer, which onStart unlocked for this screen.
                    mainActivity.mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                application.colorizeInfoBar(mainActivity);


            // Must run before initImage and the text setters because they all read good; when only
            // an Additional was set, good is null until this call.
            ifCalian();
            final FrameLayout bigPhoto = (FrameLayout) view
                    .findViewById(R.id.bigPhoto);

            final ImageView ivBigPhoto = (ImageView) view
                    .findViewById(R.id.ivBigPhoto);

            final ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            final TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            final TextView tvTitle = (TextView) view
                    .findViewById(R.id.tvTitleNew1);
            final TextView tvDescription = (TextView) view
                    .findViewById(R.id.tvDescription);
            final TextView tvUahPrice = (TextView) view
                    .findViewById(R.id.tvUahPrice);

            // Tapping the thumbnail shows the full-size overlay, and tapping the overlay hides it
            // again.
            ivImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bigPhoto.setVisibility(View.VISIBLE);
                }
            });

            bigPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bigPhoto.setVisibility(View.GONE);
                }
            });

            // Both views load the same file: the large overlay image and the thumbnail.
            initImage(ivBigPhoto);
            initImage(ivImage);

            tvPrice.setText(good.getPrice() + "");
            // Appends to the label text from the layout: label L and price 50 give "L 50".
            tvUahPrice.setText(tvUahPrice.getText() + " " + good.getPrice());
            tvTitle.setText(good.getTitle());
            tvDescription.setText(good.getDescription());
            // Writes into InfoFragment's static view, so that view must already exist when this
            // screen is created.
            settingInfoFragment();
            return view;
        }
    }

    /**
     * Resolves the image in app-private storage, in "caliany" for an Additional and in "goods"
     * otherwise, joined with the good's image path. Glide loads it asynchronously into the given
     * view.
     */
    private void initImage(ImageView ivImage) {
        ContextWrapper cw = new ContextWrapper(mainActivity);
        File directory;
        if (additional != null)
            directory = cw.getDir("caliany", Context.MODE_PRIVATE);
        else
            directory = cw.getDir("goods", Context.MODE_PRIVATE);

        File mypath = new File(directory, good.getImagepath());
        Glide
                .with(mainActivity)
                .load(mypath)
                .into(ivImage);
    }

    /**
     * Discards any Good set earlier and builds a new one from additional, field by field.
     */
    private void ifCalian() {
        if (additional != null) {
            good = new Good();
            good.setMoredescription(additional.getMoredescription());
            good.setDescription(additional.getDescription());
            good.setId(additional.getId());
            good.setImagepath(additional.getImagepath());
            good.setPrice(additional.getPrice());
            good.setTitle(additional.getTitle());
        }

    }

    /**
     * An id of -1 means no user is logged in, so the login dialog is shown. Otherwise the stored
     * points string is parsed and compared with the price, and equality counts as affordable:
     * points "50" and price 50 open the confirmation dialog, while "49" opens the low-balance
     * dialog. Integer.parseInt throws on a non-numeric points string.
     */
    private void get() {
        if (SharedPreferencesAPI.getId() == -1) {
            mainActivity.showLoginDialog();
        } else {
            if (Integer.parseInt(SharedPreferencesAPI.getPoints()) >= good.getPrice()) {
                mainActivity.showAreYouSureDialog("" + good.getPrice(), "" + good.getId(), null, SharedPreferencesAPI.getId() + "");
            } else {
                mainActivity.showLowBalanceDialog();
            }
        }

    }

    /**
     * Public so the balance can be refreshed from outside. It reads view, so it only works after
     * onCreateView has inflated it. It shows the stored points when logged in and "0" otherwise.
     */
    public void updatePointsIdDesriptionScreen() {
        TextView tvUsedCard = (TextView) view.findViewById(R.id.tvUsedCard);

        if (SharedPreferencesAPI.getId() != -1) {
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());

        } else {
            tvUsedCard.setText("0");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the static flag, unlocks the right drawer and hides the action bar; onStop undoes
        // all three in the same order.
        MainActivity.isDescriptionScreen = true;
        mainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                Gravity.RIGHT);
        mainActivity.getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.isDescriptionScreen = false;
        mainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.RIGHT);
        mainActivity.getSupportActionBar().show();
    }

    /**
     * The extra-description label and text are shown only when moredescription is non-null and
     * non-empty. Otherwise both are set to GONE, so text set for an earlier good stays hidden.
     */
    void settingInfoFragment() {
        ((TextView) InfoFragment.view.findViewById(R.id.tvInfoDescription)).setText(good.getDescription());
        if (good.getMoredescription() != null && good.getMoredescription().length() != 0) {
            InfoFragment.view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.VISIBLE);
            InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.VISIBLE);
            ((TextView) InfoFragment.view.findViewById(R.id.tvInfoMoreDescription)).setText(good.getMoredescription());
        } else {
            InfoFragment.view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.GONE);
            InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.GONE);
        }
    }
}
