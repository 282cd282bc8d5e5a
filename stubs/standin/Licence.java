package standin;

/**
 * Stand-in for the licence server that checks activation codes (this project has none). It
 * refuses every code: no key has a checksum that any code's checksum can equal.
 */
public final class Licence {
    private Licence() {
    }

    /** No stored key is valid, so every key maps to -1. */
    public static int keyChecksum(String key) {
        return -1;
    }

    /** Codes are positive, so their checksum never equals a key's. */
    public static int codeChecksum(int code) {
        return code < 0 ? 0 : code;
    }
}
