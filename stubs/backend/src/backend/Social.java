package backend;

import static backend.Json.obj;

import backend.Accounts.User;
import backend.Catalog.Article;
import backend.Catalog.Issue;
import backend.Catalog.Magazine;
import backend.Catalog.Story;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend replacement's reading and community endpoints: magazine articles (lists, the
 * article JSON, recommendations), news (categories, sources, stories), search (magazines,
 * articles, popular keywords, hashtags, discover pages) and the community (groups, posts, likes,
 * follows, community profiles).
 */
final class Social {

    /** A community post. */
    private static final class Post {
        final String id, groupId, userId, type, title, magazineId, issueId, url, language, storeId;
        final Set<String> likes = new LinkedHashSet<>();

        Post(String id, String groupId, String userId, String type, String title, String magazineId, String issueId,
             String url, String language, String storeId) {
            this.id = id;
            this.groupId = groupId;
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.magazineId = magazineId;
            this.issueId = issueId;
            this.url = url;
            this.language = language;
            this.storeId = storeId;
        }
    }

    private final Catalog catalog;
    private final Accounts accounts;
    private final Routes routes;
    private final List<Post> posts = new ArrayList<>();
    /** Follower id to followed ids (users or groups). */
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    private final Map<String, String> groupNotifications = new LinkedHashMap<>();
    /** Zone id to the users found inside it. */
    private final Map<String, Set<String>> readers = new LinkedHashMap<>();
    private int nextPost = 9001;

    Social(Routes routes) {
        this.routes = routes;
        this.catalog = routes.catalog;
        this.accounts = routes.accounts;
        // Each category's group opens with a post on the newest issue of its first magazines.
        for (Magazine magazine : catalog.magazines) {
            Issue issue = magazine.latest();
            posts.add(new Post(String.valueOf(nextPost++), magazine.categoryId, "0", "1",
                    "New issue: " + magazine.name + " " + issue.name, magazine.id, issue.id,
                    articlePath(issue.articles.get(0)), magazine.language, magazine.storeId));
        }
    }

    /** The answer, or null when the endpoint isn't one of these. */
    synchronized Reply answer(Request request) {
        String path = request.path;
        if (path.matches(".*/articles/\\d+/\\d+/\\d+/\\d+\\.json")) {
            return articleJson(request);
        }
        if (path.matches(".*/magazine/[^/]+/category\\.json")) {
            return sourceCategories(request);
        }
        if (path.matches(".*/magazine/[^/]+/[^/]+\\.json")) {
            return sourceStories(request);
        }
        if (path.matches(".*/magazine/[^/]+\\.json")) {
            return storyJson(request);
        }
        switch (request.endpoint()) {
            case "getArticles_v1.php":
            case "getMultipleCatArticles_v1.php":
            case "getMultipleCatArticles_video.php":
            case "getArticlesByMag.php":
            case "getArticlesByIss.php":
            case "getArticlesByKey.php":
            case "recommended-reads":
                return articleList(request);
            case "getArticleCategories.php":
                return articleCategories();
            case "getTopNews.php":
            case "searchByKey.php":
                return news(request);
            case "getCategories.php":
                return newsCategories();
            case "getSourceByCat.php":
                return sourcesByLanguage(request);
            case "getLanguages.php":
                return newsLanguages();
            case "getTrendingMagArtNews.php":
            case "getPopularArticles.php":
            case "getPopularNews.php":
                return trending(request);
            case "magazine":
                return routes.magazinePage(request, found(request));
            case "article":
                return request.method.equals("POST") ? articleSearch(request) : articleList(request);
            case "search":
            case "search_list":
                return discover(request);
            case "logs":
                return Reply.json(request.json == null ? obj() : request.json);
            case "hashtag-user":
                return hashtags(request);
            case "getMagazines.php":
                return pageSearch(request);
            case "getGeoFence":
            case "getAllGeoFence":
                return zones(request);
            case "getSphLib.php":
            case "getUserLib.php":
                return libraries(request);
            case "magazine-libaray":
            case "magazine-geofence":
            case "getGeofenceMagazines.php":
            case "getLibMag.php":
                return libraryMagazines(request);
            default:
                return community(request);
        }
    }

    // ===== articles =====

    /** The article JSON's path on the article host. */
    static String articlePath(Article article) {
        return "articles/" + article.magazineId + "/" + article.issueId + "/" + article.id + "/" + article.id + ".json";
    }

