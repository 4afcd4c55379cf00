/*
 * Collects a new user's details, validates them and registers the account with the server.
 * onCreateView builds the view once and wires the fields, the photo picker, the date dialog and
 * the sex toggles, which keep the sex field in step. register checks the form with checkFields,
 * builds a User with regtipeid "3", and sends it with photoUri on a background thread. On success,
 * the returned user is stored as the signed-in account and the menu is refreshed. The picked image
 * reaches this fragment only through setPhotoUri, and the chosen date only through the static
 * etBirthday.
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
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class RegistrationFragment extends Fragment {

    /**
     * Read and write storage are requested as one pair, though only write access decides whether
     * to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Cached so later onCreateView calls return the same, already wired view with typed input
     * intact.
     */
    private View view;
    /**
     * Warnings that checkFields shows or hides; the name warning is looked up on each check
     * instead.
     */
    private View warningPassword, warningPhone, warningPasswordCheck;
    private MainActivity mainActivity;
    /**
     * Sex code sent with the registration: "1" male, "2" female, kept in step with the toggles.
     */
    private String sex = "1";
    private EditText etFirstName, etSecondName, etEmail, etPhone, etPassowd, etPasswrodCheck;
    /**
     * Static so populateSetDate, called from the static dialog class, can write to it; it belongs
     * to the instance of this class that last built its view.
     */
    private static TextView etBirthday;
    private ImageView ivPhoto;
    private Button btnRegister;
    private ToggleButton male, female;
    /**
     * Image to upload with the registration; when none was picked it stays null and
     * Server.registerUser receives null.
     */
    private Uri photoUri;

    /**
     * Called from outside, since the picker result returns to the activity rather than to this
     * fragment.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Asks for storage access only when write permission is missing; the answer arrives later
     * under request code 1.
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

    public ImageView getIvPhoto() {
        return ivPhoto;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a MainActivity host; the reference is used to register this fragment, dismiss
        // the login dialog and set the title.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs once per instance; later calls skip straight to returning the cached view.
        if (view == null) {
            // Registers this instance with the activity before the picker can be opened.
            mainActivity.setRegFragment(this);
            // Inflated with no parent, so the view is not attached here; the caller places the
            // returned view.
            view = inflater.inflate(R.layout.registration_fragment, null);
            view.findViewById(R.id.loadingfragment).setVisibility(View.GONE);

            etFirstName = (EditText) view.findViewById(R.id.etFirstName);
            etSecondName = (EditText) view.findViewById(R.id.etSecondName);
            etEmail = (EditText) view.findViewById(R.id.etEmail);
            etPhone = (EditText) view.findViewById(R.id.etPhone);
            etPassowd = (EditText) view.findViewById(R.id.etPassowd);
            etPasswrodCheck = (EditText) view.findViewById(R.id.etPasswrodCheck);

            etBirthday = (TextView) view.findViewById(R.id.etBirthday);
            etBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate();
                }
            });
            btnRegister = (Button) view.findViewById(R.id.btnRegister);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);

            warningPassword = view.findViewById(R.id.warningPassword);
            warningPasswordCheck = view.findViewById(R.id.warningPasswordCheck);
            warningPhone = view.findViewById(R.id.warningPhone);

            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhoto();
                }
            });

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    register();
                }
            });

            male = (ToggleButton) view.findViewById(R.id.edit_male);
            female = (ToggleButton) view.findViewById(R.id.edit_female);

            // Preselects from the stored sex: "0" or "1" gives male, anything else gives female
            // with sex "2". The listeners are set afterwards, so this does not trigger them.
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
                        // setChecked fires only on a change, so the partner listener's reply stops
                        // after one step.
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
        }
        return view;
    }

    /**
     * The permission request is asynchronous, and the picker opens without waiting. The result
     * arrives in the activity with request code SELECT_PHOTO_REQUEST_CODE_REGISTER.
     */
    private void pickPhoto() {
        verifyStoragePermissions(getActivity());
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        getActivity().startActivityForResult(photoPickerIntent, Constants.SELECT_PHOTO_REQUEST_CODE_REGISTER);
    }

    /**
     * Sends nothing when checkFields fails; otherwise it shows the overlay, builds the user
     * straight from the form and posts it.
     */
    private void register() {
        if (checkFields()) {
            view.findViewById(R.id.loadingfragment).setVisibility(View.VISIBLE);

            final User user = new User();
            // Joined with a space; an empty second name leaves a trailing space, e.g. "Ivan ".
            user.setName(etFirstName.getText() + " " + etSecondName.getText());
            user.setEmail(etEmail.getText().toString());
            user.setPassword(etPassowd.getText().toString());
            user.setPhone(etPhone.getText().toString());

            SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatOur = new SimpleDateFormat("MM.dd.yyyy");

            Date bDate;
            String bDateStr;

            try {
                // A picked date such as "3.5.1990" becomes "1990-03-05 00:00:00". With no date
                // picked, the stored birthday is parsed with the same form pattern, and a
                // ParseException leaves the birthday unset.
                if (!etBirthday.getText().toString().equalsIgnoreCase("")) {
                    bDate = formatOur.parse(etBirthday.getText().toString());
                    bDateStr = formatServer.format(bDate);
                    user.setBirthday(bDateStr);
                } else {
                    bDate = formatOur.parse(SharedPreferencesAPI.getBDay());
                    bDateStr = formatServer.format(bDate);
                    user.setBirthday(bDateStr);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            user.setSex(sex);
            // Fixed account type for sign-up through this form; ProfileFragment shows its password
            // field only for this value.
            user.setRegtipeid("3");

            // Runs Server.registerUser off the main thread; onPostExecute runs on the UI thread.
            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... params) {
                    return Server.registerUser(user, photoUri);
                }

                @Override
                protected void onPostExecute(JSONObject responseJson) {

                    try {
                        // On success, the reply's user is rebuilt field by field and stored. Each
                        // getString throws when its key is missing, which skips storing and the
                        // dialogs; only socialid is caught on its own.
                        if (responseJson.getInt("success") == 1) {
                            JSONObject jsonuser = (JSONObject) responseJson.get("user");

                            User user = new User();
                            user.setId(jsonuser.getString("id"));
                            user.setName(jsonuser.getString("name"));
                            user.setPhone(jsonuser.getString("phone"));
                            user.setEmail(jsonuser.getString("email"));
                            user.setPhoto(jsonuser.getString("image"));
                            user.setPoints(jsonuser.getString("points"));
                            user.setRegtipeid(jsonuser.getString("regtipe_id"));
                            user.setBirthday(jsonuser.getString("birthday"));

                            try {
                                user.setSocialid(jsonuser.getString("socialid"));
                            } catch (JSONException e) {
                                // socialid is optional
                            }

                            // Stored before the menu refresh below, so that call runs after the
                            // new account is saved.
                            SharedPreferencesAPI.saveAuth(user);

                            MainActivity.activity.showSucsesResponseDialog("Успешно", responseJson.getString("message"));
                            MainActivity.activity.getMenuFragment().updateUserData();
                        } else {
                            // Failure shows the server message and hides the overlay so the form
                            // can be edited and sent again.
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
    }

    /**
     * Checks the first name, the phone, the password and that the confirmation matches exactly;
     * email and second name are not checked. Each check hides its warning when it passes, so
     * earlier warnings clear on a retry.
     */
    private boolean checkFields() {

        boolean result = true;

        if (etFirstName.getText().toString().equalsIgnoreCase("")) {
            view.findViewById(R.id.warningName).setVisibility(View.VISIBLE);
            result = false;
        } else {
            view.findViewById(R.id.warningName).setVisibility(View.GONE);
        }

        if (etPhone.getText().toString().equalsIgnoreCase("")) {
            warningPhone.setVisibility(View.VISIBLE);
            result = false;
        } else {
            warningPhone.setVisibility(View.GONE);
        }

        if (etPassowd.getText().toString().equalsIgnoreCase("")) {
            warningPassword.setVisibility(View.VISIBLE);
            result = false;
        } else {
            warningPassword.setVisibility(View.GONE);
        }

        // Runs after the empty-password check and sets warningPassword again, so this check
        // decides its final visibility.
        if (!etPassowd.getText().toString().equals(etPasswrodCheck.getText().toString())) {
            warningPassword.setVisibility(View.VISIBLE);
            warningPasswordCheck.setVisibility(View.VISIBLE);
            result = false;
        } else {
            warningPassword.setVisibility(View.GONE);
            warningPasswordCheck.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public void onResume() {
        // Whenever the fragment is shown, any open login dialog is closed and the action bar title
        // is set.
        super.onResume();
        if (mainActivity.loginDialog != null) {
            mainActivity.loginDialog.dismiss();
        }
        mainActivity.application.setTitleActionBar("Регистрация");
    }

    /**
     * Opens the date dialog; the chosen date comes back through the static populateSetDate.
     */
    public void selectDate() {
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Writes month.day.year unpadded, e.g. 3.5.1990, which register parses with MM.dd.yyyy.
     */
    public static void populateSetDate(int year, int month, int day) {
        etBirthday.setText(month + "." + day + "." + year);
    }

    /**
     * Static nested class, so it has no outer instance; it opens on today's date.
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
            // Shifts the zero-based DatePicker month, so March's 2 is written as 3.
            populateSetDate(year, month + 1, day);
        }
    }
}
