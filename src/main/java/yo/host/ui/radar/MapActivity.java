/*
 * Hosts a radar map screen whose controls switch among three scenes (main, loading and playback),
 * each inflated from its own layout into the content view by the transitions library. After
 * onStart passes the Play Services check, onMapReady sets up the map once and builds a
 * TileOverlayController that this activity listens to. A Play click starts the controller and
 * shows the loading scene, and the controller's callbacks then move to playback, return to main,
 * and feed load percent and the current time into the scene views. Scene views are looked up only
 * in each scene's enter action, so mProgress and mSeekBar stay null until their scene is first
 * entered.
 */
package yo.host.ui.radar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.o;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.transitionseverywhere.Scene;

import yo.app.R;
import yo.host.ui.radar.tile.TileOverlayController;
import yo.host.ui.radar.tile.TileOverlayControllerListener;
import yo.host.ui.radar.tile.TimePeriod;
import yo.host.ui.radar.tile.view.SeekBarWithLabel;
import yo.host.ui.radar.utils.Logger;

public class MapActivity extends o implements View.OnClickListener, c_2.a_2, e, TileOverlayControllerListener {


    /**
     * Starting value of mCurrentScene, so the first changeScene(SCENE_MAIN) is never skipped as a
     * repeat.
     */
    public static final int SCENE_UNKNOWN = -1;
    private static final int SCENE_MAIN = 1;
    private static final int SCENE_PLAYBACK = 2;
    private static final int SCENE_LOADING = 3;
    private static final String LOG_TAG = "YoRadar::MapActivity";
    private static final int GOOGLE_API_ERROR_DIALOG_REQUEST_CODE = 11;
    /**
     * Set only in onMapReady; mMapLoaded keeps onStart from repeating the fragment call once the
     * map has arrived.
     */
    private c_2 mMap;
    private SupportMapFragment mMapFragment;
    private boolean mMapLoaded;
    private TileOverlayController mTileOverlayController;
    private int mCurrentScene = SCENE_UNKNOWN;
    private ViewGroup mSceneRoot;
    private SeekBarWithLabel mSeekBar;
    private TextView mProgress;
    private Handler mHandler = new Handler();

    /**
     * Feed showTimeAndRepeat: the value steps by timeStep from timeMin up to timeMax and then
     * wraps back.
     */
    private int timeMin = 0;
    private int timeValue = timeMin;
    private int timeMax = 10;
    private int timeStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // The fragment must be declared with id map in activity_map, because onStart calls it
        // without a null check.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().a(R.id.map);

