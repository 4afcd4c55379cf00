/*
 * Shows a captured selfie in a square crop frame and lets the user turn it in 90-degree steps,
 * share it to Facebook or VK, or save it to the gallery. The caller hands over the photo and the
 * event through the chained setters before the fragment is shown. The rotation buttons only
 * animate the image view and add up an angle in rotate. Every share or save path takes the cropped
 * bitmap and applies that angle to a new bitmap at that moment. After a completed share, a
 * background task reports the post's link to the server for the event, then the activity's back
 * handling runs twice.
 */
package pro.jalbevik.hotdog.events;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.melvera.cookiecutter.CookieCutterImageView;
import com.melvera.cookiecutter.CookieCutterShape;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import org.json.JSONObject;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.Util;
import pro.jalbevik.hotdog.backend.Server;

public class PreviewSelfieFragment extends Fragment {
    private MainActivity activity;
    private View view;
    private Bitmap bitmapPhoto;
    private CookieCutterImageView ivImage;
    private Bitmap croppedBitmap;
    /**
     * Rotation in degrees, added up without bound: +90 for each left press and -90 for each right
     * press, so two left presses give 180 and one of each gives 0.
     */
    private float rotate = 0;
    private Event event;

    /**
     * Both setters return this so they can be chained at construction; event must be set before a
     * share succeeds, since its id, description and URL are read then.
     */
    public PreviewSelfieFragment setEvent(Event event) {
        this.event = event;
        return this;
    }

    public PreviewSelfieFragment setBitmapPhoto(Bitmap bitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached once and reused by the listeners and callbacks below.
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }

        // Returning the cached view on recreation keeps the image, its crop and the attached
        // listeners, so the setup below runs only once per instance.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_prewiew_selfiew, null);
        initToolBar();

        // The bitmap is set only at first inflation; a bitmap handed in later through
        // setBitmapPhoto is not shown.
        if (ivImage == null) {
            ivImage = (CookieCutterImageView) view.findViewById(R.id.ivImage);
            ivImage.getParams().setShape(CookieCutterShape.SQUARE);
            ivImage.setImageBitmap(bitmapPhoto);
        }


