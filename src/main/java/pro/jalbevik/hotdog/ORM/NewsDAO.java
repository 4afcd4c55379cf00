/*
 * ORMLite DAO for News rows, created by DatabaseHelper.getNewsDAO because its constructor is
 * protected. getAllNews returns the whole table, and getNewsById narrows the query to one primary
 * key.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.news.News;

public class NewsDAO extends BaseDaoImpl<News, Integer> {
    protected NewsDAO(ConnectionSource connectionSource,
                      Class<News> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<News> getAllNews() throws SQLException {
        return queryForAll();
    }

    /**
     * Queries on the "id" column. With no match, get(0) throws instead of returning null.
     */
    public News getNewsById(Integer id) throws SQLException {
        QueryBuilder<News, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<News> xQuery = xBuilder.prepare();
        // The cast assumes query returns an ArrayList. With id as the primary key, the list has at
        // most one element.
        ArrayList<News> news = (ArrayList<News>) query(xQuery);
        return news.get(0);
    }

}
