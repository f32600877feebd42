/*
 * Answers MediaStore queries by walking external storage afresh on each query and building one row
 * per media file from its name, size, times and ffprobe duration. It then filters, sorts and
 * limits those rows in memory.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the phone's media database, Android's MediaStore provider (authority "media"),
 * which Robolectric lacks. It answers queries on content://media/<volume>/video|images|audio|file/media
 * (and .../media/<id>) from the real files under Environment.getExternalStorageDirectory(), walked
 * at each query: no canned rows. Durations come from ffprobe (DeviceMedia.facts).
 *
 * Columns: _id, _data, _display_name, title, _size, mime_type, date_added, date_modified (seconds),
 * duration (ms; video and audio), bucket_id, bucket_display_name (the folder), album, album_id.
 * Selections: clauses "column op ?|'text'|number" joined by AND, op one of = != <> < <= > >= like.
 * Sort orders: "column [ASC|DESC], ..." with an optional "LIMIT n".
 *
 * A test (or the start command) installs it once after Robolectric's set-up, before the screen
 * queries:  MediaStoreProvider.install();  then writes its media under external storage.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "_size", "mime_type",
            "date_added", "date_modified", "duration", "bucket_id", "bucket_display_name", "album", "album_id"};
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final Pattern CLAUSE = Pattern.compile(
            "\\(?\\s*(\\w+)\\s*(=|==|!=|<>|<=|>=|<|>|(?i:like))\\s*(\\?|'[^']*'|-?[0-9.]+)\\s*\\)?");
    private static final Map<String, Long> IDS = new HashMap<>();

    static {
        for (String ext : new String[]{"mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v"}) {
            MIME_TYPES.put(ext, "video/" + (ext.equals("mov") ? "quicktime" : ext.equals("mkv") ? "x-matroska" : ext));
        }
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "webp", "bmp"}) {
            MIME_TYPES.put(ext, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        }
        for (String ext : new String[]{"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "opus"}) {
            MIME_TYPES.put(ext, "audio/" + (ext.equals("mp3") ? "mpeg" : ext.equals("m4a") ? "mp4" : ext));
        }
    }

    /** Registers the provider for authority "media" in Robolectric's ContentResolver. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        List<Map<String, Object>> rows = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), kind, rows);
        if (segments.size() > 3) {
            rows.removeIf(row -> !segments.get(3).equals(String.valueOf(row.get("_id"))));
        }
        filter(rows, selection, selectionArgs);
        String limit = sort(rows, sortOrder);
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            if (limit != null && cursor.getCount() >= Integer.parseInt(limit)) {
                break;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i].trim();
                if (!row.containsKey(column)) {
                    // Each projection entry must be a plain column name, so expressions such as
                    // COUNT(*), which a phone's SQL-backed provider accepts, throw here.
                    throw new IllegalArgumentException("no such column: " + column);
                }
                values[i] = row.get(column);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void walk(File dir, String kind, List<Map<String, Object>> rows) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, kind, rows);
                continue;
            }
            String name = file.getName();
            String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            String type = mime == null ? null : mime.substring(0, mime.indexOf('/'));
            // Only files with a known media extension get rows, also for .../file queries, whose
            // table on a phone lists other files too.
            if (type == null || !(kind.equals("file") || kind.equals(type) || kind.equals("images") && type.equals("image"))) {
                continue;
            }
            rows.add(row(file, mime, type));
        }
    }

    private static Map<String, Object> row(File file, String mime, String type) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        File folder = file.getParentFile();
        Map<String, Object> row = new LinkedHashMap<>();
        synchronized (IDS) {
            if (!IDS.containsKey(path)) {
                IDS.put(path, (long) IDS.size() + 1);
            }
            row.put("_id", IDS.get(path));
        }
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        // date_added is the file's modification time here, not the time a phone's scanner first
        // indexed the file.
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        String album = folder.getName();
        Long duration = null;
        if (!type.equals("image")) {
            try {
                DeviceMedia.Facts facts = DeviceMedia.facts(file);
                duration = facts.durationMs < 0 ? null : facts.durationMs;
                if (type.equals("audio") && facts.album != null) {
                    album = facts.album;
                }
            } catch (IllegalStateException unreadable) {
                // a file ffprobe can't read has no duration, as on a phone
            }
        }
        row.put("duration", duration);
        row.put("bucket_id", (long) folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("album", album);
        row.put("album_id", (long) (album.hashCode() & 0x7fffffff));
        return row;
    }

    private static void filter(List<Map<String, Object>> rows, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return;
        }
        int arg = 0;
        // Only AND-joined simple comparisons are understood; OR, IN, IS NULL and other SQL that a
        // phone's provider accepts throw IllegalArgumentException.
        for (String clause : selection.trim().split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            String column = m.group(1);
            String op = m.group(2).toLowerCase(Locale.ROOT);
            String operand = m.group(3);
            String value = operand.equals("?") ? args[arg++]
                    : operand.startsWith("'") ? operand.substring(1, operand.length() - 1) : operand;
            rows.removeIf(row -> {
                if (!row.containsKey(column)) {
                    throw new IllegalArgumentException("no such column: " + column);
                }
                return !matches(row.get(column), op, value);
            });
        }
    }

    private static boolean matches(Object field, String op, String value) {
        if (field == null) {
            return false;
        }
        if (op.equals("like")) {
            StringBuilder regex = new StringBuilder();
            for (char c : value.toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                    .matcher(field.toString()).matches();
        }
        // Numbers are compared as numbers only for a Long column against a whole-number value;
        // otherwise text is compared. For example, _size > 9.0 compares "12345" with "9.0" as
        // strings and fails, unlike SQLite's numeric comparison.
        int order = field instanceof Long && value.matches("-?[0-9]+")
                ? Long.compare((Long) field, Long.parseLong(value)) : field.toString().compareTo(value);
        switch (op) {
            case "=":
            case "==":
                return order == 0;
            case "!=":
            case "<>":
                return order != 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            default:
                return order >= 0;
        }
    }

    /** Sorts the rows by the order's columns and returns its LIMIT, if any. */
    private static String sort(List<Map<String, Object>> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return null;
        }
        String order = sortOrder.trim();
        String limit = null;
        Matcher limitMatcher = Pattern.compile("(?i)(.*?)\\s*limit\\s+([0-9]+)").matcher(order);
        if (limitMatcher.matches()) {
            order = limitMatcher.group(1);
            limit = limitMatcher.group(2);
        }
        Comparator<Map<String, Object>> comparator = null;
        for (String term : order.split(",")) {
            String[] words = term.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String column = words[0];
            Comparator<Map<String, Object>> byColumn = (a, b) -> compare(a.get(column), b.get(column));
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                byColumn = byColumn.reversed();
            }
            comparator = comparator == null ? byColumn : comparator.thenComparing(byColumn);
        }
        if (comparator != null) {
            rows.sort(comparator);
        }
        return limit;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any Uri, while a phone's MediaStore gives the type of a single
        // item or a directory type for a collection.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, updates and deletes are refused here; a phone's MediaStore accepts them on
        // these Uris.
        throw new UnsupportedOperationException("the media stand-in only answers queries");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media stand-in only answers queries");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media stand-in only answers queries");
    }
}
