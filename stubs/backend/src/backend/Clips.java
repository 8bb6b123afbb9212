package backend;

import static backend.Json.obj;

import backend.Accounts.User;
import backend.Catalog.Category;
import backend.Catalog.Issue;
import backend.Catalog.Magazine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The clip service (clipservice base) and the clip profile calls of user-meta: community clips of
 * magazine pages with authors (nicknames), hashtags, likes, featuring and follows. It starts with a
 * few authors' clips of the catalogue's newest issues; users add clips, likes and follows. The
 * caller is the user whose token the Authorization header carries.
 */
final class Clips {
    static final int PAGE_SIZE = 10;

    /** A clip author: a user's nickname, or one of the starting authors. */
    static final class Author {
        final String nickname;
        String bio = "", image = "";
        final Set<String> followers = new LinkedHashSet<>();
        final Set<String> hashtags = new LinkedHashSet<>();
        final Map<String, String> hashtagNotifications = new LinkedHashMap<>();

        Author(String nickname) {
            this.nickname = nickname;
        }
    }

    /** One posted clip of a magazine page. */
    static final class Clip {
        final String cid, nickname, mid, iid, page, description, hashtag, categoryId, language, added;
        boolean featured;
        final Set<String> likes = new LinkedHashSet<>();

        Clip(String cid, String nickname, String mid, String iid, String page, String description, String hashtag,
                String categoryId, String language, String added) {
            this.cid = cid;
            this.nickname = nickname;
            this.mid = mid;
            this.iid = iid;
            this.page = page;
            this.description = description;
            this.hashtag = hashtag;
            this.categoryId = categoryId;
            this.language = language;
            this.added = added;
        }
    }

    private final Catalog catalog;
    private final Accounts accounts;
    private final List<Clip> clips = new ArrayList<>();
    private final Map<String, Author> authors = new LinkedHashMap<>();
    private int nextClip = 5001;

    Clips(Catalog catalog, Accounts accounts) {
        this.catalog = catalog;
        this.accounts = accounts;
        String[] starting = {"pagepicker", "inkandpaper", "coverstory"};
        for (String nickname : starting) {
            author(nickname).bio = "Clips by " + nickname;
        }
        int n = 0;
        for (Magazine magazine : catalog.magazines) {
            Issue issue = magazine.latest();
            Clip clip = new Clip(String.valueOf(nextClip++), starting[n % starting.length], magazine.id, issue.id,
                    String.valueOf(1 + n % 3), "A page from " + magazine.name + " #" + hashtag(magazine.categoryId),
                    hashtag(magazine.categoryId), magazine.categoryId, magazine.language,
                    String.valueOf(1700000000L + n * 3600L));
            clip.featured = n % 2 == 0;
            clips.add(0, clip);
            n++;
        }
    }

    /** The hashtag of a category: its name in lower case without spaces. */
    private String hashtag(String categoryId) {
        for (Category category : catalog.categories) {
            if (category.id.equals(categoryId)) {
                return category.name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            }
        }
        return "magazines";
    }

    private Author author(String nickname) {
        return authors.computeIfAbsent(nickname, Author::new);
    }

    /** The caller: the user of the Authorization token, else of the uuid. */
    private User caller(Request request) {
        User user = accounts.find(request.token());
        return user != null ? user : accounts.find(request.any("uuid", "uid"));
    }

    /** The caller's clip author, or null when the caller is unknown or has no nickname. */
    private Author callerAuthor(Request request) {
        User user = caller(request);
        return user == null || user.nickname.isEmpty() ? null : author(user.nickname);
    }

