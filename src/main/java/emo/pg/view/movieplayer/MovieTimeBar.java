/*
 * Shows the played-time text beside a MovieProgressBar. onFinishInflate finds both children by id
 * and gives the bar a back-reference, so the view must be inflated from a layout that holds them,
 * and setListener works only after that. The bar calls updateTimeText whenever its bounds change.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class MovieTimeBar extends RelativeLayout {

    private MovieProgressBar progressBar;

    private int lastTotal = -1;
    private int lastCurrent = -1;
    private String timeFormat;

    private TextView timeText;

    public MovieTimeBar(Context context) {
        this(context, null);
    }

    public MovieTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieTimeBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /** 毫秒转时间*/
    private String formatTime(int ms) {
        // The format string is picked from the first value formatted and reused afterwards. For
        // example, 3725000 ms splits into h 1, m 2 and s 5.
        if (TextUtils.isEmpty(timeFormat)) {
            updateTimeFormat(ms);
        }
        int sc = ms / 1000;
        int s = sc % 60;
        int min = sc / 60;
        int m = min % 60;
        int h = min / 60;
        return String.format(timeFormat, h, m, s);
    }

    /**
     * Under an hour only minutes and seconds are shown, so 125000 ms gives 02:05. Otherwise the
     * hours get as many digits as they have, so 3725000 ms gives 1:02:05.
     */
    private void updateTimeFormat(int millisecond) {
        int second = millisecond / 1000;
        String format;
        if (second < 3600) {
            // xx:xx
            format = "%2$02d:%3$02d";
        } else {
            // xxx:xx:xx
            int digit = String.valueOf(second / 3600).length();
            format = "%1$0" + digit + "d:%2$02d:%3$02d";
        }
        timeFormat = format;
    }


    void updateTimeText() {
        int total = progressBar.getTotalTime();
        int current = progressBar.getCurrentTime();
        // A total of 1 is the bar's initial value, so 0 is shown instead of the current time.
        if (total == 1) {
            current = 0;
        } else {
            if (lastTotal != total) lastTotal = total;
            if (lastCurrent != current) lastCurrent = current;
        }
        timeText.setText(formatTime(current));

    }


    public MovieProgressBar getMovieProgress() {
        return progressBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeText = findViewById(R.id.time_text_played);
        progressBar = findViewById(R.id.time_progress);
        progressBar.setMovieTimeBar(this);
    }

    public void setListener(Listener listener) {
        progressBar.setListener(listener);
    }

    /**
     * MoviePlayer passes these positions straight to MediaPlayer.seekTo, so there they are
     * milliseconds.
     */
    public interface Listener {
        void onStartScrubbing(int position);
        void onScrubberMissed();
        void onScrubbing(int position);
        void onStopScrubbing(int position);
    }

}
