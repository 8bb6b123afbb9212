package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The backend replacement's content: stores, categories, languages, publishers, magazines with
 * their issues and special issues, articles, news categories, sources and stories. Made once from
 * fixed word lists; every list answer is filtered and paged from these.
 */
final class Catalog {

    /** A country store. */
    static final class Store {
        final String id, countryCode, name, currency;
        final double usdRate;

        Store(String id, String countryCode, String name, String currency, double usdRate) {
            this.id = id;
            this.countryCode = countryCode;
            this.name = name;
            this.currency = currency;
            this.usdRate = usdRate;
        }
    }

    /** A magazine category. */
    static final class Category {
        final String id, name;

        Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A content language. */
    static final class Language {
        final String code, name;

        Language(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /** A magazine and its issues, newest first. */
    static final class Magazine {
        final String id, name, slug, categoryId, language, storeId, publisherId, publisherName, ageRating;
        final boolean gold;
        final int rank;
        final String description;
        final List<Issue> issues = new ArrayList<>();

        Magazine(String id, String name, String categoryId, String language, String storeId, String publisherId,
                 String publisherName, String ageRating, boolean gold, int rank) {
            this.id = id;
            this.name = name;
            this.slug = name.toLowerCase(Locale.ROOT).replace(' ', '-');
            this.categoryId = categoryId;
            this.language = language;
            this.storeId = storeId;
            this.publisherId = publisherId;
            this.publisherName = publisherName;
            this.ageRating = ageRating;
            this.gold = gold;
            this.rank = rank;
            this.description = name + " brings " + publisherName + "'s stories every month.";
        }

        Issue latest() {
            return issues.get(0);
        }

        /** The path images of this magazine are served under (any image host). */
        String imagePath() {
            return "covers/" + id + "/" + latest().id;
        }
    }

    /** One issue (edition) of a magazine; its PDF has {@link #pages} pages. */
    static final class Issue {
        final String id, name, magazineId;
        final LocalDate published;
        final int pages;
        final boolean special;
        final String price;
        final List<Article> articles = new ArrayList<>();

        Issue(String id, String name, String magazineId, LocalDate published, int pages, boolean special, String price) {
            this.id = id;
            this.name = name;
            this.magazineId = magazineId;
            this.published = published;
            this.pages = pages;
            this.special = special;
            this.price = price;
        }

        String imagePath() {
            return "covers/" + magazineId + "/" + id;
        }
    }

    /** An article of an issue. */
    static final class Article {
        final String id, title, magazineId, issueId, categoryId, language, body, keyword;
        final int page;

        Article(String id, String title, String magazineId, String issueId, String categoryId, String language,
                String body, String keyword, int page) {
            this.id = id;
            this.title = title;
            this.magazineId = magazineId;
            this.issueId = issueId;
            this.categoryId = categoryId;
            this.language = language;
            this.body = body;
            this.keyword = keyword;
            this.page = page;
        }
    }

    /** A smart reading zone: a library whose readers read its magazines inside its circle. */
    static final class Library {
        final String id, name;
        final double lat, lng, radiusMetres;
        final List<String> magazineIds = new ArrayList<>();

        Library(String id, String name, double lat, double lng, double radiusMetres) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.radiusMetres = radiusMetres;
        }

        /** Whether the point (decimal degrees as text) lies inside the zone's circle. */
        boolean contains(String lat, String lng) {
            try {
                double dLat = Math.toRadians(Double.parseDouble(lat) - this.lat);
                double dLng = Math.toRadians(Double.parseDouble(lng) - this.lng) * Math.cos(Math.toRadians(this.lat));
                return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng) <= radiusMetres;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /** A news source (feed) of a language. */
    static final class Source {
        final String id, name, language;

        Source(String id, String name, String language) {
            this.id = id;
            this.name = name;
            this.language = language;
        }
    }

    /** A news story. */
    static final class Story {
        final String id, title, body, categoryId, sourceId, language, country, published;

        Story(String id, String title, String body, String categoryId, String sourceId, String language,
              String country, String published) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.categoryId = categoryId;
            this.sourceId = sourceId;
            this.language = language;
            this.country = country;
            this.published = published;
        }
    }

    private static final String[] TOPICS = {"Business", "News", "Technology", "Sports", "Travel", "Food",
            "Fashion", "Science", "Kids"};
    private static final String[] NAME_WORDS = {"Weekly", "Today", "Monthly", "Review", "Journal", "Digest"};
    private static final String[] PUBLISHERS = {"Northwind Media", "Bluebird Press", "Harbor House",
            "Summit Publishing", "Lantern Group", "Meridian Books"};
    /** Parental levels 1 (youngest readers) to 4; a user's limit "8" lets every level through. */
    private static final String[] AGE_RATINGS = {"1", "2", "3", "4", "4"};
    private static final String[] KEYWORDS = {"markets", "elections", "gadgets", "football", "islands", "recipes",
            "style", "space", "puzzles"};

    /** Named sets of magazines; {@link #collectionsOf} says which a magazine belongs to. */
    static final List<String> COLLECTIONS = List.of("Editors' Picks", "Gold Titles", "Around the World");

    final List<Store> stores = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Language> languages = new ArrayList<>();
    final List<Magazine> magazines = new ArrayList<>();
    final List<Source> sources = new ArrayList<>();
    final List<Story> stories = new ArrayList<>();
    final List<Category> newsCategories = new ArrayList<>();
    final List<Library> libraries = new ArrayList<>();

    Catalog() {
        stores.add(new Store("1", "IN", "India", "INR", 83.2));
        stores.add(new Store("2", "GB", "United Kingdom", "GBP", 0.79));
        stores.add(new Store("3", "AU", "Australia", "AUD", 1.52));
        stores.add(new Store("4", "US", "United States", "USD", 1.0));
        stores.add(new Store("5", "SG", "Singapore", "SGD", 1.35));
        stores.add(new Store("6", "CA", "Canada", "CAD", 1.37));
        for (int i = 0; i < TOPICS.length; i++) {
            categories.add(new Category(String.valueOf(i + 1), TOPICS[i]));
        }
        languages.add(new Language("en", "english"));
        languages.add(new Language("hi", "hindi"));
        languages.add(new Language("fr", "french"));
        languages.add(new Language("es", "spanish"));
        languages.add(new Language("de", "german"));

        LocalDate first = LocalDate.of(2025, 6, 1);
        for (int i = 0; i < 27; i++) {
            String topic = TOPICS[i % TOPICS.length];
            String name = topic + " " + NAME_WORDS[i / TOPICS.length * 2 % NAME_WORDS.length + i % 2];
            // English for two thirds of the titles, the other languages in turn for the rest.
            String language = (i + i / TOPICS.length) % 3 == 2 ? languages.get(1 + i / 3 % 4).code : "en";
            Magazine magazine = new Magazine(String.valueOf(1001 + i), name, String.valueOf(i % TOPICS.length + 1),
                    language, stores.get(i % stores.size()).id, String.valueOf(16121 + i % PUBLISHERS.length),
                    PUBLISHERS[i % PUBLISHERS.length], AGE_RATINGS[i % AGE_RATINGS.length], i % 2 == 0, (i * 7) % 27);
            for (int k = 0; k < 6; k++) {
                LocalDate date = first.minusMonths(k + i % 3);
                String issueId = magazine.id + String.format(Locale.ROOT, "%02d", k + 1);
                Issue issue = new Issue(issueId, date.getMonth().toString().charAt(0)
                        + date.getMonth().toString().substring(1).toLowerCase(Locale.ROOT) + " " + date.getYear(),
                        magazine.id, date, 4 + (i + k) % 5, false, k == 0 ? "3.99" : "2.99");
                addArticles(magazine, issue, k);
                magazine.issues.add(issue);
            }
            if (i % 3 == 0) {
                Issue special = new Issue(magazine.id + "90", name + " Special Edition", magazine.id,
                        first.minusDays(10 + i), 6, true, "4.99");
                addArticles(magazine, special, 9);
                magazine.issues.add(1, special);
            }
            magazines.add(magazine);
        }

        libraries.add(new Library("301", "City Central Library", 1.2966, 103.8520, 300));
        libraries.add(new Library("302", "Harbourfront Reading Room", -33.8568, 151.2153, 200));
        libraries.add(new Library("303", "Lakeside Public Library", 41.8781, -87.6298, 400));
        for (int i = 0; i < magazines.size(); i++) {
            libraries.get(i % libraries.size()).magazineIds.add(magazines.get(i).id);
        }

        String[] newsTopics = {"Top Stories", "Business", "Sports", "Technology", "Entertainment"};
        for (int i = 0; i < newsTopics.length; i++) {
            newsCategories.add(new Category(String.valueOf(i + 1), newsTopics[i]));
        }
        int storyId = 5001;
        for (Language language : languages) {
            for (int s = 0; s < 2; s++) {
                Source source = new Source(String.valueOf(700 + sources.size()),
                        cap(language.name) + " " + (s == 0 ? "Herald" : "Courier"), language.code);
                sources.add(source);
                for (Category category : newsCategories) {
                    for (int n = 0; n < 6; n++) {
                        String title = category.name + ": " + source.name + " report " + (n + 1)
                                + " on " + KEYWORDS[(n + s) % KEYWORDS.length];
                        stories.add(new Story(String.valueOf(storyId++), title,
                                title + ". " + source.name + " tells what happened and why it matters.",
                                category.id, source.id, language.code, stores.get((n + s) % stores.size()).countryCode,
                                first.minusDays(n + s).toString() + " 08:00:00"));
                    }
                }
            }
        }
    }

    private void addArticles(Magazine magazine, Issue issue, int k) {
        int topic = Integer.parseInt(magazine.categoryId) - 1;
        for (int a = 0; a < 3; a++) {
            String keyword = KEYWORDS[(topic + a) % KEYWORDS.length];
            String title = cap(keyword) + " in " + issue.name + ": part " + (a + 1);
            issue.articles.add(new Article(issue.id + a, title, magazine.id, issue.id, magazine.categoryId,
                    magazine.language, "<p>" + title + ".</p><p>" + magazine.name + " looks at " + keyword
                    + " from every side.</p>", keyword, 1 + a));
        }
    }

    static String cap(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    Store store(String id) {
        for (Store store : stores) {
            if (store.id.equals(id) || store.countryCode.equalsIgnoreCase(id)) {
                return store;
            }
        }
        return null;
    }

    Magazine magazine(String id) {
        for (Magazine magazine : magazines) {
            if (magazine.id.equals(id)) {
                return magazine;
            }
        }
        return null;
    }

    Issue issue(String id) {
        for (Magazine magazine : magazines) {
            for (Issue issue : magazine.issues) {
                if (issue.id.equals(id)) {
                    return issue;
                }
            }
        }
        return null;
    }

    Article article(String id) {
        for (Magazine magazine : magazines) {
            for (Issue issue : magazine.issues) {
                for (Article article : issue.articles) {
                    if (article.id.equals(id)) {
                        return article;
                    }
                }
            }
        }
        return null;
    }

    List<Article> articles() {
        List<Article> all = new ArrayList<>();
        for (Magazine magazine : magazines) {
            for (Issue issue : magazine.issues) {
                all.addAll(issue.articles);
            }
        }
        return all;
    }

    Story story(String id) {
        for (Story story : stories) {
            if (story.id.equals(id)) {
                return story;
            }
        }
        return null;
    }

    List<String> collectionsOf(Magazine magazine) {
        List<String> in = new ArrayList<>();
        if (magazine.rank < 8) {
            in.add(COLLECTIONS.get(0));
        }
        if (magazine.gold) {
            in.add(COLLECTIONS.get(1));
        }
        if (!magazine.language.equals("en")) {
            in.add(COLLECTIONS.get(2));
        }
        return in;
    }

    /** A magazine passes the user's age limit when its level is at most that limit (unset: no limit). */
    static boolean ageAllows(Magazine magazine, String ageLimit) {
        try {
            int limit = ageLimit == null || ageLimit.trim().isEmpty() ? 0 : Integer.parseInt(ageLimit.trim());
            return limit <= 0 || Integer.parseInt(magazine.ageRating) <= limit;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
