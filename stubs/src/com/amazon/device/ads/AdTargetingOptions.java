// Stand-in for the Amazon Mobile Ads SDK's targeting options (not the real SDK): no targeting.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
