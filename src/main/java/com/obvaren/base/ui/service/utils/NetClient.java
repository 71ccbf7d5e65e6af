/*
 * Sends HTTP requests through OkHttp: a GET, a form POST, a file download and a multipart file
 * upload. Each request method builds its own OkHttpClient and request, then passes the call to
 * execute with an anonymous Callback. The callback returns its result through a caller-supplied
 * StringBuffer, which gets the body decoded as UTF-8, or through a one-element int array that the
 * method returns as the status. ProgressCallback lets a download report its progress and be polled
 * for cancellation. SslContextSocketFactory adapts an SSLContext to the Apache SSLSocketFactory
 * type.
 */
package com.obvaren.base.ui.service.utils;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Thin wrapper over OkHttp. Every request method runs its call on the caller's thread (see execute),
 * so each returns once the response below has been handled.
 */
public class NetClient {
    // Runs the call now and hands its outcome to the callback; false when it failed or was not 2xx.
    private static boolean execute(Call call, Callback callback) {
        // The try-with-resources closes the response once the callback returns. The callback must
        // therefore read everything it needs from the body before it returns.
        try (Response response = call.execute()) {
            callback.onResponse(call, response);
            // isSuccessful covers codes 200 to 299. A 404 response still reaches onResponse, but
            // this method returns false for it.
            return response.isSuccessful();
        } catch (IOException e) {
            // This catch also takes an IOException thrown from inside the callback's onResponse.
            // In that case onFailure runs for a call whose onResponse has already run.
            callback.onFailure(call, e);
            return false;
        }
    }

    /**
     * downloadFile calls setProgress with either a percentage or a running byte count. It polls
     * isCancelled after each chunk it writes.
     */
    public static abstract class ProgressCallback{
        public abstract void setProgress(int progress);
        public abstract boolean isCancelled();
    }

    /**
     * Both createSocket overloads go to the socket factory of sslContext, so sslContext must be
     * non-null before any socket is made. The truststore goes only to the Apache superclass.
     * Because this is a non-static inner class, constructing it needs a NetClient instance.
     */
    public class SslContextSocketFactory extends SSLSocketFactory {
        public SSLContext sslContext = null;
        public SslContextSocketFactory(KeyStore truststore, SSLContext sslc) throws Exception {
            super(truststore);
            sslContext = sslc;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns a socket that is not yet connected.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over a socket that is already connected. autoClose decides whether
            // closing the TLS socket also closes the underlying one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }

    // GET
    //status: -1 on failure, otherwise the response code (200 by default)
    public int doGet(String url,  Map<String,String> header, int timeout,StringBuffer ret) {
        // An anonymous class can only capture effectively final locals, so the status lives in a
        // one-element array that the callback writes. execute runs synchronously, so the value has
        // been set by the time of the return.
        final int[] status = {200};


        Headers.Builder headerBuild = new Headers.Builder();
        // header must not be null here, because it is iterated directly. uploadFile is the only
        // method that checks for null.
        for(String key:header.keySet()){
            headerBuild.add(key,header.get(key));
        }
        Headers tempHeaders = headerBuild.build();

        // A new client per call means no connection pool or cache is shared between requests. The
        // client uses OkHttp defaults.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .headers(tempHeaders)
                .build();
        execute(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                status[0] = -1;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                status[0] = response.code();

                // A non-2xx response leaves ret untouched but still sets the status. For example,
                // a 500 response returns 500 with nothing appended.
                if (response.isSuccessful()) {

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte buffer[] = new byte[2048];
                    InputStream isBody = response.body().byteStream();
                    int readLength = isBody.read(buffer, 0, 2048);

                    while(readLength > 0){
                        os.write(buffer,0,readLength);
                        readLength = isBody.read(buffer, 0, 2048);
                    }
                    byte[] msgBody = os.toByteArray();
                    // The body is decoded only after all chunks are joined. This keeps a
                    // multi-byte UTF-8 character whose bytes straddle a 2048-byte chunk boundary
                    // intact.
                    String body = new String(msgBody, 0, msgBody.length, "utf-8");
                    // The body is appended, so text already in ret stays in front of it.
                    ret.append(body);
                }


            }
        });

        return status[0];
    }

