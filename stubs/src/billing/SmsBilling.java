package billing;

/**
 * Stand-in for the SMS billing service that the game buys through. That service is not rebuilt
 * here: this stand-in sends nothing and answers unpaid to every purchase. Only test code sets it
 * to paid.
 */
public final class SmsBilling {
    private static boolean paid = false;

    /**
     * Asks for the purchase of the given item and tells whether it was paid.
     */
    public static boolean purchase(int item) {
        return paid;
    }
}
