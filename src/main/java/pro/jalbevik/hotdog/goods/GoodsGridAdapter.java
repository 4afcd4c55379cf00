/*
 * Binds goods to grid cells that show a title, a price, a star icon and a thumbnail loaded by
 * Glide from the app-private "goods" directory. Each inflated cell gets a ViewHolder stored as its
 * tag, and the star is loaded only then, so recycled cells keep it. For every cell the adapter
 * also loads all categories from the database to find the good's category by id.
 */
package pro.jalbevik.hotdog.goods;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import pro.jalbevik.hotdog.GrandAdapter;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.categories.Category;

public final class GoodsGridAdapter extends GrandAdapter<Good> {

    /**
     * The constructor's context, kept here for the Glide call that loads the star icon.
     */
    Context mainActivity;
    public GoodsGridAdapter(Context mainActivity, List<Good> data) {
        super(mainActivity, data, R.layout.item_good_grid);
        this.mainActivity = mainActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A new holder is made on each call but filled and attached only when a cell is inflated.
        final ViewHolder holder = new ViewHolder();
        // A recycled view without a tag is treated as unusable and replaced by a new layout.
        if (view == null || convertView.getTag() == null) {
            view = getLayout();

            holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitleNew1);
            holder.tvPay = (TextView) view.findViewById(R.id.tvPay);
            holder.ivIconPoints = (ImageView) view.findViewById(R.id.ivIconPoints);
            // The star icon is the same for every cell, so it is loaded once per inflated cell and
            // not on each bind.
            Glide
                    .with(mainActivity)
                    .load(R.drawable.star)
                    .into(holder.ivIconPoints);
            view.setTag(holder);

        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.tvTitle.setText(getItem(position).getTitle());
        viewHolder.tvPay.setText("" + getItem(position).getPrice());
        Category foundCategory = null;
        try {
            // All categories are queried on every getView call, and the last one whose id matches
            // wins. On SQLException foundCategory stays null and the cell is still bound.
            List<Category> categories = HelperFactory.getHelper().getCategoryDAO().getAllCategory();
            for (Category category : categories) {
                if (category.getId() == getItem(position).getCategoriesid())
                    foundCategory = category;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("goods", Context.MODE_PRIVATE);
        // An image is loaded only when the good has an image path. Cells without one are cleared.
        if (getItem(position).getImagepath() == null && foundCategory != null && foundCategory.isbar()) {
            // Clearing cancels any pending load into this view, so a recycled cell does not keep
            // showing the previous good's picture.
            Glide.clear(viewHolder.ivImage);
        } else if (getItem(position).getImagepath() == null && (foundCategory == null || !foundCategory.isbar())) {
            Glide.clear(viewHolder.ivImage);
        } else {
            File mypath = new File(directory, getItem(position).getImagepath());
            Glide
                    .with(getContext())
                    .load(mypath)
                    .override(102 * 3, 80 * 3)
                    .into(viewHolder.ivImage);
        }
        return view;
    }

    /**
     * Holds the cell's four views so they are looked up once per inflated cell.
     */
    static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvPay;
        ImageView ivIconPoints;
    }
}
