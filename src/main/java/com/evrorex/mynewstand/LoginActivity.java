package com.evrorex.mynewstand;

/**
 * The Twitter sign-in settings that TwitterLogin, StartupSyncTask and LogoutTask share: the
 * consumer credentials, the callback address the sign-in page redirects to, and the result
 * extras that carry the OAuth token and verifier back to the caller.
 *
 * No consumer credentials are configured in this build, so a Twitter sign-in stops at Twitter's
 * own page.
 */
public final class LoginActivity {

    public static final String twitterConsumerKey = "";

    public static final String twitterConsumerSecret = "";

    /** Where Twitter redirects after the user answers; TwitterLogin reads the token from it. */
    public static final String twitterCallbackUrl = "https://www.newsstand.example/twitter_callback";

    public static final String oauthTokenExtra = "oauth_token";

    public static final String oauthVerifierExtra = "oauth_verifier";

    private LoginActivity() {
    }
}
