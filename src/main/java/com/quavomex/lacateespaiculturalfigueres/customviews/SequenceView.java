package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.overlays.SequenceOverlay;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An ImageView that shows one image file from target_ids at a time. A timer or an outside caller
 * picks the file.
 */
public class SequenceView extends ImageView {

    public boolean autoPlay;
    public boolean loop;
    public boolean reverse;
    public boolean swipeToChange;
    public boolean tapToPlay;
    public float time;
    public ArrayList<String> target_ids;
    int _num_targets;
    int _currentTarget;

    public int durationPerFrame;
    protected static final int DIALOG_OK = 0;

    /**
     * Each SequenceView has its own timer, so starting or stopping one leaves the others playing.
     */
    private volatile Timer timer;
    public Handler h;
    TimerTask playtask;


    public SequenceView(Context context) {
        super(context);

        init();
    }

    public SequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SequenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void init() {


    }

    public void setAnimationSet(SequenceOverlay data)
    {

        autoPlay = data.autoPlay;
        loop = data.loop;
        reverse = data.reverse;
        swipeToChange = data.swipeToChange;
        tapToPlay = data.tapToPlay;
        time = data.time;
        // A copy of the overlay's list, in its order: reverse playback walks it backwards.
        target_ids = new ArrayList<String>(data.target_ids);
        _num_targets = target_ids.size();

        // Forward playback starts at -1 because the task increments before showing, so the first
        // tick shows index 0; reverse playback starts past the end, so its first tick shows the
        // last index.
        if(reverse)
            _currentTarget = _num_targets;
        else
            _currentTarget = -1;

        // For example, time 2 s and 40 targets gives 2000 / 40 = 50 ms. Timer.schedule rejects a
        // period of 0, which 0.01 s over 20 targets would give, so a frame lasts at least 1 ms.
        durationPerFrame = Math.max((int) (data.time*1000f/_num_targets), 1);
    }

    /**
     * Setting the field to null is how the tap listener tells that playback is stopped.
     */
    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void autoPlay()
    {
        stopTimer();
        timer = new Timer();
        // Runs on the Timer thread, so it only moves the index and posts the image change, with
        // the index it reached, to mDialogHandler.
        playtask = new TimerTask() {
            @Override
            public void run() {

                if(reverse)
                {
                    _currentTarget--;
                    if(_currentTarget < 0)
                    {
                        //END
                        if(!loop) stopTimer();
                        _currentTarget = _num_targets-1;
                    }
                }
                else
                {
                    _currentTarget++;
                    if(_currentTarget > _num_targets-1)
                    {
                        //END
                        if(!loop) stopTimer();
                        _currentTarget = 0;
                    }
                }

                mDialogHandler.obtainMessage(DIALOG_OK, _currentTarget, 0).sendToTarget();

            }
        };
        timer.schedule(playtask, 0, durationPerFrame);
    }

    private void changeImage(int nextTarget)
    {
        setImageDrawable(Drawable.createFromPath(target_ids.get(nextTarget)));
    }

    /**
     * Bound to the looper of the thread that builds the view, so changeImage runs there.
     */
    private Handler mDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DIALOG_OK:
                    changeImage(msg.arg1);
                default:
                    break;
            }
        }
    };

    public void setAutomaticPlay(SequenceOverlay data)
    {
        // Only tapToPlay wires anything here. Each tap starts playback when no timer exists and
        // stops it otherwise.
        if(tapToPlay)
        {
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(timer == null)
                    {
                        //initialize the animation
                        autoPlay();
                    }
                    else
                    {
                        //STOP
                        stopTimer();
                    }
                }

            });
        }

    }
}
