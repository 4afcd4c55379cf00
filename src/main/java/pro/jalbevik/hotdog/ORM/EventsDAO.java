/*
 * Reads Event rows through ORMLite: every row at once, or one row chosen by its id column.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.events.Event;

public class EventsDAO extends BaseDaoImpl<Event, Integer> {
    protected EventsDAO(ConnectionSource connectionSource,
                        Class<Event> dataClass) throws SQLException {
        super(connectionSource, dataClass);


    }

    public List<Event> getAllEvents() throws SQLException {
        return queryForAll();
    }

    /**
     * Returns the first row whose id equals the argument; an id with no row makes get(0) throw
     * IndexOutOfBoundsException, so callers never get a null to test.
     */
    public Event getEventById(Integer id) throws SQLException {
        QueryBuilder<Event, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<Event> xQuery = xBuilder.prepare();
        ArrayList<Event> events = (ArrayList<Event>) query(xQuery);
        return events.get(0);
    }

}