        // Must be set before the first changeScene, since every scene is built for this root.
        mSceneRoot = findViewById(R.id.content);
        changeScene(SCENE_MAIN);
    }

    /**
     * mCurrentScene is recorded in the enter action, not here, so this check compares against the
     * last scene actually entered.
     */
    private void changeScene(int sceneToEnter) {
        if (sceneToEnter == mCurrentScene) {
            return;
        }

        int layoutResourceId = getLayoutForScene(sceneToEnter);
        // getLayoutForScene yields 0 for ids other than the three scene constants.
        Scene scene = Scene.getSceneForLayout(mSceneRoot, layoutResourceId, this);

        changeScene(sceneToEnter, scene);
    }

    /**
     * The exit action runs later, when another scene replaces this one, and receives this scene's
     * own id.
     */
    private void changeScene(final int sceneToEnter, Scene scene) {
        scene.setExitAction(new Runnable() {
            @Override
            public void run() {
                onSceneExited(sceneToEnter);
            }
        });
        scene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                onSceneEnter(sceneToEnter);
            }
        });

        scene.enter();
    }

    private void onSceneExited(int sceneId) {
        switch (sceneId) {
            default:
                //do nothing
        }
    }

    /**
     * Runs once the scene's layout is in place, so the lookups in the per-scene methods find its
     * views.
     */
    private void onSceneEnter(int scene) {
        mCurrentScene = scene;
        switch (scene) {
            case SCENE_MAIN:
                onMainSceneEnter();
                break;
            case SCENE_PLAYBACK:
                onPlaybackSceneEnter();
                break;
            case SCENE_LOADING:
                onLoadingSceneEnter();
                break;
        }
    }

    /**
     * Each run steps the value and posts the next run a second later; for example 9 becomes 10 and
     * shows "11:10", then 11 exceeds timeMax and wraps to 0, showing "11:00".
     */
    private void showTimeAndRepeat() {
        timeValue += timeStep;
        if (timeValue > timeMax) {
            timeValue = timeMin;
        }

        String timeMinutes;
        // Zero-pads single digits, so 5 shows as "05".
        if (timeValue < 10) {
            timeMinutes = "0" + timeValue;
        } else {
            timeMinutes = "" + timeValue;
        }

        mSeekBar.setProgress("11:" + timeMinutes, timeValue);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTimeAndRepeat();
            }
        }, 1000);
    }


    private void onLoadingSceneEnter() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Looked up on every entry, since the views come from this scene's layout.
        mProgress = findViewById(R.id.tv_progress);
    }

    private void onMainSceneEnter() {
        findViewById(R.id.btn_play).setOnClickListener(this);
    }

    private void onPlaybackSceneEnter() {
        findViewById(R.id.btn_stop).setOnClickListener(this);
        // Read later by onPlaybackTimeChange.
        mSeekBar = findViewById(R.id.sb_current_time);
    }

    private int getLayoutForScene(int scene) {
        int layoutId = 0;

        switch (scene) {
            case SCENE_MAIN: {
                layoutId = R.layout.scene_map_main;
                break;
            }

            case SCENE_PLAYBACK: {
                layoutId = R.layout.scene_map_playing;
                break;
            }

            case SCENE_LOADING: {
                layoutId = R.layout.scene_map_loading;
                break;
            }
        }
        return layoutId;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment is asked for the map only while none has arrived, and only after the
        // services check succeeds.
        if (!mMapLoaded) {
            if (checkPlayServices()) {
                mMapFragment.a(this);
            }
        }
    }

    /**
     * Returns true only for result 0. For any other result it returns false and the activity
     * finishes, either at once when the dialog call returns false or later through the cancel
     * listener.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.b_2 googleAPI = com.google.android.gms.common.b_2
                .a();
        int result = googleAPI.a(this);
        // 0 means the services are available
        if (result != 0) {
            if (!googleAPI.b(this, result,
                    GOOGLE_API_ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })) {
                finish();
            }

            return false;
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        // Null when the map never became ready.
        if (mTileOverlayController != null) {
            mTileOverlayController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(c_2 map) {
        Logger.v(LOG_TAG, "onMapReady");
        // onStart may ask again before the first answer; the map and controller are built once.
        if (mMapLoaded) {
            return;
        }

        mMap = map;

        //set initial point as New-York
        LatLng newYork = new LatLng(40.705311, -74.2581954);
        mMap.a(com.google.android.gms.maps.b_2.a(newYork));

        //disable user zoom
        mMap.c().a(false);

        //zoom out
        mMap.a(com.google.android.gms.maps.b_2.a(6.0F));
        mMapLoaded = true;

        // Activity, map and listener are set before showOverlay, because showOverlay reads the map
        // and adds the first overlay.
        mTileOverlayController = new TileOverlayController();
        mTileOverlayController.setActivity(this);
        mTileOverlayController.setMap(mMap);
        mTileOverlayController.setListener(this);

        mTileOverlayController.showOverlay();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Logger.v(LOG_TAG, "onCameraChange: zoom=%f, max=%f", cameraPosition.b, mMap.b());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                // Before onMapReady there is no controller yet, so the click does nothing.
                if (mTileOverlayController == null) {
                    break;
                }
                mTileOverlayController.play();
                // Loading is shown at once; onPlayBackStarted later moves to playback when the
                // controller reports the first loaded frame.
                changeScene(SCENE_LOADING);
                break;

            case R.id.btn_stop:
            case R.id.btn_cancel:
                // Stop and cancel both end playback and return to the main scene.
                mTileOverlayController.stop();
                changeScene(SCENE_MAIN);
                break;
        }
    }

    @Override
    public void onPlayBackStopped() {
        // The controller calls this when the zoom changes.
        changeScene(SCENE_MAIN);
    }

    @Override
    public void onPlayBackStarted() {
        Logger.v(LOG_TAG, "onPlayBackStarted");
        changeScene(SCENE_PLAYBACK);
    }

    @Override
    public void onPlaybackPreparingStarted() {

    }

    @Override
    public void onPlaybackPreparingProgress(int percent) {
        // Shown only while the loading scene is current and its text view was found; a percent of
        // 40 reads "Loaded: 40".
        if (mCurrentScene == SCENE_LOADING && mProgress != null) {
            mProgress.setText("Loaded: " + percent);
        }
    }

    @Override
    public void onPlaybackTimeChange(TimePeriod currentTime, int steps, int activeStep) {
        // Null until the playback scene has been entered once.
        if (mSeekBar == null) {
            return;
        }

        String timeString =  currentTime.getFormatedTimeString();
        mSeekBar.setMax(steps);
        // activeStep is a zero-based index, so with six steps index 0 shows as position 1 of 6.
        mSeekBar.setProgress(timeString, activeStep + 1);
    }
}
