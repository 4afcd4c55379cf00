/*
 * Holds one user's profile as plain strings, one getter and setter per field, with no logic of its
 * own; even points and the first-present flag are text here.
 * SharedPreferencesAPI.parseUserFromJson fills it from the backend's JSON, whose keys differ from
 * the field names (regtipe_id, first_presents_taken, image), and saveAuth copies it into the
 * preferences, where id and the first-present flag read back as ints.
 */
package pro.jalbevik.hotdog.user;

/**
 * The signed-in user as the backend and the login screens pass it around. Every field starts as
 * "" because SharedPreferencesAPI.saveAuth compares the id with "" and RetrofitApi sends each
 * field as a TypedString, which takes no null.
 */
public class User {

    private String id = "";
    /**
     * Holds a local path rather than the backend's image name: parseUserFromJson turns image u7
     * into the hotdog.photos system property followed by u7.jpg.
     */
    private String photo = "";
    private String name = "";
    private String birthday = "";
    private String regtipeid = "";
    private String sex = "";
    /**
     * Kept as text; when the JSON has no points key, parseUserFromJson leaves it at the ""
     * default.
     */
    private String points = "";
    private String firstpresentTaken = "";
    private String phone = "";
    private String email = "";
    private String password = "";
    private String socialid = "";

    // Getter and setter.
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegtipeid() {
        return regtipeid;
    }

    public void setRegtipeid(String regtipeid) {
        this.regtipeid = regtipeid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getFirstpresentTaken() {
        return firstpresentTaken;
    }

    public void setFirstpresentTaken(String firstpresentTaken) {
        this.firstpresentTaken = firstpresentTaken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSocialid() {
        return socialid;
    }

    public void setSocialid(String socialid) {
        this.socialid = socialid;
    }
}
