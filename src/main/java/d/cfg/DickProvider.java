/*
 * Gives a 64-byte ID derived from random seed bytes when the provider is created, and returns it
 * as the single cell of any query. Cfg's client and server both read it through
 * get_authenticated_id, and the server accepts only requests that carry the same bytes.
 */
package d.cfg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.security.SecureRandom;

public final class DickProvider extends ContentProvider {
  /**
   * Queries the authority built from the package name, reads column 0 of the first row, and wraps
   * any failure, such as a null or empty cursor, in a RuntimeException. The cursor is closed
   * whenever it was obtained.
   */
  public static byte[] get_authenticated_id(final Context c) {
    Cursor cursor = null;
    try {
      cursor = c.getContentResolver().query(
        new Uri.Builder()
          .scheme("content")
          .authority(c.getPackageName() + "." + "9058c9a7-8a7d51ed-1206a2ac-28c58fa1" + "::" + "dick-provider")
          .build(),
        null,
        null,
        null,
        null);
      cursor.moveToFirst();
      return cursor.getBlob(0);
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (final Throwable ignored) {
        }
      }
    }
  }

  private final byte[] authenticated_id = new byte[64];

  @Override
  public boolean onCreate() {
    final var c = this.getContext();
    // Hashes 64 fresh seed bytes and copies at most 64 bytes of the result; if the hash is
    // shorter, the remaining bytes keep their initial value.
    final var id = Address.hash(
      c,
      SecureRandom.getSeed(64)
    );
    for (var idx = 0; idx < Math.min(authenticated_id.length, id.length); idx++) {
      authenticated_id[idx] = id[idx];
    }
    return true;
  }

  @Override
  public String getType(final Uri u) {
    return null;
  }

  @Override
  public Cursor query(
    final Uri u,
    final String[] p,
    final String s,
    final String[] sa,
    final String so) {
    // All query arguments are ignored; the cursor has one unnamed column and one row holding the
    // ID.
    final var cursor = new MatrixCursor(new String[] { null });
    cursor.addRow(new Object[] { this.authenticated_id });
    return cursor;
  }

  @Override
  public Uri insert(final Uri u, final ContentValues v) {
    return null;
  }

  @Override
  public int delete(final Uri u, final String s, final String[] sa) {
    return -1;
  }

  @Override
  public int update(final Uri u, final ContentValues v, final String s, final String[] sa) {
    return -1;
  }
}
