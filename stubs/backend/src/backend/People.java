package backend;

import static backend.Json.obj;

import backend.Accounts.Purchase;
import backend.Accounts.User;
import backend.Catalog.Article;
import backend.Catalog.Issue;
import backend.Catalog.Magazine;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The backend replacement's user endpoints: guest and email accounts (registration, password
 * sign-in, details, password change), what a user keeps (saved articles, favourites, bookmarks,
 * clippings, followed keywords, interests), purchase records, coupons, family sharing and one-time
 * sign-in codes. Nothing is bought unless a call records a purchase with a receipt; every
 * entitlement answer is computed from those records.
 */
final class People {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** The coupon codes issued here, each with its offer (a discount: a coupon grants no content). */
    private static final Map<String, String> COUPONS = Map.of("WELCOME10", "10% off your next Gold plan",
            "FAMILY20", "20% off a Gold family plan");
    /** A subscription's months by the frequency code SubscriptionPurchase sends as its duration. */
    private static final Map<String, Integer> MONTHS = Map.of("2", 1, "4", 3, "5", 6, "6", 12);
    /**
     * Where a one-time code "mailed" to an address is left for the tests to read: a system
     * property (MAILBOX + address), which every class loader in the JVM sees.
     */
    static final String MAILBOX = "backend.mail.";

    private final Routes routes;
    private final Accounts accounts;
    private final Catalog catalog;
    private int nextClip = 1;
    private final SecureRandom random = new SecureRandom();
    /** The one-time code last sent to each account's address, until it signs in. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The members of each family plan (by the owner's user id), by e-mail. */
    private final Map<String, Map<String, Map<String, Object>>> families = new ConcurrentHashMap<>();

    People(Routes routes) {
        this.routes = routes;
        this.accounts = routes.accounts;
        this.catalog = routes.catalog;
    }

    /** The answer, or null when the endpoint isn't one of these. */
    Reply answer(Request request) {
        switch (request.endpoint()) {
            case "guestAuth.php":
                return Reply.json(userNew(accounts.guest(request.any("udid", "device_id")), "1", ""));
            case "userEmailAuth.php":
                return emailCheck(request);
            case "userVerifyAuth.php":
                return verify(request);
            case "userAuth.php":
                return signInOld(request);
            case "userReg.php":
                return registerOld(request);
            case "getUserDet.php":
                return userDetails(request);
            case "updateUserDet.php":
                return updateDetails(request);
            case "changePwd.php":
                return changePassword(request);
            case "isUserExists.php": {
                User user = accounts.find(request.get("id"));
                return Reply.json(obj("status", user == null ? "0" : "1", "isExists", user == null ? "0" : "1"));
            }
            case "unlinkUsr.php":
                return Reply.json(obj("status", accounts.find(request.get("uuid")) == null ? "0" : "1"));
            case "checksync":
                return checkSync(request);
            case "getRefreshToken.php":
                // No partner sign-in exists here: the partner token is always refused.
                return Reply.json(obj("userId", request.get("uid"), "expires", "0", "refresh_token", "0",
                        "failuretitle", "Sign-in expired", "failuremessage", "Please sign in again."));
            case "get_art":
                return savedArticles(request);
            case "add_art":
            case "insert_fav_art.php":
                return saveArticle(request, true);
            case "delete_art":
            case "delete_fav_art.php":
                return saveArticle(request, false);
            case "addmy_fav":
            case "deletemy_fav":
                return favourite(request, request.endpoint().startsWith("add"));
            case "getMyFav":
                return favourites(request);
            case "add_bks":
                return addBookmark(request);
            case "getbookmark":
                return bookmarks(request);
            case "deletebookmark":
                return deleteBookmark(request);
            case "addtbl_clips":
                return addClip(request);
            case "get_clips":
                return clips(request);
            case "delete_clips":
                return deleteClip(request);
            case "get_followkeyword":
                return keywords(request);
            case "following_keys.php":
                return followKeyword(request);
            case "addmy_interest":
                return interest(request);
            case "getMyInterest":
                return interests(request);
            case "sendFeedback":
                return Reply.json(obj("status", request.get("message").trim().isEmpty() ? "0" : "1"));
            default:
                return purchases(request);
        }
    }

    // ===== accounts =====

