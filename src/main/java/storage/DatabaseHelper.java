package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.Article_keywords;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.DetailArticleModel;
import com.evrorex.mynewstand.models.DownloadingList;
import com.evrorex.mynewstand.models.Followings;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.mynewstand.models.GetLiveNotification;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetMagazineSeiSample;
import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.IssueArticleDetails;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.LibraryDownload;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.mynewstand.models.NewsLanguageModel;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.OnMyDevice;
import com.evrorex.mynewstand.models.Purchases;
import com.evrorex.mynewstand.models.PushNotificationModel;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.UserDetails;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvarex.evrorex.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's local SQLite database. Every screen creates its own helper (cheap: nothing opens
 * until {@link #open()} or {@link #getDatabase()}), then reads and writes through the methods
 * below. Ids and flags are Strings throughout. Server objects without a fixed column set (issues,
 * banners, articles, ...) are kept as their JSON next to the columns that are queried.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "newsstand.db";
    private static final int DATABASE_VERSION = 1;

    /** User row columns; the single row has id 1. */
    private static final String[] USER_COLUMNS = {"uuid", "user_id", "is_publisher", "lib_usr_id", "is_fb_usr",
            "fb_graph_id", "usr_f_name", "usr_email", "usr_img", "nick_name", "profile_pic_url", "gender", "year",
            "is_new_user", "country_code", "store_id", "age_rating", "age_block", "bookmark_lst_ad_dt", "fav_lst_ad_dt",
            "pur_lst_ad_dt", "sub_lst_ad_dt", "mag_gold_lst_ad_dt", "mag_lst_ad_dt", "update_mag_banner_cat",
            "update_magazines_for_category"};

    /** Table name and its columns (all TEXT). */
    private static final String[][] TABLES = {
            {"app_config", "data"},
            {"banners", "ban_type", "store_id", "age_rating", "start_date", "end_date", "user_type", "device", "data"},
            {"categories", "cat_type", "category_id", "name", "data"},
            {"category_magazines", "mid", "cid", "cat_desc", "store_id"},
            {"languages", "lang", "lang_code", "store_id"},
            {"news_languages", "name", "language_code"},
            {"forex", "currency_code", "rate", "dcr", "updated"},
            {"issues", "mid", "issue_type", "eid", "data"},
            {"issue_versions", "mid", "version"},
            {"magazine_meta", "mid", "data", "fetched"},
            {"purchases", "mag_id", "issue_id", "purchased", "purchase_date", "iss_name", "mag_name", "purchase_type",
                    "added_time", "uuid", "status", "image_path"},
            {"subscriptions", "uuid", "mid", "sd", "ed", "data"},
            {"mag_gold", "uuid", "gold_type", "mids", "sd", "ed"},
            {"sei_keys", "mid", "eid", "fp", "pw"},
            {"onmydevice_table", "mid", "eid", "content_type", "mn", "en", "issue_image", "authour", "url", "path",
                    "format_type", "download_type", "status", "percentage", "lastreadissue", "continuereading",
                    "time", "age_rating", "item_id", "deleted"},
            {"favourites", "mid", "lud", "flag"},
            {"favourite_log", "uuid", "mid", "flag", "action", "pub_url", "time"},
            {"bookmarks", "mid", "iss_id", "pi", "data"},
            {"saved_articles", "uuid", "art_id", "url", "is_read", "data"},
            {"article_cache", "mid", "updated_time", "loaded_count", "next_url"},
            {"issue_articles", "mid", "data"},
            {"article_keywords", "mid", "eid", "pagenum", "art_title", "art_description", "section"},
            {"saved_news", "uuid", "url", "news_id", "data"},
            {"clippings", "cid", "data"},
            {"followed_topics", "uuid", "name", "time", "flag"},
            {"push_notifications", "type", "c_image_url", "message", "img_url", "keyword", "uniq_id", "pd", "ed",
                    "is_read"},
            {"live_notifications", "bn", "lim", "sel", "time"},
            {"interactives", "mid", "data"},
            {"stores", "data"},
    };

    private final Gson gson = new Gson();
    private SQLiteDatabase database;
    private final Context appContext;

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DATABASE_NAME,
                null, DATABASE_VERSION);
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder user = new StringBuilder("CREATE TABLE user_details (id INTEGER PRIMARY KEY");
        for (String column : USER_COLUMNS) {
            user.append(", ").append(column).append(" TEXT DEFAULT ''");
        }
        db.execSQL(user.append(")").toString());
        db.execSQL("INSERT INTO user_details (id) VALUES (1)");
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table[0])
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]).append(" TEXT DEFAULT ''");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }

    /**
     * Opens the database; calling it again on an open helper changes nothing. Helpers on several
     * threads open the one file under one lock, so only one of them creates the schema.
     */
    public void open() {
        synchronized (DatabaseHelper.class) {
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
            }
        }
    }

    /** The open database (opened on first use, so callers can ask isOpen() first). */
    public SQLiteDatabase getDatabase() {
        open();
        return database;
    }

    // ---------------------------------------------------------------- small query helpers

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.isNull(0) ? "" : c.getString(0));
            }
        }
        return list;
    }

    private String first(String sql, String... args) {
        ArrayList<String> list = strings(sql, args);
        return list.isEmpty() ? "" : list.get(0);
    }

    private boolean exists(String sql, String... args) {
        try (Cursor c = getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst();
        }
    }

    /** Reads each row into a model: column names (or their SQL aliases) are the model's fields. */
    private <T> ArrayList<T> rows(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.addProperty(c.getColumnName(i), c.isNull(i) ? "" : c.getString(i));
                }
                list.add(gson.fromJson(row, type));
            }
        }
        return list;
    }

    /** Reads the JSON kept in the first column of each row as the given model. */
    private <T> ArrayList<T> json(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<>();
        for (String data : strings(sql, args)) {
            if (!data.isEmpty()) {
                list.add(gson.fromJson(data, type));
            }
        }
        return list;
    }

    /** A server object as JSON, to read a field by its JSON name. */
    private JsonObject tree(Object item) {
        JsonElement element = gson.toJsonTree(item);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return values;
    }

    private void insert(String table, String... pairs) {
        getDatabase().insert(table, null, values(pairs));
    }

    private void clear(String table) {
        getDatabase().delete(table, null, null);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- schema checks

    public boolean hasTable(String table, boolean unused) {
        return exists("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", table);
    }

    public boolean hasColumn(String table, String column) {
        try (Cursor c = getDatabase().rawQuery("PRAGMA table_info(" + table.replaceAll("[^A-Za-z0-9_]", "") + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- user

    /** The user row (there is always one; empty columns read as ""). */
    public UserDetails getUserDetails() {
        ArrayList<UserDetails> users = rows(UserDetails.class, "SELECT * FROM user_details WHERE id = 1");
        return users.isEmpty() ? new UserDetails() : users.get(0);
    }

    /** Writes the given columns of the user row (login, registration, store, age, sync dates). */
    /** Keeps the age rating the user's lists are filtered by on the user row. */
    public void applyAgeRating(String ageRating) {
        updateUserDetails(values("age_rating", ageRating));
    }

    public void updateUserDetails(ContentValues values) {
        ContentValues known = new ContentValues();
        for (String column : USER_COLUMNS) {
            if (values.containsKey(column)) {
                known.put(column, values.getAsString(column) == null ? "" : values.getAsString(column));
            }
        }
        if (known.size() > 0) {
            getDatabase().update("user_details", known, "id = 1", null);
        }
    }

    /** Forgets what belongs to the old store when the user picks another country. */
    public void clearStoreData() {
        clear("banners");
        clear("categories");
        clear("category_magazines");
        clear("languages");
    }

    // ---------------------------------------------------------------- app config

    public void clearAppConfig() {
        clear("app_config");
    }

    public void saveAppConfig(String issues, String mags, String freeTrial, ArrayList banners, String defaultBanner,
                              ArrayList homeTexts, ArrayList issueTexts, String isTrialAvailable) {
        AppConfigModel config = new AppConfigModel();
        config.setIssues(issues);
        config.setMags(mags);
        config.setFree_trial(freeTrial);
        config.setBanners(banners);
        config.setDefault_banner(defaultBanner);
        config.setHomeTexts(homeTexts);
        config.setIssueTexts(issueTexts);
        config.setIsTrialAvailable(isTrialAvailable);
        insert("app_config", "data", gson.toJson(config));
    }

    public ArrayList<AppConfigModel> getAppConfig() {
        return json(AppConfigModel.class, "SELECT data FROM app_config ORDER BY _id");
    }

    // ---------------------------------------------------------------- banners

    /** Stores a store's banners of one type. */
    public void insertBanners(List<Banners> banners, String type, String storeId) {
        for (Banners banner : banners) {
            JsonObject b = tree(banner);
            insert("banners", "ban_type", type, "store_id", storeId, "age_rating", field(b, "age_rating"),
                    "start_date", field(b, "start_date"), "end_date", field(b, "end_date"),
                    "user_type", field(b, "user_type"), "device", field(b, "device"), "data", gson.toJson(banner));
        }
    }

    public void clearBanners() {
        clear("banners");
    }

    /**
     * The banners a user may see now: within the age rating, running at the given time (epoch
     * seconds; an empty date is open), of the store, for the user type and device (empty = all).
     */
    public ArrayList<Banners> getBanners(String ageRating, String time, String storeId, Object userType, String device) {
        ArrayList<Banners> list = new ArrayList<>();
        long at = number(time);
        String user = String.valueOf(userType);
        try (Cursor c = getDatabase().rawQuery("SELECT age_rating, start_date, end_date, user_type, device, data "
                + "FROM banners WHERE store_id = ? ORDER BY _id", new String[]{storeId})) {
            while (c.moveToNext()) {
                boolean ageOk = c.getString(0).isEmpty() || number(c.getString(0)) <= number(ageRating);
                boolean started = c.getString(1).isEmpty() || number(c.getString(1)) <= at;
                boolean running = c.getString(2).isEmpty() || number(c.getString(2)) >= at;
                boolean forUser = c.getString(3).isEmpty() || c.getString(3).equals(user);
                boolean forDevice = c.getString(4).isEmpty() || c.getString(4).equals(device);
                if (ageOk && started && running && forUser && forDevice) {
                    list.add(gson.fromJson(c.getString(5), Banners.class));
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- categories and languages

    /** Replaces the categories of one type. */
    public void insertCategories(String type, List<Category> categories) {
        getDatabase().delete("categories", "cat_type = ?", new String[]{type});
        for (Category category : categories) {
            JsonObject c = tree(category);
            insert("categories", "cat_type", type, "category_id", field(c, "category_id"), "name", field(c, "name"),
                    "data", gson.toJson(category));
        }
    }

    public ArrayList<Category> getCategories(String type) {
        return json(Category.class, "SELECT data FROM categories WHERE cat_type = ? ORDER BY _id", type);
    }

    public String getCategoryName(String categoryId) {
        return first("SELECT name FROM categories WHERE category_id = ?", categoryId);
    }

    public void insertCategoryMagazines(String mid, String cid, String description, String storeId) {
        getDatabase().delete("category_magazines", "mid = ? AND cid = ? AND store_id = ?", new String[]{mid, cid, storeId});
        insert("category_magazines", "mid", mid, "cid", cid, "cat_desc", description, "store_id", storeId);
    }

    /** Replaces the stored languages (objects with lang / name, lang_code / language_code, store_id). */
    public void insertLanguages(List<?> languages) {
        clear("languages");
        for (Object language : languages) {
            JsonObject l = tree(language);
            String name = field(l, "lang").isEmpty() ? field(l, "name") : field(l, "lang");
            String code = field(l, "lang_code").isEmpty() ? field(l, "language_code") : field(l, "lang_code");
            insert("languages", "lang", name, "lang_code", code, "store_id", field(l, "store_id"));
        }
    }

    public ArrayList<GetLanguages> getLanguages() {
        return rows(GetLanguages.class, "SELECT lang, lang_code, store_id FROM languages ORDER BY _id");
    }

    /** Replaces the stored news languages (kept apart from the store's magazine languages). */
    public void insertNewsLanguages(List<NewsLanguageModel> languages) {
        clear("news_languages");
        for (NewsLanguageModel language : languages) {
            insert("news_languages", "name", language.getName(), "language_code", language.getLanguage_code());
        }
    }

    public ArrayList<NewsLanguageModel> getNewsLanguages() {
        return rows(NewsLanguageModel.class, "SELECT name, language_code FROM news_languages ORDER BY _id");
    }

    // ---------------------------------------------------------------- forex

    /** Replaces the exchange rates, stamped with the time they were fetched. */
    public void insertForexRates(List<Forex> rates, Object time) {
        clear("forex");
        for (Forex forex : rates) {
            JsonObject f = tree(forex);
            insert("forex", "currency_code", field(f, "currencyCode"), "rate", field(f, "rate"), "dcr", field(f, "dcr"),
                    "updated", String.valueOf(time));
        }
    }

    /** The rates of the currency of a country (ISO code, e.g. "US" gives USD). */
    public ArrayList<Forex> getForexList(String countryCode) {
        String currency = countryCode == null ? "" : countryCode;
        try {
            currency = Currency.getInstance(new Locale("", currency.toUpperCase(Locale.US))).getCurrencyCode();
        } catch (Exception e) {
            // Not a country code: it may already be a currency code.
        }
        return rows(Forex.class, "SELECT currency_code AS currencyCode, rate, dcr FROM forex WHERE currency_code = ?",
                currency);
    }

    // ---------------------------------------------------------------- issues and magazines

    /** Replaces a magazine's issues of one type ("0" regular, "1" special). */
    public void saveIssues(String mid, String type, List<Issues> issues) {
        getDatabase().delete("issues", "mid = ? AND issue_type = ?", new String[]{mid, type});
        if (issues == null) {
            return;
        }
        for (Issues issue : issues) {
            insert("issues", "mid", mid, "issue_type", type, "eid", field(tree(issue), "editionId"), "data",
                    gson.toJson(issue));
        }
    }

    /** A magazine's stored issues of one type; with an edition id only that issue. */
    public ArrayList<Issues> getIssues(String mid, String type, String editionId) {
        if (editionId == null || editionId.isEmpty()) {
            return json(Issues.class, "SELECT data FROM issues WHERE mid = ? AND issue_type = ? ORDER BY _id", mid, type);
        }
        return json(Issues.class, "SELECT data FROM issues WHERE mid = ? AND issue_type = ? AND eid = ? ORDER BY _id",
                mid, type, editionId);
    }

    /** Drops the stored copy of an edition, so the details saved next stand alone. */
    public void updateIssue(String editionId) {
        getDatabase().delete("issues", "eid = ?", new String[]{editionId});
    }

    public void updateIssueVersion(String mid, String version) {
        getDatabase().delete("issue_versions", "mid = ?", new String[]{mid});
        insert("issue_versions", "mid", mid, "version", version);
    }

    /** The stored issue-list version of a magazine, "0" when none is stored. */
    public String getIssueVersion(String mid) {
        String version = first("SELECT version FROM issue_versions WHERE mid = ?", mid);
        return version.isEmpty() ? "0" : version;
    }

    /** Keeps a magazine's metadata (any server metadata object) and stamps it fetched. */
    public void saveMagazineMeta(String mid, Object meta) {
        JsonObject data = tree(meta);
        if (!data.has("mag_Meta_Version_No_LDB")) {
            data.addProperty("mag_Meta_Version_No_LDB", field(data, "mag_meta_version"));
        }
        getDatabase().delete("magazine_meta", "mid = ?", new String[]{mid});
        insert("magazine_meta", "mid", mid, "data", data.toString(), "fetched", now());
    }

    public ArrayList<GetMagazineData> getMagazineData(String mid) {
        return json(GetMagazineData.class, "SELECT data FROM magazine_meta WHERE mid = ?", mid);
    }

    /** The stored metadata version of a magazine, empty when no metadata is stored. */
    public String getMagazineVersion(String mid) {
        ArrayList<GetMagazineData> data = getMagazineData(mid);
        return data.isEmpty() ? "" : data.get(0).getMag_Meta_Version_No_LDB();
    }

    public void markMetaFetched(String mid) {
        ContentValues values = values("fetched", now());
        getDatabase().update("magazine_meta", values, "mid = ?", new String[]{mid});
    }

    /** True when no metadata is stored for the magazine or it was fetched over a day ago. */
    public boolean isMetaStale(String mid) {
        String fetched = first("SELECT fetched FROM magazine_meta WHERE mid = ?", mid);
        return fetched.isEmpty() || number(now()) - number(fetched) > 24 * 3600;
    }

    public void deleteMagazine(String mid) {
        getDatabase().delete("favourites", "mid = ?", new String[]{mid});
    }

    /** Magazines with stored metadata; an empty id lists them all. */
    public ArrayList<Magazines> getMagazines(String mid) {
        ArrayList<Magazines> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery("SELECT mid, data FROM magazine_meta WHERE ? = '' OR mid = ? ORDER BY _id",
                new String[]{mid, mid})) {
            while (c.moveToNext()) {
                JsonObject data = gson.fromJson(c.getString(1), JsonObject.class);
                data.addProperty("mid", c.getString(0));
                data.addProperty("mn", field(data, "magazineName"));
                list.add(gson.fromJson(data, Magazines.class));
            }
        }
        return list;
    }

    /** Magazines whose age rating is at most the given one. */
    public ArrayList<Magazines> getMagazinesByAgeRating(String ageRating) {
        ArrayList<Magazines> list = new ArrayList<>();
        for (Magazines magazine : getMagazines("")) {
            GetMagazineData data = getMagazineData(magazine.getMid()).get(0);
            if (data.getAge_rate().isEmpty() || number(data.getAge_rate()) <= number(ageRating)) {
                list.add(magazine);
            }
        }
        return list;
    }

    public String getMagazineName(String mid) {
        ArrayList<GetMagazineData> data = getMagazineData(mid);
        return data.isEmpty() ? "" : data.get(0).getMag_Name();
    }

    /** True when the magazine's metadata marks it as part of Gold. */
    public boolean isMagazineGold(String mid) {
        ArrayList<GetMagazineData> data = getMagazineData(mid);
        return !data.isEmpty() && "1".equals(data.get(0).getMag_gold());
    }

    /**
     * True when the magazine's metadata marks it as Gold for the user's region (geo-based Gold,
     * which opens it without a plan); a plain Gold magazine still needs the user's plan.
     */
    public boolean isGeoBasedGold(String mid) {
        ArrayList<GetMagazineData> data = getMagazineData(mid);
        return !data.isEmpty() && "1".equals(data.get(0).getGeoGold());
    }

    // ---------------------------------------------------------------- purchases and subscriptions

    public void insertPurchase(String magId, String issueId, String purchased, String date, String issName,
                               String magName, String type, String addedTime, String uuid, String status,
                               String imagePath) {
        getDatabase().delete("purchases", "mag_id = ? AND issue_id = ?", new String[]{magId, issueId});
        insert("purchases", "mag_id", magId, "issue_id", issueId, "purchased", purchased, "purchase_date", date,
                "iss_name", issName, "mag_name", magName, "purchase_type", type, "added_time", addedTime, "uuid", uuid,
                "status", status, "image_path", imagePath);
    }

    public void updatePurchaseDetails(String magId, String issueId, String image, String issueName, String magName) {
        getDatabase().update("purchases", values("image_path", image, "iss_name", issueName, "mag_name", magName),
                "mag_id = ? AND issue_id = ?", new String[]{magId, issueId});
    }

    private static final String PURCHASE_COLUMNS = "mag_id AS magId, issue_id AS issueId, mag_name AS magName, "
            + "iss_name AS issName, image_path AS imagePath, added_time AS magAdddedDate";

    /** The stored purchase; fields it lacks (or a missing row) are filled from the given values. */
    public Purchases getPurchase(String magId, String issueId, String image, String magName, String issueName) {
        ArrayList<Purchases> list = rows(Purchases.class, "SELECT " + PURCHASE_COLUMNS
                + " FROM purchases WHERE mag_id = ? AND issue_id = ?", magId, issueId);
        Purchases p = list.isEmpty() ? new Purchases() : list.get(0);
        p.setMagId(magId);
        p.setIssueId(issueId);
        if (p.getImagePath().isEmpty()) p.setImagePath(image);
        if (p.getMagName().isEmpty()) p.setMagName(magName);
        if (p.getIssName().isEmpty()) p.setIssName(issueName);
        return p;
    }

    /** Single issues bought (type "1"), newest first, of the user or recorded without one. */
    public ArrayList<Purchases> getSingleIssuePurchases(String uuid) {
        return rows(Purchases.class, "SELECT " + PURCHASE_COLUMNS + " FROM purchases WHERE purchase_type = '1' "
                + "AND purchased = '1' AND (uuid = '' OR uuid = ?) ORDER BY _id DESC", uuid == null ? "" : uuid);
    }

    /** All purchases, newest first. */
    public ArrayList<Purchases> getPurchases() {
        return rows(Purchases.class, "SELECT " + PURCHASE_COLUMNS + " FROM purchases WHERE purchased = '1' ORDER BY _id DESC");
    }

    /** Edition ids bought for a magazine. */
    public ArrayList<String> getPurchasedIssueIds(String mid) {
        return strings("SELECT issue_id FROM purchases WHERE mag_id = ? AND purchased = '1'", mid);
    }

    /** "1" when the issue was bought, else "0". */
    public String getIssuePurchaseStatus(String issueId, String magId) {
        return getPurchasedIssueIds(magId).contains(issueId) ? "1" : "0";
    }

    public void clearPurchases() {
        clear("purchases");
    }

    /** Stores the user's magazine subscriptions (objects with mid and start / end dates). */
    public void insertSubscribedMagazines(List<?> subscriptions) {
        String uuid = getUserDetails().getUuID();
        for (Object item : subscriptions) {
            JsonObject s = tree(item);
            String sd = field(s, "sd").isEmpty() ? field(s, "startDate") : field(s, "sd");
            String ed = field(s, "ed").isEmpty() ? field(s, "endDate") : field(s, "ed");
            insert("subscriptions", "uuid", uuid, "mid", field(s, "mid"), "sd", sd, "ed", ed, "data", s.toString());
        }
    }

    /** A magazine's subscription windows. */
    public ArrayList<GetSubscribedIssues> getSubscribedIssues(String mid) {
        return rows(GetSubscribedIssues.class, "SELECT sd AS startDate, ed AS endDate FROM subscriptions WHERE mid = ?", mid);
    }

    /** True when a magazine subscription of the user is running now. */
    public boolean hasMagazineSubscription(String uuid, String mid) {
        String t = now();
        return exists("SELECT 1 FROM subscriptions WHERE (? = '' OR mid = ?) AND (uuid = '' OR uuid = ? OR ? = '1') "
                + "AND (sd = '' OR CAST(sd AS INTEGER) <= CAST(? AS INTEGER)) "
                + "AND (ed = '' OR CAST(ed AS INTEGER) >= CAST(? AS INTEGER))", mid, mid, uuid, uuid, t, t);
    }

    /** The magazines the user subscribes to, one entry each, with their names. */
    public ArrayList<Purchases> getSubscriptionPurchases() {
        ArrayList<Purchases> list = new ArrayList<>();
        for (String mid : strings("SELECT DISTINCT mid FROM subscriptions WHERE uuid = '' OR uuid = ? ORDER BY _id DESC",
                getUserDetails().getUuID())) {
            Purchases p = new Purchases();
            p.setMagId(mid);
            p.setMagName(getMagazineName(mid));
            list.add(p);
        }
        return list;
    }

    /**
     * The favourite magazines within the age rating and the store languages, given as the
     * "mag_lang='en',mag_lang='fr'" list the preferences keep ('All' keeps every language).
     */
    public ArrayList<Purchases> getFavouritePurchases(String ageRating, String languages) {
        ArrayList<String> codes = new ArrayList<>();
        Matcher m = Pattern.compile("mag_lang='([^']*)'").matcher(languages == null ? "" : languages);
        while (m.find()) {
            codes.add(m.group(1));
        }
        boolean anyLanguage = codes.isEmpty() || codes.contains("All");
        ArrayList<Purchases> list = new ArrayList<>();
        for (String mid : strings("SELECT mid FROM favourites ORDER BY _id DESC")) {
            ArrayList<GetMagazineData> data = getMagazineData(mid);
            GetMagazineData meta = data.isEmpty() ? null : data.get(0);
            if (meta != null && !meta.getAge_rate().isEmpty() && number(meta.getAge_rate()) > number(ageRating)) {
                continue;
            }
            if (!anyLanguage && meta != null && !meta.getMagLanguage().isEmpty() && !codes.contains(meta.getMagLanguage())) {
                continue;
            }
            Purchases p = new Purchases();
            p.setMagId(mid);
            p.setMagName(meta == null ? "" : meta.getMag_Name());
            list.add(p);
        }
        return list;
    }

    public void clearSubscriptions() {
        clear("subscriptions");
    }

    /** Stores the user's gold plans (GetMagGold-shaped objects: type, mids, sd, ed). */
    public void insertGoldMagazines(String uuid, List<?> plans) {
        for (Object plan : plans) {
            JsonObject g = tree(plan);
            insert("mag_gold", "uuid", uuid, "gold_type", field(g, "type"), "mids", field(g, "mids"),
                    "sd", field(g, "sd"), "ed", field(g, "ed"));
        }
    }

    /** The user's gold plans of one type ("1" gold, "2" gold lite). */
    public ArrayList<GetMagGold> getMagGold(String uuid, String type) {
        return rows(GetMagGold.class, "SELECT gold_type AS type, mids, sd, ed FROM mag_gold WHERE uuid = ? AND gold_type = ?",
                uuid, type);
    }

    /** True when the user has a gold plan of the type running now (an empty date is open). */
    public boolean hasSubscription(String uuid, String type) {
        String t = now();
        return exists("SELECT 1 FROM mag_gold WHERE uuid = ? AND gold_type = ? "
                + "AND (sd = '' OR CAST(sd AS INTEGER) <= CAST(? AS INTEGER)) "
                + "AND (ed = '' OR CAST(ed AS INTEGER) >= CAST(? AS INTEGER))", uuid, type, t, t);
    }

    /** The renewal notice of the user's gold-lite plan: the latest plan's end date, empty when none. */
    public String getRenewalMessage(String uuid) {
        return first("SELECT ed FROM mag_gold WHERE uuid = ? AND gold_type = '2' ORDER BY _id DESC", uuid);
    }

    public void clearMagGold() {
        clear("mag_gold");
    }

    /** Gold-lite magazines the user's plan covers, as purchases, within the age rating. */
    public ArrayList<Purchases> getGoldMagazines(String ageRating) {
        ArrayList<Purchases> list = new ArrayList<>();
        for (GetMagGold plan : getMagGold(getUserDetails().getUuID(), "2")) {
            for (String mid : plan.getMids().split(",")) {
                ArrayList<GetMagazineData> data = getMagazineData(mid.trim());
                if (!mid.trim().isEmpty() && (data.isEmpty() || data.get(0).getAge_rate().isEmpty()
                        || number(data.get(0).getAge_rate()) <= number(ageRating))) {
                    Purchases p = new Purchases();
                    p.setMagId(mid.trim());
                    p.setMagName(data.isEmpty() ? "" : data.get(0).getMag_Name());
                    list.add(p);
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- issue keys (SEI)

    public void saveIssueKey(String mid, String eid, String fp, String pw) {
        getDatabase().delete("sei_keys", "mid = ? AND eid = ?", new String[]{mid, eid});
        insert("sei_keys", "mid", mid, "eid", eid, "fp", fp, "pw", pw);
    }

    public ArrayList<GetMagazineSeiSample> getSeiSamples(String eid) {
        return rows(GetMagazineSeiSample.class, "SELECT fp, pw FROM sei_keys WHERE eid = ?", eid);
    }

    public ArrayList<GetMagazineSeiSample> getMagazineSeiSamples(String mid, String eid) {
        return rows(GetMagazineSeiSample.class, "SELECT fp, pw FROM sei_keys WHERE mid = ? AND eid = ?", mid, eid);
    }

    public boolean hasSeiSample(String eid) {
        return !getSeiSamples(eid).isEmpty();
    }

    public boolean hasMagazineSeiSample(String mid, String eid) {
        return !getMagazineSeiSamples(mid, eid).isEmpty();
    }

    // ---------------------------------------------------------------- on my device, downloads

    private static final String DEVICE_COLUMNS = "mid, eid, mn, en, issue_image AS issueImage, authour, "
            + "format_type AS formatType, download_type AS downloadType, lastreadissue, percentage AS downloadPercentage, time";

    /**
     * Issues on the device of one content type ("1" magazines), within the age rating (empty =
     * any): downloaded ("1"), downloading ("2") and stopped part way ("0"), so My collection can
     * show their progress, pause and resume.
     */
    public ArrayList<OnMyDevice> getOnMyDeviceList(String contentType, String ageRating) {
        return rows(OnMyDevice.class, "SELECT " + DEVICE_COLUMNS + " FROM onmydevice_table WHERE content_type = ? "
                + "AND deleted != '1' AND status IN ('0', '1', '2') AND (? = '' OR age_rating = '' "
                + "OR CAST(age_rating AS INTEGER) <= CAST(? AS INTEGER)) ORDER BY CAST(time AS INTEGER) DESC",
                contentType, ageRating, ageRating);
    }

    /** Issues read on the device, most recent first. */
    public ArrayList<OnMyDevice> getReadingHistory(String contentType, String ageRating) {
        ArrayList<OnMyDevice> list = new ArrayList<>();
        for (OnMyDevice device : getOnMyDeviceList(contentType, ageRating)) {
            if ("1".equals(device.getLastreadissue())) {
                list.add(device);
            }
        }
        Collections.sort(list);
        return list;
    }

    /** Marks an issue as the last one read of its magazine. */
    public void saveLastReadIssue(String mid, String unused, String eid) {
        getDatabase().update("onmydevice_table", values("lastreadissue", "0"), "mid = ?", new String[]{mid});
        getDatabase().update("onmydevice_table", values("lastreadissue", "1", "continuereading", "1", "time", now()),
                "mid = ? AND eid = ?", new String[]{mid, eid});
    }

    /** Removes an issue from the device list; true when a row was removed. */
    public boolean deleteOnMyDevice(String eid) {
        return getDatabase().delete("onmydevice_table", "eid = ?", new String[]{eid}) > 0;
    }

    /**
     * Records an issue download as it starts: its on-my-device row, status "2" at 0 %, named from
     * the "magazine_issue" title the screens send. A row the issue had before is replaced.
     */
    public void addDownload(String mid, String eid, String contentType, String url, String path, String formatType,
                            String downloadType, String title) {
        getDatabase().delete("onmydevice_table", "eid = ? AND content_type = ?", new String[]{eid, contentType});
        int split = title.indexOf('_');
        insert("onmydevice_table", "mid", mid, "eid", eid, "content_type", contentType,
                "mn", split < 0 ? title : title.substring(0, split), "en", split < 0 ? "" : title.substring(split + 1),
                "url", url, "path", path, "format_type", formatType, "download_type", downloadType,
                "status", "2", "percentage", "0", "time", now());
    }

    /** Sets an issue's download status and progress. */
    public void updateDownloadStatus(String mid, String eid, String contentType, String status, String percentage) {
        getDatabase().update("onmydevice_table", values("status", status, "percentage", percentage),
                "mid = ? AND eid = ? AND content_type = ?", new String[]{mid, eid, contentType});
    }

    /** The download url of an issue, "" when none is stored. */
    public String getEditionUrl(String mid, String contentType, String eid) {
        return first("SELECT url FROM onmydevice_table WHERE mid = ? AND content_type = ? AND eid = ?", mid, contentType, eid);
    }

    /** Edition ids still downloading (status "2"); an empty magazine id covers all. */
    public ArrayList<String> getDownloadingIssueIds(String mid, String contentType) {
        return strings("SELECT eid FROM onmydevice_table WHERE status = '2' AND content_type = ? AND (? = '' OR mid = ?)",
                contentType, mid, mid);
    }

    /** Edition ids downloaded (status "1") of a magazine. */
    public ArrayList<String> getDownloadedIssueIds(String mid, String contentType) {
        return strings("SELECT eid FROM onmydevice_table WHERE status = '1' AND deleted != '1' AND content_type = ? AND mid = ?",
                contentType, mid);
    }

    public boolean isMagazineDownloaded(String mid) {
        return exists("SELECT 1 FROM onmydevice_table WHERE mid = ? AND status = '1' AND deleted != '1'", mid);
    }

    /** Downloads still running, to cancel them. */
    public ArrayList<DownloadingList> getDownloadingList() {
        return rows(DownloadingList.class, "SELECT url, format_type AS formatType FROM onmydevice_table WHERE status = '2'");
    }

    /** Library downloads (item id set) still on the device. */
    public ArrayList<LibraryDownload> getLibraryDownloads() {
        return rows(LibraryDownload.class, "SELECT item_id AS itemId, mid AS magazineId, eid AS editionId, "
                + "format_type AS formatType, time AS currentMilliTime FROM onmydevice_table "
                + "WHERE item_id != '' AND status = '1' AND deleted != '1'");
    }

    public void updateLibraryDownloadStatus(String mid, String eid, String status) {
        getDatabase().update("onmydevice_table", values("status", status), "item_id != '' AND mid = ? AND eid = ?",
                new String[]{mid, eid});
    }

    public void updateLibraryDeleteStatus(String mid, String eid, String deleted) {
        getDatabase().update("onmydevice_table", values("deleted", deleted), "item_id != '' AND mid = ? AND eid = ?",
                new String[]{mid, eid});
    }

    public void clearDownloads() {
        clear("onmydevice_table");
    }

    /** Forgets which issues were read (the downloads stay). */
    public void clearReadingHistory() {
        getDatabase().update("onmydevice_table", values("lastreadissue", "0", "continuereading", "0"), null, null);
    }

    /** Drops the library items of the signed-out user from the device list. */
    public void resetLibraryDownloads() {
        getDatabase().delete("onmydevice_table", "item_id != ''", null);
    }

    // ---------------------------------------------------------------- favourites and bookmarks

    /** Adds magazines to the favourites with their last update date. */
    public void insertFavourites(List<String> mids, String lud) {
        for (String mid : mids) {
            getDatabase().delete("favourites", "mid = ?", new String[]{mid});
            insert("favourites", "mid", mid, "lud", lud, "flag", "0");
        }
    }

    public boolean isFavourite(String mid) {
        return exists("SELECT 1 FROM favourites WHERE mid = ?", mid);
    }

    /** Sets a favourite's change flag. */
    public void updateFavourite(String mid, String flag) {
        getDatabase().update("favourites", values("flag", flag), "mid = ?", new String[]{mid});
    }

    /** Keeps a magazine among the favourites with its change flag (added on this device). */
    public void setMagazineFlag(String mid, String flag) {
        getDatabase().delete("favourites", "mid = ?", new String[]{mid});
        insert("favourites", "mid", mid, "lud", now(), "flag", flag);
    }

    public void logFavouriteAction(String uuid, String mid, String flag, String action, String pubUrl) {
        insert("favourite_log", "uuid", uuid, "mid", mid, "flag", flag, "action", action, "pub_url", pubUrl, "time", now());
    }

    public void clearFavourites() {
        clear("favourites");
    }

    /** Stores bookmarks (objects with mid, iss_id and page pi). */
    public void insertBookmarks(List<?> bookmarks) {
        for (Object bookmark : bookmarks) {
            JsonObject b = tree(bookmark);
            insert("bookmarks", "mid", field(b, "mid"), "iss_id", field(b, "iss_id"), "pi", field(b, "pi"), "data", b.toString());
        }
    }

    /** The pages bookmarked in a magazine. */
    public ArrayList<String> getBookmarks(String mid) {
        return strings("SELECT pi FROM bookmarks WHERE mid = ? ORDER BY _id", mid);
    }

    /** The page bookmarks kept on the device, of one magazine when mid is not empty. */
    public ArrayList<Bookmarks> getBookmarks(String uuid, String type, String mid, String ageRating) {
        return rows(Bookmarks.class, "SELECT mid, iss_id, pi FROM bookmarks WHERE ? = '' OR mid = ? ORDER BY _id", mid, mid);
    }

    public void clearBookmarks() {
        clear("bookmarks");
    }

    // ---------------------------------------------------------------- articles and news

    /** Saves an article for the user (replacing an earlier save of it). */
    public void saveArticle(GetArticle article, String url, String uuid) {
        JsonObject a = tree(article);
        String id = field(a, "articleID").isEmpty() ? field(a, "artid") : field(a, "articleID");
        getDatabase().delete("saved_articles", "uuid = ? AND art_id = ?", new String[]{uuid, id});
        insert("saved_articles", "uuid", uuid, "art_id", id, "url", url, "is_read", "0", "data", gson.toJson(article));
    }

    public ArrayList<GetArticle> getSavedArticles(String uuid) {
        return json(GetArticle.class, "SELECT data FROM saved_articles WHERE uuid = ? ORDER BY _id DESC", uuid);
    }

    /** The user's saved articles as the reader's list items (newest first, like getSavedArticles). */
    public ArrayList<GetDetailedArticles.Articles> getArticlesForUser(String uuid) {
        ArrayList<GetDetailedArticles.Articles> list = new ArrayList<>();
        for (GetArticle saved : getSavedArticles(uuid)) {
            GetDetailedArticles.Articles item = new GetDetailedArticles().new Articles();
            item.setArtid(saved.getArticleID());
            item.setMagid(saved.getMagazineID());
            item.setIssueid(saved.getIssueID());
            item.setMagname(saved.getMagazineName());
            item.setIssuename(saved.getIssueName());
            item.setTitle(saved.getTitle());
            item.setShort_desc(saved.getShortDesc());
            item.setThumb(saved.getPrefImg());
            item.setUrl(saved.getArtUrl());
            list.add(item);
        }
        return list;
    }

    public ArrayList<String> getSavedArticleIds(String uuid) {
        return strings("SELECT art_id FROM saved_articles WHERE uuid = ? ORDER BY _id DESC", uuid);
    }

    /** The user's saved copy of an article, null when not saved. */
    public GetArticle getArticle(String uuid, String articleId) {
        ArrayList<GetArticle> list = json(GetArticle.class, "SELECT data FROM saved_articles WHERE uuid = ? AND art_id = ?",
                uuid, articleId);
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteSavedArticle(String articleId) {
        getDatabase().delete("saved_articles", "art_id = ?", new String[]{articleId});
    }

    public void markArticleAsRead(String articleId) {
        getDatabase().update("saved_articles", values("is_read", "1"), "art_id = ?", new String[]{articleId});
    }

    public void clearSavedArticles() {
        clear("saved_articles");
    }

    /** Records how far an issue's article list is cached. */
    public void updateCacheInfo(String mid, String updatedTime, String loadedCount, String nextUrl) {
        getDatabase().delete("article_cache", "mid = ?", new String[]{mid});
        insert("article_cache", "mid", mid, "updated_time", updatedTime, "loaded_count", loadedCount, "next_url", nextUrl);
    }

    /** An issue's article cache state, null when nothing is cached. */
    public IssueArticleDetails getIssueArticleDetails(String mid) {
        ArrayList<IssueArticleDetails> list = rows(IssueArticleDetails.class, "SELECT mid AS magazineId, "
                + "updated_time AS updatedTime, loaded_count AS loadedCount FROM article_cache WHERE mid = ?", mid);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Drops an issue's cached articles. */
    public void clearArticles(String mid) {
        getDatabase().delete("issue_articles", "mid = ?", new String[]{mid});
        getDatabase().delete("article_cache", "mid = ?", new String[]{mid});
    }

    /** Caches a page of an issue's articles under each article's magazine id. */
    public void insertArticles(ArrayList<GetDetailedArticles.Articles> articles) {
        for (GetDetailedArticles.Articles article : articles) {
            insert("issue_articles", "mid", article.getMagid(), "data", gson.toJson(article));
        }
    }

    /** A magazine's cached articles in the order they were stored. */
    public ArrayList<GetDetailedArticles.Articles> getLocalArticleList(String mid) {
        return json(GetDetailedArticles.Articles.class, "SELECT data FROM issue_articles WHERE mid = ? ORDER BY _id", mid);
    }

    /** Drops every cached article. */
    public void clearArticles() {
        clear("issue_articles");
        clear("article_cache");
    }

    public ArrayList<Article_keywords> getArticleKeywords(String mid, String eid) {
        return rows(Article_keywords.class, "SELECT pagenum, art_title, art_description, section FROM article_keywords "
                + "WHERE mid = ? AND eid = ? ORDER BY CAST(pagenum AS INTEGER)", mid, eid);
    }

    /** The user's saved news as one model holding the saved articles. */
    public NewsLiveModel getSavedNews(String uuid) {
        JsonObject model = new JsonObject();
        com.google.gson.JsonArray articles = new com.google.gson.JsonArray();
        for (String data : strings("SELECT data FROM saved_news WHERE uuid = ? ORDER BY _id DESC", uuid)) {
            articles.add(gson.fromJson(data, JsonElement.class));
        }
        model.add("articles", articles);
        return gson.fromJson(model, NewsLiveModel.class);
    }

    /** Saves a news article for the user under its URL; data is the article's JSON with its detail. */
    public void saveNews(String uuid, String url, String data) {
        deleteSavedNews(url);
        insert("saved_news", "uuid", uuid, "url", url, "news_id", url, "data", data);
    }

    public ArrayList<String> getSavedNewsIds(String uuid) {
        return strings("SELECT news_id FROM saved_news WHERE uuid = ? ORDER BY _id DESC", uuid);
    }

    public ArrayList<DetailArticleModel> getSavedArticleDetails(String newsId) {
        return json(DetailArticleModel.class, "SELECT data FROM saved_news WHERE news_id = ?", newsId);
    }

    public void deleteSavedNews(String url) {
        getDatabase().delete("saved_news", "url = ?", new String[]{url});
    }

    /** Stores clippings (objects with cid), replacing the stored ones when asked to. */
    public void insertClippings(boolean replace, List<?> clippings) {
        if (replace) {
            clear("clippings");
        }
        for (Object clip : clippings) {
            JsonObject c = tree(clip);
            insert("clippings", "cid", field(c, "cid"), "data", c.toString());
        }
    }

    public void clearClips() {
        clear("clippings");
    }

    // ---------------------------------------------------------------- topics

    public void follow(String topic, String time, String uuid, String flag) {
        unfollow(topic);
        insert("followed_topics", "uuid", uuid, "name", topic.trim(), "time", time, "flag", flag);
    }

    public void unfollow(String topic) {
        getDatabase().delete("followed_topics", "name = ?", new String[]{topic.trim()});
    }

    public boolean isFollowing(String topic) {
        return exists("SELECT 1 FROM followed_topics WHERE name = ?", topic.trim());
    }

    public ArrayList<Followings> getFollowedTopics(String uuid) {
        return rows(Followings.class, "SELECT name FROM followed_topics WHERE uuid = ? ORDER BY _id DESC", uuid);
    }

    public void clearFollowedTopics() {
        clear("followed_topics");
    }

    // ---------------------------------------------------------------- push notifications

    public void insertPushMessage(String type, String cImageUrl, String message, String imgUrl, String keyword,
                                  String uniqId, String pd, String ed, String isRead) {
        insert("push_notifications", "type", type, "c_image_url", cImageUrl, "message", message, "img_url", imgUrl,
                "keyword", keyword, "uniq_id", uniqId, "pd", pd, "ed", ed, "is_read", isRead);
    }

    public ArrayList<PushNotificationModel> getNotifications() {
        return rows(PushNotificationModel.class, "SELECT type, img_url AS title, message, keyword AS data, "
                + "uniq_id AS uniqId, pd, ed, is_read AS readStatus FROM push_notifications ORDER BY _id DESC");
    }

    /** Deletes one notification; an empty id deletes them all. */
    public void deleteNotification(String uniqId) {
        if (uniqId == null || uniqId.isEmpty()) {
            clear("push_notifications");
        } else {
            deleteNotificationById(uniqId);
        }
    }

    /** Deletes the notifications stored under exactly this id; null counts as the empty id. */
    public void deleteNotificationById(String uniqId) {
        getDatabase().delete("push_notifications", "uniq_id = ?", new String[]{uniqId == null ? "" : uniqId});
    }

    public void deleteExpiredNotifications(List<String> uniqIds) {
        for (String id : uniqIds) {
            deleteNotificationById(id);
        }
    }

    // ---------------------------------------------------------------- community

    /** Keeps the community's country list (Stores objects), replacing the stored one. */
    public void saveStores(List<?> stores) {
        clear("stores");
        for (Object store : stores) {
            insert("stores", "data", tree(store).toString());
        }
    }

    public ArrayList<Stores> getStores() {
        return json(Stores.class, "SELECT data FROM stores ORDER BY _id");
    }

    /**
     * A group opened from a notification may have been followed elsewhere: the community's group
     * lists are marked changed, so they are fetched again when next shown.
     */
    public void refreshFollowState() {
        PrefsManager.getInstance(appContext).setFlag("communitychange", true);
    }

    public void markNotificationRead(String uniqId) {
        getDatabase().update("push_notifications", values("is_read", "1"), "uniq_id = ?", new String[]{uniqId});
    }

    public ArrayList<GetLiveNotification> getLiveNotifications() {
        return rows(GetLiveNotification.class, "SELECT bn, lim AS \"limit\", sel, time FROM live_notifications ORDER BY _id");
    }

    // ---------------------------------------------------------------- ad campaigns

    public void insertInteractives(String mid, List<?> interactives) {
        for (Object interactive : interactives) {
            insert("interactives", "mid", mid, "data", gson.toJson(interactive));
        }
    }

    public void deleteInteractives(String mid) {
        getDatabase().delete("interactives", "mid = ?", new String[]{mid});
    }
}
