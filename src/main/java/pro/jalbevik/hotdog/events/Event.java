/*
 * Plain row type for events. ORMLite reads and writes it through field reflection, and the getters
 * and setters expose every column. Every column except id is a string, so reward and last_update
 * keep whatever text the source supplied.
 */
package pro.jalbevik.hotdog.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps this class to the "events" table: a selfie task worth reward points. Serializable
 * lets an item be passed into EventDescriptionsFragment.setEvent.
 */
@DatabaseTable(tableName = "events")
public class Event implements Serializable {

    /**
     * Primary key supplied with the data (id = true) rather than generated. Two objects with the
     * same id therefore refer to the same row.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String title;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @DatabaseField(dataType = DataType.STRING)
    private String imagepath;

    /**
     * Reward points are kept as text, so code that needs a number must parse them.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String reward;

    @DatabaseField(dataType = DataType.STRING)
    private String last_update;

    /**
     * url and photo_description are stored exactly as given. Nothing in this class checks or
     * parses them.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String url;

    @DatabaseField(dataType = DataType.STRING)
    private String photo_description;

    // Getter and setter.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhoto_description() {
        return photo_description;
    }

    public void setPhoto_description(String photo_description) {
        this.photo_description = photo_description;
    }
}