    /** An article as the article lists' items. */
    private Map<String, Object> articleItem(Article article) {
        Magazine magazine = catalog.magazine(article.magazineId);
        Issue issue = catalog.issue(article.issueId);
        return obj("artid", article.id, "title", article.title, "magid", magazine.id, "magname", magazine.name,
                "issueid", issue.id, "issuename", issue.name, "magcat", article.categoryId, "pgno", String.valueOf(article.page),
                "short_desc", article.title + ".", "thumb", "https://files.publisher.example/" + issue.imagePath() + "/thumb.png",
                "time_read", "3", "url", articlePath(article), "flag", "0", "aType", "0", "language", article.language,
                "agerate", magazine.ageRating, "date", issue.published.toString(), "format", "1",
                "totalPages", String.valueOf(issue.pages));
    }

    /**
     * Article lists: by issue, magazine, categories (comma-separated cat_id), keyword or language,
     * ten a page ("p" or "page" from 0, as the app counts); "next" is "1" while more pages follow,
     * else "0".
     */
    private Reply articleList(Request request) {
        String issue = request.get("issue_id");
        String magazine = request.get("mag_id");
        String categories = "," + request.any("cat_id", "categoryID", "query") + ",";
        String key = request.any("key", "keywords").toLowerCase(Locale.ROOT);
        String language = request.any("lan", "lang");
        List<Object> items = new ArrayList<>();
        for (Article article : catalog.articles()) {
            Magazine of = catalog.magazine(article.magazineId);
            if (!issue.isEmpty() && !issue.equals(article.issueId)
                    || !magazine.isEmpty() && !magazine.equals(article.magazineId)
                    || categories.length() > 2 && !categories.contains("," + article.categoryId + ",")
                    && !categories.equals(",all,")
                    || !key.isEmpty() && !article.title.toLowerCase(Locale.ROOT).contains(key)
                    && !article.keyword.equals(key)
                    || !language.isEmpty() && !language.equalsIgnoreCase("all") && !language.contains(article.language)
                    || !Catalog.ageAllows(of, request.any("ageRate", "age_rating"))
                    || article.id.equals(request.get("art_id"))) {
                continue;
            }
            items.add(articleItem(article));
        }
        int page = Math.max(0, request.number("p", request.number("page", 0)));
        List<Object> shown = Json.page(items, page, 10);
        return Reply.json(obj("articles", shown, "next", (page + 1) * 10 < items.size() ? "1" : "0",
                "total", items.size()));
    }

    /**
     * The search page's article search (POST, the query in the JSON body): the articles whose
     * title or keyword holds the query, within the age rating and language, as hits pages
     * (hitsPerPage, page from 0).
     */
    private Reply articleSearch(Request request) {
        String query = request.get("query").toLowerCase(Locale.ROOT);
        String language = request.get("lang");
        List<Object> hits = new ArrayList<>();
        for (Article article : catalog.articles()) {
            Magazine magazine = catalog.magazine(article.magazineId);
            if (!article.title.toLowerCase(Locale.ROOT).contains(query) && !article.keyword.contains(query)
                    || !language.isEmpty() && !language.equalsIgnoreCase(article.language)
                    || !Catalog.ageAllows(magazine, request.get("age_rating"))) {
                continue;
            }
            Issue issue = catalog.issue(article.issueId);
            hits.add(obj("objectID", article.id, "title", article.title, "magid", magazine.id, "magname", magazine.name,
                    "issueid", issue.id, "issuename", issue.name, "pageno", String.valueOf(article.page),
                    "shortdesc", article.title + ".", "image", "https://files.publisher.example/" + issue.imagePath() + "/thumb.png",
                    "cat", article.categoryId, "magcat", magazine.categoryId, "agerate", magazine.ageRating,
                    "date", issue.published.toString(), "lang", article.language, "time_read", "3",
                    "total_pages", String.valueOf(issue.pages)));
        }
        int size = Math.max(1, request.number("hitsPerPage", 20));
        int page = request.number("page", 0);
        return Reply.json(obj("hits", Json.page(hits, page, size), "nbHits", hits.size(),
                "nbPages", Json.pages(hits.size(), size), "page", page));
    }

    private Reply articleCategories() {
        List<Object> list = new ArrayList<>();
        for (Catalog.Category category : catalog.categories) {
            list.add(obj("catId", category.id, "catName", category.name));
        }
        return Reply.json(list);
    }

