/*
 * Shows the goods of one category in a GridView. A caller passes the category id through
 * setGoodsId before the fragment is shown; without it the default of 999 is used. Goods are read
 * from the database once, on the first onCreateView, and that view is cached afterwards. Tapping a
 * cell hides the action bar and, after a delay, replaces content_frame with a
 * GoodDescriptionFragment for that good, adding the change to the back stack so Back returns here.
 */
package pro.jalbevik.hotdog.goods;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;

public class GoodsGridFragment extends Fragment {
    private View view;
    private GoodsGridAdapter adapter;
    /**
     * Passed to getGoodsByCategoryId, so it holds a category id.
     */
    private Integer goodsId=999;
    public Integer getGoodsId() {
        return goodsId;
    }

    public GoodsGridFragment setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view keeps the grid as first loaded; goods are not queried again.
        if (view != null)
            return view;
        else {
            view = inflater.inflate(R.layout.activity_goods, null);
            mainActivity = ((MainActivity) getActivity());
            final ImageView back = (ImageView) view.findViewById(R.id.back);
            Glide
                    .with(mainActivity)
                    .load(R.drawable.back)
                    .into(back);


            ArrayList<Good> goods = new ArrayList<>();
            try {
                Log.d("lodiang", getGoodsId() + "");
                // The cast requires the DAO to return an ArrayList. On SQLException the empty list
                // stays, so no cells are shown.
                goods = (ArrayList<Good>) HelperFactory.getHelper().getGoodsDAO().getGoodsByCategoryId(getGoodsId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            GridView gvGoods = (GridView) view.findViewById(R.id.gvGoods);
            adapter = new GoodsGridAdapter(mainActivity, goods);
            gvGoods.setAdapter(adapter);
            gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        final int position, long id) {
                    // The action bar is hidden first and the fragment swap is posted after
                    // Constants.DELAY_BEFORE_ACTIONBAR_HIDED, so the bar is hidden before the
                    // description screen appears. The Handler is created on the UI thread and runs
                    // the Runnable there.
                    mainActivity.getSupportActionBar().hide();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // position is final so the Runnable can use it; the good is read from
                            // the adapter when the Runnable runs.
                            mainActivity.getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame,
                                            new GoodDescriptionFragment().setGood(adapter.getItem(position)))
                                    .addToBackStack(null).commit();
                        }
                    }, Constants.DELAY_BEFORE_ACTIONBAR_HIDED);

                }
            });
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the action bar title on each resume, including on return from the description
        // screen.
        mainActivity.application.setTitleActionBar("");
    }
}
