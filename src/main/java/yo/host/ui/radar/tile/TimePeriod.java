package yo.host.ui.radar.tile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A moment of radar data, to the minute. Periods with the same time string are equal.
 */
public class TimePeriod {

    private final long mTime;
    private final String mTimeString;

    public TimePeriod(long time) {
        mTime = time;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimeString = format.format(new Date(time));
    }

    public long getTime() {
        return mTime;
    }

    /**
     * UTC, yyyyMMddHHmm: the key of the period and its time in the tile address.
     */
    public String getTimeString() {
        return mTimeString;
    }

    /**
     * Local hours and minutes, as the user reads them.
     */
    public String getFormatedTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(mTime));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimePeriod && mTimeString.equals(((TimePeriod) o).mTimeString);
    }

    @Override
    public int hashCode() {
        return mTimeString.hashCode();
    }
}
