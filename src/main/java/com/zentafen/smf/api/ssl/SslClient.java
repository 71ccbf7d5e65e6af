/*
 * Runs an SSL client over a TCP SocketChannel whose native file descriptor is handed to SslApi for
 * the handshake and all record I/O. The constructor opens the channel and a selector and, when
 * given a CertMgrClient, initializes SslApi with its context. sslConnect connects in blocking
 * mode, pulls out the descriptor by reflection, creates and connects the SSL session, then
 * switches the channel to non-blocking and registers it for reads. sslRecv waits on that selector
 * before draining SSL data, and releaseResource closes the channel and selector before shutting
 * down and freeing the SSL session. Each returned response is stamped with the stored descriptor.
 */
package com.zentafen.smf.api.ssl;

import com.zentafen.smf.api.certmgr.CertMgrClient;
import com.zentafen.smf.constant.ErrorCode;
import com.zentafen.smf.exception.SmfException;
import com.zentafen.smf.model.response.ssl.SslResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * 基于SSL协议的Client
 *
 */
public class SslClient {

    public final SslApi sslApi = new SslApi();

    /**
     * Native descriptor of the connected socket; it stays 0 until sslConnect fills it in.
     */
    public int socketFd;

    public SocketChannel ssc;

    public Selector selector;

    /**
     * A null client skips SslApi initialization; any IOException from opening the channel or
     * selector is rethrown unchecked.
     */
    public SslClient(CertMgrClient client) {
        try {
            if (client != null) {
                sslApi.init(client.getCtx());
            }
            ssc = SocketChannel.open();
            selector = Selector.open();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /* 通过反射取得socket底层的文件描述符 */
    private int getSocketFd(Socket s) {
        try {
            int fd;
            Field implField = Class.forName("java.net.Socket").getDeclaredField("impl");
            implField.setAccessible(true);
            SocketImpl impl = (SocketImpl) implField.get(s);
            if (impl != null) {
                Method getFdMethod = Class.forName("java.net.SocketImpl").getDeclaredMethod("getFileDescriptor");
                getFdMethod.setAccessible(true);
                FileDescriptor descriptor = (FileDescriptor) getFdMethod.invoke(impl);
                Field descriptorField = descriptor.getClass().getDeclaredField("descriptor");
                descriptorField.setAccessible(true);
                fd = (Integer) descriptorField.get(descriptor);
            } else {
                SocketChannel sc = s.getChannel();
                Method getFdValMethod = sc.getClass().getDeclaredMethod("getFDVal");
                getFdValMethod.setAccessible(true);
                fd = (Integer) getFdValMethod.invoke(sc);
            }
            return fd;
        } catch (Exception t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * The channel and selector are closed first and an IOException there is only printed. If
     * sslShutdown returns a non-zero code, that response is returned and sslFree is skipped.
     */
    public SslResponse releaseResource() {
        try {
            ssc.close();
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SslResponse response = sslApi.sslShutdown();
        if (response.getCode() != 0) {
            return response;
        }
        return sslApi.sslFree();
    }

    /**
     * The timeout is the connect timeout in milliseconds for the TCP connect. The SSL handshake
     * runs while the channel is still blocking. configureBlocking(false) must come before
     * register, because registering a blocking channel with a selector throws
     * IllegalBlockingModeException.
     */
    public SslResponse sslConnect(String serverIp, int serverPort, int timeout, boolean sm2) throws SmfException {
        SslResponse response;
        try {
            ssc.socket().connect(new InetSocketAddress(serverIp, serverPort), timeout);

            socketFd = getSocketFd(ssc.socket());
            response = sslApi.sslNew(sm2);
            if (response.isSuccessful()) {
                response = sslApi.sslConnectSynSocket(socketFd);
                ssc.configureBlocking(false);
                ssc.register(selector, SelectionKey.OP_READ);
            }
        } catch (Exception e) {
            // Every failure here, including a reflection RuntimeException from getSocketFd,
            // surfaces as SMF_SERVER_CONNECT_ERROR.
            throw ErrorCode.SMF_SERVER_CONNECT_ERROR.toException(e);
        }
        response.setSocket(socketFd);
        return response;
    }

    public SslResponse sslGetClientAddress() {
        SslResponse response = sslApi.sslGetClientAddress();
        response.setSocket(socketFd);
        return response;
    }

    public int sslGetSocket() {
        return socketFd;
    }

    /**
     * Waits up to timeout milliseconds for the channel to become readable; per Selector.select, a
     * timeout of 0 waits with no limit. When no key is ready, the response gets the timeout code
     * and is then thrown below.
     */
    public SslResponse sslRecv(int timeout) throws SmfException {
        SslResponse response = new SslResponse();
        try {
            if (selector.select(timeout) > 0) {
                Iterator<SelectionKey> iter = selector.selectedKeys().iterator();

                while (iter.hasNext()) {
                    SelectionKey sk = iter.next();

                    if (sk.isReadable()) {
                        // 循环读取SSL数据，直到没有待读取的数据
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Keeps calling sslRecv while SSL reports pending bytes or the last
                        // receive returned code 2, and appends each chunk. For example, chunks of
                        // 16 and 4 bytes come back as one 20-byte message.
                        do {
                            response = sslApi.sslRecv();
                            if (response.getReceiveMsg() != null) {
                                bos.write(response.getReceiveMsg());
                            }
                        }
                        while (sslApi.sslPending().getCode() > 0 || response.getCode() == 2);
                        // If nothing was collected, the last receive's own message is left in
                        // place.
                        if (bos.size() > 0) {
                            response.setReceiveMsg(bos.toByteArray());
                        }
                    }
                    // Removing the key clears it from the selected set, so the next select reports
                    // it only when the channel is readable again.
                    iter.remove();
                }
            } else {
                response.setCode(ErrorCode.SMF_SERVER_RESPONSE_TIMEOUT.getCode());
                response.setMsg(ErrorCode.SMF_SERVER_RESPONSE_TIMEOUT.getMessage());
            }
        } catch (Exception e) {
            // Any exception in the wait or read, IOException included, is reported as a server
            // response timeout.
            throw ErrorCode.SMF_SERVER_RESPONSE_TIMEOUT.toException(e);
        }
        // Failures are thrown rather than returned, so a caller only ever gets back a successful
        // response.
        if (!response.isSuccessful()) {
            throw new SmfException(response.getCode(), response.getMsg());
        }
        response.setSocket(socketFd);
        return response;
    }

    public SslResponse sslSend(byte[] sendBuffer) {
        SslResponse response = sslApi.sslSend(sendBuffer);
        response.setSocket(socketFd);
        return response;
    }
}