    /** The article JSON: /articles/{magid}/{issueid}/{artid}/{artid}.json. */
    private Reply articleJson(Request request) {
        String[] parts = request.path.split("/");
        Article article = catalog.article(parts[parts.length - 2]);
        if (article == null || !article.issueId.equals(parts[parts.length - 3])) {
            return Reply.status(404, "no such article");
        }
        Magazine magazine = catalog.magazine(article.magazineId);
        Issue issue = catalog.issue(article.issueId);
        String image = "https://files.publisher.example/" + issue.imagePath() + "/article.png";
        return Reply.json(obj("articleID", article.id, "title", article.title, "articleContent", article.body,
                "detail", article.body, "shortDesc", article.title + ".", "magazineID", magazine.id,
                "magazineName", magazine.name, "issueID", issue.id, "issueName", issue.name,
                "keywords", article.keyword, "magzByline", "By the " + magazine.name + " desk",
                "coverImage", "https://files.publisher.example/" + issue.imagePath() + "/view.png",
                "prefImg", image, "prefimg", image, "prefimgheight", "80", "prefimgwidth", "60",
                "start", String.valueOf(article.page), "artUrl", articlePath(article)));
    }

    // ===== news =====

    private Map<String, Object> storyItem(Story story) {
        Catalog.Source source = source(story.sourceId);
        return obj("url", story.id, "title", story.title, "date", story.published, "addeddate", story.published,
                "thumb", "https://files.publisher.example/news/" + story.id + ".png", "shortDesc", story.title + ".",
                "detail", story.body, "src_id", source.id, "srcname", source.name, "cat_id", story.categoryId,
                "lan", story.language, "con", story.country, "aType", "0");
    }

    private Catalog.Source source(String id) {
        for (Catalog.Source source : catalog.sources) {
            if (source.id.equals(id)) {
                return source;
            }
        }
        return null;
    }

    /** Top news or a category's / keyword's news of a language and country, ten a page ("p" from 0; next "1" while more follow). */
    private Reply news(Request request) {
        String language = request.get("lan");
        String category = request.get("cat");
        String key = request.get("key").toLowerCase(Locale.ROOT);
        List<Object> items = new ArrayList<>();
        for (Story story : catalog.stories) {
            if ((language.isEmpty() || story.language.equals(language))
                    && (category.isEmpty() || category.equals(story.categoryId))
                    && (key.isEmpty() || story.title.toLowerCase(Locale.ROOT).contains(key))
                    && (request.endpoint().equals("searchByKey.php") || story.categoryId.equals("1"))) {
                items.add(storyItem(story));
            }
        }
        int page = Math.max(0, request.number("p", 0));
        return Reply.json(obj("articles", Json.page(items, page, 10), "next", (page + 1) * 10 < items.size() ? "1" : "0"));
    }

    private Reply newsCategories() {
        List<Object> list = new ArrayList<>();
        for (Catalog.Category category : catalog.newsCategories) {
            list.add(obj("category_id", category.id, "name", category.name));
        }
        return Reply.json(list);
    }

    private Reply newsLanguages() {
        List<Object> list = new ArrayList<>();
        for (Catalog.Language language : catalog.languages) {
            list.add(obj("name", Catalog.cap(language.name), "language_code", language.code));
        }
        return Reply.json(list);
    }

    private Reply sourcesByLanguage(Request request) {
        List<Object> list = new ArrayList<>();
        for (Catalog.Source source : catalog.sources) {
            if (request.get("lan").isEmpty() || source.language.equals(request.get("lan"))) {
                list.add(obj("id", source.id, "feedid", source.id, "name", source.name, "lan", source.language,
                        "logo", "https://files.publisher.example/sources/" + source.id + ".png"));
            }
        }
        return Reply.json(obj("sources", list));
    }

    /** /magazine/{feedid}/category.json: the categories a source has stories in. */
    private Reply sourceCategories(Request request) {
        String[] parts = request.path.split("/");
        Catalog.Source source = source(parts[parts.length - 2]);
        List<Object> list = new ArrayList<>();
        if (source != null) {
            for (Catalog.Category category : catalog.newsCategories) {
                list.add(obj("id", category.id, "name", category.name, "sub", List.of()));
            }
        }
        return Reply.json(obj("category", list));
    }

