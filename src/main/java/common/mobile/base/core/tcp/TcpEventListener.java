package common.mobile.base.core.tcp;

/**
 * Hears the shared TcpClient: state "online" once connected, "data" with the JSON body of each
 * packet received, "offline" when the connection fails or the server ends it.
 */
public interface TcpEventListener {

    void onTcpEvent(String state, String data);
}
