/*
 * Builds the app's SQLite schema from the ORMLite entity classes and serves one DAO per entity to
 * callers that reach it through HelperFactory. onCreate and onUpgrade both walk the TABLES array,
 * so an entity gets a table only when it is listed there. Each DAO getter fills its field on the
 * first call and returns that same instance afterwards. All the DAOs share the helper's connection
 * source.
 */
package pro.jalbevik.hotdog.ORM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pro.jalbevik.hotdog.Constants;
import pro.jalbevik.hotdog.categories.Category;
import pro.jalbevik.hotdog.events.Event;
import pro.jalbevik.hotdog.events.EventStatus;
import pro.jalbevik.hotdog.goods.Good;
import pro.jalbevik.hotdog.news.News;
import pro.jalbevik.hotdog.notifications.Notification;

/**
 * Opens the app database and hands out its DAOs, each made once on first use.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Tables are created and dropped in this order. A new entity class must be added here to get a
     * table at all.
     */
    private static final Class<?>[] TABLES = {
            Category.class, Good.class, News.class, Event.class, EventStatus.class, Notification.class};

    /**
     * Null until getCategoryDAO first runs. The five DAO fields below follow the same pattern.
     */
    private CategoryDAO categoryDAO;
    private GoodsDAO goodsDAO;
    private NewsDAO newsDAO;
    private EventsDAO eventsDAO;
    private EventStatusDAO eventStatusDAO;
    private NotificationsDAO notificationsDAO;

    public DatabaseHelper(Context context) {
        // The null argument keeps the default cursor factory. Raising Constants.DATABASE_VERSION
        // makes Android call onUpgrade on the next open.
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so it is wrapped. A failed table
            // creation then propagates out of the database open.
            throw new RuntimeException(e);
        }
    }

    /**
     * The tables only cache backend data and received pushes, so an upgrade drops and recreates
     * them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table missing from the old schema does not
                // stop the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreation runs only after every drop has finished, which leaves every table empty.
        onCreate(db, connectionSource);
    }

    public CategoryDAO getCategoryDAO() throws SQLException {
        if (categoryDAO == null) {
            categoryDAO = new CategoryDAO(getConnectionSource(), Category.class);
        }
        return categoryDAO;
    }

    public GoodsDAO getGoodsDAO() throws SQLException {
        if (goodsDAO == null) {
            goodsDAO = new GoodsDAO(getConnectionSource(), Good.class);
        }
        return goodsDAO;
    }

    public NewsDAO getNewsDAO() throws SQLException {
        if (newsDAO == null) {
            newsDAO = new NewsDAO(getConnectionSource(), News.class);
        }
        return newsDAO;
    }

    public EventsDAO getEventsDAO() throws SQLException {
        if (eventsDAO == null) {
            eventsDAO = new EventsDAO(getConnectionSource(), Event.class);
        }
        return eventsDAO;
    }

    public EventStatusDAO getEventStatusDAO() throws SQLException {
        if (eventStatusDAO == null) {
            eventStatusDAO = new EventStatusDAO(getConnectionSource(), EventStatus.class);
        }
        return eventStatusDAO;
    }

    public NotificationsDAO getNotificationsDAO() throws SQLException {
        if (notificationsDAO == null) {
            notificationsDAO = new NotificationsDAO(getConnectionSource(), Notification.class);
        }
        return notificationsDAO;
    }
}
