/*
 * Shows one event's reward, title and description over a live camera preview, lets the user flip
 * between the front and back cameras, and captures a photo that is passed to PreviewSelfieFragment
 * together with the event. Front camera photos are mirrored before they are passed on. The camera
 * is opened in onResume and released in onPause. HolderCallback attaches the camera to the surface
 * and restarts the preview with the right rotation each time the surface changes. Switching
 * cameras flips the static cameraId and detaches and reattaches the fragment, so pause and resume
 * run again and the other camera opens. setEvent must be called before the view is created,
 * because onCreateView reads the event.
 */
package pro.jalbevik.hotdog.events;

import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pro.jalbevik.hotdog.MainActivity;
import pro.jalbevik.hotdog.R;
import pro.jalbevik.hotdog.SharedPreferencesAPI;
import pro.jalbevik.hotdog.fragments.InfoFragment;

public class EventDescriptionsFragment extends Fragment {

    private HolderCallback holderCallback;
    private SurfaceView ivImage;
    private SurfaceHolder holder;
    private MainActivity activity;
    private Event event;
    private View view;
    /**
     * Static flags shared by all instances. One is set just before leaving for a camera switch and
     * the other just before opening the preview, so that onStop keeps the action bar hidden.
     * onStart clears both again.
     */
    private static boolean cameraSwitching = false;
    private static boolean goToPrewiew = false;
    /**
     * Static, so the chosen camera carries over to later instances of this fragment. It is used
     * directly as the id passed to Camera.open and starts on the front camera.
     */
    private static int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * With false, setPreviewSize scales the preview to fit inside the display rather than cover
     * it.
     */
    private static final boolean FULL_SCREEN = false;
    /**
     * Set by the capture button until the camera is opened again, so a second tap does not take a
     * picture while one is in progress.
     */
    private boolean takingPicture;

    public Serializable getEvent() {
        return event;
    }