        view.findViewById(R.id.btn_left_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(true);
            }
        });

        view.findViewById(R.id.btn_right_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(false);
            }
        });

        view.findViewById(R.id.btn_facebook_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFB(rotateBitmup(ivImage.getCroppedBitmap(), rotate));
            }
        });

        view.findViewById(R.id.btn_vk_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field rather than passed, because shareVK reads croppedBitmap; it is
                // captured before the login check so both branches see the same rotated crop.
                croppedBitmap = rotateBitmup(ivImage.getCroppedBitmap(), rotate);
                if (!VKSdk.isLoggedIn()) {
                    // The fragment is handed to the activity before VK login starts with the wall
                    // and photos scopes.
                    activity.vkSelfiewLogin(PreviewSelfieFragment.this);
                    VKSdk.login(activity, "wall", "photos");
                } else {
                    shareVK();
                }
            }
        });

        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(rotateBitmup(ivImage.getCroppedBitmap(), rotate));
            }
        });
        return view;
    }

    /**
     * Builds a new filtered bitmap through a rotation matrix and leaves the input unchanged; at 90
     * or -90 degrees width and height swap, so 400x300 becomes 300x400.
     */
    private Bitmap rotateBitmup(Bitmap bitmap, float rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Animates from the current angle to the new one around the view's centre, then updates rotate
     * so the next press starts where this one ended.
     */
    private void rotate(boolean left) {
        RotateAnimation rotateAnim;
        if (left) {
            rotateAnim = new RotateAnimation(rotate, rotate + 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            rotate += 90;
        } else {
            rotateAnim = new RotateAnimation(rotate, rotate - 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate -= 90;
        }
        rotateAnim.setDuration(100);
        // setFillAfter keeps the view at the end angle; without it the image would snap back after
        // 100 ms although rotate had already changed.
        rotateAnim.setFillAfter(true);
        ivImage.startAnimation(rotateAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void shareFB(Bitmap image) {
        // Without the Facebook app an error dialog is shown and nothing is shared.
        if (!Util.isFacebookInstalled(activity)) {
            activity.showErrorResponseDialog("Ошибка", "Установите приложение Facebook для постинга фото");
        } else {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The callback is registered on the activity's callback manager, so per the Facebook
            // SDK onSuccess fires only if the activity forwards its activity results to that
            // manager.
            shareDialog.registerCallback(activity.getFbcallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    new AsyncTask<Void, Void, JSONObject>() {
                        @Override
                        protected JSONObject doInBackground(Void... params) {
                            // Runs off the main thread and sends the current Facebook profile's
                            // link as the URL to check, with the stored user id, registration type
                            // and event id.
                            String iserID = "" + SharedPreferencesAPI.getId();
                            String urlToCheck = "" + Profile.getCurrentProfile().getLinkUri();
                            String socialType = SharedPreferencesAPI.getRegtipeid();
                            String eventId = "" + event.getId();
                            return Server.postEvent(iserID, eventId, urlToCheck, socialType);
                        }

                        @Override
                        protected void onPostExecute(JSONObject jsonObject) {
                            super.onPostExecute(jsonObject);
                            // Runs once the server call returns, whatever its reply holds.
                            activity.onBackPressed();
                            activity.onBackPressed();
                        }
                    }.execute();
                }

                // Cancel and error do nothing, so the user stays on this screen and can try again.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
            // The photo goes into the Facebook share dialog with a fixed hashtag.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#JalbeVik.pro")
                            .build())
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Public; it relies on croppedBitmap having been set first, as the VK button does, and on
     * event being set.
     */
    public void shareVK() {
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        builder.setText(event.getPhoto_description());
        builder.setAttachmentImages(new VKUploadImage[]{
                new VKUploadImage(croppedBitmap, VKImageParameters.jpgImage(1))
        });
        // The event URL serves as both the link title and the link.
        builder.setAttachmentLink(event.getUrl(), event.getUrl());
       builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(final int postId) {
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        String userID = "" + SharedPreferencesAPI.getId();
                        // The post link is built from the current VK token's user id and the
                        // returned post id; user 123 and post 45 give a link ending in
                        // id123?w=wall123_45.
                        String socialId = VKAccessToken.currentToken().userId;
                        String urlToCheck = "https://vk.com/id" + socialId + "?w=wall" + socialId + "_" + postId;
                        String socialType = SharedPreferencesAPI.getRegtipeid();
                        String eventId = "" + event.getId();
                        return Server.postEvent(userID, eventId, urlToCheck, socialType);
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);
                        activity.onBackPressed();
                        activity.onBackPressed();
                    }
                }.execute();
            }

            @Override
            public void onVkShareCancel() {
            }

            @Override
            public void onVkShareError(VKError error) {
            }
        });
        builder.show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
    }

    private void initToolBar() {
        TextView tvUsedCard = (TextView) view.findViewById(R.id.tvUsedCard);
        // An id of -1 is treated as no user, so 0 points are shown.
        if (SharedPreferencesAPI.getId() != -1) {
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());
        } else tvUsedCard.setText("0");
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack directly, unlike the share paths, which go
                // through the activity's back handling.
                activity.getFragmentManager().popBackStack();
            }
        });
    }


    private void saveImage(Bitmap finalBitmap) {
        // Integer division makes the title whole seconds, so 12345678 ms gives "12345"; the
        // description is empty.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), finalBitmap, ts, "");
        Toast.makeText(activity, "Фото сохранено в галерее", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible, it clears the activity's description-screen flag
        // and hides the support action bar.
        MainActivity.isDescriptionScreen = false;
        activity.getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
