// Stand-in for the Amazon Mobile Ads SDK's loaded-ad properties (not the real SDK): an empty ad.
package com.amazon.device.ads;

public class AdProperties {
}
