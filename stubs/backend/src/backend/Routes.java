package backend;

import static backend.Json.obj;

import backend.Catalog.Article;
import backend.Catalog.Issue;
import backend.Catalog.Magazine;
import backend.Catalog.Store;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the backend replacement's requests: the store, configuration, catalogue, issue and file
 * endpoints here; users, purchases and saved things in {@link People}; news, search and
 * community in {@link Social}; the clip service in {@link Clips}. Routing is by the path's last
 * segment (the endpoint names that ApiServices declares), whatever base URL the caller used.
 */
final class Routes {
    static final int PAGE_SIZE = 12;
    /** How many of the most popular titles make their categories popular. */
    static final int POPULAR_TITLES = 6;

    final Catalog catalog;
    final Accounts accounts;
    private final People people;
    private final Social social;
    private final Clips clips;

    Routes(Catalog catalog, Accounts accounts) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.people = new People(this);
        this.social = new Social(this);
        this.clips = new Clips(catalog, accounts);
    }

    Reply answer(Request request) {
        String path = request.path;
        if (path.contains("/pdf/") || path.endsWith(".pdf")) {
            return pdf(request);
        }
        if (path.matches(".*\\.(jpe?g|png|gif)$") || path.contains("/static/mag/") || path.contains("/covers/")) {
            return Files.cover(path);
        }
        if (request.host.startsWith("payment.") || request.endpoint().equals("book_checkout_v4.php")
                || request.endpoint().equals("payment_form.php")) {
            return checkout(request);
        }
        switch (request.endpoint()) {
            case "getCc.php":
                return storeId(request);
            case "getCountries.php":
                return countries();
            case "getStores":
                return stores();
            case "getAppConfigAnd.php":
            case "getAppConfig.php":
                return appConfig(request);
            case "getCategories":
                return categories();
            case "getLanguages":
                return languages();
            case "getSphBanners.php":
            case "getBanners_android.php":
            case "getNewspaperBanners_android.php":
            case "getBanners_vodafone.php":
                return Reply.json(banners(request));
            case "getBanners":
                return Reply.json(obj("banners", homeBanners(request)));
            case "magazine-filter":
                return magazineFilter(request);
            case "magazine-related":
                return magazinePage(request, related(request));
            case "getMagsByPub":
                return magazinesByPublisher(request);
            case "getMagazineCategories.php":
                return magazineCategories(request);
            case "collections":
                return collections(request);
            case "magMeta":
            case "magmeta.php":
                return magazineMeta(request);
            case "getIssuesByMag":
            case "getSphIssues.php":
            case "getIssues.php":
            case "getSplIssues.php":
            case "getSphSplIssues.php":
                return issues(request);
            case "getIssueDetails":
                return issueDetails(request);
            case "getCurrencyRate.php":
                return forex();
            case "getAds_v2.php":
            case "getAds_testing.php":
                // No advertiser has booked a campaign here.
                return Reply.json(obj("interactives", new ArrayList<>()));
            case "trackad.php":
            case "trackad_test.php":
                return Reply.json(obj("status", request.get("cid").isEmpty() ? "0" : "1"));
            case "tracking_error.php":
                return Reply.json(request.get("msg").isEmpty() ? "0" : "1");
            case "getRelatedMags.php":
            {
                List<Object> list = new ArrayList<>();
                for (Magazine magazine : related(request)) {
                    list.add(magData(magazine));
                }
                return Reply.json(list);
            }
            default:
                // The clip service shares the name addtbl_clips with user-meta's clippings.
                Reply reply = path.contains("/clipservice/") || request.endpoint().equals("create-nickname")
                        || request.endpoint().equals("edit-profile") ? clips.answer(request) : null;
                if (reply == null) {
                    reply = people.answer(request);
                }
                if (reply == null) {
                    reply = social.answer(request);
                }
                if (reply == null) {
                    System.err.println("backend: no endpoint for " + request);
                    reply = Reply.status(404, "no endpoint " + request.path);
                }
                return reply;
        }
    }

    // ===== store and configuration =====

    /** The store of the country the request names (cc), else the United States store. */
    private Reply storeId(Request request) {
        Store store = catalog.store("US");
        String locale = request.get("cc");
        if (!locale.isEmpty() && catalog.store(locale) != null) {
            store = catalog.store(locale);
        }
        return Reply.json(List.of(obj("store_id", store.id, "country_code", store.countryCode, "country", store.name)));
    }

    /** The stores that have news: {"stores":[{"id":"name",...}]}. */
    private Reply countries() {
        Map<String, Object> withNews = obj();
        for (Store store : catalog.stores) {
            for (Catalog.Story story : catalog.stories) {
                if (story.country.equals(store.countryCode)) {
                    withNews.put(store.id, store.name);
                    break;
                }
            }
        }
        return Reply.json(obj("stores", List.of(withNews)));
    }

    private Reply stores() {
        List<Object> stores = new ArrayList<>();
        for (Store store : catalog.stores) {
            stores.add(obj("store_id", store.id, "store_name", store.name, "country_code", store.countryCode,
                    "flag", "https://files.publisher.example/flags/" + store.countryCode.toLowerCase(Locale.ROOT) + ".png"));
        }
        return Reply.json(stores);
    }

    private Reply appConfig(Request request) {
        Map<String, Object> banners = obj("default", List.of("banners/default.png"));
        for (Store store : catalog.stores) {
            banners.put(store.id, List.of("banners/store-" + store.id + ".png"));
        }
        int issues = 0;
        for (Magazine magazine : catalog.magazines) {
            issues += magazine.issues.size();
        }
        return Reply.json(obj("issues", String.valueOf(issues), "mags", String.valueOf(catalog.magazines.size()),
                "free_trial", "0", "banners", banners, "isTrialAvailable", "0", "isOfferAvailable", "0",
                "isOfferCountries", "", "ver", "1.0", "ver_msg", "", "isGoldOfferAvailable", "0",
                "home_screen", obj("title", "Read " + catalog.magazines.size() + " magazines", "type", "1"),
                "issue_screen", obj("title", "Buy an issue or subscribe", "type", "1")));
    }

    /**
     * The categories; is_fav is a category's popularity, 1 for the one holding the most popular
     * title, then 2, ..., for those holding one of the {@link #POPULAR_TITLES} most popular titles,
     * "0" for the rest.
     */
    private Reply categories() {
        List<Magazine> byRank = new ArrayList<>(catalog.magazines);
        byRank.sort(Comparator.comparingInt(m -> m.rank));
        List<String> popular = new ArrayList<>();
        for (Magazine magazine : byRank.subList(0, POPULAR_TITLES)) {
            if (!popular.contains(magazine.categoryId)) {
                popular.add(magazine.categoryId);
            }
        }
        List<Object> categories = new ArrayList<>();
        for (Catalog.Category category : catalog.categories) {
            categories.add(obj("category_id", category.id, "name", category.name,
                    "image", "categories/" + category.id + ".png", "item_type", "1",
                    "is_fav", String.valueOf(popular.indexOf(category.id) + 1)));
        }
        return Reply.json(categories);
    }

    private Reply languages() {
        List<Object> languages = new ArrayList<>();
        for (Catalog.Language language : catalog.languages) {
            languages.add(obj("lang", language.name, "lang_code", language.code, "store_id", "1"));
        }
        return Reply.json(languages);
    }

    /** Banners of the store (sid or cc): one per magazine of that store, newest issue first. */
    private List<Object> banners(Request request) {
        Store store = requestStore(request);
        List<Object> banners = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if (store == null || magazine.storeId.equals(store.id) || magazine.rank < 3) {
                Issue issue = magazine.latest();
                banners.add(obj("ban_id", "b" + magazine.id, "name", magazine.name,
                        "image", "https://files.publisher.example/" + magazine.imagePath() + "/banner.png",
                        "unit_id", magazine.id, "type", "1", "start_date", issue.published.toString(),
                        "end_date", issue.published.plusMonths(1).toString(), "item_type", "1",
                        "item_id", magazine.id, "age_rating", magazine.ageRating, "device", request.get("dev"),
                        "libId", request.get("lib_id")));
            }
        }
        return banners;
    }

    /** The home section's banners: the store's banners under the home row's field names (type "2" opens the magazine). */
    private List<Object> homeBanners(Request request) {
        List<Object> banners = new ArrayList<>();
        for (Object item : banners(request)) {
            Map<?, ?> b = (Map<?, ?>) item;
            banners.add(obj("bannerID", b.get("ban_id"), "bannerName", b.get("name"), "type", "2",
                    "imagePath3", b.get("image"), "unit_id", b.get("unit_id"), "age_rating", b.get("age_rating"),
                    "device", b.get("device"), "item_type", b.get("item_type"), "start_date", b.get("start_date"),
                    "end_date", b.get("end_date")));
        }
        return banners;
    }

    Store requestStore(Request request) {
        Store store = catalog.store(request.any("sid", "storeID", "store_id"));
        return store != null ? store : catalog.store(request.any("cc", "con", "country_code"));
    }

    /** A store's titles: its own and the nine most popular (all of them without a store). */
    private static boolean inStore(Magazine magazine, Store store) {
        return store == null || magazine.storeId.equals(store.id) || magazine.rank < 9;
    }

    // ===== magazines =====

    /**
     * magazine-filter: the magazines of a category ("BS" popular, "NA" new arrivals, "all" or a
     * category id; none for an id no category has, all for an empty one), store (its own titles
     * and the nine most popular), collections, languages, Gold and age rating, a page of
     * {@link #PAGE_SIZE}.
     */
    private Reply magazineFilter(Request request) {
        String category = request.any("categoryID", "cid", "cat");
        String collections = "," + request.get("collections") + ",";
        Store store = requestStore(request);
        List<Magazine> chosen = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            boolean inCollection = collections.length() == 2;
            for (String collection : catalog.collectionsOf(magazine)) {
                inCollection |= collections.contains("," + collection + ",");
            }
            if (inStore(magazine, store) && matches(magazine, request) && inCollection && (category.isEmpty() || category.equalsIgnoreCase("BS")
                    || category.equalsIgnoreCase("NA") || category.equalsIgnoreCase("all")
                    || category.equals(magazine.categoryId))) {
                chosen.add(magazine);
            }
        }
        if (category.equalsIgnoreCase("NA")) {
            chosen.sort(Comparator.comparing((Magazine m) -> m.latest().published).reversed());
        } else {
            chosen.sort(Comparator.comparingInt(m -> m.rank));
        }
        return magazinePage(request, chosen);
    }

    /** The filters every magazine list takes: store, languages, Gold only, age rating, query. */
    boolean matches(Magazine magazine, Request request) {
        String languages = request.any("lang", "language");
        if (!languages.isEmpty() && !languages.equalsIgnoreCase("all")) {
            boolean any = false;
            for (String code : languages.replace("mag_lang=", "").replace("'", "").split(",")) {
                any |= code.trim().equalsIgnoreCase(magazine.language) || code.trim().equalsIgnoreCase("all");
            }
            if (!any) {
                return false;
            }
        }
        if (request.get("gold").equals("1") && !magazine.gold) {
            return false;
        }
        String query = request.any("query", "key", "keyword", "q").toLowerCase(Locale.ROOT);
        if (!query.isEmpty() && !magazine.name.toLowerCase(Locale.ROOT).contains(query)
                && !magazine.publisherName.toLowerCase(Locale.ROOT).contains(query)) {
            return false;
        }
        return Catalog.ageAllows(magazine, request.any("age_rating", "ageRating", "ageRate"));
    }

    Reply magazinePage(Request request, List<Magazine> chosen) {
        int page = request.number("page", request.number("p", 0));
        List<Object> hits = new ArrayList<>();
        for (Magazine magazine : Json.page(chosen, page, PAGE_SIZE)) {
            hits.add(magData(magazine));
        }
        return Reply.json(obj("hits", hits, "nbHits", chosen.size(), "nbPages", Json.pages(chosen.size(), PAGE_SIZE),
                "page", page, "hitsPerPage", PAGE_SIZE, "fact", facts(chosen)));
    }

    /** The categories, languages and collections of a magazine list, for its filters. */
    private Map<String, Object> facts(List<Magazine> chosen) {
        List<Object> categories = new ArrayList<>();
        List<Object> languages = new ArrayList<>();
        List<Object> collections = new ArrayList<>();
        for (Catalog.Category category : catalog.categories) {
            for (Magazine magazine : chosen) {
                if (magazine.categoryId.equals(category.id)) {
                    categories.add(obj("name", category.name, "code", category.id));
                    break;
                }
            }
        }
        for (Catalog.Language language : catalog.languages) {
            for (Magazine magazine : chosen) {
                if (magazine.language.equals(language.code)) {
                    languages.add(obj("name", Catalog.cap(language.name), "code", language.code));
                    break;
                }
            }
        }
        for (String collection : Catalog.COLLECTIONS) {
            for (Magazine magazine : chosen) {
                if (catalog.collectionsOf(magazine).contains(collection)) {
                    collections.add(obj("name", collection, "code", collection, "belongsTo", "collection",
                            "isFirst", collections.isEmpty()));
                    break;
                }
            }
        }
        return obj("cat", categories, "lang", languages, "collections", collections);
    }

    /** A magazine as MagData (the search index's record). */
    Map<String, Object> magData(Magazine magazine) {
        Issue issue = magazine.latest();
        Store store = catalog.store(magazine.storeId);
        return obj("objectID", magazine.id, "magName", magazine.name, "Con", store.countryCode,
                "isGold", magazine.gold ? "1" : "0", "AgeRat", magazine.ageRating, "imgPath", magazine.imagePath(),
                "new_imgPath", issue.imagePath(), "slug", magazine.slug, "issueId", issue.id,
                "issueName", issue.name, "category", magazine.categoryId, "lang", magazine.language,
                "pubName", magazine.publisherName, "pubId", magazine.publisherId);
    }

    /** The magazines of the same category or publisher as mid. */
    private List<Magazine> related(Request request) {
        Magazine of = catalog.magazine(request.any("mid", "mag_id"));
        List<Magazine> chosen = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if (magazine != of && (of == null || magazine.categoryId.equals(of.categoryId)
                    || magazine.publisherId.equals(of.publisherId)) && matches(magazine, request)) {
                chosen.add(magazine);
            }
        }
        return chosen;
    }

    private Reply magazinesByPublisher(Request request) {
        List<String> ids = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if (magazine.publisherId.equals(request.get("pid"))) {
                ids.add(magazine.id);
            }
        }
        return Reply.json(obj("mid", String.join(",", ids), "count", ids.size()));
    }

    /**
     * getMagazineCategories.php: the ids of the store's magazines of a category (cid; comma
     * separated), or of all categories when cid is empty.
     */
    private Reply magazineCategories(Request request) {
        String cid = request.get("cid");
        Store store = requestStore(request);
        List<String> ids = new ArrayList<>();
        for (Magazine magazine : catalog.magazines) {
            if ((cid.isEmpty() || ("," + cid + ",").contains("," + magazine.categoryId + ","))
                    && inStore(magazine, store)) {
                ids.add(magazine.id);
            }
        }
        Catalog.Category category = cid.matches("[1-9]\\d*") && Integer.parseInt(cid) <= catalog.categories.size()
                ? catalog.categories.get(Integer.parseInt(cid) - 1) : null;
        return Reply.json(obj("cid", cid, "cat_desc", category == null ? "" : category.name, "mid", String.join(",", ids)));
    }

    /** The collections that hold at least one magazine of the store. */
    private Reply collections(Request request) {
        Store store = requestStore(request);
        List<String> collections = new ArrayList<>();
        for (String collection : Catalog.COLLECTIONS) {
            for (Magazine magazine : catalog.magazines) {
                if (inStore(magazine, store)
                        && catalog.collectionsOf(magazine).contains(collection)) {
                    collections.add(collection);
                    break;
                }
            }
        }
        return Reply.json(obj("collections", collections));
    }

    private Reply magazineMeta(Request request) {
        Magazine magazine = catalog.magazine(request.any("mid", "mag_id"));
        if (magazine == null) {
            return Reply.json(obj("status", "0", "msg", "no such magazine"));
        }
        Store store = catalog.store(magazine.storeId);
        Catalog.Category category = catalog.categories.get(Integer.parseInt(magazine.categoryId) - 1);
        List<String> related = new ArrayList<>();
        for (Magazine other : catalog.magazines) {
            if (other != magazine && other.categoryId.equals(magazine.categoryId)) {
                related.add(other.id);
            }
        }
        return Reply.json(obj("status", "1", "magId", magazine.id, "mid", magazine.id,
                "magazineName", magazine.name, "magazineDescription", magazine.description, "notes", "",
                "isCouponAvailable", "0", "isSpecialEditionAvailable", hasSpecial(magazine) ? "1" : "0",
                "publisherName", magazine.publisherName, "pubId", magazine.publisherId,
                "magazine_language", magazine.language, "langCode", magazine.language, "country", store.name,
                "originCode", store.countryCode, "mag_meta_version", "1", "isSubscriptionAvailable", "1",
                "newsfeedID", "", "geoblock", "", "keywords", magazine.issues.get(0).articles.get(0).keyword,
                "pcat", category.name, "scat", "", "isAdsupported", "0", "relatedMagazines", String.join(",", related),
                "blockedPages", "", "pageFrequency", "Monthly", "isArticleAvailable", "1",
                "mag_gold", magazine.gold ? "1" : "0", "ageRating", magazine.ageRating, "slug", magazine.slug,
                "imgPath", magazine.imagePath(), "and_last_issue_date", String.valueOf(epoch(magazine.latest())),
                "and_first_issue_date", String.valueOf(epoch(magazine.issues.get(magazine.issues.size() - 1))),
                "mag_iss_ver", "1"));
    }

    private static boolean hasSpecial(Magazine magazine) {
        for (Issue issue : magazine.issues) {
            if (issue.special) {
                return true;
            }
        }
        return false;
    }

    /**
     * The issues of a magazine (mid / mag_id): special issues only when isSpecialIssue is "1" or
     * the path names special issues, and only those published before lst_dt / frst_dt when given
     * (epoch seconds: the paged list's oldest issue, so the next page holds the older ones).
     * New-style endpoints answer {"edtDetails": [...]}, old ones {"mag_iss_ver", "edt_details"}.
     */
    private Reply issues(Request request) {
        Magazine magazine = catalog.magazine(request.any("mid", "mag_id"));
        boolean special = request.get("isSpecialIssue").equals("1") || request.endpoint().contains("Spl");
        long since = parseLong(request.any("lst_dt", "frst_dt"));
        List<Object> issues = new ArrayList<>();
        if (magazine != null) {
            for (Issue issue : magazine.issues) {
                if (issue.special == special && (since == 0 || epoch(issue) < since)) {
                    issues.add(issueJson(magazine, issue));
                }
            }
        }
        if (request.endpoint().equals("getIssuesByMag") || request.endpoint().startsWith("getSph")) {
            return Reply.json(obj("edtDetails", issues, "status", magazine == null ? "0" : "1"));
        }
        return Reply.json(obj("mag_iss_ver", "1", "edt_details", issues));
    }

    private Reply issueDetails(Request request) {
        Issue issue = catalog.issue(request.any("issid", "issue_id", "iid", "eid"));
        if (issue == null) {
            return Reply.json(obj("status", "0"));
        }
        return Reply.json(issueJson(catalog.magazine(issue.magazineId), issue));
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long epoch(Issue issue) {
        return issue.published.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }

    /** An issue under the names the issue models read (old and new ones). */
    Map<String, Object> issueJson(Magazine magazine, Issue issue) {
        String pdf = "https://files.publisher.example/pdf/" + magazine.id + "/" + issue.id;
        Map<String, Object> format = obj("path", pdf, "bucketname", "", "formatType", "1", "format_type", "1",
                "isSei", "0", "is_sei", "0", "issthree", "0", "numberPages", String.valueOf(issue.pages),
                "number_pages", String.valueOf(issue.pages));
        String identifier = "issue_" + issue.id;
        return obj("editionId", issue.id, "editionName", issue.name, "editionImage", issue.imagePath(),
                "editionDescription", magazine.name + ", " + issue.name, "editionPrice", issue.price,
                "editionPriceIdentifier", identifier, "editionPriceIdentifierMynewstand", identifier,
                "editionPriceIdentifierNewsstand", identifier, "editionPublished", String.valueOf(epoch(issue)),
                "formatType", "1", "format_type", "1", "numberPages", String.valueOf(issue.pages),
                "number_pages", String.valueOf(issue.pages), "isSpecialIssue", issue.special ? "1" : "0",
                "highRes", "0", "mid", magazine.id, "magName", magazine.name, "mag_iss_ver", "1",
                "formats", List.of(format));
    }

    private Reply forex() {
        List<Object> rates = new ArrayList<>();
        for (Store store : catalog.stores) {
            rates.add(obj("currencyCode", store.currency, "rate", String.valueOf(store.usdRate),
                    "dcr", String.valueOf(1 / store.usdRate), "country_code", store.countryCode));
        }
        return Reply.json(rates);
    }

    /**
     * The checkout pages: no card or wallet can be charged here, so every checkout ends on the
     * failure page (or the cancel page the caller asked for) and records nothing.
     */
    private Reply checkout(Request request) {
        if (request.path.contains("failure") || request.path.contains("cancel")) {
            String what = request.path.contains("cancel") ? "cancelled" : "failed";
            return Reply.html("<html><body><h1>Payment " + what + "</h1><p>No payment was taken.</p></body></html>");
        }
        return Reply.redirect("https://payment.publisher.example/android/failure?reason=no-payment-service");
    }

    // ===== files =====

    /**
     * An issue's PDF: the first issue id in the path, one page per issue page; a path ending in
     * "/n.pdf" after the id (a page-by-page download) gets page n alone.
     */
    private Reply pdf(Request request) {
        Matcher single = Pattern.compile(".*/(\\d+)\\.pdf$").matcher(request.path);
        for (String part : request.path.split("[^0-9]+")) {
            Issue issue = catalog.issue(part);
            if (issue != null) {
                Magazine magazine = catalog.magazine(issue.magazineId);
                List<String> pages = new ArrayList<>();
                for (int page = 1; page <= issue.pages; page++) {
                    String article = "";
                    for (Article a : issue.articles) {
                        if (a.page == page) {
                            article = a.title;
                        }
                    }
                    pages.add(magazine.name + " - " + issue.name + " - page " + page + (article.isEmpty() ? "" : ": " + article));
                }
                if (single.matches() && !single.group(1).equals(part)) {
                    int page = Integer.parseInt(single.group(1));
                    if (page < 1 || page > pages.size()) {
                        return Reply.status(404, "no page " + page + " in " + request.path);
                    }
                    return Reply.bytes("application/pdf", Files.pdf(pages.subList(page - 1, page)));
                }
                return Reply.bytes("application/pdf", Files.pdf(pages));
            }
        }
        return Reply.status(404, "no issue in " + request.path);
    }
}
