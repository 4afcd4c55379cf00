/*
 * Read-only row type with getters and no setters, so its values arrive only when ORMLite fills the
 * fields by reflection as a row is read. Its title, description, moredescription, imagepath and
 * price fields carry the same names and types as those in Good.
 */
package pro.jalbevik.hotdog.additional;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the "caliany" table (hookahs). GoodDescriptionFragment copies one
 * into a Good to show it.
 */
@DatabaseTable(tableName = "caliany")
public class Additional {

    /**
     * id = true makes this the primary key, taken from the data rather than generated by the
     * database.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String title;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @DatabaseField(dataType = DataType.STRING)
    private String moredescription;

    @DatabaseField(dataType = DataType.STRING)
    private String imagepath;

    /**
     * Stored as a whole number, like the price in Good.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int price;

    // Getter.
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMoredescription() {
        return moredescription;
    }

    public String getImagepath() {
        return imagepath;
    }

    public int getPrice() {
        return price;
    }
}
