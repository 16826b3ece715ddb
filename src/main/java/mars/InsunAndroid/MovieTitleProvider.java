/*
 * Supplies search suggestions from the movie names in the local movies_table. query lowercases the
 * last path segment of the uri and matches it with LIKE inside movie_name, newest movie_id first.
 * It copies each match into a MatrixCursor laid out with the suggestion columns. Insert, update,
 * delete and getType change nothing and return 0 or null.
 */
package mars.InsunAndroid;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class MovieTitleProvider  extends ContentProvider{
	public static String AUTHORITY = "mars.InsunAndroid.MovieTitleProvider";
	public static Uri MUri = Uri.parse("content://sms");
	private static final String[] SEARCH_CURSOR_COLUMNS = new String[] {
		    BaseColumns._ID,
		    SearchManager.SUGGEST_COLUMN_TEXT_1,
		    SearchManager.SUGGEST_COLUMN_TEXT_2,
		    SearchManager.SUGGEST_COLUMN_INTENT_DATA,
		    SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
		};

		@Override
		public boolean onCreate() {
			return false;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
		        String[] selectionArgs, String sortOrder) {

		    // SQLite LIKE is case-insensitive for ASCII by default, and "%" or "_" typed in the
		    // key act as wildcards.
		    String queryKey = uri.getLastPathSegment().toLowerCase();

		    MatrixCursor cursor = new MatrixCursor(SEARCH_CURSOR_COLUMNS);

		    MoviesDB moviesDB = new MoviesDB(getContext());
			SQLiteDatabase db = moviesDB.getWritableDatabase();
		    Cursor rs = db.query("movies_table", new String[]{"movie_name", "movie_author"},"movie_name like ?",new String[]{"%"+queryKey+"%"},null,null,"movie_id DESC");
		    
	         
		    while (rs.moveToNext()) {
		        // movie_name serves as the _ID, the first text line and the intent data;
		        // movie_author is the second line.
		        cursor.addRow(newCursorRow(rs.getString(0), rs.getString(0), rs.getString(1)));
		    }
		    rs.close();
		    // The rows were copied into the MatrixCursor, so it stays readable after the database
		    // cursor and helper are closed.
		    moviesDB.close();
		    return cursor;
		}

		private Object[] newCursorRow(String uniqueId, String text1, String text2) {
		    String[] returnValue = new String[SEARCH_CURSOR_COLUMNS.length];

		    returnValue[0] = uniqueId; // _ID
		    returnValue[1] = text1; // Suggest
		    returnValue[2] = text2; // Suggest
		    returnValue[3] = uniqueId; // Intent data
		    // SUGGEST_NEVER_MAKE_SHORTCUT tells the search framework not to keep a shortcut for
		    // this suggestion.
		    returnValue[4] = SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT; // Shortcut id

		    return returnValue;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}
}
