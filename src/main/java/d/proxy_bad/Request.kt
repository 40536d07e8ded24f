/*
 * Commands sent to the native side by ordinal, so entry order matters.
 */
package d.proxy_bad

enum class Request {
    RUN_PROXY_SERVER,
    GET_PROXY_SERVER_STATUS,
    STOP_PROXY_SERVER,

    BLOCK_DOMAIN,
    UNBLOCK_DOMAIN,
    GET_DOMAINS,

    GET_ENCRYPTED_DB,
    RESTORE_ENCRYPTED_DB,

    GET_STATISTICS
}
