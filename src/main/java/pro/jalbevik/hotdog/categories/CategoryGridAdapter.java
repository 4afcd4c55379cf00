/*
 * Turns a list of Category objects into grid cells built from item_category_grid, each showing the
 * title and an image. Cells are reused through a ViewHolder held in the view tag. Each image is
 * read with Glide from the app's private categories directory and scaled to 306 by 240, twice the
 * 152 by 120 used in BarAdapter's rows.
 */
package pro.jalbevik.hotdog.categories;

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

public final class CategoryGridAdapter extends GrandAdapter<Category> {

    public CategoryGridAdapter(Context context, List<Category> objects) {
        super(context, objects, R.layout.item_category_grid);
    }

    static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder holder = new ViewHolder();
        // Only a view with no tag is inflated and wired up; a recycled view keeps the holder it
        // was given at that point.
        if (view == null || view.getTag() == null) {
            v = getLayout();
            holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitleNew1);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();
        holder.tvTitle.setText(getItem(i).getTitle());
        ContextWrapper cw = new ContextWrapper(getContext());
        // getDir opens the private directory the relative image paths are joined to, creating it
        // if needed.
        File directory = cw.getDir("categories", Context.MODE_PRIVATE);
        // A recycled row loses its old image. Together the two checks below pass only when the
        // image path is non-null, whatever isbar() returns.
        Glide.clear(holder.ivImage);
        if (getItem(i).getImagepath() != null || getItem(i).isbar()) {
            if (getItem(i).getImagepath() != null || !getItem(i).isbar()) {
                File mypath = new File(directory, getItem(i).getImagepath());
                Glide.with(getContext()).load(mypath).override(306, 240).into(holder.ivImage);
            }
        }
        return v;
    }
}
