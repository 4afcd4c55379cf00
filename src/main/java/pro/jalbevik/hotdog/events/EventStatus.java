package pro.jalbevik.hotdog.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the "event_status" table: the user's entry for one event, with the
 * id given by the server. status is "1" under review, "2" done, "3" rejected.
 */
@DatabaseTable(tableName = "event_status")
public class EventStatus {

    @DatabaseField(dataType = DataType.INTEGER, id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String event_id;

    @DatabaseField(dataType = DataType.STRING)
    private String user_id;

    @DatabaseField(dataType = DataType.STRING)
    private String status;

    @DatabaseField(dataType = DataType.STRING)
    private String comment;

    @DatabaseField(dataType = DataType.STRING)
    private String url_to_check;

    // Getter and setter.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUrl_to_check(String url_to_check) {
        this.url_to_check = url_to_check;
    }
}
