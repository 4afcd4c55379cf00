/*
 * ORMLite DAO for Category rows, built only through DatabaseHelper.getCategoryDAO because its
 * constructor is protected. getAllCategory reads the whole table, and getCategoryById filters on
 * the primary key and unwraps the single result.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.categories.Category;

public class CategoryDAO extends BaseDaoImpl<Category, Integer> {
    protected CategoryDAO(ConnectionSource connectionSource,
                          Class<Category> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Category> getAllCategory() throws SQLException {
        return queryForAll();
    }

    /**
     * Queries on the "id" column. With no match, get(0) throws instead of returning null.
     */
    public Category getCategoryById(Integer id) throws SQLException {
        QueryBuilder<Category, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<Category> xQuery = xBuilder.prepare();
        // The cast relies on query returning an ArrayList, as GoodsDAO notes. Because id is the
        // primary key, the list holds one row or none.
        ArrayList<Category> categories = (ArrayList<Category>) query(xQuery);
        return categories.get(0);
    }

}
