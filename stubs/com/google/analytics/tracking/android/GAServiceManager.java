// Stand-in for the Google Analytics v3 dispatcher: there is nothing to dispatch.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();
    int dispatchPeriod;

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the period; nothing is ever dispatched.
     */
    public void setDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }
}
