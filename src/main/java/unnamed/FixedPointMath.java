/*
 * Converts decimal text such as "-1.5" into a signed fixed-point int whose low bits hold the
 * fraction. The static initializer sets the precision once, and parseFixed then uses the derived
 * digit count and power-of-ten multiplier to scale the fraction part.
 */
package unnamed;

public abstract class FixedPointMath {

    private static int fractionBits = 12;
    private static int decimalDigits;
    private static int scale;
    private static int multiplier;
    private static int shift;

    static {
        setPrecision(fractionBits);
    }

    /**
     * Values outside 0..16 are ignored and the prior state is kept. For 12 bits, the scale 4096
     * has four digits, so decimalDigits is 4 and multiplier is 10000.
     */
    private static void setPrecision(int bits) {
        if (bits <= 16 && bits >= 0) {
            fractionBits = bits;
            scale = 1 << bits;
            shift = 16 - bits;
            decimalDigits = 0;

            // Count the decimal digits of the scale.
            int remaining = scale;
            for (multiplier = 1; remaining != 0; ++decimalDigits) {
                remaining /= 10;
                multiplier *= 10;
            }
        }

    }

    public static int parseFixed(String text) {
        int start = 0;
        if (text.charAt(0) == '-') {
            start = 1;
        }
        // With no point present, this -1 plus the 1 added below makes the fraction contribute
        // zero.
        String fraction = "-1";
        int pointIndex;
        if ((pointIndex = text.indexOf('.')) >= 0) {
            fraction = text.substring(pointIndex + 1, text.length());
            // Pads or truncates to exactly decimalDigits digits, so "5" becomes "5000".
            while (fraction.length() < decimalDigits) {
                fraction = new StringBuffer().append(fraction).append("0").toString();
            }
            if (fraction.length() > decimalDigits) {
                fraction = fraction.substring(0, decimalDigits);
            }
        } else {
            pointIndex = text.length();
        }

        long whole = 0L;
        // Skipped when nothing precedes the point, as in ".5" or "-.5", leaving whole at 0.
        if (start != pointIndex) {
            whole = Long.parseLong(text.substring(start, pointIndex));
        }

        // For "1.5" this gives 5001, and 5001 << 12 divided by 10000 is 2048. Adding 4096 for the
        // whole part gives 6144.
        long fractionValue = Long.parseLong(fraction) + 1L;

        long wholeFixed = whole << fractionBits;
        long fractionFixed = fractionValue << fractionBits;
        long result = wholeFixed + fractionFixed / multiplier;
        // The sign is applied only after both magnitude parts are combined.
        if (start == 1) {
            result = -result;
        }

        return (int) result;
    }
}