    /**
     * Casts to Event, so any other Serializable throws ClassCastException. It returns this so that
     * it can be chained inside a fragment transaction.
     */
    public EventDescriptionsFragment setEvent(Serializable event) {
        this.event = (Event) event;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. The detach and attach in reInitCamera therefore
        // get back the same view, without adding a second surface callback or rebinding the
        // listeners.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.fragment_events_description, null);

        if (activity == null)
            activity = (MainActivity) getActivity();
        if (ivImage == null)
            ivImage = (SurfaceView) view.findViewById(R.id.ivImage);

        settingInfoFragment();
        initToolBar();

        holder = ivImage.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holderCallback = new HolderCallback();
        holder.addCallback(holderCallback);
        view.findViewById(R.id.btnChengeCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the switch so that the onStop triggered by the detach leaves the
                // action bar hidden.
                cameraSwitching = true;
                reInitCamera();
            }
        });

        TextView tvRevard = (TextView) view.findViewById(R.id.tvRevard);
        tvRevard.setText(event.getReward());

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleNew1);
        tvTitle.setText(event.getTitle());

        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvDescription.setText(event.getDescription());

        view.findViewById(R.id.btnVkontakte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until onResume clears the flag after the camera is opened again.
                if (takingPicture)
                    return;
                takingPicture = true;
                // Only the JPEG callback is given. No shutter or raw callback is used.
                camera.takePicture(
                        null, null,
                        new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data,
                                                       Camera camera) {
                                Bitmap picture = BitmapFactory.decodeByteArray(
                                        data, 0, data.length);
                                // Mirror front camera shots horizontally
                                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    Matrix mtx = new Matrix();
                                    mtx.preScale(-1, 1);
                                    picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), mtx, true);
                                }
                                // Set before the replace, so that the onStop caused by leaving for
                                // the preview keeps the action bar hidden.
                                goToPrewiew = true;
                                activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new PreviewSelfieFragment().setBitmapPhoto(picture).setEvent(event)).addToBackStack(PreviewSelfieFragment.class.getName()).commit();
                            }
                        });
            }

        });
        return view;
    }

    private void reInitCamera() {
        // Back becomes front, and any other id becomes back.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        else
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Detach and attach run onPause, which releases the current camera, and onResume, which
        // opens the new cameraId. The surface callbacks then rebind the preview.
        activity.getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = Camera.open(cameraId);
        // The camera is available again here, so capture is enabled.
        takingPicture = false;
        setPreviewSize(FULL_SCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released so the next Camera.open, here or elsewhere, can get it. The field
        // is nulled and stays null until the next onResume.
        if (camera != null)
            camera.release();
        camera = null;
    }

    /**
     * Sizes the SurfaceView to the preview aspect ratio. In portrait the preview width and height
     * are swapped so both rectangles have the same orientation. Example without full screen:
     * display 1080x1920 and preview 640x480 give a 480x640 rectangle, and START scales it by
     * min(1080/480, 1920/640) = 2.25 to 1080x1440.
     */
    void setPreviewSize(boolean fullScreen) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        boolean widthIsMax;
        if (display.getWidth() > display.getHeight())
            widthIsMax = true;
        else
            widthIsMax = false;
        Camera.Size size = camera.getParameters().getPreviewSize();
        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());
        if (widthIsMax)
            rectPreview.set(0, 0, size.width, size.height);
        else
            rectPreview.set(0, 0, size.height, size.width);
        Matrix matrix = new Matrix();
        if (!fullScreen)
            matrix.setRectToRect(rectPreview, rectDisplay,
                    Matrix.ScaleToFit.START);
        else {
            matrix.setRectToRect(rectDisplay, rectPreview,
                    Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }
        matrix.mapRect(rectPreview);

        // START keeps the origin at zero here, so right and bottom are the scaled width and
        // height.
        ivImage.getLayoutParams().height = (int) (rectPreview.bottom);
        ivImage.getLayoutParams().width = (int) (rectPreview.right);
    }

    /**
     * Null between onPause and the next onResume.
     */
    private Camera camera;

    /**
     * Turns display rotation and sensor orientation into a preview rotation. Example: a back
     * camera with orientation 90 at ROTATION_0 gives (360 - 0 + 90) % 360 = 90. A front camera
     * with orientation 270 at ROTATION_0 gives (360 - 0 - 270) = 90, and at ROTATION_180
     * (360 - 180 - 270 + 360) % 360 = 270.
     */
    void setCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // An unexpected rotation value leaves degrees at 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (360 - degrees + info.orientation);
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - degrees - info.orientation);
        }
        // A front camera can give a negative sum, so a full turn is added before the modulo.
        result = (result + 360) % 360;

        // setDisplayOrientation turns only the on-screen preview. setRotation below sets the
        // orientation recorded for captured JPEGs.
        camera.setDisplayOrientation(result);
        if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.Parameters p = camera.getParameters();
            p.setRotation(result);
            camera.setParameters(p);
        } else {
            Camera.Parameters p = camera.getParameters();
            // Front camera photos always get a fixed rotation of 270, whatever the display
            // rotation.
            p.setRotation(270);
            camera.setParameters(p);
        }
    }

    private class HolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // If attaching fails, the IOException is printed and the preview is not started.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // On each size or format change, the preview is stopped, turned for the current
            // display rotation, and restarted.
            camera.stopPreview();
            setCameraDisplayOrientation(cameraId);
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Nothing is done here. The camera itself is released in onPause.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    private void initToolBar() {
        TextView tvUsedCard = (TextView) view.findViewById(R.id.tvUsedCard);
        // An id of -1 means no user is stored, so the point count shows 0.
        if (SharedPreferencesAPI.getId() != -1) {
            tvUsedCard.setText(SharedPreferencesAPI.getPoints());
        } else
            tvUsedCard.setText("0");

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.infoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the right-hand drawer. settingInfoFragment has filled that drawer with
                // this event's description.
                activity.mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    private void initImage(ImageView ivImage) {
        ContextWrapper cw = new ContextWrapper(activity);
        // getDir returns the app's private "news" directory and creates it if needed. The event's
        // image path is resolved inside it.
        File directory = cw.getDir("news", Context.MODE_PRIVATE);
        File mypath = new File(directory, event.getImagepath());
        Glide.with(activity).load(mypath).into(ivImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The right drawer is unlocked only while this screen is started. onStop locks it closed
        // again.
        MainActivity.isDescriptionScreen = true;
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        activity.getSupportActionBar().hide();
        cameraSwitching = false;
        goToPrewiew = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.isDescriptionScreen = false;
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        // The action bar comes back only when leaving for somewhere other than a camera switch or
        // the photo preview.
        if (!cameraSwitching && !goToPrewiew)
            activity.getSupportActionBar().show();
    }

    void settingInfoFragment() {
        // Writes into InfoFragment's static view, so that view must already exist before this
        // fragment creates its own. It also hides the two extra description fields.
        final TextView tvInfoDescription = (TextView) InfoFragment.view.findViewById(R.id.tvInfoDescription);
        tvInfoDescription.setText(event.getDescription());
        InfoFragment.view.findViewById(R.id.tvlableMoreDEscription).setVisibility(View.GONE);
        InfoFragment.view.findViewById(R.id.tvInfoMoreDescription).setVisibility(View.GONE);
    }
}
