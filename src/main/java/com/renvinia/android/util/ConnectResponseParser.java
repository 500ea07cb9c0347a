/*
 * Streams a reply file through a SAX parser on a new thread and posts the result to the listener
 * through a main-looper Handler. The parser collects the text of iserror, code and message inside
 * the response element. A ResponseHandler lives for one parse call and is read after the parse
 * ends, whether it finished or was stopped early.
 */
package com.renvinia.android.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the response element of a downloaded CLZ Connect reply (response/iserror, code, message)
 * on a background thread and reports it on the main thread. The file is streamed and reading stops
 * after the response element, so the collection that follows it is not read.
 */
public class ConnectResponseParser {

    public interface OnConnectResponseParseListener {
        void onConnectResponseParseComplete(ConnectResponseParser connectResponseParser, ConnectResponse connectResponse);
    }

    public static class ConnectResponse {
        private final boolean mIsError;
        private final int mCode;
        private final String mMessage;

        public ConnectResponse(boolean isError, int code, String message) {
            mIsError = isError;
            mCode = code;
            mMessage = message;
        }

        public boolean isError() {
            return mIsError;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    /** Thrown to stop reading once the response element has ended. */
    private static final SAXException DONE = new SAXException("DONE");

    /**
     * Each call starts its own thread. With a null listener, the file is still parsed but the
     * result is not delivered.
     */
    public void startParsing(final File responseFile, final OnConnectResponseParseListener listener) {
        // The Handler is created on the calling thread but bound to the main looper, so the result
        // reaches the main thread whichever thread calls this method.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // parse catches SAXException and any other Exception itself, so a failed read
                // still reaches the post as an error result.
                final ConnectResponse connectResponse = parse(responseFile);
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConnectResponseParseComplete(ConnectResponseParser.this, connectResponse);
                        }
                    }
                });
            }
        }, "ConnectResponseParser").start();
    }

    /** A file that cannot be read, or that has no response element, is an error. */
    ConnectResponse parse(File responseFile) {
        final ResponseHandler handler = new ResponseHandler();
        InputStream inputStream = null;
        try {
            XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlReader.setContentHandler(handler);
            inputStream = new FileInputStream(responseFile);
            xmlReader.parse(new InputSource(inputStream));
        } catch (SAXException e) {
            // DONE is the normal early stop, so only other failures are printed. Either way the
            // handler keeps what it read so far.
            if (e != DONE) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (IOException e) { /* ignore */ }
            }
        }

        // mFoundResponse is set on the opening tag, so a file cut off inside response still yields
        // the fields read before the cut.
        if (!handler.mFoundResponse) {
            return new ConnectResponse(true, 0, "Invalid response from CLZ Cloud");
        }
        return new ConnectResponse(handler.mIsError, handler.mCode, handler.mMessage);
    }

    private static class ResponseHandler extends DefaultHandler {
        private boolean mInResponse = false;
        private boolean mFoundResponse = false;
        private boolean mIsError = false;
        private int mCode = 0;
        private String mMessage = "";
        private final StringBuilder mText = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // A parser that is not namespace aware, which is the factory default, may leave
            // localName empty, so qName is tried first.
            String name = qName != null && qName.length() > 0 ? qName : localName;
            if ("response".equals(name)) {
                mInResponse = true;
                mFoundResponse = true;
            }
            // Each element start clears the buffer, so text that comes before a child element is
            // not carried into it.
            mText.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text outside response is skipped, so the content after it never fills the buffer.
            if (mInResponse) {
                mText.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            String name = qName != null && qName.length() > 0 ? qName : localName;
            // Elements that end outside response, before it or in between, change nothing.
            if (!mInResponse) {
                return;
            }
            String text = mText.toString().trim();
            if ("iserror".equals(name)) {
                // Any non-empty text other than "0" counts as an error: "1" or "true" is an error,
                // while "" or "0" is not.
                mIsError = !"0".equals(text) && text.length() > 0;
            } else if ("code".equals(name)) {
                // A missing or non-numeric code, such as "" or "E12", gives 0.
                try { mCode = Integer.parseInt(text); } catch (NumberFormatException e) { mCode = 0; }
            } else if ("message".equals(name)) {
                mMessage = text;
            } else if ("response".equals(name)) {
                // Throwing the shared DONE instance aborts the parse; parse tells it apart from
                // real failures by identity.
                throw DONE;
            }
            mText.setLength(0);
        }
    }
}
