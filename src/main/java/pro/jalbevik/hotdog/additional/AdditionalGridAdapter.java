/*
 * Binds Good items to grid cells that show the title, the price as text and an image from the
 * app's private caliany directory; a ViewHolder kept as the view's tag lets recycled cells skip
 * the findViewById lookups.
 */
package pro.jalbevik.hotdog.additional;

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
import pro.jalbevik.hotdog.goods.Good;

public class AdditionalGridAdapter extends GrandAdapter<Good> {

	public AdditionalGridAdapter(Context mainActivity, List<Good> list) {
		super(mainActivity, list, R.layout.item_good_grid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = new ViewHolder();

		// A recycled view is reused only if it already carries a holder tag; otherwise a fresh
		// layout is taken and its three child views are cached in the tag.
		if (view == null || convertView.getTag() == null) {
			view = getLayout();
			holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitleNew1);
			holder.tvPay = (TextView) view.findViewById(R.id.tvPay);
			view.setTag(holder);
		}

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.tvTitle.setText(getItem(position).getTitle());
		viewHolder.tvPay.setText("" + getItem(position).getPrice());

		ContextWrapper cw = new ContextWrapper(getContext());
		File directory = cw.getDir("caliany", Context.MODE_PRIVATE);
		// getDir opens the private directory, creating it if absent; the item's image path is
		// resolved inside it, and Glide then loads that file into the cell.
		File mypath = new File(directory, getItem(position).getImagepath());
		Glide.with(getContext()).load(mypath).into(viewHolder.ivImage);

		return view;
	}

	static class ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
		TextView tvPay;
	}
}
