package analytics;

import android.os.Bundle;

/**
 * Chains string puts into one Bundle; every call mutates the same instance.
 */
public final class BundleBuilder {
    private final Bundle bundle = new Bundle();

    /**
     * Returns the live Bundle, not a copy, so later puts still show up in it.
     */
    public final Bundle getBundle() {
        return bundle;
    }

    public final BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

}
