// Stand-in for Google's consent library (com.google.ads.consent): the consent states the ad code reads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
