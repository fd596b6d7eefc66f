/*
 * Robolectric check that starting through AppHost reaches the main screen with OpenUuidChecker
 * ready and holding a non-empty UUID, and with the hippo's base image drawn.
 */
package net.briletix.angryhippo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.briletix.angryhippo.AppHost;
import net.briletix.angryhippo.R;
import net.briletix.angryhippo.components.openuuid.OpenUuidChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheHippoScene() throws Exception {
		MainActivity main = new AppHost().startToMain();

		assertTrue(OpenUuidChecker.isReady());
		assertTrue(OpenUuidChecker.getUuid().length() > 0);
		RelativeLayout mainLayer = main.findViewById(R.id.leftBannerPanel);
		assertTrue(mainLayer.getChildCount() > 0);
		// The hippo is taken to be the last child of leftBannerPanel, so adding views after it in
		// that layout would change what this assertion reads.
		ImageView hippo = (ImageView) mainLayer.getChildAt(mainLayer.getChildCount() - 1);
		assertEquals(R.drawable.hippo_l1_base_sm, shadowOf(hippo.getDrawable()).getCreatedFromResId());
	}
}
