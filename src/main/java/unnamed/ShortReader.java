/*
 * Reads two bytes from Host, low byte first, and combines them into a little-endian signed short.
 */
package unnamed;

public final class ShortReader {

    public static short readShort() {
        byte low = Host.readByte();
        byte high = Host.readByte();
        short value = (short) (0 | high & 255);
        value = (short) (value << 8 | low & 255);
        return value;
    }
}
