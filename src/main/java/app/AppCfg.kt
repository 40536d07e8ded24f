/*
 * Saves app settings through Cfg, each under its own fixed byte-string key and encoded as a
 * Nairud. The enums write their ordinal with store and read it back with load. load returns a
 * default when the key is missing or the stored value is none or out of range. The two sort
 * wrappers hand encoding to SortBy and SortOrder and pick their own defaults. Theme.apply turns
 * the selected theme into an AppCompat night mode.
 */
package app

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import d.cfg.Cfg
import d.nairud.Bytes
import d.nairud.Nairud
import d.proxy_bad.SortBy
import d.proxy_bad.SortOrder

/**
 * Never instantiated; it only groups the nested setting types.
 */
class AppCfg private constructor() {
    enum class ProxyServiceState {
        OFF,
        RUNNING,
        ;

        companion object {
            private val CFG_KEY = Bytes.from_str("proxy-service-state");

            /**
             * Turns a stored ordinal back into a constant: none, or an index outside 0..1 such as
             * 2 or -1, gives OFF; a non-none value whose as_int() is null makes the !! throw.
             */
            fun try_from_nairud(n: Nairud): ProxyServiceState {
                if (!n.is_none()) {
                    val i = n.as_int()!!;
                    if ((i >= 0) && (i < ProxyServiceState.values().size)) {
                        return ProxyServiceState.values()[i];
                    }
                }
                return OFF;
            }

            /**
             * A key that was never stored also reads as OFF, so the service counts as not running
             * until a state is saved.
             */
            fun load(context: Context): ProxyServiceState {
                val n = Cfg.get(context, CFG_KEY);
                if (n == null) {
                    return OFF;
                } else {
                    return try_from_nairud(n);
                }
            }
        }

        /**
         * Encodes by ordinal, so reordering or inserting constants would change what already
         * stored values mean.
         */
        fun to_nairud(): Nairud {
            return Nairud.from_int(ordinal)
        }

        fun store(context: Context) {
            Cfg.set(context, CFG_KEY, to_nairud());
        }
    }

    enum class MainActivityState {
        SHOW_WELCOME_ACTIVITY,
        SHOW_MAIN_ACTIVITY,
        ;

        companion object {
            private val CFG_KEY = Bytes.from_str("main-activity-state");

            /**
             * Returned both for a missing key and for a none or out-of-range stored value.
             */
            fun default(): MainActivityState {
                return SHOW_WELCOME_ACTIVITY
            }

            fun try_from_nairud(n: Nairud): MainActivityState {
                if (!n.is_none()) {
                    val i = n.as_int()!!;
                    if ((i >= 0) && (i < MainActivityState.values().size)) {
                        return MainActivityState.values()[i];
                    }
                }
                return default();
            }

            fun load(context: Context): MainActivityState {
                val n = Cfg.get(context, CFG_KEY);
                if (n == null) {
                    return default();
                } else {
                    return try_from_nairud(n);
                }
            }
        }

        fun to_nairud(): Nairud {
            return Nairud.from_int(ordinal)
        }

        fun store(context: Context) {
            Cfg.set(context, CFG_KEY, to_nairud());
        }
    }

    class DomainsSortBy private constructor() {
        companion object {
            private val CFG_KEY = Bytes.from_str("domains-sort-by");

            fun load(context: Context): SortBy {
                val n = Cfg.get(context, CFG_KEY);
                // Missing or none values fall back to LAST_REQUEST_TIME here; any other value is
                // decoded by SortBy.try_from_nairud.
                if ((n == null) || n.is_none()) {
                    return SortBy.LAST_REQUEST_TIME;
                } else {
                    return SortBy.try_from_nairud(n);
                }
            }

            fun store(context: Context, sort_by: SortBy) {
                Cfg.set(context, CFG_KEY, sort_by.to_nairud());
            }
        }
    }

    class DomainsSortOrder private constructor() {
        companion object {
            private val CFG_KEY = Bytes.from_str("domains-sort-order");

            fun load(context: Context): SortOrder {
                val n = Cfg.get(context, CFG_KEY);
                // Same pattern as DomainsSortBy, defaulting to DESCENDING.
                if ((n == null) || n.is_none()) {
                    return SortOrder.DESCENDING;
                } else {
                    return SortOrder.try_from_nairud(n);
                }
            }

            fun store(context: Context, sort_order: SortOrder) {
                Cfg.set(context, CFG_KEY, sort_order.to_nairud());
            }
        }
    }

    enum class Theme {
        LIGHT,
        DARK,
        FOLLOW_SYSTEM,
        ;

        companion object {
            private val CFG_KEY = Bytes.from_str("theme");

            fun default(): Theme {
                return FOLLOW_SYSTEM
            }

            fun try_from_nairud(n: Nairud): Theme {
                if (!n.is_none()) {
                    val i = n.as_int()!!;
                    // Valid ordinals are 0 to 2; anything else falls back to FOLLOW_SYSTEM.
                    if ((i >= 0) && (i < Theme.values().size)) {
                        return Theme.values()[i];
                    }
                }
                return default();
            }

            fun load(context: Context): Theme {
                val n = Cfg.get(context, CFG_KEY);
                if (n == null) {
                    return default();
                } else {
                    return try_from_nairud(n);
                }
            }
        }

        fun to_nairud(): Nairud {
            return Nairud.from_int(ordinal)
        }

        fun store(context: Context) {
            Cfg.set(context, CFG_KEY, to_nairud());
        }

        /**
         * Sets AppCompat's process-wide default night mode without saving the choice; saving is
         * done separately by store.
         */
        fun apply() {
            AppCompatDelegate.setDefaultNightMode(
                when (this) {
                    LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                    DARK -> AppCompatDelegate.MODE_NIGHT_YES
                    FOLLOW_SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            )
        }
    }
}
