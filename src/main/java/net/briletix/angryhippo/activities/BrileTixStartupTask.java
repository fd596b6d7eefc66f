/*
 * Runs the app's startup work as an AsyncTask. doInBackground hands the contexts to
 * runStartupTasks, which works on the shared ActivityBrileTix: it stamps startDate, runs the uuid
 * check and refund processing, loads memory and plists into dataManager, sets up the menu, audio
 * and display metrics, and starts the build service last. Only after all of that returns does
 * onPostExecute call checkReady on the activity. Progress updates go to an empty hook.
 */
package net.briletix.angryhippo.activities;

import android.content.Context;
import android.os.AsyncTask;

import net.briletix.angryhippo.components.openuuid.OpenUuidChecker;
import net.briletix.angryhippo.components.utils.DateUtils;

class BrileTixStartupTask extends AsyncTask<Context, String, Context> {
    final ActivityBrileTix brileTix;

    BrileTixStartupTask(ActivityBrileTix brileTix) {
        this.brileTix = brileTix;
    }

    /**
     * Only contexts[0] is read and returned, so an empty array throws; every step uses the
     * activity's own base context instead.
     */
    protected Context runStartupTasks(Context... contexts) {
        Context baseContext = contexts[0];
        brileTix.startDate = DateUtils.now();
        OpenUuidChecker.check(brileTix.getBaseContext());
        brileTix.processRefunds();
        brileTix.dataManager.loadMemory(brileTix.getBaseContext());
        brileTix.dataManager.loadPlists(brileTix.getBaseContext());
        brileTix.enablePlusMenu();
        brileTix.initAudio();
        brileTix.configureMenu();
        brileTix.readDisplayMetrics();
        brileTix.dataManager.startBuildService(brileTix.getBaseContext());
        return baseContext;
    }

    /**
     * Runs on the UI thread once runStartupTasks has returned; the context passed in is not used.
     */
    protected void onStartupFinished(Context baseContext) {
        brileTix.checkReady();
    }

    protected void onStartupProgress(String... values) {
    }

    @Override
    protected Context doInBackground(Context... contexts) {
        return runStartupTasks(contexts);
    }

    @Override
    protected void onPostExecute(Context baseContext) {
        onStartupFinished(baseContext);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        onStartupProgress(values);
    }
}
