/*
 * Turns raw touch input and accelerometer readings into named gestures (shake, shake end, tap,
 * rub, rub end, scale) and announces each as a package-scoped broadcast. The gestureState field,
 * where 1 is shake, 2 shake end, 3 tap, 4 rub and 5 rub end, decides how the next gesture is read.
 * For example, a tap during a rub ends the rub rather than counting as a tap. The polling flag,
 * set by schedulePoll and cleared by stopPolling, gates accelerometer handling. When logEnabled is
 * set, the view also shows a rolling text log of recognised gestures.
 */
package net.briletix.angryhippo.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.briletix.angryhippo.action.SaveMemoryToDisk;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class AngryTouchAndShakeView extends TextView implements SensorEventListener
{
    public AngryTouchAndShakeView(Context context)
    {
        super(context);
        init(context);
    }

    public AngryTouchAndShakeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AngryTouchAndShakeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Previous and current accelerometer axes; the previous values start at zero until the first
     * accepted reading.
     */
    private SensorManager sensorManager = null;
    private float prevAccelX;
    private float prevAccelY;
    private float prevAccelZ;
    private float accelX;
    private float accelY;
    private float accelZ;

    /**
     * Counters must exceed these limits, not just reach them: the seventh rub or the sixth
     * two-finger shake fires.
     */
    private int lineLimit = 10;
    private int rubThreshold = 6;
    int rubDelay = 500;
    private int rubCount = 0;
    int shakeEndDelay = 500;
    /**
     * Time of the last gesture event, compared against shakeEndDelay before a shake-end broadcast
     * is sent.
     */
    long lastEventTime = 0;
    private int checkInterval = 10;
    private boolean polling = false;

    public boolean logEnabled = false;
    Context context = null;
    int gestureState = 0;
    private MenuState menuSettings = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    float scaleFactor;
    Date lastScaleTime;

    private int shakeLimit = 5;
    private int shakeCount = 0;

    /**
     * Starts at -1 so the first sensor event always passes the 100 ms gate.
     */
    private long lastSensorTime = -1;

    private Handler handler = new Handler();
    private Runnable pollTask = new PollTask(this);

    public void onShake(boolean isTwoFingers)
    {
        lastEventTime = DateUtils.now().getTime();
        // An ongoing rub is ended by a shake instead of starting a new shake.
        if (gestureState == 4)
        {
            onRubEnd();

        }
        else if (isTwoFingers)
        {
            // Two-finger shakes are debounced by counting; shakeCount resets only when the limit
            // is passed.
            shakeCount++;
            if (shakeCount > shakeLimit)
            {
                shakeCount = 0;
                showStatus("fake shake");
                gestureState = 1;
                Intent intent = new Intent("EVENT_DEVICE_SHAKE");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
        else
        {
            showStatus("shake");
            gestureState = 1;
            Intent intent = new Intent("EVENT_DEVICE_SHAKE");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public void onRubEnd()
    {
        lastEventTime = DateUtils.now().getTime();
        showStatus("rub end");
        gestureState = 5;

        Intent intent = new Intent("EVENT_DEVICE_RUB_END");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void handleShakeEnd()
    {
        // Shake end is announced only once more than shakeEndDelay ms have passed since
        // lastEventTime.
        if (DateUtils.now().getTime() > (lastEventTime + shakeEndDelay)) {
            lastEventTime = DateUtils.now().getTime();
            showStatus("shake end");
            gestureState = 2;

            Intent intent = new Intent("EVENT_DEVICE_SHAKE_END");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public void triggerShake()
    {
        onShake(false);
    }

    public void onRub()
    {
        lastEventTime = DateUtils.now().getTime();
        // While a shake is active, rubbing tries to end the shake rather than counting toward a
        // rub.
        if (gestureState == 1)
        {
            handleShakeEnd();
        }
        else
        {
            rubCount++;
            if (rubCount > rubThreshold)
            {
                rubCount = 0;
                showStatus("rub");
                gestureState = 4;

                Intent intent = new Intent("EVENT_DEVICE_RUB");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }

    public void onTap()
    {
        lastEventTime = DateUtils.now().getTime();
        if (gestureState == 4)
        {
            onRubEnd();
        }
        else if (gestureState == 1)
        {
            handleShakeEnd();
        }
        else
        {
            showStatus("tap");
            gestureState = 3;
            Intent intent = new Intent("EVENT_DEVICE_TAP");
            intent.setPackage(context.getPackageName());

            context.sendBroadcast(intent);
        }
    }

    public void init(Context newContext)
    {
        context = newContext;
        // The detectors forward to listener objects that hold this view and call back into its
        // gesture methods.
        gestureDetector = new GestureDetector(new GestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));

        sensorManager = (SensorManager) newContext.getSystemService(Context.SENSOR_SERVICE);
        // If no accelerometer listener can be registered, the view is unregistered so no partial
        // registration remains; touch gestures still work.
        if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME))
        {
            sensorManager.unregisterListener(this);
        }; // end if

        menuSettings = MenuState.getInstance();
        // Sets polling to true, which onSensorChanged needs before it handles any reading.
        schedulePoll(false);

    }

    public void resumePolling()
    {
        // Re-registers the sensor after stopPolling; schedulePoll(false) only posts if polling was
        // cleared.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        this.schedulePoll(false);
    }

    public void stopPolling()
    {
        // Clearing polling also makes onSensorChanged ignore any events that still arrive.
        handler.removeCallbacks(pollTask);
        sensorManager.unregisterListener(this);
        polling = false;
    }

    public void showStatus(String newDebugMessage)
    {
        if (logEnabled)
        {
            // The background is tinted while logging and fully transparent otherwise.
            setBackgroundColor(Color.parseColor("#50000000"));
            this.appendLog(newDebugMessage);
        }
        else
        {
            setBackgroundColor(Color.parseColor("#00000000"));
        }

    }

    public void schedulePoll(boolean force)
    {
        if ((!polling) || (force)) {
            polling = true;
            // Removing pending callbacks first keeps at most one pollTask queued; force re-posts
            // even while already polling.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, checkInterval);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (this.polling && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();

            // only allow one update every 100ms.
            if ((curTime - lastSensorTime) > 100) {
                long diffTime = (curTime - lastSensorTime);
                lastSensorTime = curTime;

                accelX = event.values[0];
                accelY = event.values[1];
                accelZ = event.values[2];

                // Speed is the change in the summed axes per ms, scaled by 10000. For example, a
                // sum change of 40 over 200 ms gives 40 / 200 * 10000 = 2000, which is above 1800
                // and counts as a shake.
                float speed = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ) / diffTime * 10000;

                if (speed > 1800) {
                    triggerShake();
                }
                // Previous values are updated only for accepted readings, so each comparison spans
                // at least 100 ms.
                prevAccelX = accelX;
                prevAccelY = accelY;
                prevAccelZ = accelZ;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector sees every event first; only the gesture detector's result decides
        // whether the event is consumed.
        scaleDetector.onTouchEvent(motionEvent);
        return gestureDetector.onTouchEvent(motionEvent);
    }

    private void appendLog(String message) {
        if (logEnabled) {
            ArrayList<String> items = StringUtils.split(StringUtils.toSafeString(getText()), "\n", false);
            // drop the oldest line once the limit is exceeded
            int startIndex = 0;
            // Only one line is dropped per call. With lineLimit 10 and 11 existing lines, 10 are
            // kept and the new message makes 11 again.
            if (items.size() > lineLimit) {
                startIndex = 1;
            }

            String buffer = "";
            for (int index = startIndex; index < items.size(); index++) {
                buffer = buffer + items.get(index) + "\n";
            }
            this.setText(buffer + message + "\n");
        }
    }

    final void clearLog() {
        this.setText("");
    }

    // Stores the zoom state and persists it; save errors are ignored
    final void applyZoomSetting(boolean isZoomedIn) {
        AppState.getInstance().sessionInfo.zoomedIn = isZoomedIn;
        SaveMemoryToDisk saver = new SaveMemoryToDisk();
        try {
            saver.saveMemory(this.getContext());
        } catch (Exception ex) {
        }
    }
}
