/*
 * Maps one row of the ORMLite "news" table to a Serializable object, with id as the primary key
 * and the other columns stored as strings or ints. Most accessors just get and set the raw values.
 * getWhen is the exception: it parses the stored timestamp and returns the day of the month
 * followed by a Russian weekday name. Callers compare the constant column with CONSTANT to choose
 * between that formatted date and other text.
 */
package pro.jalbevik.hotdog.news;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "news")
public final class News implements Serializable{

    /**
     * Values for the constant column. NewsDescriptionFragment shows a stored working-time string
     * for CONSTANT items and getWhen for all others.
     */
    public static final int NO_CONSTANT = 0;
    public static final int CONSTANT    = 1;

    @DatabaseField(dataType = DataType.STRING)
    private String last_update;

    @DatabaseField(dataType = DataType.INTEGER)
    private int constant;

    /**
     * id = true makes this column the primary key, so two records with the same id map to the same
     * row.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true)
    private int id;

    @DatabaseField(dataType = DataType.STRING)
    private String title;

    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @DatabaseField(dataType = DataType.STRING)
    private String imagepath;

    @DatabaseField(dataType = DataType.STRING)
    private String fromdate;

    @DatabaseField(dataType = DataType.STRING)
    private String todate;

    /**
     * The raw timestamp is expected as "yyyy-MM-dd HH:mm:ss". There is no getter for the raw
     * value, only the formatted getWhen.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String when;



    // Getter and setter.
    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public int getConstant() {
        return constant;
    }

    public void setConstant(int constant) {
        this.constant = constant;
    }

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

    public String getFromdate() {
        return fromdate;
    }

    public void setFromdate(String fromdate) {
        this.fromdate = fromdate;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    /**
     * Parses the stored value with the device's default locale and time zone, then builds "day
     * weekday". For example, a timestamp falling on Wednesday the 15th gives "15 Среда". If
     * parsing fails, the stack trace is printed and the empty string is returned.
     */
    public String getWhen(){

        String result = "";
        SimpleDateFormat sourceDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        try {
            Date date0 = sourceDateformat.parse(when);
            calendar.setTime(date0);

            String dayOfWeek = "";
            // All seven DAY_OF_WEEK values are covered, so after a successful parse the weekday is
            // never empty.
            switch(calendar.get(Calendar.DAY_OF_WEEK)){
                case Calendar.MONDAY: dayOfWeek = "Понедельник"; break;
                case Calendar.TUESDAY: dayOfWeek = "Вторник"; break;
                case Calendar.WEDNESDAY: dayOfWeek = "Среда"; break;
                case Calendar.THURSDAY: dayOfWeek = "Четверг"; break;
                case Calendar.FRIDAY: dayOfWeek = "Пятница"; break;
                case Calendar.SATURDAY: dayOfWeek = "Суббота"; break;
                case Calendar.SUNDAY: dayOfWeek = "Воскресенье"; break;
            }

            // The day of the month is not zero-padded, so the 5th gives "5 " followed by the
            // weekday.
            result = calendar.get(Calendar.DAY_OF_MONTH)+ " "+ dayOfWeek;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