    /** A user as UserNew / User: the fields the sign-in screens read. */
    private static Map<String, Object> userNew(User user, String status, String reason) {
        if (user == null) {
            return obj("status", status, "reason", reason, "msg", reason);
        }
        return obj("status", status, "reason", reason, "msg", reason, "userId", encode(user.id), "user_id", user.id,
                "uuid", encode(user.uuid), "email", encode(user.email), "name", user.name, "first_name", user.name,
                "token", user.token, "user_token", user.token, "nickname", user.nickname,
                "ageRating", user.ageRating, "ageBlocked", "0", "isConsert", "0", "consertDet", "",
                "is_publisher", "0", "libraryId", "0", "isNewUser", encode("0"), "country_code", user.country,
                "isGuest", user.guest ? "1" : "0");
    }

    /** The sign-in answers carry the user's id, uuid and email Base64-encoded, as the app decodes them. */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The email and password of a sign-in request: the app sends both Base64-encoded
     * (DownloadPathUtils.encode); a plain address comes with a plain password.
     */
    private static String[] credentials(Request request) {
        String email = request.get("email").trim();
        String password = request.get("password");
        try {
            String decoded = new String(Base64.getDecoder().decode(email), StandardCharsets.UTF_8);
            if (decoded.contains("@")) {
                return new String[]{decoded.trim(), new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8)};
            }
        } catch (IllegalArgumentException plain) {
            // Not Base64: the fields are plain text.
        }
        return new String[]{email, password};
    }

    /** userEmailAuth.php: is there an account for this email ("-1" empty, "-2" invalid). */
    private Reply emailCheck(Request request) {
        String email = credentials(request)[0];
        if (email.isEmpty()) {
            return Reply.json(obj("status", "-1", "isUsrAvail", "", "reason", "Email is empty"));
        }
        if (!EMAIL.matcher(email).matches()) {
            return Reply.json(obj("status", "-2", "isUsrAvail", "", "reason", "Invalid email"));
        }
        User user = accounts.byEmail(email);
        if (user != null && request.get("isOTP").equals("1")) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            codes.put(user.email, code);
            System.setProperty(MAILBOX + user.email, code);
        }
        return Reply.json(obj("status", "1", "isUsrAvail", user != null ? "1" : "0", "reason", ""));
    }

    /**
     * userVerifyAuth.php by "type": 4 creates an account, 5 signs in with a password, 0 with the
     * one-time code last sent to the address (userEmailAuth.php with isOTP), once; Facebook and
     * Twitter tokens can't be checked here, so those sign-ins are refused. A request without a
     * type carries email preferences for an existing user.
     */
    private Reply verify(Request request) {
        String type = request.get("type");
        String[] credentials = credentials(request);
        String email = credentials[0];
        String password = credentials[1];
        switch (type) {
            case "4": {
                if (!EMAIL.matcher(email).matches()) {
                    return Reply.json(userNew(null, "0", "Invalid email"));
                }
                if (password.length() < 6) {
                    return Reply.json(userNew(null, "0", "Password must have at least 6 characters"));
                }
                if (accounts.byEmail(email) != null) {
                    return Reply.json(userNew(null, "0", "An account with this email already exists"));
                }
                User user = accounts.register(email, request.get("name"), password);
                user.country = request.get("cc").isEmpty() ? user.country : request.get("cc");
                return Reply.json(userNew(user, "1", ""));
            }
            case "5": {
                User user = accounts.byEmail(email);
                if (user == null) {
                    return Reply.json(userNew(null, "0", "No account for this email"));
                }
                if (!accounts.checkPassword(user, password)) {
                    return Reply.json(userNew(null, "0", "Incorrect password"));
                }
                return Reply.json(userNew(user, "1", ""));
            }
            case "0": {
                User user = accounts.byEmail(email);
                boolean sent = user != null && codes.remove(user.email, request.get("otp"));
                return Reply.json(sent ? userNew(user, "1", "") : userNew(null, "0", "Invalid code"));
            }
            case "":
                User user = accounts.byEmail(email);
                if (user == null) {
                    user = accounts.find(request.any("uid", "user_id", "uuid"));
                }
                return Reply.json(obj("status", user == null ? "0" : "1"));
            default:
                return Reply.json(userNew(null, "0", "This sign-in can't be verified"));
        }
    }

    private Reply signInOld(Request request) {
        User user = accounts.byEmail(request.get("email"));
        if (user == null || !accounts.checkPassword(user, request.get("password"))) {
            return Reply.json(userNew(null, "0", user == null ? "No account for this email" : "Incorrect password"));
        }
        return Reply.json(userNew(user, "1", ""));
    }

    private Reply registerOld(Request request) {
        String email = request.get("email").trim();
        if (!EMAIL.matcher(email).matches() || accounts.byEmail(email) != null) {
            return Reply.json(userNew(null, "0", accounts.byEmail(email) != null ? "An account with this email already exists" : "Invalid email"));
        }
        User user = accounts.register(email, (request.get("first_name") + " " + request.get("last_name")).trim(),
                request.get("password"));
        user.gender = request.get("sex");
        user.dob = request.get("dob");
        Map<String, Object> answer = userNew(user, "1", "");
        answer.put("isNewUser", encode("1"));
        return Reply.json(answer);
    }

    private Reply userDetails(Request request) {
        User user = accounts.byEmail(request.get("email"));
        return Reply.json(userNew(user, user == null ? "0" : "1", user == null ? "No account for this email" : ""));
    }

    private Reply updateDetails(Request request) {
        User user = accounts.find(request.any("user_id", "uid"));
        if (user == null || user.guest) {
            return Reply.json(obj("status", "0", "statusCode", "0"));
        }
        String name = (request.get("first_name") + " " + request.get("last_name")).trim();
        if (!name.isEmpty()) {
            user.name = name;
        }
        if (!request.get("password").isEmpty()) {
            accounts.setPassword(user, request.get("password"));
        }
        if (!request.get("sex").isEmpty()) {
            user.gender = request.get("sex");
        }
        if (!request.get("dob").isEmpty()) {
            user.dob = request.get("dob");
        }
        return Reply.json(obj("status", "1", "statusCode", "1"));
    }

    private Reply changePassword(Request request) {
        User user = accounts.find(request.get("user_id"));
        if (user == null || !accounts.checkPassword(user, request.get("curpass"))) {
            // "-1" is the app's answer for a wrong current password.
            return Reply.json(obj("status", "0", "response", user == null ? "No such user" : "-1"));
        }
        if (request.get("newpass").length() < 6) {
            return Reply.json(obj("status", "0", "response", "Password must have at least 6 characters"));
        }
        accounts.setPassword(user, request.get("newpass"));
        return Reply.json(obj("status", "1", "response", "1"));
    }

    private Reply checkSync(Request request) {
        User user = user(request);
        if (user == null) {
            return Reply.json(obj("status", "Logout", "msg", null));
        }
        Map<String, Object> changed = new LinkedHashMap<>();
        for (String list : new String[]{"ad", "my_clips", "my_favourite", "my_interest", "tbl_article",
                "tbl_live_follow", "user_issue", "mag_subs", "mag_gold", "profile_path"}) {
            changed.put(list, user.changed.getOrDefault(list, "0"));
        }
        return Reply.json(obj("status", "Success", "msg", changed, "nickname", user.nickname, "user_token", user.token));
    }

    /**
     * The user a request names (uid, user_id, uuid or usr_id). A request that also carries an
     * Authorization token must carry that user's token.
     */
    User user(Request request) {
        User user = accounts.find(request.any("uid", "user_id", "uuid", "usr_id", "userId"));
        String token = request.token();
        if (user != null && !token.isEmpty() && !token.equals(user.token) && accounts.find(token) != null) {
            return null;
        }
        return user;
    }

    // ===== saved things =====

    private Reply savedArticles(Request request) {
        User user = user(request);
        if (user == null) {
            return Reply.json(obj("status", "0", "msg", new ArrayList<>()));
        }
        List<Object> saved = new ArrayList<>();
        synchronized (user) {
            for (String id : user.savedArticles) {
                Article article = catalog.article(id);
                saved.add(obj("mid", article.magazineId, "issid", article.issueId, "artid", article.id,
                        "arturl", Social.articlePath(article), "title", article.title));
            }
        }
        return Reply.json(obj("status", "1", "msg", saved));
    }

    private Reply saveArticle(Request request, boolean add) {
        User user = user(request);
        Article article = catalog.article(request.any("artid", "art_id"));
        if (user == null || article == null) {
            return Reply.json(obj("status", "0", "is_valid", "0", "is_fav_art", "0", "msg", "unknown user or article"));
        }
        boolean changed;
        synchronized (user) {
            changed = add ? user.savedArticles.add(article.id) : user.savedArticles.remove(article.id);
        }
        touch(user, "tbl_article");
        return Reply.json(obj("status", add ? "1" : "Success", "is_valid", "1", "is_fav_art", add ? "1" : "0",
                "msg", changed ? (add ? "saved" : "deleted") : (add ? "already saved" : "not saved"),
                "article_id", article.id, "issue_id", article.issueId, "magazine_id", article.magazineId,
                "art_url", Social.articlePath(article)));
    }

    private Reply favourite(Request request, boolean add) {
        User user = user(request);
        Magazine magazine = catalog.magazine(request.any("mid", "mag_id"));
        if (user == null || magazine == null) {
            return Reply.json(obj("status", "0", "msg", "unknown user or magazine"));
        }
        synchronized (user) {
            if (add) {
                user.favourites.add(magazine.id);
            } else {
                user.favourites.remove(magazine.id);
            }
        }
        touch(user, "my_favourite");
        return Reply.json(obj("status", "1", "msg", add ? "added" : "deleted"));
    }

    /** getMyFav: {"msg": [{"mid": {"values": [ids]}, "lud": last change}]}. */
    private Reply favourites(Request request) {
        User user = user(request);
        if (user == null) {
            return Reply.json(obj("status", "0", "msg", new ArrayList<>()));
        }
        synchronized (user) {
            return Reply.json(obj("status", "1", "msg", List.of(obj("mid", obj("values", new ArrayList<>(user.favourites)),
                    "lud", user.changed.getOrDefault("my_favourite", "0")))));
        }
    }

    /** Notes that one of a user's lists changed, for checksync. */
    private static void touch(User user, String list) {
        synchronized (user) {
            user.changed.put(list, String.valueOf(++user.version));
        }
    }

    private Reply addBookmark(Request request) {
        User user = user(request);
        Issue issue = catalog.issue(request.any("iss_id", "iid", "issid", "issue_id"));
        String page = request.any("pi", "page", "pgno");
        if (user == null || issue == null || page.isEmpty()) {
            return Reply.json(obj("status", "0", "msg", null));
        }
        Map<String, String> bookmark = new LinkedHashMap<>();
        bookmark.put("mid", issue.magazineId);
        bookmark.put("iss_id", issue.id);
        bookmark.put("pi", page);
        bookmark.put("uid", user.uuid);
        synchronized (user) {
            user.bookmarks.put(issue.id + "/" + page, bookmark);
        }
        return Reply.json(obj("status", "1", "msg", bookmark));
    }

    private Reply bookmarks(Request request) {
        User user = user(request);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            synchronized (user) {
                for (Map<String, String> bookmark : user.bookmarks.values()) {
                    String issue = request.any("iss_id", "iid", "issid");
                    if (issue.isEmpty() || issue.equals(bookmark.get("iss_id"))) {
                        list.add(bookmark);
                    }
                }
            }
        }
        return Reply.json(obj("status", user == null ? "0" : "1", "msg", list));
    }

    private Reply deleteBookmark(Request request) {
        User user = user(request);
        String key = request.any("iss_id", "iid", "issid") + "/" + request.any("pi", "page", "pgno");
        boolean removed;
        if (user == null) {
            removed = false;
        } else {
            synchronized (user) {
                removed = user.bookmarks.remove(key) != null;
            }
        }
        return Reply.json(obj("status", removed ? "1" : "0", "msg", removed ? "deleted" : "no such bookmark"));
    }

    private Reply addClip(Request request) {
        User user = user(request);
        Issue issue = catalog.issue(request.get("iid"));
        if (user == null || issue == null || request.get("page").isEmpty()) {
            return Reply.json(obj("status", "0", "message", "", "failure_Reason", "unknown user or issue"));
        }
        Map<String, String> clip = new LinkedHashMap<>();
        synchronized (user) {
            clip.put("cid", String.valueOf(nextClip++));
            clip.put("uid", user.uuid);
            clip.put("mid", issue.magazineId);
            clip.put("iid", issue.id);
            clip.put("page", request.get("page"));
            clip.put("notes", request.get("notes"));
            clip.put("ad", issue.published.toString());
            clip.put("status", "1");
            clip.put("img", "https://files.publisher.example/clips/" + issue.magazineId + "/" + issue.id + ".png");
            user.clips.put(clip.get("cid"), clip);
        }
        touch(user, "my_clips");
        return Reply.json(obj("status", "1", "clip_id", clip.get("cid"), "message", "Clip saved", "failure_Reason", ""));
    }

    private Reply clips(Request request) {
        User user = user(request);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            synchronized (user) {
                list.addAll(user.clips.values());
            }
        }
        return Reply.json(obj("status", user == null ? "0" : "1", "msg", list));
    }

    private Reply deleteClip(Request request) {
        User user = user(request);
        boolean removed = false;
        if (user != null) {
            synchronized (user) {
                removed = user.clips.remove(request.any("cid", "id", "clip_id")) != null;
            }
        }
        return Reply.json(obj("status", removed ? "1" : "0"));
    }

    private Reply keywords(Request request) {
        User user = user(request);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            synchronized (user) {
                for (String keyword : user.keywords) {
                    list.add(obj("keyword", keyword));
                }
            }
        }
        return Reply.json(obj("status", user == null ? "0" : "1", "msg", list));
    }

    /** following_keys.php: type "1" (or "insert") follows a keyword, anything else unfollows it. */
    private Reply followKeyword(Request request) {
        User user = user(request);
        String keyword = request.get("keyword").trim();
        if (user == null || keyword.isEmpty()) {
            return Reply.json(obj("status", "0"));
        }
        boolean follow = request.get("type").equals("1") || request.get("type").equalsIgnoreCase("insert")
                || request.get("type").equalsIgnoreCase("add");
        synchronized (user) {
            if (follow) {
                user.keywords.add(keyword);
            } else {
                user.keywords.remove(keyword);
            }
        }
        touch(user, "tbl_live_follow");
        return Reply.json(obj("status", "1", "msg", follow ? "followed" : "unfollowed"));
    }

    private Reply interest(Request request) {
        User user = user(request);
        if (user == null) {
            return Reply.json(obj("status", "0"));
        }
        synchronized (user) {
            user.interests.clear();
            for (String id : request.any("cat_id", "cid", "interest", "mid").split(",")) {
                if (!id.trim().isEmpty()) {
                    user.interests.add(id.trim());
                }
            }
        }
        touch(user, "my_interest");
        return Reply.json(obj("status", "1"));
    }

    private Reply interests(Request request) {
        User user = user(request);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            synchronized (user) {
                for (String id : user.interests) {
                    list.add(obj("cat_id", id));
                }
            }
        }
        return Reply.json(obj("status", user == null ? "0" : "1", "msg", list));
    }

    // ===== purchases =====

    private Reply purchases(Request request) {
        String endpoint = request.endpoint();
        if (endpoint.startsWith("isPurchased") || endpoint.equals("sphIsPurchased.php")) {
            return isPurchased(request);
        }
        switch (endpoint) {
            case "InsertPurAndroid_live.php":
                return record(request, "issue");
            case "insertAndroid_vfive_live.php":
            case "insertAndroid.php":
                return record(request, "subscription");
            case "insert_android_ggle_iap_gold_new.php":
            case "insert_android_ggle_iap_gold_new_testing.php":
            case "insert_android_ggle_iap_gold_new_test.php":
                return record(request, "gold");
            case "single_issue_failuer_log.php":
                return Reply.json(obj("flag", "1"));
            case "getuser_issues":
            case "getuser_subs":
            case "getGold":
                return userPurchases(request, endpoint.equals("getuser_issues") ? "issue"
                        : endpoint.equals("getuser_subs") ? "subscription" : "gold");
            case "get_autorenewals.php":
                return autoRenewals(request);
            case "isMagLite.php":
                return Reply.json(obj("status", "0", "lud", "", "issueVersion", "", "priceList", new ArrayList<>()));
            case "getSubscriptionPrice_live.php":
                return subscriptionPrice(request);
            case "getAndGoldSubscriptionPrice.php":
            case "getGoldSubsPrices.php":
                return goldPrices(request);
            case "availpromo.php": {
                String offer = COUPONS.get(request.get("coupon_code").trim().toUpperCase(Locale.ROOT));
                boolean valid = offer != null && accounts.find(request.get("uid")) != null;
                return Reply.json(obj("status", valid ? "1" : "0", "msg", valid ? "Coupon applied: " + offer : "Invalid coupon code"));
            }
            case "upgradeFamilySharing.php":
                return record(request, "family");
            case "GetChild_v6.php":
            case "InsertChild.php":
            case "InsertChildTest.php":
            case "CancelSubscription.php":
                return family(request);
            default:
                return null;
        }
    }

    /** IsIssuePurchased: result "1" with the file key when the user's records cover the issue. */
    private Reply isPurchased(Request request) {
        User user = user(request);
        Issue issue = catalog.issue(request.any("issue_id", "item_id"));
        if (issue == null) {
            return Reply.json(obj("result", "-1", "msg", "No such issue", "fp", "", "pw", ""));
        }
        Magazine magazine = catalog.magazine(issue.magazineId);
        if (!Accounts.owns(user, magazine.id, issue.id, magazine.gold)) {
            return Reply.json(obj("result", "0", "msg", "This issue has not been purchased", "fp", "", "pw", ""));
        }
        return Reply.json(obj("result", "1", "msg", "", "fp", "pdf/" + magazine.id + "/" + issue.id, "pw", ""));
    }

    /** Records a purchase that a call reports with its store receipt. */
    private Reply record(Request request, String kind) {
        User user = accounts.find(request.any("user_id", "uid"));
        String receipt = request.get("payment_reciept");
        String magazineId = "";
        String issueId = "";
        if (kind.equals("issue")) {
            Issue issue = catalog.issue(request.any("iss_id", "mag_iss_id"));
            issueId = issue == null ? "" : issue.id;
            magazineId = issue == null ? "" : issue.magazineId;
        } else if (kind.equals("subscription")) {
            Magazine magazine = catalog.magazine(request.get("mag_iss_id"));
            if (magazine == null && catalog.issue(request.get("mag_iss_id")) != null) {
                magazine = catalog.magazine(catalog.issue(request.get("mag_iss_id")).magazineId);
            }
            magazineId = magazine == null ? "" : magazine.id;
        }
        String duration = request.any("duration", "gold_type");
        if (user == null || receipt.isEmpty() || !kind.equals("gold") && !kind.equals("family") && magazineId.isEmpty()
                || kind.equals("subscription") && !MONTHS.containsKey(duration)) {
            return Reply.json(obj("flag", "0", "msg", "Purchase not recorded"));
        }
        Purchase purchase = new Purchase(kind, magazineId, issueId, request.get("identifier"), receipt, duration);
        if (kind.equals("subscription")) {
            // The window covers the magazine's latest issue and runs the subscription's months from now.
            Issue latest = catalog.magazine(magazineId).latest();
            purchase.start = String.valueOf(Routes.epoch(latest) - 1);
            purchase.end = String.valueOf(ZonedDateTime.now(ZoneOffset.UTC).plusMonths(MONTHS.get(duration)).toEpochSecond());
        }
        synchronized (user.purchases) {
            user.purchases.add(purchase);
        }
        touch(user, kind.equals("issue") ? "user_issue" : kind.equals("subscription") ? "mag_subs" : "mag_gold");
        return Reply.json(obj("flag", "1", "msg", "Purchase recorded"));
    }

    /**
     * Family sharing of the user the request's "unq" (uuid) names: only with a family plan among
     * the user's purchase records are members listed (GetChild), added by e-mail (InsertChild)
     * and removed (CancelSubscription, by the member's e-mail).
     */
    private Reply family(Request request) {
        User user = accounts.find(request.get("unq"));
        boolean plan = anyPurchase(user, purchase -> purchase.kind.equals("family"));
        boolean list = request.endpoint().equals("GetChild_v6.php");
        if (!plan) {
            return Reply.json(list ? obj("status", "0", "msg", "No family plan", "child", new ArrayList<>())
                    : obj("flag", "0", "msg", "No family plan"));
        }
        Map<String, Map<String, Object>> members = families.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
        synchronized (members) {
            if (list) {
                return Reply.json(obj("status", "1", "msg", "", "child", new ArrayList<>(members.values())));
            }
            String email = request.any("cemail", "email").trim().toLowerCase(Locale.ROOT);
            boolean done = request.endpoint().equals("CancelSubscription.php") ? members.remove(email) != null
                    : EMAIL.matcher(email).matches() && members.putIfAbsent(email, obj("cuid", email, "email", email, "status", "Invited")) == null;
            return Reply.json(obj("flag", done ? "1" : "0", "msg", done ? "" : "No such member or invalid e-mail"));
        }
    }

    private Reply userPurchases(Request request, String kind) {
        User user = user(request);
        List<Object> list = new ArrayList<>();
        if (user != null) {
            synchronized (user.purchases) {
                for (Purchase purchase : user.purchases) {
                    if (!purchase.kind.equals(kind)) {
                        continue;
                    }
                    Magazine magazine = catalog.magazine(purchase.magazineId);
                    Issue issue = catalog.issue(purchase.issueId);
                    list.add(obj("mid", purchase.magazineId, "mag_name", magazine == null ? "" : magazine.name,
                            "iss_id", purchase.issueId, "iss_name", issue == null ? "" : issue.name,
                            "identifier", purchase.identifier, "duration", purchase.duration,
                            "type", purchase.identifier.toLowerCase().contains("lite") ? "2" : "1", "mids", purchase.magazineId,
                            "sd", purchase.start, "ed", purchase.end,
                            "imgPath", issue == null ? magazine == null ? "" : magazine.imagePath() : issue.imagePath()));
                }
            }
        }
        return Reply.json(obj("status", user == null ? "0" : "1", "msg", list));
    }

    private Reply autoRenewals(Request request) {
        User user = accounts.find(request.get("user_id"));
        boolean found = anyPurchase(user, purchase -> purchase.receipt.equals(request.get("payment_reciept")));
        return Reply.json(obj("flag", found ? "1" : "0"));
    }

    /** Whether any purchase record of the user (none without a user) passes the test. */
    private static boolean anyPurchase(User user, Predicate<Purchase> test) {
        if (user == null) {
            return false;
        }
        synchronized (user.purchases) {
            return user.purchases.stream().anyMatch(test);
        }
    }

    private Reply subscriptionPrice(Request request) {
        Magazine magazine = catalog.magazine(request.get("mid"));
        if (magazine == null) {
            return Reply.json(obj("status", "0"));
        }
        double issue = Double.parseDouble(magazine.latest().price);
        String month = String.format(java.util.Locale.ROOT, "%.2f", issue * 0.9);
        String year = String.format(java.util.Locale.ROOT, "%.2f", issue * 12 * 0.6);
        return Reply.json(obj("status", "1", "onemonthsub", month, "onemonthident", "sub_1m_" + magazine.id,
                "onemonthtype", "1", "oneyearsub", year, "oneyearident", "sub_1y_" + magazine.id, "oneyeartype", "12",
                "usdSubPrice", year, "localPrice", year, "priceRident", "sub_1y_" + magazine.id,
                "subscriptionDuration", "12", "paymentThroughGoogle", true));
    }

    /**
     * The Gold plans' prices in the store's currency: the store the request names, else the one
     * whose currency it asks for ("cur"), else US dollars. getGoldSubsPrices gives each price as
     * "<currency> <amount>".
     */
    private Reply goldPrices(Request request) {
        Catalog.Store store = routes.requestStore(request);
        for (Catalog.Store each : catalog.stores) {
            if (store == null && each.currency.equalsIgnoreCase(request.get("cur"))) {
                store = each;
            }
        }
        double rate = store == null ? 1 : store.usdRate;
        String currency = store == null ? "USD" : store.currency;
        String month = String.format(java.util.Locale.ROOT, "%.2f", 9.99 * rate);
        String year = String.format(java.util.Locale.ROOT, "%.2f", 79.99 * rate);
        String family = String.format(java.util.Locale.ROOT, "%.2f", 119.99 * rate);
        if (request.endpoint().equals("getGoldSubsPrices.php")) {
            String unit = currency + " ";
            return Reply.json(obj("oneMonthPrice", unit + month, "oneYearPrice", unit + year, "personalPrice", unit + year,
                    "familyPrice", unit + family, "currency", currency));
        }
        return Reply.json(List.of(obj("identifier", "gold_1m", "price", month, "duration", "1", "currency", currency),
                obj("identifier", "gold_1y", "price", year, "duration", "12", "currency", currency)));
    }
}
