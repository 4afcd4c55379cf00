/*
 * Builds the home screen once and caches it. The first event, up to four news items and the first
 * present come from the local database and shared preferences, with their pictures read from
 * app-private folders. Buttons either replace the activity's content frame with another fragment
 * (added to the back stack) or open dialogs and dial or view intents. onResume and onPause then
 * rework the action bar's left button, prompt for login and refresh the present and event status
 * blocks. initEvents must have run in onCreateView before onResume, because it sets the event and
 * selfie-button fields that updateEventStatus reads.
 */
package pro.jalbevik.hotdog.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.Util;
import pro.jalbevik.hotdog.backend.Server;
import pro.jalbevik.hotdog.categories.CategoryGridFragment;
import pro.jalbevik.hotdog.events.Event;
import pro.jalbevik.hotdog.events.EventDescriptionsFragment;
import pro.jalbevik.hotdog.events.EventStatus;
import pro.jalbevik.hotdog.events.EventsListFragment;
import pro.jalbevik.hotdog.news.News;
import pro.jalbevik.hotdog.news.NewsDescriptionFragment;
import pro.jalbevik.hotdog.news.NewsListFragment;
import pro.jalbevik.hotdog.present.Present;
import pro.jalbevik.hotdog.present.PresrntDescriptionFragment;

/**
 * Keeps its inflated view between onCreateView calls, so the setup below runs once per fragment
 * instance. Only what onResume touches is refreshed afterwards.
 */
public final class MainFragment extends Fragment {

    /**
     * Once set, onCreateView returns this view unchanged, so data and listeners bound at first
     * creation stay in place while the fragment sits on the back stack.
     */
    private View view;
    /**
     * Reassigned on every onCreateView, before the cached-view check, so clicks and Glide loads
     * use the current host. The cast requires the host to be a MainActivity.
     */
    private MainActivity mainActivity;

    /**
     * Found in initEvents. updateStatusView may later swap its click listener for one that only
     * shows a message, and that replacement lasts as long as the cached view does.
     */
    private View btnMakeSelfie;

    /**
     * First event from the database. It stays null when the list is empty or could not be read, so
     * updateEventStatus then matches nothing.
     */
    private Event event;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity = (MainActivity) getActivity();

