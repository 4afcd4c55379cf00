/*
 * Hosts the app's single activity. It sets up the database helper, the Facebook SDK, a custom
 * action bar and a drawer layout with a left and a right drawer, then shows a loading fragment;
 * afterLoading later installs the main content and both drawer fragments while a background thread
 * fills in category previews. The public static activity field gives code outside this class
 * access to the instance and its show* methods, which build borderless dialogs for login, support
 * tickets, feedback, redeeming presents and server responses. Login goes three ways: VK, Facebook,
 * or phone and password. On success, each stores the server's user through SharedPreferencesAPI,
 * refreshes the menu and points, and shows a success dialog. onActivityResult passes each result
 * to the Facebook callback manager, to VK, and to the photo pickers of the registration and
 * profile fragments.
 */
package pro.jalbevik.hotdog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.WriterException;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.backend.RetrofitApi;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.categories.Category;
import pro.jalbevik.hotdog.events.PreviewSelfieFragment;
import pro.jalbevik.hotdog.fragments.InfoFragment;
import pro.jalbevik.hotdog.fragments.LoadingFragment;
import pro.jalbevik.hotdog.fragments.MainFragment;
import pro.jalbevik.hotdog.fragments.MenuListFragment;
import pro.jalbevik.hotdog.fragments.ProfileFragment;
import pro.jalbevik.hotdog.fragments.RegistrationFragment;
import pro.jalbevik.hotdog.goods.Good;
import pro.jalbevik.hotdog.user.User;

