// Stand-in for the legacy Google AdMob SDK's ad sizes (not the real SDK).
package com.google.ads;

public enum AdSize { BANNER, IAB_MRECT, IAB_LEADERBOARD }
