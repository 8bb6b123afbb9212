package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for play-services-appindexing's AppIndexApi (not served by the registry): the start
 * and end of a user action; nothing is indexed here.
 */
public interface AppIndexApi {

    void start(GoogleApiClient apiClient, Action action);

    void end(GoogleApiClient apiClient, Action action);
}
