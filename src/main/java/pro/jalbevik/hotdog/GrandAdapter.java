package pro.jalbevik.hotdog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list and grid adapters: holds the items and the row layout that
 * getLayout() inflates.
 */
public abstract class GrandAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> list;
    private final int layout;

    public GrandAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    /**
     * Inflates a new row of the adapter's layout, without a parent.
     */
    protected View getLayout() {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
