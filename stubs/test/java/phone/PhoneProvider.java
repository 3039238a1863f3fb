// Stand-in for the phone's contacts and call log providers (authorities com.android.contacts and
// call_log), on an in-memory SQLite database with the columns ContactsContract.PhoneLookup and
// CallLog.Calls name. phone_lookup/<number> finds the contact saved for that number.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;

public class PhoneProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT)");
		db.execSQL("CREATE TABLE calls (number TEXT, type INTEGER, duration INTEGER, date INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			// Matches the number exactly; the real lookup also finds numbers written in another
			// format.
			selection = PhoneLookup.NUMBER + " = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports 0 rows, like delete below, where the real providers apply
		// the change.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
