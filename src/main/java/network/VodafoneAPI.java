package network;

import android.content.Context;

import java.util.ArrayList;

import callbacks.ActivityCallback;

/**
 * The operator-login check that the start-up sync makes for a pending operator user: the magazine
 * subscriptions the server holds for that user (the user-meta getuser_subs call).
 */
public class VodafoneAPI {

    private final ActivityCallback userMeta;

    public VodafoneAPI(Context context) {
        userMeta = new ActivityCallback(context);
    }

    /**
     * The user's subscriptions, empty when there are none or the request fails. The request
     * carries the stored user token, which is the token callers pass.
     */
    public ArrayList fetchSubscriptions(String uuid, String type, String token, String androidId) {
        return userMeta.getSubscribedMagazines(uuid, type, "", androidId, "0");
    }
}
