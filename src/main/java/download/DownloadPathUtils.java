package download;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Builds the server paths of issue files and samples, and carries the ids and credentials of the
 * login protocol. Those travel Base64-encoded (standard alphabet, UTF-8, no line breaks): the app
 * encodes what it sends and decodes the ids the server returns.
 */
public abstract class DownloadPathUtils {

    /** The file {@code name} under {@code base}, joined by one "/". */
    public static String buildPath(String base, String name) {
        return base.endsWith("/") ? base + name : base + "/" + name;
    }

    public static String getIssuePath(String base, String name) {
        return buildPath(base, name);
    }

    public static String resolvePath(String base, String name) {
        return buildPath(base, name);
    }

    /**
     * The path segment of a magazine-level encrypted sample: the sample's folder {@code fp}, then
     * the edition id and the key from {@link com.talvarex.evrorex.utils.Values}, as
     * {@code fp/editionId_key}.
     */
    public static String buildSamplePath(String fp, String editionId, String key) {
        return fp + "/" + editionId + "_" + key;
    }

    public static String getSeiSamplePath(String fp, String editionId, String key) {
        return buildSamplePath(fp, editionId, key);
    }

    public static String resolveSeiPath(String fp, String editionId, String key) {
        return buildSamplePath(fp, editionId, key);
    }

    /** Base64 of the text's UTF-8 bytes; null gives "". */
    public static String encode(String plain) {
        if (plain == null) {
            return "";
        }
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The text a Base64 value carries; fallback when the value is null, empty or not Base64. */
    public static String decode(String encoded, String fallback) {
        if (encoded == null || encoded.isEmpty()) {
            return fallback;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
