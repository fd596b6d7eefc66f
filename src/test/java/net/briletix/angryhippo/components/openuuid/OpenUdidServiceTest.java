/*
 * Checks under Robolectric that, once the app is started to its main activity, the shared id from
 * OpenUuidChecker is non-empty, that an org.OpenUDID.GETUDID service intent resolves to
 * OpenUDID_service, and that a transaction on that service's binder answers with the caller's int
 * followed by the same shared id.
 */
package net.briletix.angryhippo.components.openuuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenUdidServiceTest {

	@Test
	public void anotherAppGetsTheSharedId() throws Exception {
		MainActivity main = new AppHost().startToMain();
		String sharedId = OpenUuidChecker.getUuid();
		assertTrue(sharedId.length() > 0);

		Intent request = new Intent("org.OpenUDID.GETUDID");
		assertEquals(OpenUDID_service.class.getName(),
				main.getPackageManager().queryIntentServices(request, 0).get(0).serviceInfo.name);
		IBinder binder = Robolectric.buildService(OpenUDID_service.class, request).create().get().onBind(request);
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(4711);
		// Both parcels must be rewound before reading: data so the service reads the 4711 just
		// written, and reply so the test reads from its start.
		data.setDataPosition(0);
		binder.transact(1, data, reply, 0);
		reply.setDataPosition(0);
		assertEquals(4711, reply.readInt());
		assertEquals(sharedId, reply.readString());
	}
}
