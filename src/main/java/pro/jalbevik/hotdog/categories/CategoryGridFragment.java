/*
 * Builds a menu screen in which three tab buttons filter every category read from the database by
 * type 1, 2 or 3. The chosen categories are shown in a grid, or in a list for type 2; when a type
 * has exactly one category, that category's goods are shown directly instead. All categories are
 * loaded once into temp, and sortCategory then refills the shared categories list in place, after
 * which the adapters are notified so the views redraw from it. Clicking a category or a good
 * replaces content_frame with another fragment and adds the change to the back stack.
 */
package pro.jalbevik.hotdog.categories;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.ORM.HelperFactory;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.goods.Good;
import pro.jalbevik.hotdog.goods.GoodDescriptionFragment;
import pro.jalbevik.hotdog.goods.GoodListFragment;
import pro.jalbevik.hotdog.goods.GoodsGridAdapter;
import pro.jalbevik.hotdog.goods.GoodsGridFragment;

public class CategoryGridFragment extends Fragment {

  /**
   * Backs both CategoryGridAdapter and BarAdapter, so it is cleared and refilled in place rather
   * than replaced; a new list object would leave the adapters showing the old one.
   */
  private List<Category> categories = new ArrayList<Category>();
  /**
   * Holds every category from the DAO, read once in onCreateView; the tabs only filter this copy.
   */
  private List<Category> temp;
  private CategoryGridAdapter adapter;
  private BarAdapter barAdapter;
  private MainActivity mainActivity;
  private ListView lvBar;
  private View view;
  private GridView gvCategories,gvGoods;

  /**
   * Backs goodsGridAdapter and is refilled in place by initGoodsGrid.
   */
  private List<Good> goods = new ArrayList<Good>();

  private GoodsGridAdapter goodsGridAdapter;

