// Stand-in for the slider library's SliderLayout (served only as an AAR): shows its slides' images
// one after another, moving on every duration.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SliderLayout extends FrameLayout {

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final ImageView image;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long duration = 4000;
    private int current;
    /** The cycling timer and task, and the resuming ones. */
    public Timer cycleTimer;
    public TimerTask cycleTask;
    public Timer resumingTimer;
    public TimerTask resumingTask;
    /** Whether it is cycling, and whether it cycles by itself. */
    public boolean cycling;
    public boolean autoCycle = true;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a slide. */
    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        if (slides.size() == 1) show(0);
        if (autoCycle && !cycling) startCycling();
    }

    private void show(int index) {
        current = index;
        ImageLoader.getInstance().displayImage(slides.get(index).getUrl(), image, null, null);
    }

    private void startCycling() {
        cycling = true;
        cycleTimer = new Timer(true);
        cycleTask = new TimerTask() {
            @Override
            public void run() {
                main.post(() -> show((current + 1) % slides.size()));
            }
        };
        cycleTimer.schedule(cycleTask, duration, duration);
    }

    public int getCurrentPosition() {
        return current;
    }

    /**
     * This setter and the other preset, animation and indicator setters below do nothing here,
     * whereas the library's versions apply the transformer, indicator or animation.
     */
    public void setPresetTransformer(SliderLayout.Transformer transformer) {
    }

    public void setPresetIndicator(SliderLayout.PresetIndicators indicator) {
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    public void setDuration(long duration) {
        // Read only when cycling starts at the first addSlider, so a later value leaves the
        // running timer unchanged, whereas the library applies a new duration to running cycling.
        this.duration = duration;
    }

    public void setCustomIndicator(PagerIndicator indicator) {
    }
}
