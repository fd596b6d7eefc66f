/*
 * Binder that answers every transaction the same way, whatever its code or flags, and always
 * reports it as handled.
 */
package net.briletix.angryhippo.components.openuuid;

import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

class OpenUdidBinder extends Binder {
    final OpenUDID_service service;

    OpenUdidBinder(OpenUDID_service service) {
        this.service = service;
    }

    @Override
    public boolean onTransact(int code, final Parcel data, final Parcel reply, int flags) {
        final SharedPreferences preferences = this.service.getSharedPreferences
                ("openudid_prefs", 0);
        // The caller's leading int is echoed first, then the stored "openudid" value, which is
        // null when none is saved.
        reply.writeInt(data.readInt());
        reply.writeString(preferences.getString("openudid", null));
        return true;
    }
}
