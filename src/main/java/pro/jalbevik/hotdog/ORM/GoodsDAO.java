package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.goods.Good;

public class GoodsDAO extends BaseDaoImpl<Good, Integer> {
    protected GoodsDAO(ConnectionSource connectionSource,
                       Class<Good> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Good> getAllGoods() throws SQLException {
        return queryForAll();
    }

    /**
     * Returns the goods whose "categoriesid" column matches. The list is the one query() builds,
     * an ArrayList, which the callers cast to.
     */
    public List<Good> getGoodsByCategoryId(Integer categoryId) throws SQLException {
        QueryBuilder<Good, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("categoriesid", categoryId);
        PreparedQuery<Good> xQuery = xBuilder.prepare();
        return query(xQuery);
    }

    /**
     * Queries on the "id" column. With no match, get(0) throws instead of returning null.
     */
    public Good getGoodById(Integer id) throws SQLException {
        QueryBuilder<Good, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<Good> xQuery = xBuilder.prepare();
        ArrayList<Good> goods = (ArrayList<Good>) query(xQuery);
        return goods.get(0);
    }

}
