/*
 * Runs in the background to work through the shared download queue in MenuState. For each queued
 * item it fetches a zip over HTTP into the app's downloads folder and extracts it beside the zip.
 * It then loads the item's media into AppState and tells the user, by an in-app broadcast when an
 * activity is visible or by a status-bar notification otherwise. doInBackground hands the Context
 * array to downloadAll, which calls downloadFile and then unzip for each item, while downloadFile
 * writes whole-percent progress into MenuState.downloadProgress. A failing item has its folder and
 * zip deleted and is dropped from the queue so the loop moves on, and onPostExecute finally
 * broadcasts a refresh and clears AppState.thingDownloadTask.
 */
package net.briletix.angryhippo.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.briletix.angryhippo.ApplicationAngryApp;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.ActionGroupLoader;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.HttpUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class DownloadTask extends AsyncTask {

    /**
     * Gates the log helper; while false, log writes nothing and downloadAll skips listing the
     * extracted files.
     */
    private boolean loggingEnabled = false;

    /**
     * Posts a status-bar notice that the item finished downloading; tapping it opens MainActivity
     * with the serialized item as the DTOAngryMenuThings extra. It returns early for a null
     * context, a null item or an item whose isValid is false. The notice always uses id 1, so a
     * newer download replaces the earlier notice.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, MenuThing thing) {

        if (context == null || thing == null || thing.isValid() == false) return;

        AppActions appActions = new AppActions();
        AppState appState = AppState.getInstance();

        // errorCount wraps: once it passes 20 it resets to 0 before the increment, so after this
        // call it lies in 1..21; for example 21 becomes 0, then 1.
        if (appState.errorCount > 20) appState.errorCount = 0;
        appState.errorCount++;

        Context appContext = context.getApplicationContext();

        String notificationTitle = appActions.lookupValue("appName");
        String notificationText = thing.title  +  " has completed downloading.";

        // setPackage keeps the intent inside this app; FLAG_CANCEL_CURRENT drops any earlier
        // pending intent with request code 0 so the new extra is delivered, and FLAG_IMMUTABLE
        // stops other senders from altering it.
        Intent notificationIntent = new Intent(context, MainActivity.class );
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.putExtra("DTOAngryMenuThings", thing.serialize());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification n  = new Notification();

        n.tickerText = appActions.lookupValue("buildChannel");
        n.when = System.currentTimeMillis();
        n.icon = R.drawable.icon_hipponotextx76;
        // FLAG_AUTO_CANCEL removes the notice once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.setLatestEventInfo(appContext, notificationTitle, notificationText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, n);

    }

    /**
     * Works through MenuState.downloadQueue from the front, one item per pass, and returns the
     * first context for onPostExecute. It works on a copy of the head item, and each pass removes
     * index 0, after success or in the failure handler, which is what lets the while loop end.
     * Nothing happens without Wi-Fi or mobile availability. An exception outside the per-item
     * handler is logged and ends the loop with the remaining items still queued.
     */
    @SuppressWarnings({ "ResultOfMethodCallIgnored", "CallToThreadDumpStack" })
    protected Context downloadAll(Context... contexts) {

        MenuState menuState = MenuState.getInstance();
        AppState appState = AppState.getInstance();

        // Callers must pass at least one context; this index sits outside the try, so an empty
        // array throws out of doInBackground.
        Context context = contexts[0];

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // isAvailable reports only that connectivity is possible on that network type, not
            // that it is connected; with neither type available, the queue is left untouched.
            if ((wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) || (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable())) {

                if (menuState.downloadQueue.size() != 0) {

                    String localPath;
                    String localZipPath;

                    MenuThing thing;

                    while (menuState.downloadQueue.size() != 0) {

                        thing = new MenuThing();
                        thing.copyFrom(menuState.downloadQueue.get(0));

                        // Paths are rebuilt each pass. The zip is always
                        // <filesDir>/<downloadsDir>/download.zip, and the item folder is that
                        // directory plus the title, e.g. .../Hippo for an item titled Hippo. unzip
                        // extracts into the zip's own folder, so that item folder exists only if
                        // the archive holds a top-level entry with the title.
                        localPath =
                                context.getFilesDir().getAbsolutePath() +
                                File.separator +
                                AppActions.downloadsDir;

                        localZipPath =
                                localPath +
                                File.separator +
                                        "download.zip";

                        localPath =
                                localPath +
                                File.separator +
                                        thing.title;

                        try {

                            // Only URLs beginning with http, which includes https, are fetched;
                            // anything else goes straight to the failure handler.
                            String downloadUrl = StringUtils.toSafeString(thing.download);

                            if ( downloadUrl.indexOf("http") == 0) {

                                // downloadFile returns the zip path on success and an empty string
                                // on any failure, so a non-empty result is the success test.
                                if (!downloadFile(context, downloadUrl, localZipPath, thing.title).equals("")) {

                                    unzip(localZipPath);

                                    if (loggingEnabled) {

                                        log("targetFolder: [" + localPath + "]");

                                        File downloadedThingDirectory = new File(localPath);

                                        if (downloadedThingDirectory.isDirectory()) {

                                            String[] files = downloadedThingDirectory.list();

                                            for (int i = 0; i < files.length; i++)
                                                log(StringUtils.toSafeString(files[i]));

                                        }

                                    }

                                    // The item's media goes into AppState.manifestThings only when
                                    // the loader finds at least one entry.
                                    ActionGroupLoader actionGroupLoader = new ActionGroupLoader();

                                    MenuMedia thingMedia = actionGroupLoader.loadActionGroup(context, thing.title);
                                    if (thingMedia.size() > 0) appState.manifestThings.put(thing.title, thingMedia);

                                    // With an activity visible, an in-app
                                    // EVENT_SHOW_NOTIFICATION_BANNER broadcast carries the
                                    // serialized item; otherwise a status-bar notice is posted.
                                    if (ApplicationAngryApp.isActivityVisible()) {

                                        Intent broadcast = new Intent("EVENT_SHOW_NOTIFICATION_BANNER");
                                        broadcast.setPackage(context.getPackageName());
                                        broadcast.putExtra("DTOAngryMenuThings", thing.serialize());
                                        context.sendBroadcast(broadcast);

                                    } else {

                                        showNotification(context, thing);

                                    }

                                    // The head is removed only after the whole item succeeds, so
                                    // it stays in the queue while it downloads; its progress entry
                                    // goes with it.
                                    menuState.downloadQueue.remove(0);
                                    menuState.downloadProgress.remove(thing.title);

                                } else {

                                    throw new Exception("There was something wrong with the download file.");

                                }

                            } else {

                                throw new Exception("There was something wrong with the download URL.");

                            }

                        } catch (Exception ignore) {

                            // Failure cleanup: each delete has its own try, so a failure removing
                            // the folder still lets the zip be removed, and the title's manifest
                            // entry is removed as well.
                            try {

                                File scrubDownloadedFolder = new File(localPath);
                                if (scrubDownloadedFolder.exists()) new AppActions().deleteRecursive(scrubDownloadedFolder);

                            } catch (Exception e) {
                            }

                            try {

                                File scrubDownloadedZipFile = new File(localZipPath);
                                if (scrubDownloadedZipFile.exists()) scrubDownloadedZipFile.delete();

                            } catch (Exception e) {
                            }

                            // try the next item in the list
                            menuState.downloadQueue.remove(0);
                            menuState.downloadProgress.remove(thing.title);
                            appState.manifestThings.remove(thing.title);

                        }

                    }

                }

            }

        } catch (Exception e) {

            log(e.toString());

        }

        return context;

    }

    /**
     * Fetches downloadUrl into localPath and returns localPath. It returns an empty string when no
     * network type is available, when the reply is text or has no length, when the byte count
     * differs from Content-Length, or on any exception. The query string from
     * AppActions.buildParams is sent as a form-encoded body, and setDoOutput makes
     * HttpURLConnection send it as a POST.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public String downloadFile(Context context, String downloadUrl, String localPath, String itemTitle) {

        String locallyDownloadedFileName = localPath;

        MenuState menuState = MenuState.getInstance();
        AppActions appActions = new AppActions();


        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()) || (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable())) {

            try {

                log("downloading [" + localPath + "]");

                // Any old file is deleted and an empty one created first, making the downloads
                // folder if needed, so a zip from an earlier run is not mistaken for this
                // download.
                File newLocalFile = new File(localPath);
                if (newLocalFile.exists()) newLocalFile.delete();

                File parentFolder = newLocalFile.getParentFile();
                parentFolder.mkdirs();
                newLocalFile.createNewFile();

                URL url = new URL(downloadUrl);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

                //set up some things on the connection
                String paramString = HttpUtils.buildQueryString(appActions.buildParams(context));
                String charset = "UTF-8";

                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Accept-Charset", charset);
                httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

                //set up outgoing data stream
                OutputStream out = null;
                try {

                    // The body must be written before connect and getResponseCode; the stream is
                    // closed in finally, and a close failure is ignored.
                    out = httpConnection.getOutputStream();
                    out.write(paramString.getBytes(charset));

                } finally {

                    if (out != null) {

                        try {

                            out.close();

                        } catch (IOException ignore) {
                        }

                    }

                }


                httpConnection.connect();
                int response = httpConnection.getResponseCode();

                int responseCounter = 0;

                // Follows 302 redirects by hand through the Location header, at most two hops: a
                // third 302 breaks out with the redirect response still current. Redirected
                // requests carry no parameter body. downloadUrl is updated each hop, so the text
                // fallback below uses the last location.
                while (response == 302) {

                    responseCounter++;
                    if (responseCounter < 3) {

                        downloadUrl = httpConnection.getHeaderField("Location");

                        httpConnection.disconnect(); /// disconnect from old one

                        httpConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();  ///reconnect with new headerfield.
                        httpConnection.connect();
                        response = httpConnection.getResponseCode();

                    } else {

                        break;

                    }

                }


                // A text/ content type or an unknown length of -1 means no zip came back; the URL
                // is requested once more through HttpUtils.get, and an empty string is returned.
                String contentType = httpConnection.getContentType();
                int contentLength = httpConnection.getContentLength();

                if (contentType.startsWith("text/") || contentLength == -1) {

                    String ignore = HttpUtils.get(downloadUrl);

                    return "";

                }


                File locallyDownloadedFile = new File(localPath);

                int totalSize = httpConnection.getContentLength();
                int downloadedSize = 0;

                byte[] buffer = new byte[1024];
                int bufferLength = 0; //used to store a temporary size of the buffer

                int downloadProgress;
                int previousDownloadProgress = -1;

                try (FileOutputStream fos = new FileOutputStream(locallyDownloadedFile);
                     InputStream is = httpConnection.getInputStream()) {

                    while ((bufferLength = is.read(buffer)) > 0) {

                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;

                        // The long cast keeps downloadedSize * 100 from overflowing int for files
                        // above about 21 MB; e.g. 512000 of 1024000 bytes gives 50. Only a rise in
                        // the whole percent is stored, so the map is written about once per
                        // percent rather than once per 1024-byte read.
                        downloadProgress = (int) ((long) downloadedSize * 100 / totalSize);
                        if (downloadProgress > previousDownloadProgress) {

                            previousDownloadProgress = downloadProgress;

                            menuState.downloadProgress.put(itemTitle, StringUtils.intToString(downloadProgress));

                        }

                    }

                }

                // Opening and closing the written file checks that it can be read back; a failure
                // is logged and rethrown into the outer catch.
                try {

                    FileInputStream fin = new FileInputStream(localPath);

                    if (fin != null) fin.close();

                } catch (Exception e) {

                    log("I could not read the file I wrote.");
                    throw e;

                }

                // A length mismatch, e.g. 900 bytes on disk against a Content-Length of 1000,
                // throws, so the caller treats the download as failed.
                long downloadedFileSize = new File(localPath).length();

                if (downloadedFileSize != totalSize)
                    throw new IOException("Only read " + downloadedFileSize + " bytes; Expected " + totalSize + " bytes");

            } catch (Exception e) {

                // Every failure, including the mismatch above, ends with an empty result; the
                // partial file stays for downloadAll's cleanup to delete.
                e.printStackTrace();

                locallyDownloadedFileName = "";

            }

        } else {

            locallyDownloadedFileName = "";

        }

        return locallyDownloadedFileName;

    }

    /**
     * Tells listeners in this package to refresh their item list, then clears
     * AppState.thingDownloadTask.
     */
    protected void broadcastRefresh(Context context) {

        Intent broadcast = new Intent("EVENT_REFRESH_THINGS");
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);


        AppState appState = AppState.getInstance();
        appState.thingDownloadTask = null;

    }

    /**
     * Extracts the zip into the folder that holds it, replacing existing files, and wraps any
     * IOException in a RuntimeException. Entries whose path contains MACOSX or DS_Store are
     * skipped. Directory entries are created with mkdirs, and file entries are written through a
     * buffered stream.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void unzip(String _zipFile) {

        String destinationUtl = StringUtils.substringBeforeLast(_zipFile, File.separator);
        final int BUFFER = 1042;

        try (FileInputStream fis = new FileInputStream(_zipFile);
             ZipInputStream zis = new ZipInputStream(fis)) {

            BufferedOutputStream dest;
            String canonicalDestination = new File(destinationUtl).getCanonicalPath();
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {

                int count;
                byte data[] = new byte[BUFFER];
                // write the files to the disk
                String destinationSubPath = destinationUtl + File.separator + entry.getName();

                if ((destinationSubPath.indexOf("MACOSX") > -1) || (destinationSubPath.indexOf("DS_Store") > -1)) {

                    continue;

                }

                File f = new File(destinationSubPath);
                String canonicalEntryPath = f.getCanonicalPath();

                // Comparing canonical paths resolves .. segments and links, so an entry such as
                // ../../x that resolves outside canonicalDestination is skipped. The separator
                // suffix stops a sibling such as downloads2 from matching a destination named
                // downloads.
                if (!canonicalEntryPath.equals(canonicalDestination) && !canonicalEntryPath.startsWith(canonicalDestination + File.separator)) {

                    continue;

                }

                log("Extracting: " + destinationSubPath + " ...");

                // File.delete removes only a file or an empty directory at the target.
                if (f.exists()) f.delete();

                // Parent folders are not created here, so a file entry needs its folder to exist
                // already, from an earlier directory entry or on disk; otherwise opening the
                // stream throws and the whole unzip fails.
                if (!entry.isDirectory()) {

                    try (FileOutputStream fos = new FileOutputStream(destinationSubPath)) {
                        dest = new BufferedOutputStream(fos, BUFFER);

                        // zis.read returns -1 at the end of the current entry, not of the archive.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {

                            dest.write(data, 0, count);

                        }

                        dest.flush();
                        dest.close();
                    }

                } else {

                    f.mkdirs();

                }

                zis.closeEntry();

            }

            log("Unzipping Complete");

        } catch (IOException e) {

            e.printStackTrace();
            throw new RuntimeException(e);

        }

        System.gc();

    }

    /**
     * Writes under the tag BAH, only while loggingEnabled.
     */
    private void log(String message) {
        if (loggingEnabled) Log.i("BAH", message);
    }


    /**
     * The cast needs execute to receive an actual Context[] array; separate Context arguments
     * would arrive as Object[] and fail the cast.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        return downloadAll((Context[]) objects);

    }

    protected void handleProgress(String... values) {



    }

    @Override
    protected void onProgressUpdate(Object[] objects) {

        handleProgress((String[])objects);

    }

    /**
     * Runs on the main thread with the context that downloadAll returned.
     */
    @Override
    protected void onPostExecute(Object o) {

        broadcastRefresh((Context) o);

    }

}