    /** /magazine/{feedid}/{catid}.json: a source's stories of a category. */
    private Reply sourceStories(Request request) {
        String[] parts = request.path.split("/");
        String sourceId = parts[parts.length - 2];
        String categoryId = parts[parts.length - 1].replace(".json", "");
        List<Object> items = new ArrayList<>();
        for (Story story : catalog.stories) {
            if (story.sourceId.equals(sourceId) && story.categoryId.equals(categoryId)) {
                items.add(storyItem(story));
            }
        }
        return Reply.json(obj("articles", items, "next", "0"));
    }

    /** /magazine/{story}.json: one story in full. */
    private Reply storyJson(Request request) {
        String[] parts = request.path.split("/");
        Story story = catalog.story(parts[parts.length - 1].replace(".json", ""));
        if (story == null) {
            return Reply.status(404, "no such story");
        }
        Map<String, Object> detail = storyItem(story);
        detail.put("body", story.body);
        detail.put("savedtime", story.published);
        return Reply.json(obj("detail", List.of(detail)));
    }

    // ===== search =====

    private List<Magazine> found(Request request) {
        List<Magazine> list = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if (routes.matches(magazine, request)) {
                list.add(magazine);
            }
        }
        return list;
    }

    /** Popular searches: the keywords of the most read articles, magazine names and news titles. */
    private Reply trending(Request request) {
        List<String> magazines = new ArrayList<>();
        List<String> articles = new ArrayList<>();
        List<String> news = new ArrayList<>();
        String keyword = request.get("keyword").toLowerCase(Locale.ROOT);
        for (Magazine magazine : catalog.magazines) {
            if (magazine.rank < 6 && magazine.name.toLowerCase(Locale.ROOT).contains(keyword)) {
                magazines.add(magazine.name);
            }
            String word = magazine.latest().articles.get(0).keyword;
            if (!articles.contains(word) && word.contains(keyword)) {
                articles.add(word);
            }
        }
        for (Story story : catalog.stories) {
            if (news.size() < 5 && story.categoryId.equals("1") && story.title.toLowerCase(Locale.ROOT).contains(keyword)
                    && (request.get("news_lang").isEmpty() || story.language.equals(request.get("news_lang")))) {
                news.add(story.title);
            }
        }
        if (!request.endpoint().equals("getTrendingMagArtNews.php")) {
            return Reply.json(obj("suggestions", request.endpoint().equals("getPopularNews.php") ? news : articles,
                    "trending", magazines));
        }
        // One entry a section, read by position: magazines, articles, news.
        return Reply.json(List.of(obj("Trending_Magazines", obj("suggestions", magazines, "trending", magazines)),
                obj("Trending_articles", obj("suggestions", articles, "trending", articles), "trendingArticles", articles),
                obj("Trending_News", obj("suggestions", news, "trending", news))));
    }

    private Reply discover(Request request) {
        List<Magazine> list = found(request);
        List<Object> pages = new ArrayList<>();
        for (Catalog.Category category : catalog.categories) {
            List<Object> hits = new ArrayList<>();
            for (Magazine magazine : list) {
                if (magazine.categoryId.equals(category.id)) {
                    hits.add(routes.magData(magazine));
                }
            }
            if (!hits.isEmpty()) {
                pages.add(obj("title", category.name, "code", category.id, "hits", hits));
            }
        }
        int page = request.number("page", request.number("p", 0));
        return Reply.json(obj("total", pages.size(), "page", page, "nbPages", Json.pages(pages.size(), 4),
                "hits", Json.page(pages, page, 4)));
    }

    /** getMagazines.php: the article pages whose title or keyword holds the key, ten a page (p from 1). */
    private Reply pageSearch(Request request) {
        String key = request.get("key").toLowerCase(Locale.ROOT);
        List<Object> hits = new ArrayList<>();
        for (Article article : catalog.articles()) {
            Magazine magazine = catalog.magazine(article.magazineId);
            if (!key.isEmpty() && (article.title.toLowerCase(Locale.ROOT).contains(key) || article.keyword.equals(key))
                    && routes.matches(magazine, withoutKey(request))) {
                Issue issue = catalog.issue(article.issueId);
                hits.add(obj("magid", magazine.id, "magname", magazine.name, "issueid", issue.id,
                        "issuename", issue.name, "issdate", String.valueOf(Routes.epoch(issue)), "pgno", String.valueOf(article.page),
                        "title", article.title, "short_desc", article.title + ".",
                        "thumb", "https://files.publisher.example/" + issue.imagePath() + "/thumb.png", "mg", magazine.gold ? "1" : "0"));
            }
        }
        return Reply.json(obj("magazines", Json.page(hits, Math.max(1, request.number("p", 1)) - 1, 10)));
    }

    private static Request withoutKey(Request request) {
        Request copy = request.copy();
        copy.params.remove("key");
        return copy;
    }

    // ===== smart reading zones (libraries) =====

    /**
     * The zones: all of them, or those whose circle holds lat/lng. A user found inside a zone
     * becomes one of its readers (getUserLib lists those).
     */
    private Reply zones(Request request) {
        List<Object> data = new ArrayList<>();
        for (Catalog.Library library : catalog.libraries) {
            boolean inside = library.contains(request.get("lat"), request.get("lng"));
            if (request.endpoint().equals("getAllGeoFence") || inside) {
                data.add(obj("lib_id", library.id, "lat", String.valueOf(library.lat), "lng", String.valueOf(library.lng),
                        "loc_name", library.name, "description", library.name + " reading zone",
                        "image_url", "https://files.publisher.example/libraries/" + library.id + ".png",
                        "icon_url", "https://files.publisher.example/libraries/" + library.id + "_icon.png",
                        "access_type", "1", "passcode", "", "start_time", "08:00", "end_time", "20:00",
                        "time_access", 12, "thankmsg", "Thanks for reading at " + library.name,
                        "welcome", "Welcome to " + library.name));
            }
            if (inside && accounts.find(request.get("user_id")) != null) {
                readers.computeIfAbsent(library.id, k -> new LinkedHashSet<>()).add(request.get("user_id"));
            }
        }
        return Reply.json(obj("data", data));
    }

    private Reply libraries(Request request) {
        List<Object> list = new ArrayList<>();
        String user = request.get("user_id");
        for (Catalog.Library library : catalog.libraries) {
            if (readers.getOrDefault(library.id, Set.of()).contains(user)) {
                list.add(obj("libId", library.id, "libName", library.name, "libraryType", "1", "banners", List.of()));
            }
        }
        return Reply.json(list);
    }

    private Reply libraryMagazines(Request request) {
        Catalog.Library library = null;
        for (Catalog.Library candidate : catalog.libraries) {
            if (candidate.id.equals(request.any("lib_id", "libID", "libId"))) {
                library = candidate;
            }
        }
        List<Magazine> list = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if (library != null && library.magazineIds.contains(magazine.id) && routes.matches(magazine, request)) {
                list.add(magazine);
            }
        }
        return routes.magazinePage(request, list);
    }

    private Reply hashtags(Request request) {
        String text = request.any("query", "q", "search", "key").replace("#", "").toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Article article : catalog.articles()) {
            if (article.keyword.contains(text) && seen.add(article.keyword)) {
                list.add(obj("name", article.keyword, "type", "hashtag"));
            }
        }
        for (User user : accounts.all()) {
            if (!user.nickname.isEmpty() && user.nickname.toLowerCase(Locale.ROOT).contains(text)) {
                list.add(obj("name", user.nickname, "type", "user"));
            }
        }
        return Reply.json(list);
    }

    // ===== community =====

    private Reply community(Request request) {
        String endpoint = request.endpoint();
        String me = person(request.any("usr_id", "usrid", "myid", "uid", "user_id"));
        switch (endpoint) {
            case "getGroups":
            case "getGroupsforPost":
            case "getUserGroups.php":
                return groups(me);
            case "getPosts":
            case "getUserPosts":
            case "getUserLikedPost":
                return postList(request, me);
            case "getPostDetails": {
                Post post = post(request.get("id"));
                return Reply.json(obj("country", "", "post", post == null ? List.of() : List.of(postJson(post, me))));
            }
            case "usrAction":
                return like(request);
            case "usrFollow":
                return follow(request);
            case "getLikes": {
                Post post = post(request.get("post_Id"));
                return Reply.json(people(post == null ? Set.of() : post.likes, me));
            }
            case "getTopUsers":
                return Reply.json(people(authors(), me));
            case "getUserFollowing":
                return Reply.json(people(follows.getOrDefault(me, Set.of()), me));
            case "getUserFollower":
            case "getUserFrnds": {
                Set<String> followers = new LinkedHashSet<>();
                for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
                    if (entry.getValue().contains(me)) {
                        followers.add(entry.getKey());
                    }
                }
                return Reply.json(people(followers, me));
            }
            case "getUsersInGroup": {
                Set<String> members = new LinkedHashSet<>();
                for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
                    if (entry.getValue().contains("g" + request.get("grpid"))) {
                        members.add(entry.getKey());
                    }
                }
                return Reply.json(people(members, me));
            }
            case "getUserProfile":
                return profile(request);
            case "deletePost":
                return deletePost(request);
            case "insertPost":
            case "insertPost.php":
                return insertPost(request);
            case "getgroupnotificationstatus":
                return Reply.json(obj("status", "1", "notification_status",
                        groupNotifications.getOrDefault(me + "/" + request.get("grp_id"), "1")));
            case "groupnotificationstatus":
                groupNotifications.put(me + "/" + request.get("grp_id"), request.get("notification_status"));
                return Reply.json(obj("status", "1"));
            case "createUser":
            case "changeDevice":
            case "fbFrndAdd":
            case "updateCountry": {
                User user = accounts.find(request.any("id", "usr_id", "user_id"));
                if (user != null && endpoint.equals("updateCountry") && catalog.store(request.get("sid")) != null) {
                    user.country = catalog.store(request.get("sid")).countryCode;
                }
                return Reply.json(obj("status", user == null ? "0" : "1", "userId", user == null ? "" : user.id,
                        "uuid", user == null ? "" : user.uuid));
            }
            default:
                return null;
        }
    }

    private Reply groups(String me) {
        Set<String> mine = follows.getOrDefault(me, Set.of());
        List<Object> list = new ArrayList<>();
        for (Catalog.Category category : catalog.categories) {
            int count = 0;
            for (Post post : posts) {
                count += post.groupId.equals(category.id) ? 1 : 0;
            }
            int followers = 0;
            for (Set<String> followed : follows.values()) {
                followers += followed.contains("g" + category.id) ? 1 : 0;
            }
            list.add(obj("grpid", category.id, "name", category.name, "type", "1",
                    "isFollow", mine.contains("g" + category.id) ? "1" : "0", "follows", String.valueOf(followers),
                    "posts", String.valueOf(count), "newposts", "0", "user_id", me,
                    "image", "https://files.publisher.example/groups/" + category.id + ".png"));
        }
        return Reply.json(list);
    }

    private Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    private Map<String, Object> postJson(Post post, String me) {
        User author = accounts.find(post.userId);
        return obj("postid", post.id, "usrid", post.userId, "usrname", author == null ? "Newsstand" : author.name,
                "usrimg", "https://files.publisher.example/users/" + post.userId + ".png", "title", post.title,
                "image", "https://files.publisher.example/" + catalog.issue(post.issueId).imagePath() + "/post.png",
                "url", post.url, "posttype", post.type, "magid", post.magazineId, "issid", post.issueId,
                "likes", String.valueOf(post.likes.size()), "isLiked", post.likes.contains(me) ? "1" : "0",
                "comments", "0", "shares", "0", "added", post.id, "status", "1", "height", "80", "width", "60");
    }

    /** Posts of a group/user (grpusrid, post_usr_id), or liked by a user, thirty a page (from 1). */
    private Reply postList(Request request, String me) {
        String owner = person(request.any("grpusrid", "post_usr_id"));
        boolean liked = request.endpoint().equals("getUserLikedPost");
        List<Object> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            boolean mine = liked ? post.likes.contains(owner.isEmpty() ? me : owner)
                    : owner.isEmpty() || post.groupId.equals(owner) || post.userId.equals(owner);
            if (mine && (request.get("sid").isEmpty() || post.storeId.equals(request.get("sid")) || liked || !owner.isEmpty())) {
                list.add(postJson(post, me));
            }
        }
        Catalog.Store store = catalog.store(request.get("sid"));
        String country = store == null ? "" : store.countryCode;
        if (request.endpoint().equals("getUserPosts")) {
            return Reply.json(List.of(obj("country", country, "post", list)));
        }
        int page = Math.max(1, request.number("page", 1));
        return Reply.json(obj("country", country, "post", Json.page(list, page - 1, 30)));
    }

    private Reply like(Request request) {
        Post post = post(request.get("postid"));
        String me = person(request.get("usr_id"));
        if (post == null || accounts.find(me) == null) {
            return Reply.json(obj("statuscode", "0", "likecount", post == null ? "0" : String.valueOf(post.likes.size())));
        }
        if (request.get("likeStatus").equals("1")) {
            post.likes.add(me);
        } else {
            post.likes.remove(me);
        }
        return Reply.json(obj("statuscode", "1", "likecount", String.valueOf(post.likes.size())));
    }

    /** type "1" follows a group, anything else a user; followstatus "1" follows, else unfollows. */
    private Reply follow(Request request) {
        String me = person(request.get("usr_id"));
        String other = person(request.get("grp_usr_id"));
        if (accounts.find(me) == null || other.isEmpty()) {
            return Reply.json(obj("status", "Failure"));
        }
        String key = request.get("type").equals("1") ? "g" + request.get("grp_usr_id") : other;
        Set<String> mine = follows.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (request.get("followstatus").equals("1")) {
            mine.add(key);
        } else {
            mine.remove(key);
        }
        return Reply.json(obj("status", "Success", "followstatus", mine.contains(key) ? "1" : "0"));
    }

    private Set<String> authors() {
        Set<String> ids = new LinkedHashSet<>();
        for (Post post : posts) {
            if (accounts.find(post.userId) != null) {
                ids.add(post.userId);
            }
        }
        return ids;
    }

    private List<Object> people(Set<String> ids, String me) {
        List<Object> list = new ArrayList<>();
        Set<String> mine = follows.getOrDefault(me, Set.of());
        for (String id : ids) {
            User user = accounts.find(id);
            if (user != null) {
                int likes = 0;
                for (Post post : posts) {
                    likes += post.userId.equals(user.uuid) ? post.likes.size() : 0;
                }
                list.add(obj("usrid", user.uuid, "name", user.name,
                        "image", "https://files.publisher.example/users/" + user.id + ".png",
                        "followercount", String.valueOf(followers(user.uuid)), "likes", String.valueOf(likes),
                        "isfollowing", mine.contains(user.uuid) ? "1" : "0"));
            }
        }
        return list;
    }

    private Reply profile(Request request) {
        User user = accounts.find(request.get("usrid"));
        if (user == null) {
            return Reply.json(List.of());
        }
        return Reply.json(List.of(obj("name", user.name, "image", "https://files.publisher.example/users/" + user.id + ".png",
                "followercount", String.valueOf(followers(user.uuid)),
                "following", String.valueOf(follows.getOrDefault(user.uuid, Set.of()).size()),
                "isfollow", follows.getOrDefault(person(request.get("myid")), Set.of()).contains(user.uuid) ? "1" : "0")));
    }

    /**
     * The community knows a user by uuid (what the app sends as usr_id and reads back as usrid);
     * a request may name the user by id, uuid or token. Anything else (a group id, "") stays as it is.
     */
    private String person(String key) {
        User user = accounts.find(key);
        return user == null ? key : user.uuid;
    }

    private int followers(String id) {
        int count = 0;
        for (Set<String> followed : follows.values()) {
            count += followed.contains(id) ? 1 : 0;
        }
        return count;
    }

    private Reply deletePost(Request request) {
        Post post = post(request.get("postid"));
        if (post == null || !post.userId.equals(person(request.get("usrid")))) {
            return Reply.json(obj("status", "Failure", "msg", "not your post"));
        }
        posts.remove(post);
        return Reply.json(obj("status", "Success"));
    }

    private Reply insertPost(Request request) {
        User user = accounts.find(request.get("uid"));
        Issue issue = catalog.issue(request.get("issid"));
        if (user == null || request.get("title").isEmpty()) {
            return Reply.json(obj("status", "0"));
        }
        Magazine magazine = issue == null ? catalog.magazine(request.get("magid")) : catalog.magazine(issue.magazineId);
        if (magazine == null) {
            return Reply.json(obj("status", "0"));
        }
        Post post = new Post(String.valueOf(nextPost++), request.get("grpid"), user.uuid, request.get("posttype"),
                request.get("title"), magazine.id, issue == null ? magazine.latest().id : issue.id, request.get("url"),
                request.get("lang"), request.any("storeid", "region"));
        posts.add(post);
        return Reply.json(obj("status", "1", "id", post.id));
    }
}