/**
 * Keeps the fragment and dialog references that later callbacks need. The photo-picking fragments
 * are used by onActivityResult. mainFragment and menuFragment are refreshed after login. The open
 * login and enter dialogs are kept so that a new one can replace the old one.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created instance. The dialog builders below use it as
     * the Dialog context, and the VK and Facebook callbacks use it to reach the menu fragment and
     * the application object. A recreated activity overwrites it.
     */
    public static MainActivity activity;
    /**
     * Read only when the left drawer closes. If it is true, the right drawer is unlocked again;
     * otherwise the right drawer stays locked closed. Nothing in this class assigns it.
     */
    public static boolean isDescriptionScreen;

    /**
     * The current social-login dialog. showLoginDialog cancels the previous one before replacing
     * it, and the VK and Facebook success paths cancel it again after reading the profile.
     * showExitLogin uses its own local dialog, not this field.
     */
    public Dialog loginDialog;
    public Application application;
    public DrawerLayout mDrawerLayout;
    /**
     * Created in onCreate. The Facebook callback registered in showLoginDialog only fires when
     * onActivityResult forwards results to this manager.
     */
    private CallbackManager fbcallbackManager;
    /**
     * When true, the next VK token handled in onActivityResult calls
     * previewSelfieFragment.shareVK() instead of doing a server login. It is cleared right after
     * sharing.
     */
    private boolean vkLoginForPosting = false;
    /**
     * Set through setProfFragment. onActivityResult calls it for the profile photo request code,
     * so the profile fragment must register itself here before it launches its picker.
     */
    private ProfileFragment profFragment;
    private PreviewSelfieFragment previewSelfieFragment;
    /**
     * Set through setRegFragment. onActivityResult calls it for the registration photo request
     * code, so it must be set before that picker result arrives.
     */
    private RegistrationFragment regFragment;
    /**
     * Created in afterLoading. The VK and Facebook login results call updateFirstPresentVisible on
     * it, so those flows rely on afterLoading having run first.
     */
    private MainFragment mainFragment;
    /**
     * The phone-and-password dialog. It is kept so that showEnterDialog can cancel an earlier one.
     * While a request runs it is hidden rather than dismissed, so it can be shown again after a
     * failed login.
     */
    private Dialog enterDialog;
    private MenuListFragment menuFragment;

    /**
     * Exposes the shared CallbackManager so other code can register Facebook callbacks, which this
     * activity's onActivityResult feeds.
     */
    public CallbackManager getFbcallbackManager() {
        return fbcallbackManager;
    }

    /**
     * Does not start a VK login itself. It arms vkLoginForPosting and stores the fragment, so that
     * the next successful VK token handled in onActivityResult calls shareVK() on it instead of
     * logging in to the server.
     */
    public void vkSelfiewLogin(PreviewSelfieFragment previewSelfieFragment) {
        vkLoginForPosting = true;
        this.previewSelfieFragment = previewSelfieFragment;
    }

    /**
     * Returns null until afterLoading has created the menu fragment.
     */
    public MenuListFragment getMenuFragment() {
        return menuFragment;
    }

    public void setRegFragment(RegistrationFragment regFragment) {
        this.regFragment = regFragment;
    }

    /**
     * With an empty fragment back stack, back opens the exit confirmation instead of finishing the
     * activity. Otherwise it closes the left drawer and pops one fragment, for example the
     * RegistrationFragment pushed from the login dialog.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) showExitLogin();
        else {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default action bar is hidden before the Application object sets up its custom action
        // bar for this activity.
        getSupportActionBar().hide();
        // The database helper is registered first so that later DAO calls through
        // HelperFactory.getHelper(), such as those in afterLoading, find it. onDestroy releases
        // it.
        HelperFactory.setHelper(getApplicationContext());
        // The Facebook SDK is initialised before the layout is inflated and before the
        // CallbackManager is created further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main_with_fragment);
        // The static reference is assigned before the custom action bar setup and the drawer
        // listener, both of which may reach the activity through it.
        activity = this;
        application = (Application) getApplication();
        application.setCustomActionBar(this);
        fbcallbackManager = CallbackManager.Factory.create();
        // generateDrawer must run after setContentView because it looks up drawer_layout. It
        // stores the result in mDrawerLayout, which onBackPressed, afterLoading and
        // showLoginDialog use.
        generateDrawer();
        FragmentManager fragmentManager = getFragmentManager();

        // Only a LoadingFragment is shown at first. afterLoading later replaces content_frame and
        // fills both drawer containers.
        fragmentManager.beginTransaction().replace(R.id.content_frame, new LoadingFragment()).commit();

        Util.getHashFacebook(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each time the activity is destroyed, the Facebook session is logged out and the database
        // helper registered in onCreate is released.
        LoginManager.getInstance().logOut();
        HelperFactory.releaseHelper();
    }

    /**
     * Builds an exit confirmation from exit_dialog. In that layout, btnVkontakte ends the whole
     * process with System.exit(1) and btnFacebook only cancels. The local dialog shadows the
     * loginDialog field, so the listener cancels only this dialog.
     */
    private void showExitLogin() {
        Dialog loginDialog = new Dialog(this);
        View.OnClickListener onClickLoginDialog = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnVkontakte) System.exit(1);
                else loginDialog.cancel();
            }
        };
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.exit_dialog);
        loginDialog.findViewById(R.id.btnVkontakte).setOnClickListener(onClickLoginDialog);
        loginDialog.findViewById(R.id.btnFacebook).setOnClickListener(onClickLoginDialog);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        loginDialog.show();
    }

    /**
     * Shows a dialog the user cannot leave. Outside touches and the back key are ignored, and its
     * only button opens the app's store page through an ACTION_VIEW intent without closing the
     * dialog.
     */
    public void showUpdateVersionDialog() {
        final Dialog responseDialog = new Dialog(activity);
        responseDialog.setCanceledOnTouchOutside(false);
        responseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        responseDialog.setContentView(R.layout.update_app_dialog);
        responseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener returns true for KEYCODE_BACK on both key-down and key-up, which
                // stops the back key from dismissing the dialog. Every other key passes through.
                // The response, login and enter dialogs use the same listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        responseDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new
                                                                                  android.view.View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pro.jalbevik.hotdog")));
                                                                                      }
                                                                                  });
        responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        responseDialog.show();
    }


    /**
     * Support-ticket dialog. The button reads the title and message, then an AsyncTask dismisses
     * the dialog, sends the ticket with the stored user id as text, and shows the server's message
     * in a success dialog.
     */
    public void showTiketDialog() {
        final Dialog tiketDialog = new Dialog(activity);
        tiketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tiketDialog.setContentView(R.layout.tiket_dialog);

        final EditText etTitle = (EditText) tiketDialog.findViewById(R.id.etTitle);
        final EditText etMessage = (EditText) tiketDialog.findViewById(R.id.etMessage);
        tiketDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new
                                                                               android.view.View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(View v) {
                                                                                       // Appending an empty string turns the Editable into
                                                                                       // a String. It is taken on the UI thread before the
                                                                                       // background work starts.
                                                                                       final String title = etTitle.getText() + "";
                                                                                       final String message = etMessage.getText() + "";
                                                                                       new AsyncTask<Void, Void, String>() {
                                                                                           @Override
                                                                                           protected void onPreExecute() {
                                                                                               super.onPreExecute();
                                                                                               // onPreExecute runs on the UI thread, so the dialog
                                                                                               // is gone before the request is sent.
                                                                                               tiketDialog.dismiss();
                                                                                           }

                                                                                           @Override
                                                                                           protected String doInBackground(Void... params) {
                                                                                               // The numeric id from SharedPreferencesAPI is sent
                                                                                               // as text, so 42 becomes "42".
                                                                                               return RetrofitApi.ticket(SharedPreferencesAPI.getId() + "", title, message);
                                                                                           }

                                                                                           @Override
                                                                                           protected void onPostExecute(String jsonObject) {
                                                                                               super.onPostExecute(jsonObject);
                                                                                               // Any body that is not a JSON object with a message
                                                                                               // string ends up in the catch, including one that
                                                                                               // cannot be parsed. In that case a generic
                                                                                               // connection error dialog is shown instead.
                                                                                               try {
                                                                                                   JSONObject response = new JSONObject(jsonObject);
                                                                                                   activity.showSucsesResponseDialog("Успешно", response.getString("message"));
                                                                                               } catch (JSONException e) {
                                                                                                   e.printStackTrace();
                                                                                                   activity.showErrorResponseDialog("Ошибка", "Ошибка подключения");
                                                                                               }
                                                                                           }


                                                                                       }.execute();

                                                                                   }
                                                                               });
        tiketDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        tiketDialog.show();
    }


    /**
     * Feedback dialog with a good/bad toggle. The two image buttons swap the highlighted pictures
     * and record the choice. The send button posts the text with the choice encoded as "1" or "0".
     */
    public void showFeedbackDialog() {
        final Dialog responseDialog = new Dialog(activity);
        responseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        responseDialog.setContentView(R.layout.feedback_dialog);
        // A one-element array lets the anonymous click listeners change a flag captured from this
        // method. It starts true, so sending without touching either button counts as positive
        // feedback.
        final boolean[] goodFeedback = {true};

        final ImageView ivGood = (ImageView) responseDialog.findViewById(R.id.ivGood);
        final ImageView ivBad = (ImageView) responseDialog.findViewById(R.id.ivBad);
        final EditText etFeedback = (EditText) responseDialog.findViewById(R.id.etFeedback);
        responseDialog.findViewById(R.id.btnGood).setOnClickListener(new
                                                                             android.view.View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {
                                                                                     // Loads the highlighted good picture and the plain
                                                                                     // bad one, so only one of the pair looks selected.
                                                                                     Glide.with(MainActivity.this).load(R.drawable.good_pick).into(ivGood);
                                                                                     Glide.with(MainActivity.this).load(R.drawable.bad).into(ivBad);
                                                                                     goodFeedback[0] = true;
                                                                                 }
                                                                             });
        responseDialog.findViewById(R.id.btnBad).setOnClickListener(new android.view.View.OnClickListener()

                                                                    {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // The mirror of the good button: the bad picture is
                                                                            // highlighted and the flag is cleared.
                                                                            Glide.with(MainActivity.this).load(R.drawable.good).into(ivGood);
                                                                            Glide.with(MainActivity.this).load(R.drawable.bad_pick).into(ivBad);
                                                                            goodFeedback[0] = false;
                                                                        }
                                                                    });
        responseDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new

                                                                                  android.view.View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          // The text is read on the UI thread before the
                                                                                          // dialog is dismissed. The flag is read later, in
                                                                                          // doInBackground, after the dialog has closed.
                                                                                          final String feedback = etFeedback.getText() + "";
                                                                                          responseDialog.dismiss();
                                                                                          new AsyncTask<Void, Void, String>() {
                                                                                              @Override
                                                                                              protected String doInBackground(Void... params) {
                                                                                                  // For example, choosing bad and sending "cold" posts
                                                                                                  // feedback "cold" with positive "0".
                                                                                                  String positive = goodFeedback[0] ? "1" : "0";
                                                                                                  return RetrofitApi.feedback(SharedPreferencesAPI.getId() + "", feedback, positive);
                                                                                              }

                                                                                              @Override
                                                                                              protected void onPostExecute(String jsonObject) {
                                                                                                  super.onPostExecute(jsonObject);
                                                                                                  try {
                                                                                                      JSONObject response = new JSONObject(jsonObject);
                                                                                                      activity.showSucsesResponseDialog("Успешно", response.getString("message"));
                                                                                                  } catch (JSONException e) {
                                                                                                      e.printStackTrace();
                                                                                                      activity.showErrorResponseDialog("Ошибка", "Ошибка подключения");
                                                                                                  }
                                                                                              }


                                                                                          }.execute();

                                                                                      }
                                                                                  });
        responseDialog.getWindow().

                setBackgroundDrawable(new ColorDrawable(0x0)

                );
        responseDialog.show();

    }


    /**
     * Success dialog used by the ticket, feedback and all three login flows. It ignores outside
     * touches and the back key. Its button cancels the dialog and also pops the top fragment off
     * the back stack, if there is one, so confirming also leaves the screen that led here.
     */
    public void showSucsesResponseDialog(String status, String message) {
        final Dialog responseDialog = new Dialog(activity);
        responseDialog.setCanceledOnTouchOutside(false);

        responseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        responseDialog.setContentView(R.layout.response_dialog);
        ((TextView) responseDialog.findViewById(R.id.tvMessage)).setText(message);
        ((TextView) responseDialog.findViewById(R.id.tvTitleNew1)).setText(status);
        responseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
               if (keyCode == KeyEvent.KEYCODE_BACK) {
                   return true;
               } else {
                   return false;
                        }
            }
        });
        responseDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new
                                                                                  android.view.View.OnClickListener() {
                                                                                      @Override
                                                                                      public void onClick(View v) {
                                                                                          responseDialog.cancel();
                                                                                          activity.getFragmentManager().popBackStack();
                                                                                      }
                                                                                  });
        responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        responseDialog.show();
    }

    /**
     * Uses the same response_dialog layout as the success dialog, but hides the logo and shows the
     * error image. Its button only cancels and leaves the back stack as it is.
     */
    public void showErrorResponseDialog(String status, String message) {
        final Dialog responseDialog = new Dialog(activity);
        responseDialog.setCanceledOnTouchOutside(false);

        responseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        responseDialog.setContentView(R.layout.response_dialog);
        responseDialog.findViewById(R.id.ivLogo).setVisibility(View.GONE);
        responseDialog.findViewById(R.id.ivError).setVisibility(View.VISIBLE);
        ((TextView) responseDialog.findViewById(R.id.tvMessage)).setText(message);
        ((TextView) responseDialog.findViewById(R.id.tvTitleNew1)).setText(status);
        responseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        responseDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseDialog.cancel();
            }
        });
        responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        responseDialog.show();

    }

    /**
     * Shown by the present dialogs when the server answers with a success value other than 1. Its
     * button only cancels.
     */
    public void showLowBalanceDialog() {
        final Dialog lowBalanceDialog = new Dialog(activity);
        lowBalanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lowBalanceDialog.setContentView(R.layout.low_balance_dialog);

        lowBalanceDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lowBalanceDialog.cancel();
            }
        });

        lowBalanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        lowBalanceDialog.show();
    }

    /**
     * Confirmation for the first present. It sends takepresent with a null good id and "0" points.
     * Pressing OK hides both buttons and shows the progress bar, so the request cannot be sent a
     * second time from this dialog.
     */
    public void showAreYouSureGetPresentDialog(final String presentID, final String userID) {
        final Dialog areYouSureDialog = new Dialog(activity);
        areYouSureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        areYouSureDialog.setContentView(R.layout.are_you_sure_dialog);

        areYouSureDialog.findViewById(R.id.btnFacebook).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areYouSureDialog.cancel();
            }
        });
        areYouSureDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
        final Button btnOk = (Button) areYouSureDialog.findViewById(R.id.btnVkontakte);
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areYouSureDialog.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                areYouSureDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        // Runs off the UI thread; the returned object is handled in onPostExecute.
                        return Server.takepresent(userID, null, presentID, "0");
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        // The confirmation closes before any follow-up dialog. A success value of
                        // 1 leads to the QR dialog for taked_id, and any other success value is
                        // treated as a low balance. A missing success or taked_id key falls
                        // through to the error dialog, which shows the server's message or an
                        // empty string if there is none.
                        areYouSureDialog.cancel();
                        try {
                            if (jsonObject.getInt("success") == 1)
                                showQRDialog(jsonObject.getString("taked_id"));
                            else showLowBalanceDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorResponseDialog("Ошибка", jsonObject.optString("message"));
                        }
                    }
                }.execute();
            }
        });

        TextView tvDescription = ((TextView) areYouSureDialog.findViewById(R.id.tvDescription));
        // The layout's default description is replaced with a fixed text saying that the first
        // present can be received only once.
        tvDescription.setText("Первый подарок можно получить только один раз!");

        // The transparent window background is applied only when the stored id is not -1;
        // otherwise the dialog keeps the default window background.
        if (SharedPreferencesAPI.getId() != -1) {
            areYouSureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        }
        areYouSureDialog.show();
    }

    /**
     * Same flow as showAreYouSureGetPresentDialog, but for a good bought with points. goodID,
     * presentID and points are sent unchanged, and the description shows the point cost.
     */
    public void showAreYouSureDialog(final String points, final String goodID, final String presentID, final String userID) {
        final Dialog areYouSureDialog = new Dialog(activity);
        areYouSureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        areYouSureDialog.setContentView(R.layout.are_you_sure_dialog);

        areYouSureDialog.findViewById(R.id.btnFacebook).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areYouSureDialog.cancel();
            }
        });
        areYouSureDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
        final Button btnOk = (Button) areYouSureDialog.findViewById(R.id.btnVkontakte);
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areYouSureDialog.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
                areYouSureDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        // Unlike the first-present dialog, this call passes the real good id and
                        // point cost.
                        return Server.takepresent(userID, goodID, presentID, points);
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        areYouSureDialog.cancel();
                        try {
                            if (jsonObject.getInt("success") == 1)
                                showQRDialog(jsonObject.getString("taked_id"));
                            else showLowBalanceDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorResponseDialog("Ошибка", jsonObject.optString("message"));
                        }
                    }
                }.execute();
            }
        });

        TextView tvDescription = ((TextView) areYouSureDialog.findViewById(R.id.tvDescription));
        // Every capital N in the layout's description is replaced by the points value. For
        // example, "Spend N" with points "150" becomes "Spend 150". Any other capital N in that
        // text is replaced as well.
        tvDescription.setText(tvDescription.getText().toString().replace("N", "" + points));
        if (SharedPreferencesAPI.getId() != -1) {
            areYouSureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        }
        areYouSureDialog.show();
    }

    /**
     * Shows the redemption QR. The dialog is shown before its text and image are filled in, which
     * works because the views exist as soon as setContentView has run.
     */
    public void showQRDialog(String takepresentID) {
        View closeButton;
        final View dialog = getLayoutInflater().inflate(R.layout.private_qr, null);
        final Dialog qrDialog = new Dialog(this);
        qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qrDialog.setContentView(dialog);
        qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        qrDialog.show();

        closeButton = dialog.findViewById(R.id.btnFacebook);
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing also asks Server.updateUserData to refresh the user's data for this
                // activity.
                qrDialog.cancel();
                Server.updateUserData(MainActivity.this);
            }

        });
        ((TextView) dialog.findViewById(R.id.description)).setText("Покажите этот QR официанту и он принесет вам подарок!");

        ImageView imageView = (ImageView) dialog.findViewById(R.id.private_qr);

        Bitmap bitmap;
        try {
            // The taked_id string is encoded into the QR bitmap. If encoding throws
            // WriterException, the image view stays empty while the dialog remains open with its
            // text and close button.
            bitmap = Util.encodeAsBitmap(takepresentID);
            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the DrawerLayout, enlarges both drawers' drag edges through reflection, and installs a
     * listener that keeps only one drawer usable at a time.
     */
    private void generateDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // widen the edge area from which each drawer can be dragged open
        try {
            // Reads the private mLeftDragger field and its mEdgeSize, then sets the size to five
            // times its current value, so 20 px becomes 100 px. Any failure, such as a missing
            // field, is printed and the default edge is kept.
            java.lang.reflect.Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

            java.lang.reflect.Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            mEdgeSize.setInt(draggerObj, edge * 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same steps for the right drawer's dragger. Each side has its own try block, so a
            // failure on one side does not stop the other.
            java.lang.reflect.Field mDragger = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

            java.lang.reflect.Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            mEdgeSize.setInt(draggerObj, edge * 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locking rules: opening one drawer locks the other closed, and closing the right drawer
        // unlocks the left. Closing the left drawer unlocks the right only when
        // isDescriptionScreen is true. Elsewhere the right drawer stays locked, as afterLoading
        // left it.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The opened view is compared with the left_drawer container. If it matches, the
                // END side is locked; any other drawer, meaning the right one, locks START.
                if (drawerView.equals(findViewById(R.id.left_drawer)))
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                else
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the right drawer re-enables the left. Closing the left drawer re-enables
                // the right only on the description screen; otherwise nothing is unlocked.
                if (drawerView.equals(findViewById(R.id.right_drawer)))
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);

                else if (isDescriptionScreen)
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (fbcallbackManager != null)
            fbcallbackManager.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (!VKSdk.onActivityResult(requestCode, resultCode, imageReturnedIntent, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // The VK token is saved under the key "token" before either branch runs, so both
                // selfie sharing and login can use it.
                res.saveTokenToSharedPreferences(activity, "token");
                // Posting mode: the token was requested to share a selfie. The selfie is shared
                // and the flag is cleared, and no server login happens.
                if (vkLoginForPosting) {
                    previewSelfieFragment.shareVK();
                    vkLoginForPosting = false;
                } else {
                    // Two users.get calls run as one batch. The first, for res.userId, supplies
                    // the id and names in responses[0]. The second asks for photo, birthday, sex,
                    // phone and email, and its responses[1] supplies the photo, bdate and sex read
                    // below.
                    final VKRequest request = VKApi.users().get(VKParameters.from(res.userId));
                    final VKRequest yourRequest = VKApi.users().get(VKParameters.from("fields", "photo_100,bdate,sex,phone,email"));
                    VKBatchRequest batch = new VKBatchRequest(request, yourRequest);
                    batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() {
                        @Override
                        public void onComplete(VKResponse[] responses) {
                            super.onComplete(responses);
                            try {
                                // Takes the first user object from each response array. The name
                                // is written straight into the menu's static view before the
                                // server login takes place.
                                JSONObject ob = new JSONObject(responses[0].responseString).getJSONArray("response").getJSONObject(0);
                                ((TextView) MenuListFragment.view.findViewById(R.id.tvUserName)).setText(ob.getString("first_name") + " " + ob.getString("last_name"));
                                JSONObject obj = new JSONObject(responses[1].responseString).getJSONArray("response").getJSONObject(0);
                                // The VK avatar URL is loaded into the menu's logo view with Glide
                                // while the server request is still pending.
                                Glide.with(activity).load(obj.getString("photo_100")).into((ImageView) MenuListFragment.view.findViewById(R.id.ivLogo));
                                // bday and sex start empty. They both stay empty if bdate is
                                // missing, because that first getString throws into the ignored
                                // catch.
                                String bday = "", sex = "";

                                try {
                                    bday = obj.getString("bdate");
                                    // VK sex "2" maps to "1", and any other value maps to "2". The
                                    // birthday is then reformatted, so "15.03.1990" becomes
                                    // "1990-03-15 00:00:00". If the date does not parse, sex is
                                    // already set and bday keeps VK's raw string.
                                    if (obj.getString("sex").equalsIgnoreCase("2"))
                                        sex = "1";
                                    else sex = "2";
                                    SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat formatVK = new SimpleDateFormat("dd.MM.yyyy");
                                    Date vkDate = formatVK.parse(bday);
                                    bday = formatServer.format(vkDate);
                                } catch (Exception ignored) {
                                }

                                final User user = new User();
                                // Registration type "1" is used for VK, and Facebook uses "2". The
                                // social id is VK's numeric id as text.
                                user.setRegtipeid("1");
                                user.setSocialid(ob.getInt("id") + "");
                                user.setPhoto(obj.getString("photo_100"));
                                user.setName(ob.getString("first_name") + " " + ob.getString("last_name"));
                                user.setSex(sex);
                                user.setBirthday(bday);
                                new AsyncTask<Void, Void, JSONObject>() {
                                    @Override
                                    protected JSONObject doInBackground(Void... params) {
                                        return Server.socialLogin(user);
                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject responseLogin) {
                                        Log.d("myLogs", responseLogin.toString());
                                        try {
                                            if (responseLogin.has("events_status")) {
                                                JSONArray eventStatuses = responseLogin.getJSONArray("events_status");
                                                Server.syncEventStatuses(eventStatuses);
                                            }
                                            User user = SharedPreferencesAPI.parseUserFromJson(responseLogin.getJSONObject("user"));
                                            SharedPreferencesAPI.saveAuth(user);
                                            activity.getMenuFragment().updateUserData();
                                            activity.application.updatePointsinActionBar();
                                            mainFragment.updateFirstPresentVisible();
                                            activity.showSucsesResponseDialog("Успешно", responseLogin.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        registerToken();
                                        super.onPostExecute(responseLogin);
                                    }
                                }.execute();
                                // The login dialog is cancelled once the server request has
                                // started, not when it finishes. An exception anywhere above, such
                                // as a missing field, skips this line and lands in the outer
                                // catch.
                                loginDialog.cancel();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                            super.onError(error);
                        }
                    });
                }
            }

            // A VK login error is ignored here. The login dialog was already closed when the VK
            // button was tapped.
            @Override
            public void onError(VKError error) {
            }
        })) {
            // super is only called for results that VK did not handle.
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
        // Photo picks for registration and profile. The chosen image's Uri is stored on the
        // fragment, and the stream is decoded without options into a Bitmap and shown in the
        // fragment's photo view. Results other than RESULT_OK are ignored.
        switch (requestCode) {
            case Constants.SELECT_PHOTO_REQUEST_CODE_REGISTER:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        regFragment.setPhotoUri(imageUri);
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        // The stream is closed before the bitmap reaches the view. An IOException
                        // from opening or closing is printed and leaves the previous photo
                        // showing, although the Uri has already been stored by then.
                        imageStream.close();
                        regFragment.getIvPhoto().setImageBitmap(selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Same steps for the profile fragment's photo update, using profFragment instead of
            // regFragment.
            case Constants.SELECT_PHOTO_REQUEST_CODE_UPDATE:
                if (resultCode == RESULT_OK) {
                    try {
                        final Uri imageUri = imageReturnedIntent.getData();
                        profFragment.setPhotoUri(imageUri);
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        profFragment.getIvPhoto().setImageBitmap(selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Called once loading has finished. It starts a background thread that writes preview text
     * into categories. On the calling thread, it replaces the loading fragment with MainFragment
     * and fills the left and right drawers.
     */
    public void afterLoading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Category> categories = HelperFactory.getHelper().getCategoryDAO().getAllCategory();
                    for (Category category : categories) {
                        // Only categories of type 2 get a preview: the titles of up to the first
                        // two goods, joined by a comma, followed by an ellipsis. Goods A, B and C
                        // give "A, B...", a single good A gives "A...", and no goods give "...".
                        // Each category is saved back through the DAO.
                        if (category.getType() == 2) {
                            List<Good> goods = HelperFactory.getHelper().getGoodsDAO().getGoodsByCategoryId(category.getId());
                            String goodsStr = "";
                            if (goods.size() > 0 && (goods.get(0) != null))
                                goodsStr = goods.get(0).getTitle();
                            if (goods.size() > 1 && (goods.get(1) != null))
                                goodsStr = goodsStr + ", " + goods.get(1).getTitle();
                            goodsStr = goodsStr + "...";
                            category.setGoods(goodsStr);
                            HelperFactory.getHelper().getCategoryDAO().update(category);
                        }
                    }

                } catch (SQLException e1) {
                    // An SQLException ends the loop. Categories after the failing one keep their
                    // previous preview.
                    e1.printStackTrace();
                }
            }
        }).start();

        FragmentManager fragmentManager = getFragmentManager();

        // The new fragment instances are kept in fields because the login callbacks and
        // getMenuFragment call methods on them later.
        menuFragment = new MenuListFragment();
        mainFragment = new MainFragment();
        // commitAllowingStateLoss lets these transactions run even after the activity has saved
        // its state. The cost is that the change is not restored if that state is later used.
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.left_drawer, menuFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().replace(R.id.right_drawer, new InfoFragment()).commitAllowingStateLoss();
        // The right drawer starts locked closed. The drawer listener unlocks it only after the
        // left drawer closes on a description screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

    }

    public void setProfFragment(ProfileFragment profFragment) {
        this.profFragment = profFragment;
    }

    /**
     * Sends the stored user id, the fixed value "2" and the current Firebase instance token. It is
     * called after each VK or Facebook social-login response, whether or not the response could be
     * stored. getToken() can return null before a token has been generated.
     */
    public void registerToken() {
        RetrofitApi.registrationToken(SharedPreferencesAPI.getId() + "", "2", FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Shows the social-login dialog after closing the left drawer. Any earlier login dialog is
     * cancelled first, so only one is open. Outside touches and the back key are ignored, so only
     * its buttons close it.
     */
    public void showLoginDialog() {
        activity.mDrawerLayout.closeDrawer(GravityCompat.START);
        if (loginDialog != null) loginDialog.cancel();
        loginDialog = new Dialog(activity);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // One listener serves four buttons, told apart by view id. After whichever branch has run,
        // the final cancel closes the login dialog.
        View.OnClickListener onClickLoginDialog = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnVkontakte) {
                    // Starts VK login with the wall and photos scopes, and the result comes back
                    // through onActivityResult. Any Facebook session is logged out as well.
                    VKSdk.login(activity, "wall", "photos");
                    LoginManager.getInstance().logOut();
                }
                if (view.getId() == R.id.btnFacebook) {
                    // Facebook login: logs out, registers the result callback on
                    // fbcallbackManager, then starts login with the public_profile and
                    // user_birthday read permissions. The result reaches the callback through
                    // onActivityResult.
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().registerCallback(fbcallbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    Log.d("Login", "Success");
                                    // After login, a /me request for id, name, birthday and gender
                                    // runs first. Its callback then requests /me/picture, and the
                                    // user is built and sent to the server only inside that second
                                    // callback.
                                    GraphRequest request = GraphRequest.newMeRequest(
                                            loginResult.getAccessToken(),

                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        final JSONObject object,
                                                        GraphResponse response) {
                                                    try {
                                                        Bundle params = new Bundle();
                                                        // redirect=false makes the picture endpoint return
                                                        // JSON with a data.url field instead of redirecting
                                                        // to the image, which is why the URL is read from
                                                        // the data object.
                                                        params.putBoolean("redirect", false);
                                                        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/picture", params, HttpMethod.GET, new GraphRequest.Callback() {
                                                            @Override
                                                            public void onCompleted(GraphResponse response) {
                                                                try {
                                                                    ((TextView) MenuListFragment.view.findViewById(R.id.tvUserName)).setText(object.getString("name"));
                                                                    Glide.with(activity).load(response.getJSONObject().getJSONObject("data").getString("url")).into((ImageView) MenuListFragment.view.findViewById(R.id.ivLogo));
                                                                    final User user = new User();
                                                                    // Registration type "2" marks Facebook. The id is
                                                                    // read as a long and sent as text.
                                                                    user.setRegtipeid("2");
                                                                    user.setSocialid(object.getLong("id") + "");
                                                                    user.setPhoto(response.getJSONObject().getJSONObject("data").getString("url"));
                                                                    user.setName(object.getString("name"));
                                                                    String sex = "";
                                                                    // Gender "male" maps to "1", "female" maps to "2",
                                                                    // and anything else maps to an empty string. A
                                                                    // missing gender key throws, and the catch below
                                                                    // skips the rest of the login.
                                                                    if (object.getString("gender").equalsIgnoreCase("male"))
                                                                        sex = "1";
                                                                    else if (object.getString("gender").equalsIgnoreCase("female"))
                                                                        sex = "2";
                                                                    user.setSex(sex);
                                                                    // A birthday that is missing or cannot be parsed is
                                                                    // ignored, and the user is sent without one.
                                                                    try {
                                                                        user.setBirthday(Util.parseDateFromFacebook(object));
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    new AsyncTask<Void, Void, JSONObject>() {
                                                                        @Override
                                                                        protected JSONObject doInBackground(Void... params) {
                                                                            return Server.socialLogin(user);
                                                                        }

                                                                        @Override
                                                                        protected void onPostExecute(JSONObject responseLogin) {
                                                                            // Same handling as the VK path: it syncs event
                                                                            // statuses when present, stores the user, and
                                                                            // refreshes the menu, points and first-present
                                                                            // visibility before showing the message.
                                                                            // registerToken runs even if one of these steps
                                                                            // throws.
                                                                            try {
                                                                                if (responseLogin.has("events_status")) {
                                                                                    JSONArray eventStatuses = responseLogin.getJSONArray("events_status");
                                                                                    Server.syncEventStatuses(eventStatuses);
                                                                                }
                                                                                User user = SharedPreferencesAPI.parseUserFromJson(responseLogin.getJSONObject("user"));
                                                                                SharedPreferencesAPI.saveAuth(user);
                                                                                activity.getMenuFragment().updateUserData();
                                                                                activity.application.updatePointsinActionBar();
                                                                                mainFragment.updateFirstPresentVisible();
                                                                                activity.showSucsesResponseDialog("Успешно", responseLogin.getString("message"));
                                                                            } catch (JSONException | SQLException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            registerToken();
                                                                            super.onPostExecute(responseLogin);
                                                                        }
                                                                    }.execute();

                                                                } catch (JSONException e1) {
                                                                    e1.printStackTrace();
                                                                }
                                                            }
                                                        }).executeAsync();
                                                        // By the time this runs, the click listener's final
                                                        // cancel has already closed the dialog.
                                                        loginDialog.cancel();

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "id,name,birthday,gender");
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                }
                            });
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_birthday"));
                }
                if (view.getId() == R.id.btnRegister) {
                    // Registration replaces the main content and is added to the back stack, so
                    // back returns to the previous content.
                    activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new RegistrationFragment()).addToBackStack(null).commit();
                }
                // showEnterDialog only hides this dialog, and the cancel that follows closes it.
                // This is why the enter dialog's back button builds a new login dialog.
                if (view.getId() == R.id.btnEnter)
                    showEnterDialog();
                // Runs for every button, including VK and Facebook, so the dialog is already gone
                // while the social login is in progress.
                loginDialog.cancel();
            }
        };
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.login_dialog);
        loginDialog.findViewById(R.id.btnVkontakte).setOnClickListener(onClickLoginDialog);
        loginDialog.findViewById(R.id.btnFacebook).setOnClickListener(onClickLoginDialog);
        loginDialog.findViewById(R.id.btnEnter).setOnClickListener(onClickLoginDialog);
        loginDialog.findViewById(R.id.btnRegister).setOnClickListener(onClickLoginDialog);
        // Close only cancels the dialog and starts no login.
        loginDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.cancel();
            }
        });
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        loginDialog.show();
    }

    /**
     * Phone-and-password login. The login dialog is hidden and any previous enter dialog is
     * cancelled. Like the login dialog, this one ignores outside touches and the back key.
     */
    private void showEnterDialog() {
        loginDialog.hide();
        if (enterDialog != null) enterDialog.cancel();
        enterDialog = new Dialog(activity);
        enterDialog.setCanceledOnTouchOutside(false);
        enterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enterDialog.setContentView(R.layout.login_by_phone_dialog);
        final EditText etPhone = (EditText) enterDialog.findViewById(R.id.etPhone);
        final EditText etPassword = (EditText) enterDialog.findViewById(R.id.etPassword);
        enterDialog.findViewById(R.id.btnVkontakte).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden, not dismissed, so a failed login can show the same dialog
                // again with the entered values still in place.
                enterDialog.hide();
                final String phone = etPhone.getText().toString();
                final String password = etPassword.getText().toString();
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        return Server.login(phone, password);
                    }

                    @Override
                    protected void onPostExecute(JSONObject responseJson) {
                        try {
                            // On success 1, event statuses are synced when present, the user is
                            // stored, the success dialog is shown, and the menu and points are
                            // refreshed; the hidden enter dialog is left as it is. Any other value
                            // shows the server's message and brings the enter dialog back. A JSON
                            // or SQL error ends the request with the dialog still hidden.
                            if (responseJson.getInt("success") == 1) {
                                if (responseJson.has("events_status")) {
                                    JSONArray eventStatuses = responseJson.getJSONArray("events_status");
                                    Server.syncEventStatuses(eventStatuses);
                                }
                                SharedPreferencesAPI.saveAuth(SharedPreferencesAPI.parseUserFromJson(responseJson.getJSONObject("user")));
                                activity.showSucsesResponseDialog("Успешно", responseJson.getString("message"));
                                activity.getMenuFragment().updateUserData();
                                activity.application.updatePointsinActionBar();
                            } else {
                                activity.showErrorResponseDialog("Ошибка", responseJson.getString("message"));
                                enterDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        super.onPostExecute(responseJson);
                    }
                }.execute();
            }
        });
        enterDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Back returns to the social-login dialog. This dialog is cancelled, and showLoginDialog
        // builds a new login dialog after cancelling the old hidden one.
        enterDialog.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDialog.cancel();
                showLoginDialog();
            }
        });
        enterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        enterDialog.show();
    }
}
