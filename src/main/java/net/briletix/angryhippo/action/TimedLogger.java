/*
 * Base class giving subclasses switchable logging and a simple elapsed-time timer. Every method
 * returns at once unless enabled is true. startTimer stores a label and start time that
 * logElapsedTime later reads, so it must be called first. Subclasses also share the AppState and
 * MenuState singletons through public fields.
 */
package net.briletix.angryhippo.action;

import android.util.Log;

import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class TimedLogger {
    public boolean enabled = false;
    public AppState gameState = AppState.getInstance();
    public MenuState menuState = MenuState.getInstance();
    public long startTime = 0;
    public long endTime = 0;
    public String label = "";
    public String logTag = "";

    public void logElapsedTime() {
        if (! enabled) return;

        endTime = DateUtils.now().getTime();
        // The difference is split into whole seconds and leftover milliseconds: 2345 ms gives 2
        // sec and 345 ms.
        int elapsedTime = (int) (endTime - startTime);
        int seconds = (int) (elapsedTime / 1000);
        long milliseconds = (elapsedTime - (seconds * 1000));
        log(label);
        log(" timer: ["+seconds+"]sec  ["+(int)milliseconds+"]ms");
    }
    /**
     * The tag is computed on first use and cached; a non-empty logTag, including one set by a
     * subclass, is kept as it is.
     */
    private void logtag_init() {
        if (!logTag.equals("")) return;

        logTag = this.getClass().getName();
        if (logTag.equals("")) logTag = "Unknown Class";
        if (logTag == null) logTag = "Unknown Class";

        // Shortens the fully qualified class name with substringAfterLast on the last dot.
        logTag = StringUtils.substringAfterLast(logTag, ".");
    }

    public void log(String message) {
        if (! enabled) return;

        logtag_init();
        Log.i(logTag, message);
        // Each message is written twice, once under the class tag and once under the shared tag
        // BAH, so output from all subclasses also appears under one tag.
        Log.i("BAH", message);
    }

    public void startTimer(String timerLabel) {
        if (! enabled) return;

        label = timerLabel;
        startTime = DateUtils.now().getTime();
    }

}
