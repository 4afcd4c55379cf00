/*
 * Binds stored Notification records to item_notification rows through the GrandAdapter base class.
 * Each row shows the message and date, shows a question-and-answer block only when an answer is
 * present, and picks an icon from the type. Binding a row sets the notification's read flag and
 * writes it back through the notifications DAO, so any notification whose row has been displayed
 * is stored as read.
 */
package pro.jalbevik.hotdog.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.List;

import pro.jalbevik.hotdog.GrandAdapter;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;

public class NotificationAdapter extends GrandAdapter<Notification> {

    /**
     * Caches the row's child views in the view tag so a recycled row needs no findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView ivType;
        TextView tvMessage;
        TextView tvDate;
        View answrTypee;

        TextView tvAnswerMessage;
        TextView tvQuestionMessage;
    }


    public NotificationAdapter(Context mainActivity, List<Notification> list) {
        super(mainActivity, list, R.layout.item_notification);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = convertView;
        // Inflates a new row when there is nothing to recycle or the recycled view has no holder
        // tag. Otherwise the recycled row is reused.
        if (view == null || convertView.getTag() == null) {
            view = getLayout();
            holder.ivType = (ImageView) view.findViewById(R.id.ivImage);
            holder.tvMessage = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);

            holder.answrTypee = view.findViewById(R.id.answrTypee);
            holder.tvAnswerMessage = (TextView)view.findViewById(R.id.tvAnswerMessage);
            holder.tvQuestionMessage = (TextView)view.findViewById(R.id.tvQuestionMessage);


            view.setTag(holder);
        }
        Notification notification = getItem(position);
        // The holder is always read back from the tag, so the one allocated above is used only for
        // a newly built row.
        holder = (ViewHolder) view.getTag();

        holder.tvMessage.setText(notification.getMessage());
        holder.tvDate.setText(notification.getDate());

        String answerMwssage = notification.getAnswerMessage();
        String questionMessage = notification.getQuestionMessage();

        // The block is set to GONE explicitly because a recycled row may still show the answer
        // block from an earlier item.
        if (answerMwssage != null){
            holder.answrTypee.setVisibility(View.VISIBLE);
            holder.tvAnswerMessage.setText(answerMwssage);
            holder.tvQuestionMessage.setText(questionMessage);
        }else{
            holder.answrTypee.setVisibility(View.GONE);
        }

        // This runs on every bind, so scrolling back to a row writes it again. If the update
        // fails, the stack trace is printed and the row is still returned.
        notification.setReaded(true);
        try {
            HelperFactory.getHelper().getNotificationsDAO().update(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // type is a string from "1" to "4". Any other value, a missing one too, loads no icon, so a
        // recycled row keeps its previous image.
        switch (String.valueOf(notification.getType())) {
            case "1":
                Glide.with(getContext())
                        .load(R.drawable.notification_notif_icon)
                        .into(holder.ivType);
                break;
            case "2":
                Glide.with(getContext())
                        .load(R.drawable.points_notif_icon)
                        .into(holder.ivType);
                break;
            case "3":
                Glide.with(getContext())
                        .load(R.drawable.news_notif_icon)
                        .into(holder.ivType);
                break;
            case "4":
                Glide.with(getContext())
                        .load(R.drawable.response_notif_icon)
                        .into(holder.ivType);
                break;
        }
        return view;

    }
}
