/*
 * Reads Notification rows through ORMLite, returning the whole table or the single row whose id
 * column matches.
 */
package pro.jalbevik.hotdog.ORM;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pro.jalbevik.hotdog.notifications.Notification;

public class NotificationsDAO extends BaseDaoImpl<Notification, Integer> {

    /**
     * Protected, so instances come from this package or from subclasses; BaseDaoImpl takes the
     * table layout from the annotated Notification class.
     */
    protected NotificationsDAO(ConnectionSource connectionSource,
                               Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    public List<Notification> getAllNotifications() throws SQLException {
        return queryForAll();
    }

    /**
     * An id with no row leaves the result empty, and get(0) then throws IndexOutOfBoundsException.
     */
    public Notification getNotificationById(Integer id) throws SQLException {
        QueryBuilder<Notification, Integer> xBuilder = queryBuilder();
        xBuilder.where().eq("id", id);
        PreparedQuery<Notification> xQuery = xBuilder.prepare();
        ArrayList<Notification> notifications = (ArrayList<Notification>) query(xQuery);
        return notifications.get(0);
    }


}