        // The cached branch skips showing the action bar and every init call, so the database is
        // not re-read when returning from the back stack.
        if (view != null) {
            return view;
        } else {
            mainActivity.getSupportActionBar().show();
            // view must be assigned before the init calls below, since each of them looks up
            // children through this field.
            view = inflater.inflate(R.layout.activity_main, null);

            initEvents();
            loadImages();
            initFirstPrestnView();
            initGvNews();
            initTableBtn();
            initBottomContactsList();

            // Each navigation button replaces content_frame and adds to the back stack, so Back or
            // the action bar arrow set in onPause returns to this screen.
            view.findViewById(R.id.btnAllEvents).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new EventsListFragment()).addToBackStack(null).commit();
                }
            });

            view.findViewById(R.id.btnAllNews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new NewsListFragment()).addToBackStack(null).commit();
                }
            });

            view.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new CategoryGridFragment()).addToBackStack(null).commit();
                }
            });

            // Opens the personal QR dialog, or the login dialog when no id is stored.
            view.findViewById(R.id.btnDiscount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qrBtnOnClick();
                }
            });
            return view;
        }
    }

    /**
     * Wires the call and map buttons, then five link buttons whose URLs come from preference keys.
     */
    private void initBottomContactsList() {
        initBtnCall();

        view.findViewById(R.id.btnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                        new MapsFragment()).addToBackStack(null).commit();
            }
        });

        // An empty value for a key hides that button. For example, an empty "site_url" leaves
        // btnSite gone and its icon unloaded.
        initContactButton(SharedPreferencesAPI.readString("site_url"), R.id.btnSite, R.id.ivSiteIcon, R.drawable.site_icon);
        initContactButton(SharedPreferencesAPI.readString("vk_url"), R.id.btnVkontakte, R.id.ivVkIcon, R.drawable.vk_icon);
        initContactButton(SharedPreferencesAPI.readString("insta_url"), R.id.btnInstagram, R.id.ivInstIcon, R.drawable.inst_icon);
        initContactButton(SharedPreferencesAPI.readString("twitter_url"), R.id.btnTwitter, R.id.ivTwitterIcon, R.drawable.twitter_icon);
        initContactButton(SharedPreferencesAPI.readString("fb_url"), R.id.btnFacebook, R.id.ivFacebookIcon, R.drawable.facebook_icon);
    }


    /**
     * The button is shown only for a non-empty field, compared case-insensitively against "". A
     * click then opens an ACTION_VIEW intent for the URI parsed from field. The value is captured
     * when the view is built, so later preference changes show only after a new view is made.
     */
    private void initContactButton(final String field, int idBtn, int idImage, int resIcon) {
        if (!field.equalsIgnoreCase("")) {
            view.findViewById(idBtn).setVisibility(View.VISIBLE);
            view.findViewById(idBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(field));
                    startActivity(intent);
                }
            });
            // The icon is loaded only for shown buttons. Hidden ones keep whatever the layout
            // holds.
            Glide.with(mainActivity).load(resIcon).into((ImageView) view.findViewById(idImage));
        } else {
            view.findViewById(idBtn).setVisibility(View.GONE);
        }
    }

    /**
     * Reads every stored status and applies each one whose event_id equals the current event's id
     * as text. With id 7, only records whose event_id is "7" match. If several match, each call
     * overwrites the previous one, so the last record in the list decides. On SQLException the
     * status block is left untouched.
     */
    private void updateEventStatus() {

        try {
            List<EventStatus> allEventsStatuses = HelperFactory.getHelper().getEventStatusDAO().getAllEventStatus();

            for (EventStatus eventStatus : allEventsStatuses) {
                // The null check sits inside the loop, so with no event the loop still runs but
                // never matches.
                if (event != null && eventStatus.getEvent_id().equalsIgnoreCase("" + event.getId()))
                    updateStatusView(eventStatus.getStatus(), eventStatus.getComment());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always makes the status block visible. Status "1", "2" and "3" each set an icon, a label and
     * a selfie-button listener that shows a dialog instead of opening the task. Any other value
     * shows the block but keeps the icon, text and listener already there.
     */
    private void updateStatusView(String status, final String comment) {
        view.findViewById(R.id.eventStatus).setVisibility(View.VISIBLE);

        ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        if (status.equalsIgnoreCase("1")) {
            Glide.with(mainActivity).load(R.drawable.on_review_event).into(ivStatus);
            tvStatus.setText("На проверке");

            btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showErrorResponseDialog("Нельзя еще раз)", "Ваш пост в состоянии проверки, если  все хорошо то скоро придут баллы)");
                }
            });
        } else if (status.equalsIgnoreCase("2")) {
            Glide.with(mainActivity).load(R.drawable.done_event).into(ivStatus);
            tvStatus.setText("Выполнено");
            btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showErrorResponseDialog("Нельзя еще раз)", "Задание выполнено, спасибо!) Скоро будет новое");
                }
            });
        } else if (status.equalsIgnoreCase("3")) {
            Glide.with(mainActivity).load(R.drawable.dancle_event).into(ivStatus);
            tvStatus.setText("Отклонено");
            btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rejection reason stored with the status record becomes the dialog
                    // message.
                    mainActivity.showErrorResponseDialog("Отклонено", comment);
                }
            });
        }

    }

    /**
     * A stored id of -1 leads to the login dialog instead of the QR code. Otherwise the dialog
     * shows a QR bitmap encoding the id as decimal text.
     */
    private void qrBtnOnClick() {
        if (SharedPreferencesAPI.getId() == -1) {
            mainActivity.showLoginDialog();
        } else {
            final Dialog qrDialog = new Dialog(mainActivity);
            qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            qrDialog.setContentView(R.layout.private_qr);
            try {
                ImageView myQRCode = (ImageView) qrDialog.findViewById(R.id.private_qr);
                // The id is turned into a string by concatenation, so id 42 encodes "42". On
                // WriterException the image stays empty, but the dialog is still shown.
                myQRCode.setImageBitmap(Util.encodeAsBitmap(SharedPreferencesAPI.getId() + ""));
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // This button inside private_qr closes the dialog, opens the feedback dialog and calls
            // Server.updateUserData with the activity's static reference.
            qrDialog.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qrDialog.cancel();
                    mainActivity.showFeedbackDialog();
                    Server.updateUserData(MainActivity.activity);
                }
            });
            // A transparent window background lets only the layout's own drawn shape show around
            // the dialog content.
            qrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            qrDialog.show();
        }
    }

    /**
     * Runs on first display and on every return from the back stack. That is why the present and
     * event status blocks are refreshed here and not in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        mainActivity.application.setTitleActionBar("Главная");
        MenuListFragment.setLastMenuItem("Главная");
        // RESUME_STATE puts the drawer toggle on the left action bar button while this screen is
        // active. onPause switches it to the back arrow for the screens opened from here.
        updateActionBar(Constants.RESUME_STATE);
        // The login prompt reappears on each resume for as long as the stored id is -1. Otherwise
        // the device token is registered again.
        if (SharedPreferencesAPI.getId() == -1) {
            mainActivity.showLoginDialog();
        } else {
            mainActivity.registerToken();
        }

        updateFirstPresentVisible();
        updateEventStatus();
    }

    /**
     * A nonzero stored value hides both the presents label and the first-present button. Zero
     * shows them. This is the only place their visibility is set.
     */
    public void updateFirstPresentVisible() {
        if (SharedPreferencesAPI.getFirstPresentTaken() != 0) {
            view.findViewById(R.id.tvPresents).setVisibility(View.GONE);
            view.findViewById(R.id.btnFirstPresent).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tvPresents).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnFirstPresent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any open login dialog so it does not stay over the next screen. It also clears the
     * remembered menu item and switches the left button to the back arrow.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity.loginDialog != null) {
            mainActivity.loginDialog.cancel();
        }

        MenuListFragment.setLastMenuItem("");
        updateActionBar(Constants.PAUSE_STATE);
    }

    /**
     * RESUME_STATE sets the drawer toggle and PAUSE_STATE sets the back arrow that closes the
     * drawer and pops the back stack. Other values leave the action bar unchanged.
     */
    private void updateActionBar(int status) {
        // Assumes the action bar already has a custom view containing imbtn and slideMenuBtn. Each
        // call replaces the previous listener on slideMenuBtn.
        View actionBarView = mainActivity.getSupportActionBar().getCustomView();
        final ImageView ivInBtn = (ImageView) actionBarView.findViewById(R.id.imbtn);
        View leftBtn = actionBarView.findViewById(R.id.slideMenuBtn);
        switch (status) {
            case Constants.RESUME_STATE:
                Glide.with(mainActivity).load(R.drawable.menu_btn).into(ivInBtn);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the start-side drawer: closes it if open, opens it otherwise.
                        if (mainActivity.mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mainActivity.mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            mainActivity.mDrawerLayout.openDrawer(Gravity.START);
                        }
                    }
                });
                break;

            case Constants.PAUSE_STATE:
                Glide.with(mainActivity).load(R.drawable.back_arrow).into(ivInBtn);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The drawer is closed before popping, so Back from a screen opened here
                        // does not leave the drawer showing.
                        mainActivity.mDrawerLayout.closeDrawer(Gravity.START);
                        mainActivity.getFragmentManager().popBackStack();
                    }
                });
                break;
        }
    }

    /**
     * Opens the table reservation dialog on each click. A new dialog is built every time.
     */
    private void initTableBtn() {
        view.findViewById(R.id.btnStol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReserveDialog();
            }
        });
    }

    /**
     * Builds a dialog with a floor plan and two floor tabs. Floor 1 is shown first. Tapping a tab
     * swaps the plan image and highlights that tab. The two phone buttons take their labels from
     * "phone1" and "phone2" when the dialog is built, and re-read the same keys when tapped.
     */
    private void showReserveDialog() {
        final Dialog reserveDialog = new Dialog(mainActivity);
        reserveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reserveDialog.setContentView(R.layout.table_dialog);

        final ImageView ivFloreMap = (ImageView) reserveDialog.findViewById(R.id.ivFloreMap);
        final TextView btnFlore1 = (TextView) reserveDialog.findViewById(R.id.btnFlore1);
        final TextView btnFlore2 = (TextView) reserveDialog.findViewById(R.id.btnFlore2);

        Glide.with(mainActivity).load(R.drawable.tables_flour1).into(ivFloreMap);

        btnFlore1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(mainActivity).load(R.drawable.tables_flour1).into(ivFloreMap);
                // The selected tab takes the action bar color and the other goes gray #757575. The
                // two listeners mirror each other, so exactly one tab is highlighted after any
                // tap.
                btnFlore1.setTextColor(getResources().getColor(R.color.actionbar_color));
                btnFlore2.setTextColor(Color.parseColor("#757575"));
            }
        });

        btnFlore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(mainActivity).load(R.drawable.tables_flour2).into(ivFloreMap);
                btnFlore1.setTextColor(Color.parseColor("#757575"));
                btnFlore2.setTextColor(getResources().getColor(R.color.actionbar_color));
            }
        });

        Button btn073 = (Button) reserveDialog.findViewById(R.id.btn073);
        btn073.setText(SharedPreferencesAPI.readString("phone1"));
        reserveDialog.findViewById(R.id.btn073).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in without placing the call,
                // so no call permission is needed.
                String uri = "tel:" + SharedPreferencesAPI.readString("phone1");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        Button btn099 = (Button) reserveDialog.findViewById(R.id.btn099);
        btn099.setText(SharedPreferencesAPI.readString("phone2"));
        reserveDialog.findViewById(R.id.btn099).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String uri = "tel:" + SharedPreferencesAPI.readString("phone2");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        reserveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reserveDialog.show();

    }


    /**
     * Fills four fixed news cells from the first four database items and ignores any beyond that.
     * A slot is hidden when the list is too short or holds null there. With two items, cells 1 and
     * 2 are filled and cells 3 and 4 are hidden. On SQLException the list stays empty and all four
     * are hidden.
     */
    private void initGvNews() {

        List<News> news = new ArrayList<News>();
        try {
            news = HelperFactory.getHelper().getNewsDAO().getAllNews();

        } catch (SQLException e) {

            e.printStackTrace();
        }

        // News pictures are read from the app-private "news" folder, which getDir creates when it
        // is missing. Each item's image path is resolved against it.
        ContextWrapper cw = new ContextWrapper(mainActivity);
        File directory = cw.getDir("news", Context.MODE_PRIVATE);

        if (news.size()>0 && news.get(0) != null) {
            initNewsCell(news, directory, 0, R.id.tvTitleNew1, R.id.ivImageNew1, R.id.idNews1, R.id.tvWhenNew1);
        } else {
            view.findViewById(R.id.idNews1).setVisibility(View.GONE);
        }
        if (news.size()>1 && news.get(1) != null) {
            initNewsCell(news, directory, 1, R.id.tvTitleNew2, R.id.ivImageNew2, R.id.idNews2, R.id.tvWhenNew2);
        } else {
            view.findViewById(R.id.idNews2).setVisibility(View.GONE);
        }
        if (news.size()>2 && news.get(2) != null) {
            initNewsCell(news, directory, 2, R.id.tvTitleNew3, R.id.ivImageNew3, R.id.idNews3, R.id.tvWhenNew3);
        } else {
            view.findViewById(R.id.idNews3).setVisibility(View.GONE);
        }
        if (news.size()>3 && news.get(3) != null) {
            initNewsCell(news, directory, 3, R.id.tvTitleNew4, R.id.ivImageNew4, R.id.idNews4, R.id.tvWhenNew4);
        } else {
            view.findViewById(R.id.idNews4).setVisibility(View.GONE);
        }

    }

    /**
     * Only the first event is shown. Any others in the list are ignored here.
     */
    private void initEvents() {
        btnMakeSelfie = view.findViewById(R.id.btnMakeSelfie);
        List<Event> events = new ArrayList<Event>();
        try {
            events = HelperFactory.getHelper().getEventsDAO().getAllEvents();
            // With no events, the selfie block is hidden and the method returns early. In that
            // case event stays unset, and updateEventStatus matches no status.
            if (events.size() == 0) {
                btnMakeSelfie.setVisibility(View.GONE);
                view.findViewById(R.id.titleEvents).setVisibility(View.GONE);
                return;
            }

        } catch (SQLException e) {

            e.printStackTrace();
            // No events could be read: hidden as when there are none.
            btnMakeSelfie.setVisibility(View.GONE);
            view.findViewById(R.id.titleEvents).setVisibility(View.GONE);
            return;
        }

        ContextWrapper cw = new ContextWrapper(mainActivity);
        File directory = cw.getDir("events", Context.MODE_PRIVATE);

        // A final copy is needed for the click listener's inner class. finalEvents.get(0) is the
        // same object stored in event just below.
        final List<Event> finalEvents = events;

        // Sets the field that updateEventStatus matches statuses against on each resume.
        event = events.get(0);

        TextView selfieRevard = (TextView) view.findViewById(R.id.selfieRevard);
        // The reward is prefixed with a plus sign, so a reward of 50 displays as "+50".
        selfieRevard.setText("+" + event.getReward());
        TextView selfieName = (TextView) view.findViewById(R.id.selfieName);
        selfieName.setText(event.getTitle());
        ImageView ivSelfiew = (ImageView) view.findViewById(R.id.ivSelfiew);
        File myPath = new File(directory, event.getImagepath());
        Glide.with(mainActivity).load(myPath).into(ivSelfiew);

        btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time, so a user who logs in after the screen was built
                // can open the event without the view being rebuilt.
                if (SharedPreferencesAPI.getId() == -1) {
                    mainActivity.showLoginDialog();
                } else {
                    // The action bar is hidden first. The fragment is replaced
                    // DELAY_BEFORE_ACTIONBAR_HIDED milliseconds later on a Handler created on the
                    // UI thread, so the hide is already under way when the new screen appears.
                    mainActivity.getSupportActionBar().hide();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                                    new EventDescriptionsFragment().setEvent(finalEvents.get(0))).addToBackStack(null).commit();
                        }
                    }, Constants.DELAY_BEFORE_ACTIONBAR_HIDED);
                }
            }
        });

        ImageView ivIconPoints = (ImageView) view.findViewById(R.id.ivIconPoints);
        ImageView icIconSelfie = (ImageView) view.findViewById(R.id.icIconSelfie);

        Glide.with(mainActivity).load(R.drawable.star).into(ivIconPoints);
        Glide.with(mainActivity).load(R.drawable.selfie).into(icIconSelfie);
    }

    /**
     * Binds one news cell: title, picture from directory plus the item's image path, and a click
     * that hides the action bar and, after the same delay used for events, opens that item's
     * description. position selects both the item and, through the passed ids, the cell.
     */
    private void initNewsCell(final List<News> news, File directory, final int position, int idTitle, int idImageView, int idCellView, int idWhen) {
        TextView tvTitle = (TextView) view.findViewById(idTitle);
        tvTitle.setText(news.get(position).getTitle());
        ImageView ivImage = (ImageView) view.findViewById(idImageView);
        File mypath = new File(directory, news.get(position).getImagepath());

        Glide.with(mainActivity).load(mypath).into(ivImage);

        view.findViewById(idCellView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getSupportActionBar().hide();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                                new NewsDescriptionFragment().setNews(news.get(position))).addToBackStack(null).commit();
                    }
                }, Constants.DELAY_BEFORE_ACTIONBAR_HIDED);
            }
        });

        TextView tvWhen = (TextView) view.findViewById(idWhen);
        // NO_CONSTANT shows the item's own time text. Any other value shows the shared working
        // time from preferences instead.
        if (news.get(position).getConstant() == News.NO_CONSTANT) {
            tvWhen.setText(news.get(position).getWhen());
        } else {
            tvWhen.setText(SharedPreferencesAPI.readString("working_time"));
        }

    }

    /**
     * Does nothing when no first present is stored, leaving the layout defaults. Whether the
     * button and label are visible is decided separately by updateFirstPresentVisible on each
     * resume.
     */
    private void initFirstPrestnView() {
        final Present firstPresent = SharedPreferencesAPI.getFirstPresent();
        if (firstPresent != null) {

            ContextWrapper cw = new ContextWrapper(mainActivity);
            // Present pictures live in the app-private "presents" folder, resolved against the
            // present's image path.
            File directory = cw.getDir("presents", Context.MODE_PRIVATE);

            File mypath = new File(directory, firstPresent.getImagepath());
            Glide.with(mainActivity).load(mypath).into((ImageView) view.findViewById(R.id.ivFirstPresent));

            TextView tvFirstPresent1 = (TextView) view.findViewById(R.id.tvFirstPresent);
            tvFirstPresent1.setText(firstPresent.getTitle());

            view.findViewById(R.id.btnFirstPresent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.getSupportActionBar().hide();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
                                    new PresrntDescriptionFragment().setPresent(firstPresent)).addToBackStack(null).commit();
                        }
                    }, Constants.DELAY_BEFORE_ACTIONBAR_HIDED);
                }
            });
        }

    }

    /**
     * Each tap inflates a fresh call dialog. The "phone1" button is always shown. The "phone2"
     * button is hidden when both numbers match case-insensitively, so two identical stored numbers
     * give a single button.
     */
    private void initBtnCall() {
        view.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialog = mainActivity.getLayoutInflater().inflate(R.layout.call_dialog, null);

                final Dialog callDialog = new Dialog(mainActivity);
                callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                callDialog.setContentView(dialog);
                callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dialog is shown before its buttons are bound. This works because the views
                // already belong to its content, so the label and listener changes still apply.
                callDialog.show();
                Button btn073 = (Button) dialog.findViewById(R.id.btn073);
                btn073.setText(SharedPreferencesAPI.readString("phone1"));
                dialog.findViewById(R.id.btn073).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String uri = "tel:" + SharedPreferencesAPI.readString("phone1");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                });
                if (SharedPreferencesAPI.readString("phone1").equalsIgnoreCase(SharedPreferencesAPI.readString("phone2"))) {
                    dialog.findViewById(R.id.btn099).setVisibility(View.GONE);
                } else {
                    Button btn099 = (Button) dialog.findViewById(R.id.btn099);
                    btn099.setText(SharedPreferencesAPI.readString("phone2"));
                    dialog.findViewById(R.id.btn099).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String uri = "tel:" + SharedPreferencesAPI.readString("phone2");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    });
                }

                // In this layout the btnFacebook id is the close button. It only cancels the call
                // dialog.
                dialog.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callDialog.cancel();
                    }
                });

            }
        });
    }

    /**
     * Loads ten fixed drawables into the screen's icon views through Glide. These images do not
     * depend on any stored data.
     */
    private void loadImages() {
        ImageView ivIconQR = (ImageView) view.findViewById(R.id.ivIconQR);
        ImageView ivIconPresent = (ImageView) view.findViewById(R.id.ivIconPresent);
        ImageView ivIconMenu = (ImageView) view.findViewById(R.id.ivIconMenu);
        ImageView ivIconBar = (ImageView) view.findViewById(R.id.ivIconBar);
        ImageView ivIconAdditional = (ImageView) view.findViewById(R.id.ivIconAdditional);
        ImageView ivIconMap = (ImageView) view.findViewById(R.id.ivIconMap);
        ImageView ivIconPhone = (ImageView) view.findViewById(R.id.ivIconPhone);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
        ImageView ivDisount = (ImageView) view.findViewById(R.id.ivDisount);
        ImageView ivIconStol = (ImageView) view.findViewById(R.id.ivIconStol);

        Glide.with(mainActivity).load(R.drawable.qr_icon2).into(ivIconQR);
        Glide.with(mainActivity).load(R.drawable.present_icon).into(ivIconPresent);
        Glide.with(mainActivity).load(R.drawable.menu_icon).into(ivIconMenu);
        Glide.with(mainActivity).load(R.drawable.bar_menu).into(ivIconBar);
        Glide.with(mainActivity).load(R.drawable.kalian_menu).into(ivIconAdditional);
        Glide.with(mainActivity).load(R.drawable.map_icon).into(ivIconMap);
        Glide.with(mainActivity).load(R.drawable.phone_icon).into(ivIconPhone);
        Glide.with(mainActivity).load(R.drawable.table_icon).into(ivIconStol);
        Glide.with(mainActivity).load(R.drawable.logo).into(ivLogo);
        Glide.with(mainActivity).load(R.drawable.qr).into(ivDisount);
    }
}
