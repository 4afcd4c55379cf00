/*
 * Shows the signed-in user's stored profile for editing and sends changes to the server.
 * onCreateView builds the view once, fills the fields from SharedPreferencesAPI and wires the
 * listeners. The sex toggles write into the sex field, and the date dialog writes into the static
 * etBirthday. A picked photo comes back through the activity, which can hand it in with
 * setPhotoUri. On save, prepareData merges the form with stored values, update posts it with
 * photoUri on a background thread, and a successful reply replaces the stored user data.
 */
package pro.jalbevik.hotdog.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.user.User;

public class ProfileFragment extends Fragment {

    /**
     * Both storage permissions are requested together, though only write access is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code sent with the permission request; the grant result returns to the activity's
     * permission callback under this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Kept across onCreateView calls so the layout is inflated and wired once; later calls return
     * this same view.
     */
    private View view;
    private MainActivity mainActivity;
    /**
     * Sex code sent on save: "1" when the male toggle is on, "2" for female; it starts at "1" and
     * onCreateView resets it from the stored value.
     */
    private String sex = "1";
    private EditText etFirstName, etSecondName, etEmail, etPhone, etPassowd;
    /**
     * Static so the static populateSetDate, called from the nested date dialog, can reach it; it
     * points at the view of whichever instance of this class last built its layout.
     */
    private static TextView etBirthday;
    private ImageView ivPhoto;
    private Button btnRegister;
    private ToggleButton male, female;
    /**
     * Image picked for upload; while it is null, prepareData sends the stored image URL instead.
     */
    private Uri photoUri;
    private Switch switchSendPush;
    /**
     * True when the stored regtipeid is anything but "3"; such users have the password block
     * hidden and may save without filling it.
     */
    private boolean isSocialuser;

