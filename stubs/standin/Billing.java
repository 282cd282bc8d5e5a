package standin;

/**
 * Stand-in for the billing service the purchase screen waits on (this project has none). It
 * answers unpaid; only a test's own call to setPaid changes the answer.
 */
public final class Billing {
    private static boolean paid = false;

    private Billing() {
    }

    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
