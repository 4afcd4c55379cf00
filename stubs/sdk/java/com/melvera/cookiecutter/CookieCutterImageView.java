// Stand-in for the CookieCutter library's crop view (the library is not served here): an ImageView
// showing the bitmap; the crop shape stays centred (no moving or scaling), so the crop is the
// centred square on the bitmap's shorter side.
package com.melvera.cookiecutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CookieCutterImageView extends ImageView {
    private final Params params = new Params();

    public CookieCutterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Params getParams() {
        return params;
    }

    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static class Params {
        private CookieCutterShape shape = CookieCutterShape.SQUARE;

        public void setShape(CookieCutterShape shape) {
            this.shape = shape;
        }
    }
}
