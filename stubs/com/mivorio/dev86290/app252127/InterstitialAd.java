// Stand-in for an ad network's InterstitialAd (an ad service, not rebuilt): shows no ad.
package com.mivorio.dev86290.app252127;

final class InterstitialAd {
}
