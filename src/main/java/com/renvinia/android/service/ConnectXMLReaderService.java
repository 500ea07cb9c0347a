/*
 * Reads a saved server response file in the background and turns each collectible element in it
 * into a sync item, compared against the local database. backgroundAction loads the stored
 * hash-to-ID map and then streams the file with SAX. The handler rebuilds each collectible element
 * as a standalone XML string, which itemXMLRead parses with VTD and types as update, insert or
 * delete, removing matched hashes from the map. At end of document, finishUp turns each hash left
 * in the map into an item, sorts the list and reports success. The listener and direction must be
 * set before the run, and results are posted through mMainThreadHandler.
 */
package com.renvinia.android.service;

import android.util.Log;

import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSyncItem;
import com.renvinia.android.ConnectSyncItem.ConnectSyncChange;
import com.renvinia.android.ConnectSyncItem.ConnectSyncDirection;
import com.renvinia.android.ConnectSyncItem.ConnectSyncType;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.FilePathHelper;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.ximpleware.BookMark;
import com.ximpleware.EOFException;
import com.ximpleware.EncodingException;
import com.ximpleware.EntityException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConnectXMLReaderService extends BackgroundRoboService {
    public enum ReturnCode {
        SUCCESS,
        FAILED,
        CANCELLED
    }

    public static interface OnConnectXMLReaderListener {
        void onConnectXMLReaderDidFinish(ReturnCode returnCode, List<ConnectSyncItem> connectSyncItemList);
    }

    private static final String LOG = ConnectXMLReaderService.class.getSimpleName();

    /**
     * Set from another thread by setShouldCancelOperations and volatile so the parsing thread sees
     * it; it is checked together with the superclass's isCancelled().
     */
    private volatile boolean mIsCancelled = false;
    /**
     * Holds a VTD parse error of the current run; endElement wraps it in a SAXException to stop
     * parsing, which backgroundAction then reports as a failure.
     */
    private Exception mItemParseException;
    /**
     * One shared instance, so backgroundAction can tell a cancel apart from other SAX errors by
     * identity.
     */
    private SAXException mCancelException = new SAXException("CANCELLED");

    /**
     * Connect hash to local collectible ID, loaded fresh each run; hashes found in the file are
     * removed, so what remains at the end exists only locally.
     */
    private Map<String, Integer> mConnectHashMap;
    private List<ConnectSyncItem> mConnectSyncItemList;

    private ConnectSyncDirection mConnectSyncDirection;

    private OnConnectXMLReaderListener mOnConnectXMLReaderListener;

    private long mXMLBuildTimer;

    @Inject private AppConstants mAppConstants;
    @Inject private Injector mInjector;
    @Inject private FilePathHelper mFilePathHelper;
    @Inject private Database mDatabase;

	// BackgroundRoboService Stuff

    @Override
    protected void backgroundAction()
    {
        // Both the superclass cancel state and the local flag are cleared so a reused instance
        // starts its run uncancelled.
        resetCancelled();
        mIsCancelled = false;
        mItemParseException = null;
        mConnectHashMap = mDatabase.getAllConnectHashes();
        mConnectSyncItemList = new ArrayList<ConnectSyncItem>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness is needed because the handler matches on localName, which SAX may
        // leave empty when namespaces are off.
        factory.setNamespaceAware(true);
        try
        {
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            try
            {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException e)
            {
                // the parser doesn't support these features, keep its defaults
            }
            DefaultHandler defaultHandler = new XMLHandler();
            xmlReader.setContentHandler(defaultHandler);

            InputSource inputSource;
            FileInputStream localInputStream = new FileInputStream(mFilePathHelper.getConnectResponseFilePath());
	        inputSource = new InputSource(localInputStream);
            try
            {
                // The stream is closed whether parsing ends normally, by cancel or by error.
                xmlReader.parse(inputSource);
            }
            finally
            {
                localInputStream.close();
            }
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            reportFail();
        }
        catch (SAXException e) {
            // Only the shared cancel exception counts as a cancel; a wrapped item parse error or
            // any other SAX error is reported as a failure.
            if (e == mCancelException)
            {
                Log.d(LOG, "Operation cancelled");
                reportCancel();
            }
            else
            {
                e.printStackTrace();
                reportFail();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            reportFail();
        }
    }

    public void setOnConnectXMLReaderListener(OnConnectXMLReaderListener anOnConnectXMLReaderListener)
    {
        mOnConnectXMLReaderListener = anOnConnectXMLReaderListener;
    }

    /**
     * Rebuilds each collectible element and all its descendants as text. The builder is null
     * outside a collectible, so everything outside one is ignored; it is created at the
     * collectible start tag and cleared once the item is handled.
     */
    private class XMLHandler extends DefaultHandler
    {
        private StringBuilder mCollectibleStringBuilder;
        public XMLHandler()
        {
            super();
            mCollectibleStringBuilder = null;
        }

        @Override
        public void endDocument() throws SAXException
        {
            super.endDocument();
            finishUp();
        }

        @Override
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
        {
            super.startElement(uri, localName, name, attributes);

            // Example: if the collectible tag were c, the input <c id="3"><t>x</t></c> yields the
            // XML declaration followed by <c id="3"><t>x</t></c>.
            if (localName.equals(mAppConstants.getConnectXMLCollectibleTagString()))
            {
                mXMLBuildTimer = System.currentTimeMillis();
                mCollectibleStringBuilder = new StringBuilder();
                mCollectibleStringBuilder.append("<?xml version=\"1.0\"?>");
            }
            if (mCollectibleStringBuilder != null)
            {
                mCollectibleStringBuilder.append("<").append(localName);
                if (attributes != null && attributes.getLength() > 0)
                {
                    for (int i = 0 ; i < attributes.getLength() ; i++)
                    {
                        // Names come from local names, so prefixes are dropped; values arrive
                        // decoded and are escaped again.
                        mCollectibleStringBuilder.append(" ").append(attributes.getLocalName(i)).append("=\"").append(StringEscapeUtils.escapeXml(attributes.getValue(i))).append("\"");
                    }
                }
                mCollectibleStringBuilder.append(">");
            }
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException
        {
            super.endElement(uri, localName, name);
            // The closing tag is appended before the check below so the string handed to
            // itemXMLRead is complete.
            if (mCollectibleStringBuilder != null)
                mCollectibleStringBuilder.append("</").append(localName).append(">");
            if (localName.equals(mAppConstants.getConnectXMLCollectibleTagString()))
            {
                // Cancellation is checked only when a collectible closes; throwing the shared
                // exception ends parsing and leads to a cancel report.
                if (isCancelled() || mIsCancelled)
                    throw mCancelException;
                itemXMLRead(mCollectibleStringBuilder.toString());
                // itemXMLRead only records a VTD failure; wrapping it here stops SAX parsing so
                // the run fails.
                if (mItemParseException != null)
                    throw new SAXException(mItemParseException);
                mCollectibleStringBuilder = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX hands over decoded text, so it is escaped again to keep the rebuilt string well
            // formed. For example, "&amp;" in the file arrives as "&" and is written back as
            // "&amp;".
            if (mCollectibleStringBuilder != null)
                mCollectibleStringBuilder.append(StringEscapeUtils.escapeXml(new String(ch, start, length)));
        }

        /**
         * The default handler throws the exception; this override reports the failure to the
         * listener instead.
         */
        @Override
        public void fatalError(SAXParseException e)
        {
            reportFail();
        }
    }

    /**
     * Types one rebuilt collectible. An item with an empty connect hash is dropped. A hash found
     * in the local map is removed from it, and the item is kept as UPDATE only when it differs
     * from the stored collectible or wants a custom cover download. An unknown hash becomes DELETE
     * on upsync and INSERT otherwise.
     */
    private void itemXMLRead(String xmlString)
    {
        long startTime = System.currentTimeMillis();

        ConnectSyncDirection syncDirection = mConnectSyncDirection;
        VTDGen vg = new VTDGen();
        vg.setDoc(xmlString.getBytes());
        try
        {
            // Parses without namespace awareness. Parse exceptions are logged and recorded, and
            // the whole read then fails.
            vg.parse(false);
        }
        catch (EntityException e)
        {
            e.printStackTrace();
            mItemParseException = e;
        }
        catch (EOFException e)
        {
            e.printStackTrace();
            mItemParseException = e;
        }
        catch (EncodingException e)
        {
            e.printStackTrace();
            mItemParseException = e;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            mItemParseException = e;
        }
        // A parse error or a cancel leaves the item unrecorded; the error itself is raised
        // afterwards by endElement.
        if (mItemParseException != null || isCancelled() || mIsCancelled)
            return;
        VTDNav vn = vg.getNav();
        BookMark bookMark = new BookMark(vn);
        long endTime = System.currentTimeMillis();

        // Each item comes from the injector so its own dependencies are filled in; it starts
        // checked.
        final ConnectSyncItem connectSyncItem = mInjector.getInstance(ConnectSyncItem.class);
        connectSyncItem.setIsChecked(true);
        connectSyncItem.init(bookMark, xmlString);
        connectSyncItem.setConnectSyncDirection(syncDirection);
        if (isCancelled() || mIsCancelled)
            return;

        if (StringUtils.isNotEmpty(connectSyncItem.getConnectHash()))
        {
            if (mConnectHashMap.get(connectSyncItem.getConnectHash()) != null)
            {
                // Removing the matched hash keeps it out of finishUp, which treats leftover hashes
                // as local-only.
                mConnectHashMap.remove(connectSyncItem.getConnectHash());
                Collectible circuitCollectible = mDatabase.getCollectibleForConnectHash(connectSyncItem.getConnectHash());
                if (!connectSyncItem.equalsCollectible(circuitCollectible))
                {
                    // The name prefers the local title, then the item's display name, and is used
                    // only for the change log.
                    String itemName = "";
                    if (StringUtils.isNotEmpty(circuitCollectible.getTitle()))
                        itemName = circuitCollectible.getTitle();
                    else if (StringUtils.isNotEmpty(connectSyncItem.getDisplayName()))
                        itemName = connectSyncItem.getDisplayName();

                    Log.d(LOG, "Changes for: " + itemName);
                    for (ConnectSyncChange anItem : connectSyncItem.getChangeList())
                    {
                        Log.i(LOG, anItem.getLogString());
                    }
                    connectSyncItem.setConnectSyncType(ConnectSyncType.UPDATE);
                    mConnectSyncItemList.add(connectSyncItem);
                }
                else
                {
                    if (connectSyncItem.shouldDownloadCustomCover())
                    {
                        connectSyncItem.setConnectSyncType(ConnectSyncType.UPDATE);
                        mConnectSyncItemList.add(connectSyncItem);
                    }
                }
            }
            else
            {
                if (mConnectSyncDirection == ConnectSyncDirection.UPSYNC)
                {
                    connectSyncItem.setConnectSyncType(ConnectSyncType.DELETE);
                }
                else
                {
                    connectSyncItem.setConnectSyncType(ConnectSyncType.INSERT);
                    connectSyncItem.setIsChecked(true);
                }
                mConnectSyncItemList.add(connectSyncItem);
            }
        }
    }

    /**
     * Runs from endDocument, so after every collectible has been read. Each hash still in the map
     * had no match in the file; it becomes an item carrying the stored collectible ID, typed
     * INSERT on upsync and DELETE otherwise, the mirror of the rule for server-only items.
     * Example: map {a:1, b:2} with only a in the file leaves b, adding one item for collectible 2.
     */
    private void finishUp()
    {
        for (Entry<String, Integer> anEntry : mConnectHashMap.entrySet())
        {
            ConnectSyncItem connectSyncItem = mInjector.getInstance(ConnectSyncItem.class);
            connectSyncItem.setConnectSyncDirection(mConnectSyncDirection);
            connectSyncItem.setConnectHash(anEntry.getKey());
            connectSyncItem.setCollectibleID(anEntry.getValue());
            // Display strings are filled from the local collectible only when one is found for the
            // ID.
            if (connectSyncItem.getAssociatedCollectible() != null)
            {
                connectSyncItem.readDisplayStringsFromCollectible(connectSyncItem.getAssociatedCollectible());
            }

            if (mConnectSyncDirection == ConnectSyncDirection.UPSYNC)
            {
                connectSyncItem.setConnectSyncType(ConnectSyncType.INSERT);
            }
            else
            {
                connectSyncItem.setConnectSyncType(ConnectSyncType.DELETE);
            }
            mConnectSyncItemList.add(connectSyncItem);
        }
        // Sorting happens once, after both server and local-only items are in the list.
        Collections.sort(mConnectSyncItemList, ConnectSyncItem.COMPARATOR_LIST);
        reportSuccess();
    }


    /**
     * May be called from another thread; the flag is seen at the next item check or collectible
     * boundary.
     */
    public void setShouldCancelOperations()
    {
        mIsCancelled = true;
    }

    /**
     * The listener is checked again inside the runnable since it may be cleared before the post
     * runs; the list passed is the field itself, not a copy.
     */
    public void reportSuccess()
    {
        if (mOnConnectXMLReaderListener != null)
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConnectXMLReaderService.this.mOnConnectXMLReaderListener != null)
                        ConnectXMLReaderService.this.mOnConnectXMLReaderListener.onConnectXMLReaderDidFinish(ReturnCode.SUCCESS, ConnectXMLReaderService.this.mConnectSyncItemList);

                }
            });
    }

    /**
     * Failure also passes the list built so far, which may hold only part of the file's items.
     */
    public void reportFail()
    {
        if (mOnConnectXMLReaderListener != null)
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConnectXMLReaderService.this.mOnConnectXMLReaderListener != null)
                        ConnectXMLReaderService.this.mOnConnectXMLReaderListener.onConnectXMLReaderDidFinish(ReturnCode.FAILED, ConnectXMLReaderService.this.mConnectSyncItemList);
                }
            });

    }

    public void reportCancel()
    {
        if (mOnConnectXMLReaderListener != null)
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConnectXMLReaderService.this.mOnConnectXMLReaderListener != null)
                        ConnectXMLReaderService.this.mOnConnectXMLReaderListener.onConnectXMLReaderDidFinish(ReturnCode.CANCELLED, ConnectXMLReaderService.this.mConnectSyncItemList);
                }
            });

    }

    /**
     * Must be set before the run; it decides how unmatched hashes on either side are typed.
     */
    public void setConnectSyncDirection(ConnectSyncDirection aConnectSyncDirection)
    {
        mConnectSyncDirection = aConnectSyncDirection;
    }

    public List<ConnectSyncItem> getConnectSyncItemList()
    {
        return mConnectSyncItemList;
    }

    /**
     * After a finished run the map holds only the local hashes that had no match in the file.
     */
    public Map<String, Integer> getConnectHashMap()
    {
        return mConnectHashMap;
    }


}
