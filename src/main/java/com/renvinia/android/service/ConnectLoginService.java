/*
 * Runs as a bound service: a client gets it through ConnectLoginServiceBinder, sets a callback,
 * then calls startLogin. startLogin clears the cancel flag and runs download on a new thread.
 * download builds the request XML, mangles and form-encodes it, posts it, reads the reply in
 * chunks and writes the unmangled reply to the response file. The boolean result is posted to the
 * main thread, where the callback receives it if one is set at that moment. Within download, the
 * cancel flag is checked only in the read loop.
 */
package com.renvinia.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.ConnectSyncItem;
import com.renvinia.android.util.CLZStringMangler;
import com.renvinia.android.util.FilePathHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Logs in to CLZ Connect (cloud v1) and downloads the user's collection into the connect response
 * file (FilePathHelper.getConnectResponseFilePath), which ConnectResponseParser and
 * ConnectXMLReaderService then read. The callback runs on the main thread.
 */
public class ConnectLoginService extends Service {

    private static final String LOG = ConnectLoginService.class.getSimpleName();

    public interface ConnectLoginServiceCallback {
        void onConnectLogin(boolean success);
    }

    public class ConnectLoginServiceBinder extends Binder {
        public ConnectLoginService getService() {
            return ConnectLoginService.this;
        }
    }

    private final IBinder mBinder = new ConnectLoginServiceBinder();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private ConnectLoginServiceCallback mConnectLoginServiceCallback;
    /**
     * cancel and startLogin write this flag, and the download thread reads it; volatile lets that
     * thread see a write without locking.
     */
    private volatile boolean mIsCancelled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setConnectLoginServiceCallback(ConnectLoginServiceCallback callback) {
        mConnectLoginServiceCallback = callback;
    }

    public void cancel() {
        mIsCancelled = true;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Posts the login with the "download" action to the connect sync URL; the reply (unmangled)
     * is written to the connect response file. Success means the reply was received and saved.
     */
    public void startLogin(final String userName, final String password, final ConnectSyncItem.ConnectSyncDirection direction) {
        // The flag is reset for each login, so a cancel left over from an earlier login does not
        // stop this one, and a cancel made before this call has no effect.
        mIsCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(userName, password);
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback field is read when the posted runnable runs, not when the
                        // login started, so a callback set or cleared in between decides who hears
                        // the result.
                        if (mConnectLoginServiceCallback != null) {
                            mConnectLoginServiceCallback.onConnectLogin(success);
                        }
                    }
                });
            }
        }, LOG).start();
    }

    private boolean download(String userName, String password) {
        AppConstants appConstants = CLZApplication.getInstance().getAppConstants();
        FilePathHelper filePathHelper = CLZApplication.getInstance().getFilePathHelper();

        // If the package lookup fails, appVersion stays null and the request is still built and
        // sent with it.
        String appVersion = null;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The meta header carries the app name, version, credentials and the "download" action,
        // and the data element is empty.
        String requestXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<renvinia>"
                + CLZStringUtils.getCLZCloudMetaHeader(appConstants.getConnectSyncAppName(), appVersion, userName, password, "download")
                + "<data></data></renvinia>";

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(appConstants.getConnectSyncURLString()).openConnection();
            // Opening the connection may take up to 15 s, and each read may wait up to 60 s for
            // data, so a stalled reply ends as a failure instead of blocking the thread
            // indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            // The whole body is a single form field named q. The XML is mangled first and then
            // URL-encoded as UTF-8, so characters such as + and = in it reach the server intact.
            outputStream.write(("q=" + URLEncoder.encode(CLZStringMangler.mangledString(requestXML), "UTF-8")).getBytes("UTF-8"));
            outputStream.close();

            // Any status other than 200 counts as a failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(LOG, "Login failed: HTTP " + connection.getResponseCode());
                return false;
            }

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            // The reply is read into memory in 8 KB chunks. The cancel check runs before each
            // chunk is kept, so a cancel drops what was read, returns false and writes no response
            // file.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (mIsCancelled) {
                    inputStream.close();
                    return false;
                }
                bos.write(buffer, 0, bytesRead);
            }
            inputStream.close();

            // The reply is mangled, or plain XML.
            String responseXML = CLZStringMangler.unmangledString(bos.toByteArray());
            // This fallback stores a reply that the unmangler cannot handle as its raw UTF-8 text.
            if (responseXML == null || responseXML.length() == 0) {
                responseXML = bos.toString("UTF-8");
            }

            // Writing here replaces any earlier response file. The inner finally closes the stream
            // even if the write fails, and that failure then reaches the catch below and returns
            // false.
            FileOutputStream fileOutputStream = new FileOutputStream(filePathHelper.getConnectResponseFilePath());
            try {
                fileOutputStream.write(responseXML.getBytes("UTF-8"));
            } finally {
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