    /**
     * Requests storage access only when write permission is missing; the request is asynchronous,
     * so callers continue before the user answers.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Public so the activity, which receives the picker result, can hand the chosen image to this
     * fragment before the next save.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public ImageView getIvPhoto() {
        return ivPhoto;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; onCreateView and onResume use this
        // reference.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skipped on every call after the first, so fields keep what the user typed when the
        // fragment is shown again.
        if (view == null) {
            // Registers this instance with the activity before any photo pick can start.
            mainActivity.setProfFragment(this);
            view = inflater.inflate(R.layout.profile_fragment, null);
            // The loading overlay starts hidden and is shown only while a save request runs.
            view.findViewById(R.id.loadingfragment).setVisibility(View.GONE);
            isSocialuser = !SharedPreferencesAPI.getRegtipeid().equalsIgnoreCase("3");

            switchSendPush = (Switch) view.findViewById(R.id.switchSendPush);

            // A stored 0 turns push off; any other value turns the switch on.
            int nitificationenable = SharedPreferencesAPI.readInt("notification_enable");

            if(nitificationenable == 0){
                switchSendPush.setChecked(false);

            } else {
                switchSendPush.setChecked(true);
            }
            // Attached after the initial setChecked, so loading the stored value does not write it
            // back.
            switchSendPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        SharedPreferencesAPI.saveInt("notification_enable", 1);
                    } else {
                        SharedPreferencesAPI.saveInt("notification_enable", 0);
                    }
                }
            });

            male = (ToggleButton) view.findViewById(R.id.edit_male);
            female = (ToggleButton) view.findViewById(R.id.edit_female);

            // Stored "0" or "1" selects male; any other value selects female and sets sex to "2".
            // The listeners are not attached yet, so these setChecked calls trigger nothing.
            if (SharedPreferencesAPI.getSex().equalsIgnoreCase("1") || SharedPreferencesAPI.getSex().equalsIgnoreCase("0")) {
                male.setChecked(true);
                female.setChecked(false);
            } else {
                male.setChecked(false);
                female.setChecked(true);
                sex = "2";
            }

            // Unchecking one toggle checks the other, so exactly one stays checked.
            male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // setChecked notifies only on a real change, so the partner's listener
                        // re-checking this toggle stops after one round.
                        female.setChecked(false);
                        sex = "1";
                    } else {
                        female.setChecked(true);
                        sex = "2";
                    }
                }
            });

            female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        male.setChecked(false);
                        sex = "2";
                    } else {
                        male.setChecked(true);
                        sex = "1";
                    }
                }
            });

            etFirstName = (EditText) view.findViewById(R.id.etFirstName);
            etSecondName = (EditText) view.findViewById(R.id.etSecondName);
            etEmail = (EditText) view.findViewById(R.id.etEmail);
            etPhone = (EditText) view.findViewById(R.id.etPhone);
            // The password block is hidden for users with regtipeid other than "3", but the field
            // is still looked up and read on save.
            if(isSocialuser){
                view.findViewById(R.id.fPassword).setVisibility(View.GONE);
            }
            etPassowd = (EditText) view.findViewById(R.id.etPassowd);
            etBirthday = (TextView) view.findViewById(R.id.etBirthday);
            etBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate();
                }
            });
            btnRegister = (Button) view.findViewById(R.id.btnRegister);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);

            String name = SharedPreferencesAPI.getName();
            // Splits at the first space: "Ivan Petrov" gives "Ivan" and "Petrov". Without a space,
            // indexOf is -1, so the first name is empty and the second name gets the whole string.
            etFirstName.setText(name.substring(0, Math.max(name.indexOf(" "), 0)));
            etSecondName.setText(name.substring(name.indexOf(" ") + 1));

            String email = SharedPreferencesAPI.getEmail();
            etEmail.setText(email);

            String phone = SharedPreferencesAPI.getPhone();
            etPhone.setText(phone);

            String bDay = SharedPreferencesAPI.getBDay();

            // When the stored birthday equals this all-zero value, the field stays empty.
            // Otherwise "1990-03-05 00:00:00" is shown as "03.05.1990"; if parsing fails, the raw
            // stored string is shown.
            if (!bDay.equalsIgnoreCase("0000-00-00 00:00:00")) {
                SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat formatOur = new SimpleDateFormat("MM.dd.yyyy");

                try {
                    Date serverDate = formatServer.parse(bDay);
                    bDay = formatOur.format(serverDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                etBirthday.setText(bDay);
            }

            // An empty stored image string skips loading and leaves the view as inflated.
            if (!SharedPreferencesAPI.getImage().equalsIgnoreCase("")) {
                Glide.with(mainActivity)
                        .load(SharedPreferencesAPI.getImage())
                        .into(ivPhoto);
            }

            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens right away, without waiting for the permission answer.
                    verifyStoragePermissions(getActivity());
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // Started on the activity, so the result reaches the activity's
                    // onActivityResult. Its request code tells it apart from registration's.
                    getActivity().startActivityForResult(photoPickerIntent, Constants.SELECT_PHOTO_REQUEST_CODE_UPDATE);
                }
            });

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkFields is evaluated first, so its warning is still applied; users whose
                    // regtipeid is not "3" then save even with an empty password.
                    if(checkFields()||isSocialuser) {
                        // The overlay is hidden again when the response arrives.
                        view.findViewById(R.id.loadingfragment).setVisibility(View.VISIBLE);
                        User user = prepareData();
                        update(user);
                    }
                }
            });

        }
        return view;
    }

    /**
     * Sends the user and photoUri through Server.updateUser on a background thread; onPostExecute
     * runs on the UI thread, so it can touch views and dialogs.
     */
    private void update(final User user) {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                return Server.updateUser(user, photoUri);
            }

            @Override
            protected void onPostExecute(JSONObject responseJson) {

                try {
                    // A success of 1 stores the returned user and then refreshes the menu, in that
                    // order; any other value shows the server's message as an error. Both paths
                    // hide the overlay.
                    if (responseJson.getInt("success") == 1) {
                        JSONObject jsonuser = (JSONObject) responseJson.get("user");
                        saveUpdateUser(jsonuser);
                        view.findViewById(R.id.loadingfragment).setVisibility(View.GONE);
                        MainActivity.activity.showSucsesResponseDialog("Успешно", responseJson.getString("message"));
                        MainActivity.activity.getMenuFragment().updateUserData();
                    } else {
                        MainActivity.activity.showErrorResponseDialog("Ошибка", responseJson.getString("message"));
                        view.findViewById(R.id.loadingfragment).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onPostExecute(responseJson);
            }

        }.execute();

    }

