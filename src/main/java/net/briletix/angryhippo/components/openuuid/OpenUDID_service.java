/*
 * Android service whose binding returns a new binder that answers with a stored identifier string.
 */
package net.briletix.angryhippo.components.openuuid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(final Intent paramIntent) {
        return new OpenUdidBinder(this);
    }
}
