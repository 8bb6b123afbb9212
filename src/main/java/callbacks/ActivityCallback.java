package callbacks;

import android.content.Context;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.BookMarksResponse;
import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.GetClippings;
import com.evrorex.mynewstand.models.GetMagGoldResponse;
import com.evrorex.mynewstand.models.MyFavourite;
import com.evrorex.mynewstand.models.SubscribedMagazines;
import com.evrorex.mynewstand.models.SubscribedMagazinesResponse;
import com.evrorex.mynewstand.models.UserId;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClientFactory;

/**
 * Reads the signed-in user's lists from the user-meta service: Gold plans, clippings, favourites,
 * bookmarks and magazine subscriptions. Every call blocks, so run it off the main thread. The
 * requests carry the user's token (the "usersync" preferences) as Authorization, and the user and
 * device ids in the body; the services take no filter, so the callers' filter labels are not sent.
 */
public class ActivityCallback {

    private static final String TAG = "ActivityCallback";

    private final Context context;

    public ActivityCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The user's Gold plans (getGold); null when the request fails, so callers keep what they have. */
    public ArrayList getGoldMagazines(String uuid, String type, String token, String deviceId) {
        try {
            GetMagGoldResponse response = api().getMagGold(token, request(uuid, deviceId)).execute().body();
            return response == null ? null : response.getMsg();
        } catch (Exception e) {
            AppLog.error(TAG, "getGold: " + e);
            return null;
        }
    }

    /** The user's clippings (get_clips); empty when the request fails. */
    public ArrayList<GetClippings.Msg> getClippings(UserId user, String filter) {
        try {
            GetClippings response = api().getClippings(token(), user).execute().body();
            if (response != null && response.getMsg() != null) {
                return response.getMsg();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "get_clips: " + e);
        }
        return new ArrayList<>();
    }

    /** The user's favourite magazines (getMyFav); empty when the request fails. */
    public List<MyFavourite.Msg> getFavourites(String userId, String filter, String deviceId) {
        try {
            MyFavourite response = api().getMyFavourites(token(), request(userId, deviceId)).execute().body();
            if (response != null && response.getMsg() != null) {
                return response.getMsg();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getMyFav: " + e);
        }
        return new ArrayList<>();
    }

    /** The user's bookmarks (getbookmark); empty when the request fails. */
    public ArrayList<Bookmarks> getBookmarks(String userId, String filter, String deviceId) {
        try {
            BookMarksResponse response = api().getUserBookMarks(token(), request(userId, deviceId))
                    .execute().body();
            if (response != null && response.getMsg() != null) {
                return response.getMsg();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getbookmark: " + e);
        }
        return new ArrayList<>();
    }

    /** The user's magazine subscriptions (getuser_subs); empty when the request fails. */
    public ArrayList<SubscribedMagazines> getSubscribedMagazines(String userId, String type, String filter,
                                                                 String deviceId, String page) {
        try {
            SubscribedMagazinesResponse response = api()
                    .getUserSubscribedMagazines(token(), request(userId, deviceId))
                    .execute().body();
            if (response != null && response.getMsg() != null) {
                return response.getMsg();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getuser_subs: " + e);
        }
        return new ArrayList<>();
    }

    private ApiServices api() {
        return ApiClientFactory.createUsrMetaApi();
    }

    private String token() {
        return PrefsManager.getInstance(context).getUserToken(context);
    }

    private static UserId request(String userId, String deviceId) {
        UserId request = new UserId();
        request.setUid(userId);
        request.setUdid(deviceId);
        request.setOs("android");
        return request;
    }
}
