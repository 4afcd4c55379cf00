/*
 * Turns a list of Category objects into rows built from item_category_bar, each showing the title,
 * the getGoods() text and an image. Row views are reused through a ViewHolder kept in the view
 * tag. Each image is read with Glide from a file in the app's private categories directory and
 * scaled to 152 by 120.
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

public class BarAdapter extends GrandAdapter<Category> {

    public BarAdapter(Context context, List<Category> objects) {
        super(context, objects, R.layout.item_category_bar);
    }

    static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle,tvGoods;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder holder = new ViewHolder();
        // A view without a tag is treated as not yet set up and is replaced by a freshly inflated
        // row, so the cast below finds a holder.
        if (view == null || view.getTag() == null) {
            v = getLayout();
            holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitleNew1);
            holder.tvGoods = (TextView) v.findViewById(R.id.tvGoods);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();
        holder.tvTitle.setText(getItem(i).getTitle());
        ContextWrapper cw = new ContextWrapper(getContext());
        // getDir opens the private directory that the stored image paths are resolved against,
        // creating it if needed.
        File directory = cw.getDir("categories", Context.MODE_PRIVATE);
        // A recycled row loses its old image. Together the two checks below pass only when the
        // image path is non-null, whatever isbar() returns.
        Glide.clear(holder.ivImage);
        if (getItem(i).getImagepath() != null || getItem(i).isbar()) {
            if (getItem(i).getImagepath() != null || !getItem(i).isbar()) {
                // The stored path is relative: new File joins it to the categories directory, so a
                // path of a.png names that directory's a.png.
                File mypath = new File(directory, getItem(i).getImagepath());
                Glide.with(getContext()).load(mypath).override(152, 120).into(holder.ivImage);
            }
        }
        holder.tvGoods.setText(getItem(i).getGoods());
        return v;
    }
}
