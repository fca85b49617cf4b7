/*
 * Drives radar playback on a map by keeping one tile overlay per TimePeriod, keyed by the period's
 * time string, with the period created at start always first in mTimePeriods. setMap must come
 * before showOverlay, since init reads the map and adds the visible overlay for the present time.
 * play() adds hidden overlays for frames over the past hour and asks TileManager to load them.
 * TileManager callbacks are posted to the handler, and the first loaded period starts a one-second
 * loop that hides one overlay and shows the next. stop() ends that loop and trims everything back
 * to the first period, and camera changes reload the current period.
 */
package yo.host.ui.radar.tile;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.maps.model.d_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import yo.host.ui.radar.utils.Logger;

public class TileOverlayController implements c_2.a_2, TileManager.TileManagerListener {

    /**
     * Frames are ANIMATION_TIME_PERIOD / ANIMATION_FRAME_COUNT apart: 3,600,000 / 6 = 600,000 ms,
     * ten minutes each.
     */
    public static final int ANIMATION_FRAME_COUNT = 6;
    private static final String LOG_TAG = "YoRadar::TileOverlayController";
    public final static long ANIMATION_TIME_PERIOD = TimeUnit.HOURS.toMillis(1);

    private c_2 mMap;

    /**
     * Both maps are keyed by the period's time string, so a period added under an existing key
     * replaces the earlier entry.
     */
    private Map<String, d_2> mOverlays;
    private Map<String, RadarTileProvider> mRadarTileProviders;
    private List<TimePeriod> mTimePeriods;
    private Handler mHandler;
    private TimePeriod mCurrentPeriod;

    /**
     * mZoom is the last value onCameraChange compared against. mPlayback is true from play() until
     * stop(), and mPlaying becomes true once the switch loop has started.
     */
    private float mZoom;
    private boolean mPlayback;
    private boolean mPlaying;

    private TileOverlayControllerListener mListener;
    private TileManager mTileManager;
    /**
     * Held weakly, so this controller does not keep the activity reachable.
     */
    private WeakReference<Activity> mActivity;

    public void setListener(TileOverlayControllerListener listener) {
        mListener = listener;
    }

