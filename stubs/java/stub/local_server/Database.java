package stub.local_server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import d.nairud.Bytes;
import d.nairud.Nairud;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the native library proxy_bad_local_server: the domains database at the
 * path that each request names, and its encrypted backups. One lock serialises every use.
 */
final class Database {
    private static final Object LOCK = new Object();

    /**
     * Columns by SortBy ordinal: NAME, REQUESTS, LAST_REQUEST_TIME, BLOCKED_REQUESTS, BLOCK,
     * DATA_SENT, DATA_RECEIVED.
     */
    private static final String[] SORT_COLUMNS = {
        "name", "requests", "last_request_s %1$s, last_request_ns", "blocked_requests", "block", "data_sent", "data_received",
    };

    private static final byte[] BACKUP_MAGIC = "PBDB-BACKUP-1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SQLITE_MAGIC = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
    private static final int IV_SIZE = 12;

    private interface Work<T> {
        T run(SQLiteDatabase db);
    }

    private static <T> T with_db(String path, Work<T> work) {
        synchronized (LOCK) {
            try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS domains ("
                    + "name TEXT PRIMARY KEY, requests INTEGER NOT NULL DEFAULT 0,"
                    + " blocked_requests INTEGER NOT NULL DEFAULT 0, block INTEGER NOT NULL DEFAULT 0,"
                    + " data_sent INTEGER NOT NULL DEFAULT 0, data_received INTEGER NOT NULL DEFAULT 0,"
                    + " last_request_s INTEGER NOT NULL DEFAULT 0, last_request_ns INTEGER NOT NULL DEFAULT 0)");
                return work.run(db);
            }
        }
    }

    /**
     * A domain's root is its last two labels when it has three or more; else it has none.
     */
    static String root(String domain) {
        final String[] labels = domain.split("\\.");
        return labels.length < 3 ? null : labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    private static void add(SQLiteDatabase db, String domain) {
        final ContentValues values = new ContentValues();
        values.put("name", domain);
        db.insertWithOnConflict("domains", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static Set<String> blocked(SQLiteDatabase db) {
        final Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM domains WHERE block = 1", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * Counts one request to the domain, as blocked when the domain or its root is blocked, and
     * tells whether it was.
     */
    static boolean record_request(String path, String domain) {
        return with_db(path, db -> {
            add(db, domain);
            final Set<String> blocked = blocked(db);
            final boolean is_blocked = blocked.contains(domain) || blocked.contains(root(domain));
            final Instant now = Instant.now();
            db.execSQL(
                "UPDATE domains SET " + (is_blocked ? "blocked_requests = blocked_requests + 1" : "requests = requests + 1")
                    + ", last_request_s = ?, last_request_ns = ? WHERE name = ?",
                new Object[] {now.getEpochSecond(), now.getNano(), domain});
            return is_blocked;
        });
    }

    static void add_data(String path, String domain, long sent, long received) {
        with_db(path, db -> {
            db.execSQL(
                "UPDATE domains SET data_sent = data_sent + ?, data_received = data_received + ? WHERE name = ?",
                new Object[] {sent, received, domain});
            return null;
        });
    }

    static void set_block(String path, String domain, boolean block) {
        with_db(path, db -> {
            add(db, domain);
            db.execSQL("UPDATE domains SET block = ? WHERE name = ?", new Object[] {block ? 1 : 0, domain});
            return null;
        });
    }

    /**
     * An array of [domain map, whether its root is blocked], sorted by the SortBy and SortOrder
     * ordinals, of the names that hold search (all when search is null).
     */
    static Nairud domains(String path, int sort_by, int sort_order, int offset, int limit, String search) {
        if (!new File(path).isFile()) {
            // Reading makes no database.
            return Nairud.from_array(List.of());
        }
        final String order = sort_order == 0 ? "ASC" : "DESC";
        final String column = String.format(SORT_COLUMNS[sort_by], order);
        return with_db(path, db -> {
            final Set<String> blocked = blocked(db);
            final List<Nairud> out = new ArrayList<>();
            try (Cursor c = db.rawQuery(
                "SELECT name, requests, blocked_requests, block, data_sent, data_received, last_request_s, last_request_ns"
                    + " FROM domains WHERE instr(name, ?) > 0 ORDER BY " + column + " " + order + ", name LIMIT ? OFFSET ?",
                new String[] {search == null ? "" : search.toLowerCase(), String.valueOf(limit), String.valueOf(offset)})) {
                while (c.moveToNext()) {
                    final Map<Bytes, Nairud> domain = new TreeMap<>();
                    domain.put(Lib.key(0), Nairud.from_str(c.getString(0)));
                    for (int k = 1; k < 8; k++) {
                        domain.put(Lib.key(k), Nairud.from_long(c.getLong(k)));
                    }
                    final Map<Bytes, Nairud> block = new TreeMap<>();
                    block.put(Lib.key(0), Nairud.from_long(c.getLong(3)));
                    domain.put(Lib.key(3), Nairud.from_map(block));
                    final String root = root(c.getString(0));
                    out.add(Nairud.from_array(Arrays.asList(
                        Nairud.from_map(domain), Nairud.from_bool(root != null && blocked.contains(root)))));
                }
            }
            return Nairud.from_array(out);
        });
    }

    /**
     * {0 db file size, 1 domains, 2 blocked domains, 3 requests, 4 blocked requests, 5 data sent,
     * 6 data received}.
     */
    static Nairud statistics(String path) {
        final Map<Bytes, Nairud> out = new TreeMap<>();
        for (int k = 0; k < 7; k++) {
            out.put(Lib.key(k), Nairud.from_long(0));
        }
        if (!new File(path).isFile()) {
            return Nairud.from_map(out);
        }
        return with_db(path, db -> {
            out.put(Lib.key(0), Nairud.from_long(new File(path).length()));
            try (Cursor c = db.rawQuery(
                "SELECT count(*), total(block), total(requests), total(blocked_requests), total(data_sent), total(data_received) FROM domains",
                null)) {
                c.moveToFirst();
                for (int k = 0; k < 6; k++) {
                    out.put(Lib.key(k + 1), Nairud.from_long(c.getLong(k)));
                }
            }
            return Nairud.from_map(out);
        });
    }

    /**
     * The database file encrypted with AES-GCM: magic, IV, then the ciphertext.
     */
    static byte[] encrypted(String path) throws Exception {
        synchronized (LOCK) {
            final File file = new File(path);
            if (!file.isFile()) {
                throw new IllegalStateException("No database");
            }
            final byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            final byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(Files.readAllBytes(file.toPath()));
            return ByteBuffer.allocate(BACKUP_MAGIC.length + IV_SIZE + sealed.length)
                .put(BACKUP_MAGIC).put(iv).put(sealed).array();
        }
    }

    /**
     * Replaces the database by the one in a backup; anything else is refused and the database
     * stays as it was.
     */
    static void restore(String path, byte[] backup) throws Exception {
        if (backup == null || backup.length < BACKUP_MAGIC.length + IV_SIZE
            || !Arrays.equals(Arrays.copyOf(backup, BACKUP_MAGIC.length), BACKUP_MAGIC)) {
            throw new IllegalArgumentException("Not a backup of this app");
        }
        final byte[] plain;
        try {
            final int iv_end = BACKUP_MAGIC.length + IV_SIZE;
            plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(backup, BACKUP_MAGIC.length, iv_end))
                .doFinal(backup, iv_end, backup.length - iv_end);
        } catch (final Exception error) {
            throw new IllegalArgumentException("Damaged backup", error);
        }
        if (plain.length < SQLITE_MAGIC.length || !Arrays.equals(Arrays.copyOf(plain, SQLITE_MAGIC.length), SQLITE_MAGIC)) {
            throw new IllegalArgumentException("Not a database backup");
        }
        synchronized (LOCK) {
            final File tmp = new File(path + ".restore");
            Files.write(tmp.toPath(), plain);
            new File(path + "-journal").delete();
            Files.move(tmp.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        final byte[] key = MessageDigest.getInstance("SHA-256")
            .digest("proxy_bad_local_server backup".getBytes(StandardCharsets.US_ASCII));
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private Database() {}
}
