package d.cfg;

import android.content.Context;
import android.net.LocalSocketAddress;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

/**
 * Where a settings store lives: the abstract local socket name of its server, unique to the
 * application, and the name of its file in the application's files directory.
 */
public final class Address {
  public static final Address DEFAULT = new Address("cfg", "d.cfg");

  private final String name;
  public final String file_name;

  public Address(final String name, final String file_name) {
    this.name = name;
    this.file_name = file_name;
  }

  public LocalSocketAddress address(final Context c) {
    return new LocalSocketAddress(c.getPackageName() + "::" + Cfg.ID + "::" + name);
  }

  /**
   * SHA-512 of the package name and the given bytes: 64 bytes.
   */
  public static byte[] hash(final Context c, final byte[] bytes) {
    try {
      final var digest = MessageDigest.getInstance("SHA-512");
      digest.update(c.getPackageName().getBytes(StandardCharsets.UTF_8));
      return digest.digest(bytes);
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    }
  }
}
