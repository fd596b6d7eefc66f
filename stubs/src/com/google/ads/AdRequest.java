// Stand-in for the legacy Google AdMob SDK's request (not the real SDK).
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL }
}
