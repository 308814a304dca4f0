package com.fendabex.adiscope.mediation;

/**
 * A network adapter, told of its activity's lifecycle.
 */
public interface MediationAdapter {
    void onResume();

    void onPause();

    void onDestroy();
}
