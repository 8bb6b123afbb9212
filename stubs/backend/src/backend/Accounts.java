package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend replacement's users and what they keep: accounts with salted password hashes,
 * guests by device, and per user the saved articles, favourites, bookmarks, clippings, followed
 * keywords, interests and purchase records. Purchases exist only when a call records one.
 */
final class Accounts {

    /** A registered user or a guest. */
    static final class User {
        final String id, uuid, email;
        String name, salt, passwordHash, country = "US", gender = "", dob = "", nickname = "", ageRating = "8";
        boolean guest;
        final String token;
        final Set<String> savedArticles = new LinkedHashSet<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final Map<String, Map<String, String>> bookmarks = new LinkedHashMap<>();
        final Map<String, Map<String, String>> clips = new LinkedHashMap<>();
        final Set<String> keywords = new LinkedHashSet<>();
        final Set<String> interests = new LinkedHashSet<>();
        final List<Purchase> purchases = new ArrayList<>();
        /** For each list (checksync's names) the version at its last change. */
        final Map<String, String> changed = new LinkedHashMap<>();
        int version;

        User(String id, String email, String token) {
            this.id = id;
            this.uuid = "u-" + id;
            this.email = email;
            this.token = token;
        }
    }

    /** A purchase recorded by a call: an issue, a subscription or Gold. */
    static final class Purchase {
        final String kind, magazineId, issueId, identifier, receipt, duration;
        /** A subscription's window (epoch seconds), set when it is recorded; "" for other kinds. */
        String start = "", end = "";

        Purchase(String kind, String magazineId, String issueId, String identifier, String receipt, String duration) {
            this.kind = kind;
            this.magazineId = magazineId;
            this.issueId = issueId;
            this.identifier = identifier;
            this.receipt = receipt;
            this.duration = duration;
        }
    }

    private final Map<String, User> byId = new LinkedHashMap<>();
    private final Map<String, User> byEmail = new LinkedHashMap<>();
    private final Map<String, User> guestsByDevice = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 20001;

    synchronized User register(String email, String name, String password) {
        User user = new User(String.valueOf(nextId++), email.toLowerCase(), newToken());
        user.name = name;
        setPassword(user, password);
        byId.put(user.id, user);
        byEmail.put(user.email, user);
        return user;
    }

    synchronized User guest(String device) {
        User user = guestsByDevice.get(device);
        if (user == null) {
            user = new User(String.valueOf(nextId++), "", newToken());
            user.guest = true;
            user.name = "Guest";
            byId.put(user.id, user);
            guestsByDevice.put(device, user);
        }
        return user;
    }

    synchronized User byEmail(String email) {
        return email == null ? null : byEmail.get(email.trim().toLowerCase());
    }

    /** A user by id, uuid or token. */
    synchronized User find(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        User user = byId.get(key);
        if (user != null) {
            return user;
        }
        for (User candidate : byId.values()) {
            if (candidate.uuid.equals(key) || candidate.token.equals(key)) {
                return candidate;
            }
        }
        return null;
    }

    synchronized List<User> all() {
        return new ArrayList<>(byId.values());
    }

    boolean checkPassword(User user, String password) {
        return user != null && user.passwordHash != null && user.passwordHash.equals(hash(user.salt, password));
    }

    void setPassword(User user, String password) {
        byte[] salt = new byte[12];
        random.nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.passwordHash = hash(user.salt, password == null ? "" : password);
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user's purchases cover the issue: the issue itself or its magazine's subscription or Gold. */
    static boolean owns(User user, String magazineId, String issueId, boolean goldMagazine) {
        if (user == null) {
            return false;
        }
        synchronized (user.purchases) {
            for (Purchase purchase : user.purchases) {
                if (purchase.kind.equals("issue") && purchase.issueId.equals(issueId)
                        || purchase.kind.equals("subscription") && purchase.magazineId.equals(magazineId)
                        || purchase.kind.equals("gold") && goldMagazine) {
                    return true;
                }
            }
        }
        return false;
    }
}
