/*
 * Startup screen that shows background images and a progress bar while the app pulls its data from
 * the server. A first background task registers the installation once, refreshes the stored user
 * and fetches the base data. Only if that succeeds are five further loads started in parallel,
 * along with a version check. Each of the five calls lodiangProgres when it finishes, and the
 * counter hands control to the activity's afterLoading when the fifth arrives. If the base load
 * fails, afterLoading is called at once and the five loads are skipped.
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.categories.Category;
import pro.jalbevik.hotdog.goods.Good;
import pro.jalbevik.hotdog.news.News;
import pro.jalbevik.hotdog.present.Present;

public class LoadingFragment extends Fragment {
    MainActivity activity;
    View view;

    /**
     * Number of the five startup loads that have finished; it is touched only in onPostExecute, so
     * only on the main thread.
     */
    int countOfFineshedAsyncTask = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here because onCreateView and the tasks' callbacks use it.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing view means the loading tasks start only once per instance.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.loading_screen, null);

        ImageView ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);

        Glide.with(activity)
                .load(R.drawable.back)
                .into(ivBackground);

        Glide.with(activity)
                .load(R.drawable.logo)
                .into(ivLogo);

        final RoundCornerProgressBar progressBar = (RoundCornerProgressBar) view.findViewById(R.id.progressBar);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Registration is retried on each launch until the server answers with status 1,
                // which saves install=1 so later launches skip it; notifications are enabled on
                // each attempt.
                if (SharedPreferencesAPI.getInstall() == 0) {
                    SharedPreferencesAPI.saveInt("notification_enable", 1);
                    JSONObject jsonObject = Server.installations("2", Build.MANUFACTURER);
                    try {
                        if (jsonObject.getInt("status") == 1) {
                            SharedPreferencesAPI.saveInt("install", 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The user is refreshed only when a stored id exists, -1 meaning none.
                if (SharedPreferencesAPI.getId() != -1) {
                    Server.getUser("" + SharedPreferencesAPI.getId());
                }
                return Server.getAllData();
            }

            @Override
            protected void onPostExecute(Boolean haveResponse) {
                // When the base load fails, the screen hands over at once and no further requests
                // are made.
                if (!haveResponse) {
                    activity.afterLoading();
                } else {
                    // The version check does not count toward the five loads, so loading can
                    // finish before its dialog appears.
                    checkVersion();

                    initFirstPresent(progressBar);
                    initCategories(progressBar);
                    initGoods(progressBar);

                    new AsyncTask<Void, Void, List<News>>() {
                        @Override
                        protected List<News> doInBackground(Void... voids) {
                            return Server.getNews();
                        }

                        @Override
                        protected void onPostExecute(List<News> news) {
                            lodiangProgres();
                            // Each load sets its own fixed value, so the bar shows the value of
                            // whichever load finished last rather than a running total.
                            progressBar.setProgress(90);
                            activity.application.updatePointsinActionBar();
                        }
                    }.execute();

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            Server.getEvents();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void res) {
                            try {
                                // Events are read back from the local database only for logging; a
                                // failed read is just printed, and the load still counts as done.
                                Log.e("events", HelperFactory.getHelper().getEventsDAO().getAllEvents().toString());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            lodiangProgres();
                            progressBar.setProgress(100);
                            activity.application.updatePointsinActionBar();
                        }
                    }.execute();



                }
            }
        }.execute();

        return view;
    }

    /**
     * Each init method starts its own task and counts it when it finishes; the order in which they
     * finish is not fixed.
     */
    private void initGoods(final RoundCornerProgressBar progressBar) {
        new AsyncTask<Void, Void, List<Good>>() {
            @Override
            protected List<Good> doInBackground(Void... voids) {
                return Server.getGoods();
            }

            @Override
            protected void onPostExecute(List<Good> goods) {
                lodiangProgres();
                progressBar.setProgress(80);
                Log.d("lodiang", "Good finished");
            }
        }.execute();
    }

    private void initCategories(final RoundCornerProgressBar progressBar) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... voids) {
                return Server.getCategories();
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                lodiangProgres();
                progressBar.setProgress(30);
                Log.d("lodiang", "Category finished");
            }
        }.execute();
    }

    private void initFirstPresent(final RoundCornerProgressBar progressBar) {
        new AsyncTask<Void, Void, Present>() {
            @Override
            protected Present doInBackground(Void... voids) {
                return Server.getFirstPresents();

            }

            @Override
            protected void onPostExecute(Present firstPresent) {
                lodiangProgres();
                progressBar.setProgress(20);

            }
        }.execute();
    }

    private void checkVersion() {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return Server.checkAppVersion();
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                try {
                    // A success value of 0 asks the activity to show its update dialog; a missing
                    // key is only printed.
                    int succes = response.getInt("success");
                    if (succes == 0) {
                        activity.showUpdateVersionDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    // Loading is complete once all five startup tasks have reported back
    private void lodiangProgres() {
        // The pre-increment compares the new count, so afterLoading fires exactly once, on the
        // fifth call, and any further call would not fire it again.
        if (++countOfFineshedAsyncTask == 5) {
            activity.afterLoading();
            Log.d("lodiang", "finished");

        }
    }
}
