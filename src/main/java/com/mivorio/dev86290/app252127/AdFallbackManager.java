/*
 * Drives the fallback chain for ad views through static state that every instance shares.
 * resetFallbackIndex sets the position back to zero. loadNextFallback asks getNextFallbackNetwork
 * for the adapter after the current position, marks it as a fallback that reports back to this
 * handler, finds its container inside the given view and loads it there. The search stores its
 * start index in fallbackIndex even when no adapter comes back, so successive calls keep moving
 * forward until a reset.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

public final class AdFallbackManager implements FallbackHandler {
    private static int bannerIndex = -1;
    private static int interstitialIndex = -1;
    private static int nativeIndex = -1;
    private static int defaultIndex = 0;
    private static int offerIndex = -1;

    private static int videoIndex = -1;
    private static int rewardedIndex = -1;
    private static int bannerCount = -1;
    private static int interstitialCount = -1;
    private static int nativeCount = -1;

    private static int offerCount = -1;
    private static int videoCount = -1;
    private static int rewardedCount = -1;
    private static int totalCount = -1;
    private static final boolean retryEnabled = false;
    private static final boolean leadBoltEnabled = false;
    /**
     * Evaluates to 7 while leadBoltEnabled is false, since max(0, 7) is 7, and this is the highest
     * index the search loop visits.
     */
    private static final int maxFallbacks = Math.max(leadBoltEnabled ? 1 : 0, 7);
    private static boolean leadBoltDisabled = false;
    private static InterstitialAd adInterstitial;
    private static VideoAd adVideo;
    private static RewardedAd adRewarded;
    /**
     * Shared position in the fallback chain: zero after resetFallbackIndex, then raised by one by
     * each loadNextFallback call with a non-null view.
     */
    private static int fallbackIndex;
    private static BannerAd adBanner;
    private static NativeAd adNative;
    private static OfferAd adOffer;
    private static LeadBoltAdapter leadBoltAd;

    static void clearAdapters() {
    }

    static void clearBanners() {
    }

    static void clearInterstitials() {
    }

    @Override
    public void resetFallbackIndex() {
        fallbackIndex = 0;
    }

    @Override
    public void loadNextFallback(View adView) {
        AdAdapter nextAd = null;
        if (adView != null) {
            // Starting from position 0, the search begins at index 1.
            nextAd = getNextFallbackNetwork(fallbackIndex + 1);

            if (null != nextAd) {
                nextAd.fallbackHandler = this;
                nextAd.isFallback = true;
            }

            if (null != nextAd) {
                // The adapter's own view id selects its container within adView; if no container
                // is found, the adapter stays marked as a fallback but is not loaded.
                View container = AdViewFinder.find(adView, nextAd.getViewId());

                if (null != container) {
                    nextAd.loadAd(container);
                }
            }
        }
    }

    private AdAdapter getNextFallbackNetwork(int index) {
        // Stored before the search, so the next call starts one past this index whether or not an
        // adapter is found.
        fallbackIndex = index;
        AdAdapter nextAd = null;
        // only LeadBolt can be chosen as a fallback network here
        for (int i = index; i <= maxFallbacks; i++) {
            // The adapter is created on first match and reused afterwards; with leadBoltEnabled
            // false this branch is skipped for every i, so the method returns null.
            if (leadBoltEnabled && i == -1) {
                if (leadBoltAd == null) {
                    leadBoltAd = new LeadBoltAdapter();
                }
                nextAd = leadBoltAd;
                break;
            }
        }
        return nextAd;
    }
}
