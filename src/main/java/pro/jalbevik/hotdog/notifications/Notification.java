/*
 * Row type for stored push messages. Setters carry data in, and getters expose the message, type,
 * date and the question and answer texts. readed is the only boolean column, and
 * MenuListFragment.countUnread filters on it by the literal name "readed".
 */
package pro.jalbevik.hotdog.notifications;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the "notifications" table: one received push message. type is "1"
 * to "4" (picks the icon); readed turns true once the row has been shown.
 */
@DatabaseTable(tableName = "notifications")
public class Notification {

    /**
     * generatedId lets SQLite assign the key on insert. This differs from Category, Good, Event
     * and EventStatus, whose ids come with the data.
     */
    @DatabaseField(dataType = DataType.INTEGER, generatedId = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String title;

    @DatabaseField(dataType = DataType.STRING)
    private String message;

    /**
     * Kept as a string, so comparisons must treat "1" to "4" as text, not numbers.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String type;

    @DatabaseField(dataType = DataType.STRING)
    private String date;

    @DatabaseField(dataType = DataType.STRING)
    private String userID;

    @DatabaseField(dataType = DataType.STRING)
    private String questionMessage;

    @DatabaseField(dataType = DataType.STRING)
    private String answerMessage;

    /**
     * A new object starts with false, so a freshly stored message counts as unread until
     * setReaded(true) is saved.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean readed;

    // Getter and setter.
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getQuestionMessage() {
        return questionMessage;
    }

    public void setQuestionMessage(String questionMessage) {
        this.questionMessage = questionMessage;
    }

    public String getAnswerMessage() {
        return answerMessage;
    }

    public void setAnswerMessage(String answerMessage) {
        this.answerMessage = answerMessage;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
