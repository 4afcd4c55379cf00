/*
 * Adapter that binds News items to news_row views, using the GrandAdapter base for the list and
 * for inflation. getView reuses a recycled row when it carries a ViewHolder. It then sets the
 * title, picks either the item's own time text or the shared working time, and asks Glide to load
 * the image file.
 */
package pro.jalbevik.hotdog.news;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import pro.jalbevik.hotdog.GrandAdapter;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;

/**
 * Rows for the news list: title, time text and an image from the app-private "news" directory.
 */
public class NewsGridAdapter extends GrandAdapter<News> {

    public NewsGridAdapter(Context context, List<News> list) {
        super(context, list, R.layout.news_row);
    }

    static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle, tvWhen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view without a tag is treated as unusable and replaced by a fresh inflation.
        if (view == null || view.getTag() == null) {
            view = getLayout();
            ViewHolder holder = new ViewHolder();
            holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvWhen = (TextView) view.findViewById(R.id.tvWhen);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        News news = getItem(position);
        holder.tvTitle.setText(news.getTitle());
        // As on the main screen: constant news show the shared working time instead of their own.
        if (news.getConstant() == 0) {
            holder.tvWhen.setText(news.getWhen());
        } else {
            holder.tvWhen.setText(SharedPreferencesAPI.readString("working_time"));
        }
        // getDir returns the directory and creates it if it is missing. imagepath is a file name
        // inside it, so "5.png" resolves to a file directly under that directory.
        File directory = new ContextWrapper(getContext()).getDir("news", Context.MODE_PRIVATE);
        Glide.with(getContext()).load(new File(directory, news.getImagepath())).into(holder.ivImage);
        return view;
    }
}
