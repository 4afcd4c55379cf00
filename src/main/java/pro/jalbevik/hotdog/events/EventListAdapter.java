/*
 * Binds each event row: reward, title, an image from the app's private "events" directory, and two
 * fixed icons. It then looks up a stored EventStatus for the event. If a status exists, the status
 * panel is shown and the selfie button only opens an explanatory dialog. If not, the button asks
 * for login or opens EventDescriptionsFragment for that event. The Context passed in must be a
 * MainActivity, since the constructor casts it.
 */
package pro.jalbevik.hotdog.events;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import pro.jalbevik.hotdog.GrandAdapter;
import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;

public class EventListAdapter extends GrandAdapter<Event> {
    MainActivity mainActivity;

    public EventListAdapter(Context mainActivity, List<Event> list) {
        super(mainActivity, list, R.layout.item_event_list);
        this.mainActivity = (MainActivity) mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A holder is created on every call but only filled and tagged when a row is inflated.
        // Reused rows read their own holder from the tag.
        final ViewHolder holder = new ViewHolder();
        // A recycled view without a tag is treated as unusable and replaced by a fresh layout.
        if (view == null || convertView.getTag() == null) {
            view = getLayout();

            holder.btnMakeSelfie = view.findViewById(R.id.btnMakeSelfie);
            holder.selfieRevard = (TextView) view.findViewById(R.id.selfieRevard);
            holder.selfieName = (TextView) view.findViewById(R.id.selfieName);
            holder.ivSelfiew = (ImageView) view.findViewById(R.id.ivSelfiew);
            holder.ivIconPoints = (ImageView) view.findViewById(R.id.ivIconPoints);
            holder.icIconSelfie = (ImageView) view.findViewById(R.id.icIconSelfie);
            holder.ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
            holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            holder.eventStatus = view.findViewById(R.id.eventStatus);

            view.setTag(holder);
        }

        // Items with a null title are not bound. The row is returned as inflated or recycled.
        if (getItem(position).getTitle() != null) {
            ViewHolder itemHolder = (ViewHolder) view.getTag();
            final Event event = getItem(position);
            itemHolder.selfieRevard.setText("+" + event.getReward());
            itemHolder.selfieName.setText(event.getTitle());
            ContextWrapper cw = new ContextWrapper(getContext());
            File directory = cw.getDir("events", Context.MODE_PRIVATE);
            File mypath = new File(directory, event.getImagepath());
            Glide.with(getContext()).load(mypath).into(itemHolder.ivSelfiew);
            Glide.with(getContext()).load(R.drawable.star).into(itemHolder.ivIconPoints);
            Glide.with(getContext()).load(R.drawable.selfie).into(itemHolder.icIconSelfie);
            try {
                EventStatus eventStatus = HelperFactory.getHelper().getEventStatusDAO().getEventStatusByEventId(event.getId());
                // The status applies only when its event_id equals the event id written as text,
                // ignoring case. For example, id 7 matches "7".
                if (eventStatus != null && eventStatus.getEvent_id().equalsIgnoreCase("" + event.getId())) {
                    updateStatusView(eventStatus.getStatus(), eventStatus.getComment(), itemHolder);
                } else {
                    // Hidden explicitly, because a recycled row may still show another event's
                    // status. The listener is replaced for the same reason.
                    itemHolder.eventStatus.setVisibility(View.GONE);
                    itemHolder.btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An id of -1 means no logged-in user, so a login dialog is shown
                            // instead of opening the event.
                            if (SharedPreferencesAPI.getId() == -1)
                                mainActivity.showLoginDialog();
                            else {
                                // The action bar is hidden first, and the fragment replace is
                                // posted to run after Constants.DELAY_BEFORE_ACTIONBAR_HIDED
                                // milliseconds.
                                mainActivity.getSupportActionBar().hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new EventDescriptionsFragment().setEvent(event)).addToBackStack(null).commit();
                                    }
                                }, Constants.DELAY_BEFORE_ACTIONBAR_HIDED);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // A failed status lookup is printed. The row keeps its text and images, but its
                // status panel and button listener are not updated.
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Status "1", "2" and "3" each set their own icon, label and button dialog. Any other value
     * shows the panel but leaves the icon, label and listener the row already had.
     */
    private void updateStatusView(String status, final String comment, ViewHolder holder) {
        holder.eventStatus.setVisibility(View.VISIBLE);
        if (status.equalsIgnoreCase("1")) {
            Glide.with(getContext()).load(R.drawable.on_review_event).into(holder.ivStatus);
            holder.tvStatus.setText("На проверке");
            holder.btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showErrorResponseDialog("Нельзя еще раз)", "Ваш пост в состоянии проверки, если  все хорошо то скоро придут баллы)");

                }
            });
        } else if (status.equalsIgnoreCase("2")) {
            Glide.with(getContext()).load(R.drawable.done_event).into(holder.ivStatus);
            holder.tvStatus.setText("Выполнено");
            holder.btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showErrorResponseDialog("Нельзя еще раз)", "Задание выполнено, спасибо!) Скоро будет новое");
                }
            });
        } else if (status.equalsIgnoreCase("3")) {
            Glide.with(getContext()).load(R.drawable.dancle_event).into(holder.ivStatus);
            holder.tvStatus.setText("Отклонено");
            holder.btnMakeSelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a rejected status, the dialog shows the comment stored with that status.
                    mainActivity.showErrorResponseDialog("Отклонено", comment);
                }
            });
        }
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView selfieRevard;
        TextView selfieName;
        ImageView ivSelfiew;
        View btnMakeSelfie;
        ImageView ivIconPoints;
        ImageView icIconSelfie;
        ImageView ivStatus;
        TextView tvStatus;
        View eventStatus;
    }
}
