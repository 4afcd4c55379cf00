/*
 * Shows one Present (image, price, title, description) and lets a logged-in user start claiming
 * it. setPresent stores the item and copies it into the arguments; onCreateView builds the view
 * once, reads the item back from the arguments if the field is empty, wires the claim, back and
 * info buttons, and fills InfoFragment's shared view. onStart and onStop switch
 * MainActivity.isDescriptionScreen, the right drawer lock and the action bar together. onResume
 * closes the screen when SharedPreferencesAPI reports the first present as taken.
 */
package pro.jalbevik.hotdog.present;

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

public final class PresrntDescriptionFragment extends Fragment {
    private View view;
    private MainActivity mainActivity;
    private Application application;
    private Serializable present;

    public Serializable getPresent() {
        return present;
    }

    /**
     * Returns this for chaining. It must be given a Present before onCreateView runs, because the
     * value is cast to Present there. The arguments keep it for a screen that the framework
     * re-creates, after a rotation or a restore.
     */
    public PresrntDescriptionFragment setPresent(Serializable present) {
        this.present = present;
        Bundle arguments = new Bundle();
        arguments.putSerializable("present", present);
        setArguments(arguments);
        return this;
    }


    public void onResume() {
        super.onResume();
        // A value of 1 pops this screen off the back stack on every resume, so it closes once that
        // flag is set.
        if (SharedPreferencesAPI.getFirstPresentTaken() == 1) {
            mainActivity.getFragmentManager().popBackStack();
            return;
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The built view is kept in a field, so a later call, such as coming back through the back
        // stack, returns it as it is and skips the binding below.
        if (view != null)
            return view;
        mainActivity = (MainActivity) getActivity();
        // After the framework re-creates the fragment the field is null, so the item comes from
        // the arguments that setPresent stored.
        if (present == null)
            present = getArguments().getSerializable("present");
        view = inflater.inflate(R.layout.fragment_present_description, null);
        application = (Application) mainActivity.getApplication();
        // This has to run after view is assigned, because it looks up tvUsedCard inside it.
        updatePointsIdDesriptionScreen();
        this.view.findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An id of -1 means no user is stored, so the login dialog is shown instead of a
                // claim.
                if(SharedPreferencesAPI.getId()==-1){
                    mainActivity.showLoginDialog();
                }else{
                    // Points are kept as a string and parsed here: with 150 points and a price of
                    // 100 the confirm dialog opens; with 50 points the low-balance dialog opens.
                    if(Integer.parseInt(SharedPreferencesAPI.getPoints())>= ((Present) present).getPrice()){
                        mainActivity.showAreYouSureGetPresentDialog(""+((Present) present).getId(),""+SharedPreferencesAPI.getId());
                    }else{
                        mainActivity.showLowBalanceDialog();
                    }
                }
            }
        });
        this.view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getFragmentManager().popBackStack();
            }
        });
        this.view.findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right drawer can open here because onStart unlocks it.
                mainActivity.mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        // Set colors on infoBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.colorizeInfoBar(mainActivity);
        }
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleNew1);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        Present present = (Present) getPresent();
        initImage(present,ivImage);
        tvPrice.setText(present.getPrice() + "");
        tvTitle.setText(present.getTitle());
        tvDescription.setText(present.getDescription());
        settingInfoFragment();
        return view;
    }


    /**
     * The file name from getImagepath is resolved inside the app-private "presents" directory, and
     * Glide loads it into the ImageView.
     */
    private void initImage(Present present, ImageView ivImage) {
        ContextWrapper cw = new ContextWrapper(mainActivity);
        File directory = cw.getDir("presents",Context.MODE_PRIVATE);
        File mypath=new File(directory,present.getImagepath());
        Glide.with(mainActivity).load(mypath).into(ivImage);
    }

    /**
     * Shows the stored points for a logged-in user, or "0" when the id is -1.
     */
    public void updatePointsIdDesriptionScreen() {
        TextView tvUsedCard = (TextView) view.findViewById(R.id.tvUsedCard);
        if (SharedPreferencesAPI.getId() != -1) {
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());
        } else {
            tvUsedCard.setText("0");
        }
    }

    public void onStart() {
        super.onStart();
        // Every change here is undone in onStop, so the flag, the drawer lock and the action bar
        // follow whether this screen is visible.
        MainActivity.isDescriptionScreen = true;
        mainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        mainActivity.getSupportActionBar().hide();
    }

    public void onStop() {
        super.onStop();
        MainActivity.isDescriptionScreen = false;
        mainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mainActivity.getSupportActionBar().show();
    }

    /**
     * Writes into InfoFragment's static view, so that view must already exist; it shows this
     * description and hides both "more description" views.
     */
    void settingInfoFragment() {
        ((TextView) InfoFragment.view.findViewById(R.id.tvInfoDescription)).setText(((Present) present).getDescription());
        InfoFragment.view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.GONE);
        InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.GONE);
    }

}