    /** The answer, or null when the endpoint isn't one of these. */
    synchronized Reply answer(Request request) {
        switch (request.endpoint()) {
            case "clip":
                return page(request, trending(request));
            case "clip-by-hashtag":
                return page(request, filter(c -> c.hashtag.equalsIgnoreCase(request.get("hashtag").replace("#", ""))));
            case "clip-by-nickname":
                return page(request, filter(c -> c.nickname.equals(request.get("nickname"))));
            case "clip-by-id":
                return page(request, filter(c -> c.cid.equals(request.get("clip_id"))));
            case "clip-likes":
                return likers(request);
            case "hashtag":
                return hashtags(request);
            case "hashtag-follow-status":
            case "hashtag-follow":
            case "hashtag-unfollow":
            case "hashtag-notification":
                return hashtagFollow(request);
            case "followers":
            case "following":
            case "user-suggests":
                return people(request);
            case "follow":
            case "unfollow":
                return follow(request, request.endpoint().equals("follow"));
            case "addtbl_clips":
                return addClip(request);
            case "delete-clip":
                return deleteClip(request);
            case "like":
            case "unlike":
            case "feature":
            case "unfeature":
            case "like-status":
                return like(request);
            case "create-nickname":
                return createNickname(request);
            case "edit-profile":
                return editProfile(request);
            default:
                return null;
        }
    }

    private interface Test {
        boolean keep(Clip clip);
    }

    private List<Clip> filter(Test test) {
        List<Clip> list = new ArrayList<>();
        for (Clip clip : clips) {
            if (test.keep(clip)) {
                list.add(clip);
            }
        }
        return list;
    }

    /** splcat: fe featured, fy of the "cat" categories, fl by the authors m_nickname follows, else all; lang filters. */
    private List<Clip> trending(Request request) {
        String category = request.get("splcat");
        String lang = request.get("lang");
        String cats = request.get("cat");
        String follower = request.get("m_nickname");
        return filter(c -> (lang.isEmpty() || lang.contains("'" + c.language + "'") || lang.equals(c.language))
                && (!category.equals("fe") || c.featured)
                && (!category.equals("fy") || cats.isEmpty() || List.of(cats.split(",")).contains(c.categoryId))
                && (!category.equals("fl") || !follower.isEmpty() && author(c.nickname).followers.contains(follower)));
    }

    private Reply page(Request request, List<Clip> list) {
        int page = Math.max(0, request.number("page", request.number("nextpage", 0)));
        User user = caller(request);
        List<Object> hits = new ArrayList<>();
        for (Clip clip : Json.page(list, page, PAGE_SIZE)) {
            hits.add(clipJson(clip, user));
        }
        int pages = Json.pages(list.size(), PAGE_SIZE);
        return Reply.json(obj("hits", hits, "page", page, "nbPages", pages, "nbHits", list.size(),
                "hitsPerPage", PAGE_SIZE, "nextpage", page + 1 < pages ? String.valueOf(page + 1) : ""));
    }

    private Map<String, Object> clipJson(Clip clip, User user) {
        Magazine magazine = catalog.magazine(clip.mid);
        Issue issue = catalog.issue(clip.iid);
        String image = "https://files.publisher.example/clips/" + clip.mid + "/" + clip.iid + ".png";
        return obj("cid", clip.cid, "nickname", clip.nickname, "color_code", "#5A6B7C", "image", image,
                "thumb_image", image, "image_height", "400", "image_width", "300",
                "profile_thumb", author(clip.nickname).image, "ad", clip.added, "mid", clip.mid, "iid", clip.iid,
                "page", clip.page, "magName", magazine == null ? "" : magazine.name,
                "issue_name", issue == null ? "" : issue.name, "cat", clip.categoryId, "con", "", "lang", clip.language,
                "ageRat", "8", "isGold", "0", "description", clip.description, "hashtag", clip.hashtag,
                "featured", clip.featured ? "1" : "0",
                "isFavourited", user != null && clip.likes.contains(user.id),
                "total_likes", String.valueOf(clip.likes.size()));
    }

    private Clip clip(Request request) {
        for (Clip clip : clips) {
            if (clip.cid.equals(request.get("clip_id"))) {
                return clip;
            }
        }
        return null;
    }

    /** like, unlike, feature, unfeature and like-status of clip_id for the caller. */
    private Reply like(Request request) {
        User user = caller(request);
        Clip clip = clip(request);
        if (user == null || clip == null) {
            return Reply.json(obj("status", "failure", "like", false, "total_likes", "0", "featured", "0"));
        }
        switch (request.endpoint()) {
            case "like":
                clip.likes.add(user.id);
                break;
            case "unlike":
                clip.likes.remove(user.id);
                break;
            case "feature":
                clip.featured = true;
                break;
            case "unfeature":
                clip.featured = false;
                break;
            default:
                break;
        }
        return Reply.json(obj("status", "success", "like", clip.likes.contains(user.id),
                "total_likes", String.valueOf(clip.likes.size()), "featured", clip.featured ? "1" : "0"));
    }

