// Stand-in for the legacy Google AdMob SDK's ad type (not the real SDK).
package com.google.ads;

public interface Ad {
}
