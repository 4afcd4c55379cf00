/*
 * Looks up EventStatus rows through ORMLite by primary id or by the event_id column, returning the
 * first match or null when nothing matches.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import pro.jalbevik.hotdog.events.EventStatus;

public class EventStatusDAO extends BaseDaoImpl<EventStatus, Integer> {

    protected EventStatusDAO(ConnectionSource connectionSource,
                             Class<EventStatus> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<EventStatus> getAllEventStatus() throws SQLException {
        return queryForAll();
    }

    /**
     * Unlike the other DAOs here, an id with no row yields null rather than an exception, because
     * the size check guards the get(0).
     */
    public EventStatus getEventStatusById(Integer id) throws SQLException {
        QueryBuilder<EventStatus, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<EventStatus> xQuery = xBuilder.prepare();
        List<EventStatus> statuses = query(xQuery);
        if (statuses.size() >= 1) {
            return statuses.get(0);
        } else {
            return null;
        }

    }

    /**
     * Filters on event_id, which several rows may share; no ordering is set, so with more than one
     * match the row returned is whichever the database lists first.
     */
    public EventStatus getEventStatusByEventId(Integer eventID) throws SQLException {
        QueryBuilder<EventStatus, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("event_id", eventID);
        PreparedQuery<EventStatus> xQuery = xBuilder.prepare();
        List<EventStatus> statuses = query(xQuery);
        if (statuses.size() >= 1) {
            return statuses.get(0);
        } else {
            return null;
        }
    }

}