    private Map<String, Object> authorJson(Author author, String viewer) {
        int likes = 0;
        int posts = 0;
        int following = 0;
        for (Clip clip : clips) {
            if (clip.nickname.equals(author.nickname)) {
                posts++;
                likes += clip.likes.size();
            }
        }
        for (Author other : authors.values()) {
            if (other.followers.contains(author.nickname)) {
                following++;
            }
        }
        return obj("bio", author.bio, "followers_count", author.followers.size(), "following_count", following,
                "is_following", viewer != null && author.followers.contains(viewer), "nickname", author.nickname,
                "profile_image", author.image, "profile_thumb", author.image, "total_likes", likes, "total_post", posts);
    }

    private Reply followList(Request request, List<Author> list, String viewer) {
        int page = Math.max(0, request.number("page", 0));
        List<Object> hits = new ArrayList<>();
        for (Author author : Json.page(list, page, PAGE_SIZE)) {
            hits.add(authorJson(author, viewer));
        }
        return Reply.json(obj("es_query", obj("terms", obj("nickname", new ArrayList<>())), "hits", hits,
                "hitsPerPage", PAGE_SIZE, "nbHits", list.size(), "nbPages", Json.pages(list.size(), PAGE_SIZE),
                "page", page, "status", "Success", "time_taken", 0, "nextpage", ""));
    }

    /** followers / following of nickname, or user-suggests (authors the caller doesn't follow). */
    private Reply people(Request request) {
        Author me = callerAuthor(request);
        String viewer = me == null ? null : me.nickname;
        Author subject = author(request.get("nickname").isEmpty() && me != null ? me.nickname : request.get("nickname"));
        List<Author> list = new ArrayList<>();
        for (Author other : new ArrayList<>(authors.values())) {
            boolean keep;
            if (request.endpoint().equals("followers")) {
                keep = subject.followers.contains(other.nickname);
            } else if (request.endpoint().equals("following")) {
                keep = other.followers.contains(subject.nickname);
            } else {
                keep = !other.nickname.equals(viewer) && (viewer == null || !other.followers.contains(viewer));
            }
            if (keep) {
                list.add(other);
            }
        }
        return followList(request, list, viewer);
    }

    private Reply likers(Request request) {
        Clip clip = clip(request);
        Author me = callerAuthor(request);
        List<Author> list = new ArrayList<>();
        if (clip != null) {
            for (String id : clip.likes) {
                User user = accounts.find(id);
                if (user != null && !user.nickname.isEmpty()) {
                    list.add(author(user.nickname));
                }
            }
        }
        return followList(request, list, me == null ? null : me.nickname);
    }

    private Reply follow(Request request, boolean follow) {
        Author me = callerAuthor(request);
        String nickname = request.get("nickname");
        if (me == null || nickname.isEmpty() || nickname.equals(me.nickname) || !authors.containsKey(nickname)) {
            return Reply.json(obj("status", "Failure", "msg", me == null ? "Create a clip profile first" : "No such profile"));
        }
        if (follow) {
            author(nickname).followers.add(me.nickname);
        } else {
            author(nickname).followers.remove(me.nickname);
        }
        return Reply.json(obj("status", "Success", "msg", (follow ? "Following " : "Unfollowed ") + nickname));
    }

