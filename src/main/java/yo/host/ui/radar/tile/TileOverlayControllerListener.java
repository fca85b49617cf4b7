/*
 * Playback callbacks: preparing started and its percent progress, start, stop, and each time
 * change with its step count and active step.
 */
package yo.host.ui.radar.tile;

/**
 * What TileOverlayController tells the screen about playback.
 */
public interface TileOverlayControllerListener {

    void onPlayBackStopped();

    void onPlayBackStarted();

    void onPlaybackPreparingStarted();

    void onPlaybackPreparingProgress(int percent);

    void onPlaybackTimeChange(TimePeriod currentTime, int steps, int activeStep);
}