    public void setMap(c_2 map) {
        mMap = map;
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void showOverlay() {
        Logger.v(LOG_TAG, "showOverlay");

        init();
    }

    private void init() {
        mTimePeriods = new ArrayList<TimePeriod>();

        mOverlays = new ConcurrentHashMap<String, d_2>();
        mRadarTileProviders = new ConcurrentHashMap<String, RadarTileProvider>();

        // The same camera value seeds mZoom and, rounded, the tile cache setup, so onCameraChange
        // can detect when it changes.
        mZoom = mMap.a().b;

        //init tile manager
        mTileManager = new TileManager();
        mTileManager.setListener(this);
        mTileManager.configureTileCache(
                Math.round(mMap.a().b));

        // The handler binds to the thread running init, and every callback below is posted there.
        mHandler = new Handler();

        //add current period (with visible state)
        mCurrentPeriod = new TimePeriod(System.currentTimeMillis());
        // This period sits at index 0, which clearAnimationCache relies on.
        addOverlay(mCurrentPeriod, true);

        // Registered only after the first overlay exists, so onCameraChange always has a
        // mCurrentPeriod to load.
        mMap.a(this);
    }

    /**
     * Records the period in the list and in both maps before asking TileManager to load it for the
     * visible region.
     */
    private void addOverlay(final TimePeriod period, boolean visible) {
        Logger.v(LOG_TAG, "addOverlay: time=%s, visible=%b", period.getFormatedTimeString(), visible);

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        RadarTileProvider tileProvider = new RadarTileProvider(period, mMap.a().b, mTileManager);

        mTimePeriods.add(period);
        tileOverlayOptions.a(tileProvider);
        tileOverlayOptions.a(visible);
        mRadarTileProviders.put(period.getTimeString(), tileProvider);


        d_2 tileOverlay = mMap.a(tileOverlayOptions); //draw it on map
        mOverlays.put(period.getTimeString(), tileOverlay);

        mTileManager.load(period, getVisibleRegion());
    }

    /**
     * Loading is cancelled first, so no load finishes for periods about to be dropped. After
     * play() the list holds the start period plus up to six frames, and this reduces it to the
     * start period alone.
     */
    private void clearAnimationCache() {
        //cancel asynchronous loading
        mTileManager.cancel();

        //hide the current overlay and fall back to the first period
        hideOverlay(mCurrentPeriod);
        // The current overlay is hidden before the switch, and index 0 is shown at the end, so
        // only one overlay is left visible.
        mCurrentPeriod = mTimePeriods.get(0);

        //remove tiles for all animation-specific periods
        for (int i = 1; i < mTimePeriods.size(); i++) {
            mTileManager.clear(mTimePeriods.get(i));
        }
        //cleanup cached time periods
        mTimePeriods.clear();
        mTimePeriods.add(mCurrentPeriod);

        //cleanup animation-specific overlays (removed from the map) and providers
        d_2 tileOverlay = mOverlays.get(mCurrentPeriod.getTimeString());
        // Overlays of every other period are taken off the map before the map entries are cleared.
        for (d_2 overlay : mOverlays.values()) {
            if (overlay != tileOverlay) {
                overlay.b();
            }
        }
        mOverlays.clear();
        mOverlays.put(mCurrentPeriod.getTimeString(), tileOverlay);
        RadarTileProvider tileProvider = mRadarTileProviders.get(mCurrentPeriod.getTimeString());
        mRadarTileProviders.clear();
        mRadarTileProviders.put(mCurrentPeriod.getTimeString(), tileProvider);

        showOverlay(mCurrentPeriod);
    }

    private void showOverlay(final TimePeriod period) {
        Logger.v(LOG_TAG, "showOverlay: period=%s", period);

        d_2 overlay = mOverlays.get(period.getTimeString());
        if (overlay == null) {
            Logger.v(LOG_TAG, "showOverlay: overlay NOT found!!!");
        } else {
            overlay.a(true);
        }
    }

    private void hideOverlay(final TimePeriod period) {
        Logger.v(LOG_TAG, "hideOverlay: period=%s", period);

        d_2 overlay = mOverlays.get(period.getTimeString());
        if (overlay == null) {
            Logger.v(LOG_TAG, "hideOverlay: overlay NOT found!!!");
        } else {
            overlay.a(false);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // An exact float comparison, so any zoom difference counts as a change.
        boolean zoomChanged = cameraPosition.b != mZoom;

        Logger.v(LOG_TAG, "onCameraChange: zoomChanged=%b", zoomChanged);

        if (zoomChanged) {
            mZoom = cameraPosition.b;

            //cancel asynchronous loading first
            stop();

            mTileManager.configureTileCache(Math.round(cameraPosition.b));
            mTileManager.load(mCurrentPeriod, getVisibleRegion());
            
        } else {
            // A pan without a zoom change keeps playback running and only loads the current period
            // for the new region.
            mTileManager.load(mCurrentPeriod, getVisibleRegion());
        }

        // The listener is told only when zoom changed, because only then was stop() run.
        if (zoomChanged) {
            if (mListener != null) {
                mListener.onPlayBackStopped();
            }
        }
    }

    /**
     * One step every 1000 ms. Each run checks mPlayback, and stop() removes the pending run, so
     * the chain ends there. The listener gets the index of the period switched to.
     */
    private void scheduleTimePeriodSwitch() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mPlayback) {
                    return;
                }
                // Used only for the log line.
                int currentIndex = mTimePeriods.indexOf(mCurrentPeriod);
                int nextIndex = getNextPeriodIndex();

                Logger.v(LOG_TAG, "scheduleTimePeriodSwitch: switching: currentIndex=%d, nextIndex=%d", currentIndex, nextIndex);

                hideOverlay(mCurrentPeriod);

                mCurrentPeriod = mTimePeriods.get(nextIndex);
                showOverlay(mCurrentPeriod);

                if (mListener != null) {
                    mListener.onPlaybackTimeChange(mCurrentPeriod, mTimePeriods.size(), nextIndex);
                }

                scheduleTimePeriodSwitch();
            }
        }, 1000);
    }

    /**
     * Steps past the current period, wrapping to 0 at the end, then skips periods that are not
     * loaded yet. With seven periods, current index 2 and period 3 unloaded but 4 loaded, the
     * result is 4. If none from the candidate up to the last is loaded, it returns 0 without
     * checking whether 0 is loaded.
     */
    private int getNextPeriodIndex() {
        int index = mTimePeriods.indexOf(mCurrentPeriod);

        index++;
        if (index > mTimePeriods.size() - 1) {
            index = 0;
        }

        while (!mTileManager.isLoaded(mTimePeriods.get(index))) {
            if (index >= mTimePeriods.size() - 1) {
                return 0;
            }
            index++;
        }

        return index;
    }

    public void destroy() {
        stop();
    }

    public void refresh() {
        // Stops playback, then clears and reloads only the current period's tiles.
        stop();
        mTileManager.cancel();
        TimePeriod period = mCurrentPeriod;
        mTileManager.clear(period);
        mTileManager.load(period, getVisibleRegion());
        d_2 currentOverlay = mOverlays.get(mCurrentPeriod.getTimeString());
        if (currentOverlay != null) {
            currentOverlay.a();
        }
    }

    private VisibleRegion getVisibleRegion() {
        return mMap.d().a();
    }

    public void play() {
        Logger.v(LOG_TAG, "play");


        if (mPlayback) {
            //already playing
            return;
        }
        mPlayback = true;

        if (mListener != null) {
            mListener.onPlaybackPreparingStarted();
        }
        
        // The first frame is one hour before the current period, so frames fall at -60, -50 … -10
        // minutes.
        long periodStep = ANIMATION_TIME_PERIOD / ANIMATION_FRAME_COUNT;
        long firstFrameTime = mCurrentPeriod.getTime() - ANIMATION_TIME_PERIOD;

        List<TimePeriod> periods = new ArrayList<TimePeriod>();
        //pre-load all tiles for period
        for (long i = 0; i < ANIMATION_FRAME_COUNT; i++) {
            TimePeriod period = new TimePeriod(firstFrameTime + periodStep * i);

            // A frame equal to the current period is skipped, so it does not get a second overlay
            // under the same key.
            if (mCurrentPeriod.equals(period)) {
                continue;
            }

            periods.add(period);
            addOverlay(period, false);
        }

        mTileManager.loadPeriods(periods, getVisibleRegion());
    }

    /**
     * mPlayback is cleared and the runnables still posted are removed, so a play() right after
     * does not run a second switch loop beside the new one. mPlaying is reset so the next play()
     * can start the loop again.
     */
    public void stop() {
        Logger.v(LOG_TAG, "stop");

        mPlayback = false;
        mHandler.removeCallbacksAndMessages(null);
        // Runs even when nothing is playing, and leaves only the first period in the list and
        // maps.
        clearAnimationCache();
        mPlaying = false;
    }

    @Override
    public void onLoadingProgress(final int percent) {
        // Progress is forwarded only during playback and is posted, so the listener runs on the
        // handler's thread whatever thread reports it.
        if (mPlayback && mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPlaybackPreparingProgress(percent);
                }
            });
        }
    }

    @Override
    public void onLoadedForTimePeriod(final TimePeriod timePeriod) {
        Logger.v(LOG_TAG, "onLoadedForTimePeriod: period=%s", timePeriod.getFormatedTimeString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // During playback, mPlaying lets only the first loaded period start the loop and
                // announce the start. Outside playback, the loaded period matters only if it is
                // the current one.
                if (mPlayback) {
                    if (mListener != null && !mPlaying) {
                        scheduleTimePeriodSwitch();
                        mPlaying = true;
                        mListener.onPlayBackStarted();

                        int index = mTimePeriods.indexOf(timePeriod);
                        mListener.onPlaybackTimeChange(timePeriod, mTimePeriods.size(), index);
                    }
                } else {
                    if (mCurrentPeriod != null && mCurrentPeriod.equals(timePeriod)) {
                        d_2 currentOverlay = mOverlays.get(timePeriod.getTimeString());
                        if (currentOverlay != null) {
                            currentOverlay.a();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onLoadingFinished() {
        // Only logged; playback starts from onLoadedForTimePeriod instead.
        Logger.v(LOG_TAG, "onLoadingFinished");
    }
}
