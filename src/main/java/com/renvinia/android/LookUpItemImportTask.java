/*
 * Imports lookup items from one XML file into the database on a background thread. The file is
 * parsed once with VTD-XML. Then, for each parser config from the provider, the task selects
 * /sync/lookupdata/main/sub, builds one item per element and inserts the batch through that
 * config's DAO on a thread connection with auto-commit off. A thrown exception reports false to
 * the listener from the worker thread, while true comes from onPostExecute only when the task was
 * never cancelled.
 */
package com.renvinia.android;

import android.os.AsyncTask;
import android.util.Log;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.ximpleware.AutoPilot;
import com.ximpleware.BookMark;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LookUpItemImportTask extends AsyncTask<Void, Void, Void> {
private static final String LOG = LookUpItemImportTask.class.getName();

private String mLookUpItemFilePath;
private OnLookUpItemImportCompleteListener mOnLookUpItemImportCompleteListener;
private LookUpItemParserConfigInterface configProvider;
private Database mDatabase;

public interface OnLookUpItemImportCompleteListener {

	public void onLookUpItemImportComplete(boolean successful);

}

/**
 * The second parameter is stored as the completion listener. Both the failure path and the success
 * path call it without a null check.
 */
public LookUpItemImportTask(String lookUpItemFilePath, OnLookUpItemImportCompleteListener onAutoUpdateCompleteListener, Database database, LookUpItemParserConfigInterface configProvider) {
	mLookUpItemFilePath = lookUpItemFilePath;
	mOnLookUpItemImportCompleteListener = onAutoUpdateCompleteListener;
	mDatabase = database;
	this.configProvider = configProvider;
}

@Override
public Void doInBackground(Void... args) {

	// Configs run in the order the provider returns them. Each has its own batch, so earlier
	// configs stay inserted if a later one fails.
	List<LookUpItemParserConfig> lookUpItemParserConfigs = configProvider.getLookUpItemParserConfigs();

	long teStart = System.currentTimeMillis();
	File idFile = new File(mLookUpItemFilePath);
	VTDGen vg = new VTDGen();
	// Loads the whole file into memory. The false argument turns namespace awareness off, so the
	// XPath below uses plain tag names.
	vg.parseFile(idFile.getAbsolutePath(), false);
	VTDNav vn = vg.getNav();
	long teElapsed = System.currentTimeMillis() - teStart;
	Log.i(LOG, idFile.getName() + "parsed in :" + teElapsed + "ms");

	teStart = System.currentTimeMillis();
	int totalElements = 0;
	for (final LookUpItemParserConfig lookUpItemParserConfig : lookUpItemParserConfigs) {
		if (isCancelled()) {
			Log.d(LOG, "Cancelled!");
			break;
		}

		Log.d(LOG, "--- " + lookUpItemParserConfig.getMainTagName() + " ---");

		// For main tag a and sub tag b, this gives /sync/lookupdata/a/b.
		String xPath = "/sync/lookupdata/" + lookUpItemParserConfig.getMainTagName() + "/" + lookUpItemParserConfig.getSubTagName();

		final AutoPilot idAP = new AutoPilot();
		// Raw list, because the item type depends on the config's class. It holds this config's
		// items until the batch insert.
		final ArrayList records = new ArrayList<>();

		try {
			final Dao currentDao = mDatabase.getDaoForClass(lookUpItemParserConfig.getClazz());
			final DatabaseConnection connection = currentDao.startThreadConnection();
			// Auto-commit is switched off on this thread's connection so that the inserts are
			// grouped.
			currentDao.setAutoCommit(connection, false);
			// The connection is handed back on every way out: done, cancelled or failed.
			try {
				idAP.selectXPath(xPath);
				idAP.bind(vn);

				// evalXPath returns -1 when nothing matches, so an absent section inserts nothing.
				// Otherwise the navigator sits on the first match, and the loop walks its
				// following sibling elements of any tag rather than further XPath results.
				if (idAP.evalXPath() != -1) {
					while (!isCancelled()) {
						try {
							LookUpItem lookupItem = (LookUpItem)lookUpItemParserConfig.getClazz().newInstance();
							// The bookmark saves the cursor before loadFromXML can move it.
							// Restoring it puts the navigator back on the item element, so the
							// sibling step starts from there.
							BookMark bm = new BookMark(vn);
							lookupItem.loadFromXML(bm);
							bm.setCursorPosition();
							records.add(lookupItem);
							totalElements++;
						}
						catch (IllegalAccessException | InstantiationException e) {
							e.printStackTrace();
						}
						if (!vn.toElement(VTDNav.NEXT_SIBLING)) {
							break;
						}
					}
				}

				// Breaking here still runs the finally block, so the connection is restored first,
				// and this config's parsed items are not inserted.
				if (isCancelled()) {
					Log.d(LOG, "Cancelled!");
					break;
				}

				// createIfNotExists leaves rows whose id already exists untouched, so importing
				// the same file again does not duplicate those rows.
				Callable<Void> callable = new Callable<Void>() {

					@Override
					public Void call() throws SQLException {
						long start = System.currentTimeMillis();
						for (final Object obj : records) {
							currentDao.createIfNotExists(obj);
						}
						long elapsed = System.currentTimeMillis() - start;
						Log.i(LOG, "LookupItems inserted in " + elapsed + "ms");
						return null;

					};
				};

				mDatabase.getDaoForClass(lookUpItemParserConfig.clazz).callBatchTasks(callable);
			} finally {
				currentDao.setAutoCommit(connection, true);
				currentDao.endThreadConnection(connection);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			cancel(true);
			mOnLookUpItemImportCompleteListener.onLookUpItemImportComplete(false);
			return null;
		}
		idAP.resetXPath();
	}

	teElapsed = System.currentTimeMillis() - teStart;
	// Average time per item, guarded against zero items. For example, 3 items in 900 ms logs 300
	// ms per item, using integer division.
	Log.i(LOG, totalElements + " items parsed in " + teElapsed + "ms (" + (totalElements > 0 ? teElapsed / totalElements : 0) + "ms per item) ");
	return null;
}

@Override
public void onPostExecute(Void arg0) {
	// Reports success only for a run that was never cancelled. A cancel with no failure gets no
	// report at all.
	if (!isCancelled()) {
		mOnLookUpItemImportCompleteListener.onLookUpItemImportComplete(true);
	}
}

/**
 * Replaces the listener, so any later report goes to the new one.
 */
public void setOnLookUpItemImportCompleteListener(OnLookUpItemImportCompleteListener onAutoUpdateCompleteListener) {
	mOnLookUpItemImportCompleteListener = onAutoUpdateCompleteListener;
}

}
