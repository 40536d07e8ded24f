package d.sip_hash;

/**
 * Compression and finalization rounds of SipHash-c-d.
 */
public enum Round {
    R48(4, 8);

    final int compression;
    final int finalization;

    Round(int compression, int finalization) {
        this.compression = compression;
        this.finalization = finalization;
    }
}
