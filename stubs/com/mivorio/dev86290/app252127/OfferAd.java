// Stand-in for an ad network's OfferAd (an ad service, not rebuilt): shows no ad.
package com.mivorio.dev86290.app252127;

final class OfferAd {
}