    /**
     * Parses the server's user object and makes it the stored signed-in user; a JSONException here
     * propagates to update's catch and skips the rest of the success path.
     */
    private void saveUpdateUser(JSONObject jsonuser) throws JSONException {

        User user = SharedPreferencesAPI.parseUserFromJson(jsonuser);
        SharedPreferencesAPI.saveAuth(user);
    }

    /**
     * Empty text fields fall back to stored values rather than being sent blank.
     */
    private User prepareData() {
        User user = new User();

        if (!etFirstName.getText().toString().equalsIgnoreCase("")) {
            // Only a non-empty first name uses the form, and "Ivan" with an empty second name
            // gives "Ivan " with a trailing space. An empty first name keeps the stored name,
            // whatever the second field holds.
            user.setName(etFirstName.getText() + " " + etSecondName.getText());
        } else {
            user.setName(SharedPreferencesAPI.getName());
        }

        if (!etEmail.getText().toString().equalsIgnoreCase("")) {
            user.setEmail(etEmail.getText().toString());
        } else {
            user.setEmail(SharedPreferencesAPI.getEmail());
        }

        // An empty password field sends the stored password, so users with the password block
        // hidden send the stored value.
        if (!etPassowd.getText().toString().equalsIgnoreCase("")) {
            user.setPassword(etPassowd.getText().toString());
        } else {
            user.setPassword(SharedPreferencesAPI.getPassword());
        }


        if (!etPhone.getText().toString().equalsIgnoreCase("")) {
            user.setPhone(etPhone.getText().toString());
        } else {
            user.setPhone(SharedPreferencesAPI.getPhone());
        }

        SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatOur = new SimpleDateFormat("MM.dd.yyyy");

        Date bDate;
        String bDateStr;

        try {
            // The form's "3.5.1990" or "03.05.1990" becomes "1990-03-05 00:00:00" for the server.
            if (!etBirthday.getText().toString().equalsIgnoreCase("")) {
                bDate = formatOur.parse(etBirthday.getText().toString());
                bDateStr = formatServer.format(bDate);
                user.setBirthday(bDateStr);
            } else {
                // The stored birthday is parsed with the same month.day.year pattern; if either
                // parse throws, the birthday is left unset on the user.
                bDate = formatOur.parse(SharedPreferencesAPI.getBDay());
                bDateStr = formatServer.format(bDate);
                user.setBirthday(bDateStr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With a new photo picked, no photo URL is set here; the image itself goes to
        // Server.updateUser through photoUri.
        if (photoUri == null) {
            user.setPhoto(SharedPreferencesAPI.getImage());
        }

        // Account type and id always come from storage; the id is turned into a string by
        // concatenation.
        user.setRegtipeid(SharedPreferencesAPI.getRegtipeid());
        user.setId(SharedPreferencesAPI.getId()+"");
        user.setSex(sex);
        return user;
    }

    /**
     * Shows the date dialog; its choice comes back through the static populateSetDate, not through
     * this instance.
     */
    public void selectDate() {
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Writes month.day.year without zero padding, e.g. 3.5.1990 for March 5; prepareData parses
     * this with the MM.dd.yyyy pattern.
     */
    public static void populateSetDate(int year, int month, int day) {
        etBirthday.setText(month + "." + day + "." + year);
    }

    /**
     * Static, so the system can recreate the dialog without an outer fragment; it opens on today's
     * date.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, so March arrives as 2 and is shifted to 3 here.
            populateSetDate(year, month + 1, day);
        }
    }

    /**
     * Fails only when the password field is empty, and shows its warning in that case.
     */
    private boolean checkFields() {
        boolean result = true;

        if (etPassowd.getText().toString().equalsIgnoreCase("")) {
            view.findViewById(R.id.warningPassword).setVisibility(View.VISIBLE);
            result = false;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment is shown, any login dialog still open is dismissed and the action
        // bar title is set.
        if (mainActivity.loginDialog != null) {
            mainActivity.loginDialog.dismiss();
        }
        mainActivity.application.setTitleActionBar("Профиль");
    }
}
