/*
 * Static helpers for references: counting unread references in the app's language with a raw SQL
 * condition, checking the active network with an optional toast, and marking every stored
 * reference as read in one transaction.
 */
package com.siemens.industry.comos.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Reference;
import com.siemens.industry.comos.data.ReferenceDao;
import com.siemens.industry.comos.ui.MainActivity;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class ReferenceHelper {

	protected static ArrayList<String> sCategories = null;
	protected static ArrayList<String> sDoctypes = null;
	protected static ArrayList<String> sTempDoctypes = null;

	public static long getUnreadReferencesCount(Context context) {
		String language = context.getString(R.string.language);
		String preselection = ReferenceDao.Properties.Read.columnName + " = 0";
		// The language comes from the string resource and is quoted inline. The count then covers
		// rows where Read is 0 and Language matches exactly.
		preselection += " AND " + ReferenceDao.Properties.Language.columnName + " = '" + language + "'";
		return MainActivity.daoSession().getReferenceDao().queryBuilder().where(
				new WhereCondition.StringCondition(preselection)).buildCount().count();
	}

	protected static ContentValues createContentValues(Reference item) {
		ContentValues values = new ContentValues();
		return values;
	}

	public static boolean networkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so all three checks must pass for the method
		// to return true.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	public static boolean checkConnection(Context context) {
		boolean result = true;
		// The toast appears only when the result is false, so callers get both the boolean and
		// feedback for the user.
		if (!ReferenceHelper.networkAvailable(context)) {
			result = false;
			Toast.makeText(context, R.string.error_no_connection,
					Toast.LENGTH_LONG).show();
		}
		return result;
	}

	public static void markAllNewsAsRead(Context context) {
		// Updates the session's entities, so the rows in greenDAO's database and the entities
		// cached by the session's identity scope both show read.
		ReferenceDao dao = MainActivity.daoSession().getReferenceDao();
		List<Reference> references = dao.loadAll();
		for (Reference reference : references)
			reference.setRead(true);
		// updateInTx writes all rows in a single transaction. If the table is empty, the loop does
		// nothing and the list is empty.
		dao.updateInTx(references);
	}

	public static void addToFavorites(Context context, Reference item) {
	}

	public static void removeFromFavorites(Context context, Reference item) {
	}

	public static boolean isFavorite(Context context, String id) {
		return false;
	}

}
