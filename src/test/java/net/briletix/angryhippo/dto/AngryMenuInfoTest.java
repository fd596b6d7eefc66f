/*
 * Checks that AngryMenuInfo survives a round trip: a filled record is written with
 * toSerializedString and read back with load, keeping its ints, float, booleans and thing
 * selection map. It also checks that a record holding only maxAngriness is rejected, leaving the
 * loaded object invalid.
 */
package net.briletix.angryhippo.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class AngryMenuInfoTest {

	@Test
	public void sessionSurvivesSerialization() {
		AngryMenuInfo info = new AngryMenuInfo();
		info.maxAngriness = 42;
		info.resumeCounter = 7;
		info.versionResumeCounter = 2;
		info.versionLastLaunched = 1.5f;
		info.versionLastReviewed = 0;
		info.versionLastReviewDeclined = 0;
		info.zoomedIn = true;
		info.thingSelection = new HashMap();
		info.thingSelection.put("Hippo", 3);
		info.thingSelection.put("Croc", 1);

		AngryMenuInfo loaded = new AngryMenuInfo();
		loaded.load(info.toSerializedString());

		assertTrue(loaded.isValid());
		assertEquals(42, loaded.maxAngriness);
		// A delta of 0 demands exact equality, and 1.5 is exact in binary floating point, so the
		// round trip must not change it.
		assertEquals(1.5f, loaded.versionLastLaunched, 0f);
		assertTrue(loaded.zoomedIn);
		// viewedSocialNag was never set here, so it must load as false.
		assertFalse(loaded.viewedSocialNag);
		assertEquals(3, loaded.thingSelection.get("Hippo"));
		assertEquals(1, loaded.thingSelection.get("Croc"));
	}

	@Test
	public void incompleteRecordIsIgnored() {
		AngryMenuInfo loaded = new AngryMenuInfo();
		loaded.load("maxAngriness=5\n");
		// Although the record contains maxAngriness=5, it is incomplete, so the 5 is not applied
		// and the field keeps -1.
		assertEquals(-1, loaded.maxAngriness);
		assertFalse(loaded.isValid());
	}
}