  View createFooter() {
     return getActivity().getLayoutInflater().inflate(R.layout.footer, null);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The view from the first call is kept in a field and returned again, so a later call skips
    // every step below and the current tab, its filtered lists and its listeners stay as they
    // were.
    if (view != null) {
      return view;
    }
    view = inflater.inflate(R.layout.activity_categories, null);
    mainActivity = (MainActivity) getActivity();
    mainActivity.application.setTitleActionBar("Кухня");
    ImageView back = (ImageView) view.findViewById(R.id.back);
    Glide.with(mainActivity).load(R.drawable.back).into(back);

    gvCategories = (GridView) view.findViewById(R.id.gvCategories);
    gvGoods = (GridView) view.findViewById(R.id.gridViewCaliany);
    lvBar = (ListView) view.findViewById(R.id.lvBar);
    try {
      temp = HelperFactory.getHelper().getCategoryDAO().getAllCategory();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    adapter = new CategoryGridAdapter(mainActivity, categories);
    goodsGridAdapter = new GoodsGridAdapter(mainActivity, goods);
    barAdapter = new BarAdapter(mainActivity, categories);

    lvBar.setAdapter(barAdapter);
    // The footer is not selectable: it has no category behind it.
    lvBar.addFooterView(createFooter(), null, false);
    lvBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // Both adapters wrap the same categories list, so a position in the bar list picks the
        // same category from the grid adapter.
        mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
            new GoodListFragment().setGoodsId(adapter.getItem(i).getId())).addToBackStack(null).commit();
      }
    });
    gvGoods.setAdapter(goodsGridAdapter);
    gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        mainActivity.getFragmentManager().beginTransaction().replace(R.id.content_frame,
            new GoodDescriptionFragment().setGood(goodsGridAdapter.getItem(i))).addToBackStack(null).commit();
      }
    });
    gvCategories.setAdapter(adapter);
    gvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {

        mainActivity
            .getFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame,
                new GoodsGridFragment().setGoodsId(adapter.getItem(i).getId())).addToBackStack(null)
            .commit();
      }
    });

    // The screen opens on type 1, using the same steps as the first tab's click handler.
    sortCategory(1);
    // With one category of the type there is nothing to choose, so its goods fill gvGoods and the
    // category grid is hidden; with none or several, the grid shows instead.
    if (categories.size() == 1) {
      try {
        initGoodsGrid(1);
      } catch (SQLException e) {
        e.printStackTrace();
      }
      gvCategories.setVisibility(View.GONE);
      gvGoods.setVisibility(View.VISIBLE);
    } else {
      gvCategories.setVisibility(View.VISIBLE);
      gvGoods.setVisibility(View.GONE);
    }

    final ImageView ivKuhna = (ImageView) view.findViewById(R.id.ivKuhna);
    final ImageView ivBar = (ImageView) view.findViewById(R.id.ivBar);
    final ImageView ivKalian = (ImageView) view.findViewById(R.id.ivKalian);

    Glide.with(mainActivity).load(R.drawable.kuhna_cheked).into(ivKuhna);
    Glide.with(mainActivity).load(R.drawable.bar).into(ivBar);
    Glide.with(mainActivity).load(R.drawable.kalian).into(ivKalian);

    view.findViewById(R.id.btnKuhna).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Glide.with(mainActivity).load(R.drawable.kuhna_cheked).into(ivKuhna);
        Glide.with(mainActivity).load(R.drawable.bar).into(ivBar);
        Glide.with(mainActivity).load(R.drawable.kalian).into(ivKalian);

        sortCategory(1);
        if (categories.size() == 1) {
          try {
            initGoodsGrid(1);
          } catch (SQLException e) {
            e.printStackTrace();
          }
          gvCategories.setVisibility(View.GONE);
          gvGoods.setVisibility(View.VISIBLE);
        } else {
          gvCategories.setVisibility(View.VISIBLE);
          gvGoods.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        gvCategories.deferNotifyDataSetChanged();
        // The bar list is hidden here because the visibility branch above only switches between
        // the two grids.
        lvBar.setVisibility(View.GONE);

        mainActivity.application.setTitleActionBar("Кухня");
      }
    });
    view.findViewById(R.id.btnBar).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Glide.with(mainActivity).load(R.drawable.kuhna).into(ivKuhna);
        Glide.with(mainActivity).load(R.drawable.bar_checked).into(ivBar);
        Glide.with(mainActivity).load(R.drawable.kalian).into(ivKalian);

        // The bar tab has no single-category shortcut: the list shows even when the type has one
        // category or none.
        gvCategories.setVisibility(View.GONE);
        gvGoods.setVisibility(View.GONE);
        lvBar.setVisibility(View.VISIBLE);
        sortCategory(2);
        // barAdapter reads the same refilled categories list, so notifying it is enough for the
        // list to redraw.
        barAdapter.notifyDataSetChanged();
        lvBar.deferNotifyDataSetChanged();

        mainActivity.application.setTitleActionBar("Бар");

      }
    });

    view.findViewById(R.id.btnKalian).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Glide.with(mainActivity).load(R.drawable.kuhna).into(ivKuhna);
        Glide.with(mainActivity).load(R.drawable.bar).into(ivBar);
        Glide.with(mainActivity).load(R.drawable.kalian_checked).into(ivKalian);

        sortCategory(3);
        if (categories.size() == 1) {
          try {
            initGoodsGrid(3);
          } catch (SQLException e) {
            e.printStackTrace();
          }
          gvCategories.setVisibility(View.GONE);
          gvGoods.setVisibility(View.VISIBLE);
        } else {
          gvCategories.setVisibility(View.VISIBLE);
          gvGoods.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        gvCategories.deferNotifyDataSetChanged();
        lvBar.setVisibility(View.GONE);
        mainActivity.application.setTitleActionBar("Кальяны");

      }
    });

    return view;
  }

  /**
   * Walks temp and, for each category of the given type, clears goods and loads that category's
   * goods by id, so with several matches only the last one's goods remain. Every caller invokes it
   * only when exactly one category has that type, so exactly one load happens.
   */
  private void initGoodsGrid(final int type) throws SQLException {
    for (Category category : temp) {
      if (category.getType() == type) {
        goods.clear();
        goods.addAll(HelperFactory.getHelper().getGoodsDAO().getGoodsByCategoryId(category.getId()));
        goodsGridAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Keeps, in temp's order, the categories whose type equals the argument; the three branches
   * apply the same test for 2, 1 and 3, and any other value leaves the list empty. For temp with
   * types 1, 2, 1, 3, a call with 1 keeps the first and third. The click handlers notify the
   * adapters after calling it so the views redraw.
   */
  public void sortCategory(int type) {

    categories.clear();

    for (Category category : temp) {
      if (type == 2) {
        if (category.getType() == 2) {
          categories.add(category);
        }
        continue;
      }

      if (type == 1) {
        if (category.getType() == 1) {
          categories.add(category);
        }
        continue;
      }

      if (type == 3) {
        if (category.getType() == 3) {
          categories.add(category);
        }
        continue;
      }

    }
  }


}
