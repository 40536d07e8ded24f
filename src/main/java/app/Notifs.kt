/*
 * Notification ids are taken by ordinal: PROXY_SERVICE is 1, a nonzero id as startForeground
 * requires.
 */
package app

enum class Notifs {
    FUCK,
    PROXY_SERVICE,
    ;
}
