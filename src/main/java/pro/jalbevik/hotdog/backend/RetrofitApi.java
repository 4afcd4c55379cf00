/*
 * Wraps a Retrofit 1 REST client for the backend's user and mobile scripts. The API interface maps
 * each call to a multipart POST whose first part is always panel_id. Static helpers wrap their
 * String arguments in TypedString, run the call and turn the response body into one String. Every
 * Response-returning call is synchronous, so the helpers block the calling thread and must run off
 * the Android main thread; registrationToken alone is asynchronous. Eleven helpers share one
 * lazily built service, while ticket, socialLogin and regUser build their own adapter on each
 * call.
 */
package pro.jalbevik.hotdog.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class RetrofitApi {

    /**
     * Base URL for every request; it can be overridden with the hotdog.endpoint system property,
     * which is read once when the class loads.
     */
    public static final String ENDPOINT = System.getProperty("hotdog.endpoint", "https://panel.backend.example/");
    /**
     * Sent as the panel_id part of every request.
     */
    public static final String PANEL_ID = "0";

    public interface API {

        @Multipart
        @POST("/script/mobile/user.php?f=login")
        Response login(
            @Part("panel_id") TypedString panelId,
            @Part("phone") TypedString phone,
            @Part("password") TypedString password
        );

        /**
         * Registration sends a profile image along with the user fields; the caller supplies the
         * image already wrapped as a TypedFile.
         */
        @Multipart
        @POST("/script/mobile/user.php?f=registration")
        Response registerUser(
            @Part("panel_id") TypedString panelId,
            @Part("image") TypedFile file,
            @Part("phone") TypedString phone,
            @Part("name") TypedString name,
            @Part("email") TypedString email,
            @Part("password") TypedString password,
            @Part("birthday") TypedString birthday,
            @Part("sex") TypedString sex
        );

        @Multipart
        @POST("/script/mobile/user.php?f=social")
        Response socialLogin(
            @Part("panel_id") TypedString panelId,
            @Part("regtipe_id") TypedString regtipe_id,
            @Part("social_id") TypedString social_id,
            @Part("name") TypedString name,
            @Part("phone") TypedString phone,
            @Part("sex") TypedString sex,
            @Part("email") TypedString email,
            @Part("birthday") TypedString birthday,
            @Part("image") TypedFile photo
        );

        /**
         * Two overloads share the update path: this one adds an image part and the next leaves it
         * out, and the updateUser helper picks between them by whether a file was given.
         */
        @Multipart
        @POST("/script/mobile/user.php?f=update")
        Response updateUser(
            @Part("panel_id") TypedString panelId,
            @Part("image") TypedFile file,
            @Part("id") TypedString id,
            @Part("name") TypedString name,
            @Part("phone") TypedString phone,
            @Part("email") TypedString email,
            @Part("birthday") TypedString birthday,
            @Part("sex") TypedString sex
        );

        @Multipart
        @POST("/script/mobile/user.php?f=update")
        Response updateUser(
            @Part("panel_id") TypedString panelId,
            @Part("id") TypedString id,
            @Part("name") TypedString name,
            @Part("phone") TypedString phone,
            @Part("email") TypedString email,
            @Part("birthday") TypedString birthday,
            @Part("sex") TypedString sex
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=takeGood")
        Response takeGood(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString user_id,
            @Part("good_id") TypedString goodId,
            @Part("points") TypedString points
        );

        /**
         * Carries only the user id; no item or points are sent.
         */
        @Multipart
        @POST("/script/mobile/mobile.php?f=takePresent")
        Response takePresent(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=postEvent")
        Response postEvent(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId,
            @Part("event_id") TypedString eventId,
            @Part("url_to_check") TypedString url,
            @Part("social_type") TypedString socialType
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=installations")
        Response installations(
            @Part("panel_id") TypedString panelId,
            @Part("platform") TypedString platform,
            @Part("phone") TypedString phone
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=getAll")
        Response getAll(
            @Part("panel_id") TypedString panelId,
            @Part("last_update") TypedString lastUpdate
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=getUser")
        Response getUser(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId
        );

        /**
         * This is the only asynchronous call: the trailing Callback makes Retrofit run the request
         * on its own thread and hand the outcome to the callback, so the method returns void at
         * once.
         */
        @Multipart
        @POST("/script/mobile/mobile.php?f=registrationToken")
        void registrationToken(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId,
            @Part("platform") TypedString platform,
            @Part("token") TypedString token,
            Callback<Response> callback
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=removeToken")
        Response removeToken(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId,
            @Part("token") TypedString token
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=ticket")
        Response ticket(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId,
            @Part("title") TypedString title,
            @Part("message") TypedString message
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=feedback")
        Response feedback(
            @Part("panel_id") TypedString panelId,
            @Part("user_id") TypedString userId,
            @Part("message") TypedString message,
            @Part("positive") TypedString positive
        );

        @Multipart
        @POST("/script/mobile/mobile.php?f=checkAppVersion")
        Response checkAppVersion(
            @Part("panel_id") TypedString panelId,
            @Part("version") TypedString version,
            @Part("platform") TypedString platform
        );
    }



    /**
     * Cached proxy shared by every helper that calls getService; it is built on first use.
     */
    private static API service;

    /**
     * Builds the RestAdapter on the first call and returns the same proxy afterwards, so ENDPOINT
     * is applied once for the life of the process.
     */
    private static API getService() {
        if (service == null) {
            RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(RetrofitApi.ENDPOINT)
                .build();

            service = retrofit.create(RetrofitApi.API.class);
        }

        return service;
    }



    /**
     * Posts the phone and password and returns the raw response text; a RetrofitError from a
     * failed request propagates to the caller.
     */
    public static String login(String phone, String password) {
        API service = RetrofitApi.getService();

        Response result = service.login(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(phone),
            new TypedString(password)
        );

        return stringFromResponse(result);
    }

    /**
     * Sends the version and platform strings exactly as given and returns the reply text for the
     * caller to interpret.
     */
    public static String checkAppVersion(String version, String platform) {
        API service = RetrofitApi.getService();

        Response result = service.checkAppVersion(
                new TypedString(RetrofitApi.PANEL_ID),
                new TypedString(version),
                new TypedString(platform)
        );

        return stringFromResponse(result);
    }

    /**
     * Any exception, including RetrofitError, is caught and reported as an empty string, so
     * callers cannot tell a failed request from an empty reply.
     */
    public static String feedback(String user_id, String message, String positive) {
        API service = getService();

        Response result;
        try {
            result = service.feedback(
                    new TypedString(RetrofitApi.PANEL_ID),
                    new TypedString(user_id),
                    new TypedString(message),
                    new TypedString(positive)
            );
        } catch (Exception e) {
            return "";
        }

        return stringFromResponse(result);
    }

    /**
     * Builds a fresh adapter with the same endpoint instead of using the cached service; like
     * feedback, it returns an empty string when the request throws.
     */
    public static String ticket(String user_id, String title, String message) {
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(RetrofitApi.ENDPOINT)
                .build();

        API service = retrofit.create(RetrofitApi.API.class);

        Response result;
        try {
            result = service.ticket(
                    new TypedString(RetrofitApi.PANEL_ID),
                    new TypedString(user_id),
                    new TypedString(title),
                    new TypedString(message)
            );
        } catch (Exception e) {
            return "";
        }

        return stringFromResponse(result);
    }

    /**
     * The parameter order here differs from the wire order: socialId is the fourth argument but is
     * sent as the third part, after regtipe_id. The photo File is wrapped as a TypedFile with MIME
     * type multipart/form-data.
     */
    public static String socialLogin(String regtipeId, String name, String birthday,
                                     String socialId, String phone, String email,
                                     String sex, File photo) {
        RestAdapter retrofit = new RestAdapter.Builder()
            .setEndpoint(RetrofitApi.ENDPOINT)
            .build();

        API service = retrofit.create(RetrofitApi.API.class);

        Response result = service.socialLogin(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(regtipeId),
            new TypedString(socialId),
            new TypedString(name),
            new TypedString(phone),
            new TypedString(sex),
            new TypedString(email),
            new TypedString(birthday),
            new TypedFile("multipart/form-data", photo)
        );

        return stringFromResponse(result);
    }

    /**
     * Passes the caller's TypedFile through unchanged as the image part; every other argument
     * becomes a TypedString part.
     */
    public static String regUser(
        TypedFile file, String phone, String name, String email, String password,
        String birthday, String sex
    ) {
        RestAdapter retrofit = new RestAdapter.Builder()
            .setEndpoint(RetrofitApi.ENDPOINT)
            .build();

        API service = retrofit.create(RetrofitApi.API.class);

        Response result = service.registerUser(
            new TypedString(RetrofitApi.PANEL_ID),
            file,
            new TypedString(phone),
            new TypedString(name),
            new TypedString(email),
            new TypedString(password),
            new TypedString(birthday),
            new TypedString(sex)
        );

        return stringFromResponse(result);
    }

    public static String updateUser(TypedFile file, String id, String name, String phone,
                                    String email, String birthday, String sex) {
        API service = getService();

        Response result;

        // A null file selects the overload without an image part, so the request then carries no
        // image field at all.
        if (file == null) {
            result = service.updateUser(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(id),
            new TypedString(name),
            new TypedString(phone),
            new TypedString(email),
            new TypedString(birthday),
            new TypedString(sex));
        } else {
            result = service.updateUser(
            new TypedString(RetrofitApi.PANEL_ID),
            file,
            new TypedString(id),
            new TypedString(name),
            new TypedString(phone),
            new TypedString(email),
            new TypedString(birthday),
            new TypedString(sex));
        }

        return stringFromResponse(result);
    }

    /**
     * presentId is never sent; only whether it is null matters. When it is non-null, takePresent
     * goes out with just the user id, and goodId and points are ignored; when it is null, takeGood
     * sends the good id and points.
     */
    public static String takepresent(String userId, String goodId, String presentId, String points) {
        API service = getService();

        Response result;

        if (presentId != null) {
            result = service.takePresent(
                    new TypedString(RetrofitApi.PANEL_ID),
                    new TypedString(userId)
            );
        } else {
            result = service.takeGood(
                    new TypedString(RetrofitApi.PANEL_ID),
                    new TypedString(userId),
                    new TypedString(goodId),
                    new TypedString(points)
            );
        }

        return stringFromResponse(result);
    }

    /**
     * Posts the event id, the URL and the social type as url_to_check and social_type; a failed
     * request surfaces as RetrofitError.
     */
    public static String postEvent(String userId, String eventId, String urlToCheck, String socialType) {
        API service = getService();

        Response result = service.postEvent(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(userId),
            new TypedString(eventId),
            new TypedString(urlToCheck),
            new TypedString(socialType)
        );

        return stringFromResponse(result);
    }

    public static String installations(String platform, String phone) {
        API service = getService();

        Response result = service.installations(
                new TypedString(RetrofitApi.PANEL_ID),
                new TypedString(platform),
                new TypedString(phone)
        );

        return stringFromResponse(result);
    }



    /**
     * lastUpdate is sent verbatim as last_update in whatever format the caller passes, and the
     * whole reply text is returned.
     */
    public static String getAll(String lastUpdate) {
        API service = getService();

        Response result = service.getAll(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(lastUpdate)
        );

        return stringFromResponse(result);
    }

    /**
     * The id goes out as the user_id part; a thrown RetrofitError reaches the caller.
     */
    public static String getUser(String id) {
        API service = getService();

        Response result = service.getUser(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(id)
        );

        return stringFromResponse(result);
    }

    /**
     * Fire-and-forget: both callback methods are empty, so success and failure are both ignored
     * and the caller never learns the outcome.
     */
    public static void registrationToken(String id, String platform, String token) {
        API service = getService();

        service.registrationToken(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(id),
            new TypedString(platform),
            new TypedString(token),
            new Callback<Response>() {
                @Override
                public void success(final Response response, final Response response2) {
                    //empty
                }

                @Override
                public void failure(final RetrofitError error) {
                    //empty
                }
            }
        );
    }

    /**
     * Unlike registrationToken, this call blocks until the reply arrives, and a failure propagates
     * as RetrofitError.
     */
    public static String removeToken(String id, String token) {
        API service = getService();

        Response result = service.removeToken(
            new TypedString(RetrofitApi.PANEL_ID),
            new TypedString(id),
            new TypedString(token)
        );

        return stringFromResponse(result);
    }



    /**
     * Reads the response body line by line and joins the lines with no separator, so a two-line
     * body of "ok" and "1" comes back as "ok1"; the bytes are decoded with the platform default
     * charset.
     */
    private static String stringFromResponse(Response result) {
        StringBuilder total = new StringBuilder();

        // An IOException while opening the body yields an empty string, and one while reading
        // returns whatever lines were read before it; both exceptions are only printed, never
        // rethrown.
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(result.getBody().in()));

            try {
                for (String buff; (buff = bufferedReader.readLine()) != null;) {
                    total.append(buff);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        return total.toString();
    }
}
