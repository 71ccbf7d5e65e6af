// Stand-in for the Sangfor SSL-VPN client SDK's address helper (obfuscated c.o.a.d.a_2; vendor AAR, not on Maven Central).
package c.o.a.d;

/**
 * Address conversion.
 */
public class a_2 {

    /**
     * Dotted IPv4 address to its number (first octet highest), or -1 when the text is not one.
     */
    public static long a(String ip) {
        if (ip == null) {
            return -1;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return -1;
            }
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return -1;
            }
            if (octet < 0 || octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