    /** The hashtags that start with query (without "#"), most used first. */
    private Reply hashtags(Request request) {
        String query = request.get("query").replace("#", "").toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Clip clip : clips) {
            if (clip.hashtag.startsWith(query)) {
                counts.merge(clip.hashtag, 1, Integer::sum);
            }
        }
        List<String> list = new ArrayList<>(counts.keySet());
        list.sort((a, b) -> counts.get(b) - counts.get(a));
        return Reply.json(list);
    }

    /** Follow status, follow, unfollow and the notification setting ("all"/"none" from the body) of a hashtag. */
    private Reply hashtagFollow(Request request) {
        Author me = callerAuthor(request);
        String hashtag = request.get("hashtag").replace("#", "").toLowerCase(Locale.ROOT);
        if (me == null || hashtag.isEmpty()) {
            return Reply.json(obj("status", "Failure"));
        }
        switch (request.endpoint()) {
            case "hashtag-follow":
                me.hashtags.add(hashtag);
                me.hashtagNotifications.putIfAbsent(hashtag, "all");
                break;
            case "hashtag-unfollow":
                me.hashtags.remove(hashtag);
                me.hashtagNotifications.remove(hashtag);
                break;
            case "hashtag-notification":
                me.hashtagNotifications.put(hashtag, request.any("notification", "type").isEmpty() ? "none"
                        : request.any("notification", "type"));
                break;
            default:
                break;
        }
        return Reply.json(obj("status", "Success", "follow", me.hashtags.contains(hashtag),
                "notification", me.hashtagNotifications.getOrDefault(hashtag, "none")));
    }

    /** A clip posted by the caller (who needs a nickname) of a page of an issue. */
    private Reply addClip(Request request) {
        Author me = callerAuthor(request);
        Issue issue = catalog.issue(request.get("iid"));
        if (me == null || issue == null) {
            return Reply.json(obj("status", "Failure", "clip_id", "", "message", "",
                    "failure_Reason", me == null ? "Create a clip profile first" : "No such issue"));
        }
        Magazine magazine = catalog.magazine(issue.magazineId);
        String notes = request.get("notes");
        java.util.regex.Matcher tag = java.util.regex.Pattern.compile("#(\\w+)").matcher(notes);
        Clip clip = new Clip(String.valueOf(nextClip++), me.nickname, issue.magazineId, issue.id, request.get("page"),
                notes, tag.find() ? tag.group(1).toLowerCase(Locale.ROOT) : "", magazine.categoryId, magazine.language,
                String.valueOf(System.currentTimeMillis() / 1000));
        clips.add(0, clip);
        return Reply.json(obj("status", "Success", "clip_id", clip.cid, "message", "Clip posted", "failure_Reason", ""));
    }

    private Reply deleteClip(Request request) {
        Author me = callerAuthor(request);
        Clip clip = clip(request);
        if (me == null || clip == null || !clip.nickname.equals(me.nickname)) {
            return Reply.json(obj("status", "failure"));
        }
        clips.remove(clip);
        return Reply.json(obj("status", "success"));
    }

    /** Gives the caller the nickname nick_name unless another author has it. */
    private Reply createNickname(Request request) {
        User user = caller(request);
        String nickname = request.get("nick_name").trim();
        if (user == null || nickname.isEmpty()) {
            return Reply.json(obj("status", "Failure", "Failure_Reason", "Sign in first", "Nickname", "",
                    "msg", "", "ExistingNickname", "", "User_token", ""));
        }
        if (authors.containsKey(nickname) && !nickname.equals(user.nickname)) {
            return Reply.json(obj("status", "Failure", "Failure_Reason", "Nickname already taken", "Nickname", "",
                    "msg", "", "ExistingNickname", nickname, "User_token", ""));
        }
        user.nickname = nickname;
        Author author = author(nickname);
        if (!request.get("bio").isEmpty()) {
            author.bio = request.get("bio");
        }
        if (!request.get("image").isEmpty()) {
            author.image = "https://files.publisher.example/profiles/" + nickname + ".jpg";
        }
        return Reply.json(obj("status", "Success", "Failure_Reason", "", "Nickname", nickname, "msg", "Profile created",
                "ExistingNickname", "", "User_token", user.token));
    }

    private Reply editProfile(Request request) {
        Author me = callerAuthor(request);
        if (me == null) {
            return Reply.json(obj("status", "Failure", "Failure_Reason", "Create a clip profile first"));
        }
        if (!request.get("bio").isEmpty()) {
            me.bio = request.get("bio");
        }
        if (!request.get("image").isEmpty()) {
            me.image = "https://files.publisher.example/profiles/" + me.nickname + ".jpg";
        }
        return Reply.json(obj("status", "Success", "Failure_Reason", "", "Nickname", me.nickname, "msg", "Profile saved",
                "ExistingNickname", "", "User_token", caller(request).token));
    }
}