    //post request
    //form body is built from param
    public int doPost(String url, Map<String,String> header, Map<String, String> param,  int timeout, StringBuffer ret) {
        final int[] status = {200};

        Headers.Builder headerBuild = new Headers.Builder();
        for(String key:header.keySet()){
            headerBuild.add(key,header.get(key));
        }
        Headers tempHeaders = headerBuild.build();

        // param must not be null. FormBody URL-encodes each pair and supplies its own form content
        // type.
        FormBody.Builder formBuild = new FormBody.Builder();
        for(String key:param.keySet()){
            formBuild.add(key,param.get(key));
        }
        final FormBody body = formBuild.build();


        OkHttpClient client = new OkHttpClient();

        // headers() replaces the whole header set, but that does not affect the body. The
        // Content-Type sent comes from the FormBody.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(tempHeaders)
                .build();
        execute(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                status[0] = -1;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The response handling matches doGet: the status comes from the code, and only a
                // 2xx body is appended to ret.
                status[0] = response.code();

                if (response.isSuccessful()) {

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte buffer[] = new byte[2048];
                    InputStream isBody = response.body().byteStream();
                    int readLength = isBody.read(buffer, 0, 2048);

                    while(readLength > 0){
                        os.write(buffer,0,readLength);
                        readLength = isBody.read(buffer, 0, 2048);
                    }
                    byte[] msgBody = os.toByteArray();
                    String body = new String(msgBody, 0, msgBody.length, "utf-8");
                    ret.append(body);
                }


            }
        });

        return status[0];
    }


    public boolean downloadFile(String strUrl, final String strFile, final ProgressCallback callback) {
        // This initial value is always overwritten by the result of execute.
        boolean ret = true;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Accept-Encoding", "identity")
                .url(strUrl)
                .build();
        // The empty onFailure relies on execute returning false. A file that was partly written
        // before the failure is left on disk.
        ret = execute(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody respBody = response.body();
                // contentLength is -1 when the length is unknown, for example with a chunked
                // response. Progress then falls back to the byte count.
                long fileSize = respBody.contentLength();
                // An empty body returns before any file is created. A 2xx response with an empty
                // body therefore yields true with nothing written. The status is not checked, so
                // the body of a non-2xx response is still saved, although the method returns
                // false.
                if (fileSize == 0) {
                    return;
                }

                InputStream is = respBody.byteStream();
                FileOutputStream fos = null;
                long totalSize = 0;
                try {
                    // Opening the stream truncates any existing file at strFile.
                    fos = new FileOutputStream(strFile);
                    byte[] buf = new byte[1024];
                    callback.setProgress(0);
                    while(true) {
                        int len = is.read(buf);
                        if(len == -1) {
                            break;
                        }

                        // totalSize is a long, so totalSize * 100 cannot overflow an int for files
                        // over about 21 MB. Example: after 1024 of 2048 bytes, progress is 1024 *
                        // 100 / 2048 = 50.
                        totalSize += len;
                        fos.write(buf, 0, len);
                        // A percentage of the content length when it is known, else the running byte count.
                        callback.setProgress(fileSize > 0 ? (int) (totalSize * 100 / fileSize) : (int) totalSize);

                        // Cancelling closes the output stream. If more data follows, the next
                        // write throws IOException, which ends the download and makes the method
                        // return false.
                        if(callback.isCancelled()) {
                            fos.close();
                        }
                    }

                    is.close();
                    fos.close();

                    // Progress ends at 100 even when the length was unknown and the earlier values
                    // were byte counts.
                    callback.setProgress(100);
                } catch (IOException e) {
                    // Thrown on to execute, so a broken download returns false.
                    throw e;
                } finally {
                    // Errors from closing are swallowed, so they cannot replace the IOException
                    // being rethrown. Closing a stream that is already closed does nothing.
                    try {
                        if(is!=null) {
                            is.close();
                        }
                        if(fos!=null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }

                return ;

            }
        });

        return ret;
    }

    public boolean uploadFile(String url, String strFilePath, Map<String,String> header, Map<String, String> param, int timeOutMilliseconds, final StringBuffer strRet, final ProgressCallback callback) {
        boolean ret = true;


        Headers.Builder headerBuild = new Headers.Builder();
        // Unlike doGet and doPost, this method accepts null for header and param.
        if (header != null) {
            for (String key : header.keySet()) {
                headerBuild.add(key, header.get(key));
            }
        }


        File file = new File(strFilePath);
        Headers tempHeaders = headerBuild.build();
        // The file is read while the request is sent. A missing or unreadable file raises an
        // IOException inside execute, so the method returns false.
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("multipart/form-data")); //表单类型

        MultipartBody.Builder mbuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);  //表单类型
        // The file goes in a part named uploadFile, with the file's own name as its filename. The
        // text fields follow it in the body.
        mbuilder.addFormDataPart("uploadFile", file.getName(), fileBody);

        if (param != null) {
            for (String key : param.keySet()) {
                mbuilder.addFormDataPart(key, param.get(key));
            }
        }

        MultipartBody requestBody = mbuilder.build();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .headers(tempHeaders)
                .build();
        // ret is false after an IOException or a non-2xx response. strRet is filled only on a 2xx
        // response.
        ret = execute(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                if (response.isSuccessful()) {

                    // Decoded once all bytes are read, as in doGet.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte buffer[] = new byte[2048];
                    InputStream isBody = response.body().byteStream();
                    int readLength = isBody.read(buffer, 0, 2047);

                    while (readLength > 0) {
                        os.write(buffer, 0, readLength);

                        readLength = isBody.read(buffer, 0, 2047);
                    }
                    strRet.append(new String(os.toByteArray(), "utf-8"));


                }


            }
        });

        return ret;
    }
}
