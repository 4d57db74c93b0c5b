/*
 * Replaces the Chronometer's own ticking with a loop on a main-thread Handler: start runs tick at
 * once, and tick redraws the text from the time left, calls the tick listener and posts itself
 * again. setBase and setCustomChronoFormat redraw immediately, so the text is right before start.
 * stop clears the flag and any pending post; the loop also ends by itself once nothing is left.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A chronometer that counts down to a moment given as a wall-clock time in ms. Its text is the
 * custom format filled with the days, hours, minutes and seconds left (%1$d to %4$d); at zero it
 * shows the format with zeros, ticks once more and stops.
 */
public class CountdownChronometer extends Chronometer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String format = "%1$02dd %2$02dh %3$02dm %4$02ds";
    private long target;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Clamped at 0, so a target already passed shows zeros.
            long left = Math.max(0, target - System.currentTimeMillis());
            updateText(left);
            OnChronometerTickListener listener = getOnChronometerTickListener();
            if (listener != null) listener.onChronometerTick(CountdownChronometer.this);
            // The next tick comes at most 1 s later and sooner when less is left, so the zero text
            // appears on time: with 400 ms left it waits 400 ms.
            if (running && left > 0) handler.postDelayed(this, Math.min(1000, left));
            else running = false;
        }
    };

    public CountdownChronometer(Context context) {
        super(context);
    }

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomChronoFormat(String format) {
        this.format = format;
        updateText(Math.max(0, target - System.currentTimeMillis()));
    }

    /** The moment to count down to, as System.currentTimeMillis() would give it. */
    @Override
    public void setBase(long target) {
        this.target = target;
        updateText(Math.max(0, target - System.currentTimeMillis()));
    }

    @Override
    public long getBase() {
        return target;
    }

    @Override
    public void start() {
        // Removing a pending tick first keeps repeated start calls from running two loops.
        handler.removeCallbacks(tick);
        running = true;
        tick.run();
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void updateText(long millisLeft) {
        // Rounds up to whole seconds, so 1 ms left still shows 1 s and zeros appear only at the
        // end; 90061000 ms gives 1 day, 1 h, 1 min, 1 s.
        long seconds = (millisLeft + 999) / 1000;
        setText(String.format(format, seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60));
    }
}
