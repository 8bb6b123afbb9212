/*
 * Calls the Retrofit service interfaces built by ApiClientFactory against a local backend and
 * checks that the answers read into the app's model classes. The backend is started once for the
 * class, so all tests share its stored accounts and articles. Each account test registers a new
 * address made from System.nanoTime, so repeated runs never sign in to an older account. The
 * helpers createAccount and signIn fill the long positional argument lists the way the app's forms
 * do. The tests cover the gold filter of the magazine list, password sign-in, a password change
 * and saving an article.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.mynewstand.models.AddArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.GetUserSavedArticlesResp;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.UserChangePassword;
import com.evrorex.mynewstand.models.UserId;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import backend.Backend;

/** The app's Retrofit proxies against the backend replacement, read into the app's models. */
public class ApiClientFactoryTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void goldFilterGivesOnlyGoldMagazines() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryID", "all");
        params.put("gold", "1");
        params.put("page", "0");
        MagDataResponse page = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(params).execute().body();
        // Without this check an empty page would pass the loop below without testing anything.
        assertFalse(page.getHits().isEmpty());
        for (MagData magazine : page.getHits()) {
            // Every hit must carry isGold "1", the same value the request filtered on.
            assertEquals("1", magazine.getIsGold());
        }
    }

    /** A new account with the password secret1, as the registration form sends it. */
    private static UserNew createAccount(ApiServices api, String email) throws Exception {
        return api.createAccount("1", "US", "android", email, "Reader", "secret1", "", "4", "dev1", "0",
                "", "", "0", "phone", "mynewsstand", "app", "14").execute().body();
    }

    private static UserNew signIn(ApiServices api, String email, String password) throws Exception {
        return api.signInWithPassword(email, password, "5", "dev1", "", "android", "US", "1", "0", "",
                "", "0", "phone", "mynewsstand", "app", "14").execute().body();
    }

    @Test
    public void signInRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        ApiServices api = ApiClientFactory.createServicesApi();
        // The nanoTime suffix gives each run a fresh address, so the registration cannot collide
        // with an account left by an earlier run.
        String email = "reader" + System.nanoTime() + "@mail.example";
        UserNew created = createAccount(api, email);
        // These asserts use status "1" for an accepted answer and "0" for a refused one.
        assertEquals("1", created.getStatus());

        UserNew refused = signIn(api, email, "secret2");
        assertEquals("0", refused.getStatus());

        UserNew signedIn = signIn(api, email, "secret1");
        assertEquals("1", signedIn.getStatus());
        // The matching user id ties the successful sign-in to the account just created.
        assertEquals(created.getUserId(), signedIn.getUserId());
    }

    @Test
    public void aPasswordChangeSendsThePasswordsInTheBodyAndTheNewOneSignsIn() throws Exception {
        ApiServices api = ApiClientFactory.createServicesApi();
        String email = "changer" + System.nanoTime() + "@mail.example";
        UserNew created = createAccount(api, email);
        // The password call takes the plain id, so the Base64 id from the account answer is
        // decoded first.
        String uid = new String(java.util.Base64.getDecoder().decode(created.getUserId()), java.nio.charset.StandardCharsets.UTF_8);

        retrofit2.Call<UserChangePassword> change = api.getChangePwd(uid, "secret1", "secret3");
        // A null query string shows that the call carries the uid and both passwords in the
        // request body, not in the URL.
        assertNull(change.request().url().query());
        assertEquals("1", change.execute().body().getResponse());
        // Signing in with secret3 proves the new password was stored and not just acknowledged.
        UserNew signedIn = signIn(api, email, "secret3");
        assertEquals("1", signedIn.getStatus());
    }

    @Test
    public void aSavedArticleIsListedBack() throws Exception {
        // A guest sign-in supplies both the token for the user-metadata calls and the encoded user
        // id.
        UserNew guest = ApiClientFactory.createServicesApi().guestAuth("dev2", "US", "android").execute().body();
        // Sign-in answers carry the user id Base64-encoded; later calls send it plain.
        String uid = new String(java.util.Base64.getDecoder().decode(guest.getUserId()), java.nio.charset.StandardCharsets.UTF_8);
        GetDetailedArticles feed = ApiClientFactory.createDevApi().getArticlesForYou("US", "en", "all", "0", "18", "1")
                .execute().body();
        // The first article of the "for you" feed is used, so the test needs that feed to be
        // non-empty.
        GetDetailedArticles.Articles article = feed.getmArticlesList().get(0);

        AddArticle save = new AddArticle();
        save.setUid(uid);
        save.setMid(article.getMagid());
        save.setIssid(article.getIssueid());
        save.setArtid(article.getArtid());
        ApiServices userMeta = ApiClientFactory.createUsrMetaDevApi();
        // The save is sent with the guest token; status "1" counts as accepted.
        assertEquals("1", userMeta.addArticle(guest.getToken(), save).execute().body().getStatus());

        UserId user = new UserId();
        user.setUid(uid);
        GetUserSavedArticlesResp saved = userMeta.getUserSavedArticles(guest.getToken(), user).execute().body();
        boolean listed = false;
        for (GetUserSavedArticlesResp.Msg item : saved.getMsg()) {
            // The OR over every saved item lets the article appear anywhere in the list, including
            // after articles saved by other tests against the same backend.
            listed |= article.getArtid().equals(item.getArtid());
        }
        assertTrue(listed);
    }
}
