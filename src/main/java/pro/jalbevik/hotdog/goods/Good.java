/*
 * Row type for goods. ORMLite fills the fields by reflection, and the getters and setters expose
 * them. GoodsDAO queries by the literal column names "id" and "categoriesid", so those two fields
 * must keep their names.
 */
package pro.jalbevik.hotdog.goods;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the "goods" table. categoriesid is the id of the owning Category and
 * price is in points.
 */
@DatabaseTable(tableName = "goods")
public class Good {

    /**
     * Primary key taken from the data rather than generated, so a good keeps the id it arrives
     * with.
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
     * The column name equals the field name, which GoodsDAO.getGoodsByCategoryId queries as the
     * literal "categoriesid".
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int categoriesid;

    /**
     * Stored as a whole number of points, so fractional prices cannot be stored.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int price;

    @DatabaseField(dataType = DataType.INTEGER)
    private int type;

    /**
     * Camel case here, unlike the last_update columns of Category and Event, so this column is
     * named lastUpdate.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String lastUpdate;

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

    public String getMoredescription() {
        return moredescription;
    }

    public void setMoredescription(String moredescription) {
        this.moredescription = moredescription;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public int getCategoriesid() {
        return categoriesid;
    }

    public void setCategoriesid(int categoriesid) {
        this.categoriesid = categoriesid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
