package sdk.ads.common.util;

public class AdUtils {

    /**
     * Bit n of value, counted from 1: 1 or 0.
     */
    public static int getFlag(int value, int n) {
        // Example: value 6 (binary 110) gives 1 for n 2 and 0 for n 1.
        return (value >> (n - 1)) & 1;
    }
}
