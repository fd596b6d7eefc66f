/*
 * Shows the current cloud alert as a dialog whenever an "EVENT_SYSTEM_ALERT" broadcast for this
 * app's package arrives. The receiver is registered in onCreate and unregistered in onDestroy. On
 * a match it calls showDialog(1000), the framework then calls onCreateDialog(1000), and that runs
 * buildDialog, which reads the alert text from the AlertState singleton. The built dialog is kept
 * in the public alertDialog field, which the button listeners clear.
 */
package net.briletix.angryhippo.components.systemalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import net.briletix.angryhippo.components.utils.StringUtils;

public class ActivitySystemAlert extends Activity {
    public Dialog alertDialog = null;
    private Listeners receiver = new Listeners(this);

    /**
     * The buttons depend on whether the alert has a link: without one there is a single neutral
     * button; with one there is a positive confirm button and a negative link button whose label
     * falls back to "Link".
     */
    protected void buildDialog() {
        AlertState state = AlertState.getInstance();
        String buttonLabel = "Ok";
        if (!state.cloudAlert.buttonLabel.equals("")) {
            buttonLabel = state.cloudAlert.buttonLabel;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringUtils.toSafeString(state.cloudAlert.message));
        builder.setTitle(state.cloudAlert.title);
        if (state.cloudAlert.link.equals("")) {
            builder.setNeutralButton(buttonLabel, new AlertOkListener(this));
        } else {
            builder.setPositiveButton(buttonLabel, new AlertConfirmListener(this));
            String linkLabel = !state.cloudAlert.linkLabel.equals("") ? state.cloudAlert.linkLabel : "Link";
            builder.setNegativeButton(linkLabel, new AlertLinkListener(this));
        }

        this.alertDialog = builder.create();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // From API 33 the not-exported flag limits delivery to broadcasts sent from inside the
        // app; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, new IntentFilter("EVENT_SYSTEM_ALERT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, new IntentFilter("EVENT_SYSTEM_ALERT"));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        this.alertDialog = super.onCreateDialog(id);
        // Only id 1000 is replaced by the alert dialog; any other id keeps the dialog returned by
        // super.
        if (id == 1000) {
            this.buildDialog();
        }

        return this.alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected static class Listeners extends BroadcastReceiver {
        final ActivitySystemAlert activity;

        protected Listeners(ActivitySystemAlert activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both package names go through toSafeString before the comparison, so only
                // intents addressed to this app's own package open the dialog.
                if (StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString
                        (context.getPackageName()))) {
                    if (intent.getAction().equals("EVENT_SYSTEM_ALERT")) {
                        this.activity.showDialog(1000);
                    }
                }
            }
        }
    }
}
