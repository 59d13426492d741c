// Stand-in for the LeadBolt ad network (an ad service, not rebuilt): it has no container and
// loads no ad.
package com.mivorio.dev86290.app252127;

import android.view.View;

final class LeadBoltAdapter extends AdAdapter {

    @Override
    int getViewId() {
        return View.NO_ID;
    }

    @Override
    void loadAd(View container) {
    }
}
