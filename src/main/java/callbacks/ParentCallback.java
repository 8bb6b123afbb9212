package callbacks;

import android.graphics.drawable.Drawable;

import com.evrorex.mynewstand.models.PostModels;

/**
 * What a community profile page (the posts and likes tabs) asks of the activity that hosts it:
 * opening a post or its link, sign-in, sharing, and showing the edit button on one's own profile.
 */
public interface ParentCallback {

    void openUrl(String magId, String issueId, String url);

    void requireLogin(String groupId, String type, String followStatus);

    void openPost(String magId, String issueId, String postId);

    void onSharePost(Drawable image, PostModels.Post post);

    /** Called when the profile shown is the signed-in user's own, so its posts can be deleted. */
    void setEditEnabled(boolean enabled);
}
