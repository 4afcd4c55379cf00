/*
 * Static helpers with no shared state. One logs signing-certificate hashes, one converts a
 * birthday from a JSON object into the server's date format, one renders a string as a QR bitmap,
 * and one checks whether a package is installed.
 */
package pro.jalbevik.hotdog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * Side length in pixels requested from the QR writer. encodeAsBitmap takes the actual size
     * from the returned matrix.
     */
    private static final int QR_SIZE = 500;

    /**
     * Logs the key hash Facebook asks for, one per signing certificate. Errors are ignored.
     */
    public static void getHashFacebook(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made per signature, so each logged hash covers one certificate
                // only. "SHA" names SHA-1 in the Java security providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Facebook gives the birthday as MM/dd/yyyy; the server takes yyyy-MM-dd HH:mm:ss.
     */
    public static String parseDateFromFacebook(JSONObject object) throws JSONException, ParseException {
        // Example: "03/15/1990" parses to midnight of that day and formats as "1990-03-15
        // 00:00:00". Both formats use the default locale and time zone, and a missing "birthday"
        // key throws JSONException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new SimpleDateFormat("MM/dd/yyyy").parse(object.getString("birthday")));
    }

    /**
     * Draws str as a black on white QR code of QR_SIZE pixels square.
     */
    public static Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: with width 500, module (x=3, y=2) lands at index 2*500+3 = 1003,
                // which matches the stride passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            // Flag 0 asks for no extra package info. Only the success of the lookup matters, and
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
