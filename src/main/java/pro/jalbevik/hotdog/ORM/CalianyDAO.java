/*
 * Reads Additional rows through ORMLite, either the whole table or the single row whose id column
 * equals a given value.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.additional.Additional;

public class CalianyDAO extends BaseDaoImpl<Additional, Integer> {
    protected CalianyDAO(ConnectionSource connectionSource,
                         Class<Additional> dataClass) throws SQLException {
        super(connectionSource, dataClass);


    }

    public List<Additional> getAllCalians() throws SQLException {
        return queryForAll();
    }

    /**
     * Builds a WHERE id = ? query and returns its first row; when no row has that id, get(0) on
     * the empty result throws IndexOutOfBoundsException instead of returning null.
     */
    public Additional getCalianById(Integer id) throws SQLException {
        QueryBuilder<Additional, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<Additional> xQuery = xBuilder.prepare();
        ArrayList<Additional> events = (ArrayList<Additional>) query(xQuery);
        return events.get(0);
    }

}
