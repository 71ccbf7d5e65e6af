// Stand-in for the Sangfor SSL-VPN client SDK's delegate interface (obfuscated c.o.a.b_2; vendor AAR, not on Maven Central).
package c.o.a;

/**
 * What the VPN client tells the app.
 */
public interface b_2 {

    /**
     * Progress of a login. result 1: gateway reached, credentials wanted; 2 with code 17: logged in;
     * -1: authentication failed; -2: the gateway could not be reached; -3: L3VPN failed; 4: cancelled.
     */
    void c(int result, int code);

    /** Module events; the stand-in sends none. */
    void a(int module, int code);

    /** The gateway's certificate; the stand-in sends none. */
    void b(byte[] certBytes);
}
