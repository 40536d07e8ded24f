package host;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Hands Robolectric the host stand-ins of this folder, and resets their state between tests.
 */
public final class Shadows implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        ShadowLocalSocketImpl.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return List.of(Map.entry("android.net.LocalSocketImpl", ShadowLocalSocketImpl.class.getName()));
    }
}
