package pro.jalbevik.hotdog.present;

import java.io.Serializable;

/**
 * The first present, kept in the shared preferences rather than the database. Serializable lets
 * it be passed into PresrntDescriptionFragment.setPresent.
 */
public class Present implements Serializable {

    private int id;
    private String imagepath;
    private String title;
    private String description;
    private int price;

    // Getter and setter.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
