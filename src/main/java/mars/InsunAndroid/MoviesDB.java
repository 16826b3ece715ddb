/*
 * SQLite helper for "MOVIE.db" with three tables. movies_table holds names and authors, newest id
 * first in queries. cinema_table keeps the favourite cinema in its row with id 1. yingyuan_table
 * is seeded with 27 empty rows that updateyingyuan overwrites by id. onCreate builds and seeds all
 * three, and cinemaCreate and yingyuanCreate do the same for one table only when isTableExist
 * finds it absent. The cursors returned by select and getMovieYingXunList stay open for the caller
 * to close.
 */
package mars.InsunAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MoviesDB extends SQLiteOpenHelper {
	/*
	 * set database info
	 */
	private static final String DATABASE_NAME = "MOVIE.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops every table with
	 * its data.
	 */
	private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "movies_table";
    private static final String TABLE_NAME_CINEMA = "cinema_table";
    private static final String TABLE_NAME_YINGYUAN = "yingyuan_table";

    public static final String MOVIE_ID = "movie_id";
    public static final String MOVIE_NAME = "movie_name";
    public static final String MOVIE_AUTHOR = "movie_author";
    
    public static final String CINEMA_ID = "cinema_id";
    public static final String CINEMA_NAME = "cinema_name";
    public static final String CINEMA_INF = "cinema_inf";
    
    public static final String YINGYUAN_ID = "yingyuan_id";
    public static final String YINGYUAN_TITLE = "yingyuan_title";
    public static final String YINGYUAN_ADD = "yingyuan_add";
    public static final String YINGYUAN_TEL = "yingyuan_tel";
    public static final String YINGYUAN_INF = "yingyuan_inf";

	public MoviesDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With autoincrement, ids grow with insertion order and are not reused, so "movie_id DESC"
		// lists the newest movies first.
		String sql = "CREATE TABLE "
				+ TABLE_NAME
				+ " ("+MOVIE_ID+" INTEGER primary key autoincrement, "+MOVIE_NAME+" varchar, "
				+ MOVIE_AUTHOR+" varchar)";
		
		db.execSQL(sql);
		
		String sql_cinema = "CREATE TABLE "
					+ TABLE_NAME_CINEMA
					+ " ("+CINEMA_ID+" INTEGER primary key autoincrement, "+CINEMA_NAME+" varchar, "
					+ CINEMA_INF+" varchar)";
		db.execSQL(sql_cinema);
		
		// In a new table this seed row gets cinema_id 1, the row that setFav overwrites and getFav
		// reads.
		ContentValues cv = new ContentValues();
		cv.put(CINEMA_NAME, "Blank");
		cv.put(CINEMA_INF, "Favorite");
		db.insert(TABLE_NAME_CINEMA, null, cv);
		
		String sql_yingyuan = "CREATE TABLE "
				+ TABLE_NAME_YINGYUAN
				+ " ("+YINGYUAN_ID+" INTEGER primary key autoincrement, "+YINGYUAN_TITLE+" varchar, "
				+ YINGYUAN_ADD+" varchar, "+ YINGYUAN_TEL+" varchar, "
				+ YINGYUAN_INF+" varchar)";
    db.execSQL(sql_yingyuan);
    ContentValues cvyy = new ContentValues();
    cvyy.put(YINGYUAN_TITLE, "");
    cvyy.put(YINGYUAN_ADD, "");
    cvyy.put(YINGYUAN_TEL, "");
    cvyy.put(YINGYUAN_INF, "");
	
	// Gives rows with ids 1 to 27. updateyingyuan with an id outside that range finds no row and
	// changes nothing.
	for(int i=1;i<=27;i++)
	{
	db.insert(TABLE_NAME_YINGYUAN, null, cvyy);
	}
	
	

	}
	
    /**
     * True only when sqlite_master lists a table of exactly this name after trimming. A null name
     * gives false, and any exception leaves the result false.
     */
    public boolean isTableExist(String tableName)   { 
        boolean result = false; 
        SQLiteDatabase db = this.getWritableDatabase(); 
        if(tableName == null) { 
            return false; 
        } 
        try { 
           String sql = "select count(1) as c from sqlite_master where type ='table' and name = ?"; 

            Cursor cursor  =  db.rawQuery(sql, new String[] { tableName.trim() }); 
            if(cursor.moveToNext())   { 
                int count = cursor.getInt(0); 
                if(count > 0)   { 
                    result = true; 
                } 
            } 

            cursor.close(); 

        } catch(Exception   e)   { } 
        return result; 
    } 
    
    /**
     * Uses the same schema and seed row as onCreate, so a database that lacks the table ends up
     * matching a fresh one.
     */
    public void cinemaCreate()   { 
        	if (!isTableExist(TABLE_NAME_CINEMA)) {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql_cinema = "CREATE TABLE "
					+ TABLE_NAME_CINEMA
					+ " (" + CINEMA_ID
					+ " INTEGER primary key autoincrement, " + CINEMA_NAME
					+ " varchar, " + CINEMA_INF + " varchar)";
			db.execSQL(sql_cinema);

			ContentValues cv = new ContentValues();
			cv.put(CINEMA_NAME, "Blank");
			cv.put(CINEMA_INF, "Favorite");
			db.insert(TABLE_NAME_CINEMA, null, cv);
		}

    } 

    public void yingyuanCreate()   { 
        	if (!isTableExist(TABLE_NAME_YINGYUAN)) {
        		SQLiteDatabase db = this.getWritableDatabase();
				String sql_yingyuan = "CREATE TABLE "
						+ TABLE_NAME_YINGYUAN
						+ " (" + YINGYUAN_ID
						+ " INTEGER primary key autoincrement, " + YINGYUAN_TITLE
						+ " varchar, " + YINGYUAN_ADD + " varchar, "
						+ YINGYUAN_TEL + " varchar, " + YINGYUAN_INF
						+ " varchar)";
				db.execSQL(sql_yingyuan);
				ContentValues cvyy = new ContentValues();
				cvyy.put(YINGYUAN_TITLE, "");
				cvyy.put(YINGYUAN_ADD, "");
				cvyy.put(YINGYUAN_TEL, "");
				cvyy.put(YINGYUAN_INF, "");

				// The same 27 empty rows as onCreate, inserted from the one ContentValues.
				for (int i = 1; i <= 27; i++) {
					db.insert(TABLE_NAME_YINGYUAN, null, cvyy);
				}

			} 
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped, and its rows are lost, before onCreate makes them again.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CINEMA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_YINGYUAN);
		onCreate(db);
	}

	/**
	 * Returns every column and row of movies_table in no set order; the caller must close the
	 * cursor.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
	 */
	public long insert_cinema(String cinemaname, String cinemainf) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(CINEMA_NAME, cinemaname);
		cv.put(CINEMA_INF, cinemainf);
		long row = db.insert(TABLE_NAME_CINEMA, null, cv);
		return row;
	}
	
	public long insert_yingyuan(String yingyuantitle, String yingyuanadd, String yingyuantel, String yingyuaninf) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(YINGYUAN_TITLE, yingyuantitle);
		cv.put(YINGYUAN_ADD, yingyuanadd);
		cv.put(YINGYUAN_TEL, yingyuantel);
		cv.put(YINGYUAN_INF, yingyuaninf);
		long row = db.insert(TABLE_NAME_YINGYUAN, null, cv);
		return row;
	}

	public long insert(String moviename, String author) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(MOVIE_NAME, moviename);
		cv.put(MOVIE_AUTHOR, author);
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	/**
	 * Inserts only when no row has exactly this name, and returns true only in that case. The
	 * cursor is closed on both branches.
	 */
	public boolean insertOnly(String moviename, String author) {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor rs = db.rawQuery("select * from " + TABLE_NAME + " where " + MOVIE_NAME + "=?", new String[] { moviename });
		if(rs.getCount() == 0){
		ContentValues cv = new ContentValues();
		cv.put(MOVIE_NAME, moviename);
		cv.put(MOVIE_AUTHOR, author);
		db.insert(TABLE_NAME, null, cv);
		rs.close();
		    return true;
	    } else {
			rs.close();
			return false;		
	    }
		
	}
	
	/**
	 * An id with no matching row deletes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = MOVIE_ID+" = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}
	
	public void update(int id, String moviename, String movieauthor)
	{
	      SQLiteDatabase db = this.getWritableDatabase();
	      String where = MOVIE_ID+" = ?";
	      String[] whereValue ={Integer.toString(id)};
	      ContentValues cv = new ContentValues();
	      cv.put(MOVIE_NAME, moviename);
	      cv.put(MOVIE_AUTHOR, movieauthor);
	      db.update(TABLE_NAME, cv, where, whereValue);
	}
	
	/**
	 * Overwrites all four columns of the row with this id; the seeded rows give ids 1 to 27.
	 */
	public void updateyingyuan(int id, String yingyuantitle, String yingyuanadd, String yingyuantel, String yingyuaninf)
	{
	      SQLiteDatabase db = this.getWritableDatabase();
	      String where = YINGYUAN_ID+" = ?";
	      String[] whereValue ={Integer.toString(id)};
	      ContentValues cv = new ContentValues();
	      cv.put(YINGYUAN_TITLE, yingyuantitle);
	      cv.put(YINGYUAN_ADD, yingyuanadd);
	      cv.put(YINGYUAN_TEL, yingyuantel);
	      cv.put(YINGYUAN_INF, yingyuaninf);
	      db.update(TABLE_NAME_YINGYUAN, cv, where, whereValue);
	}
	
	/**
	 * The favourite is stored only in the row with cinema_id 1, and the name is replaced there
	 * with its info reset to "Favorite".
	 */
	public void setFav(String cinemaname)
	{
	      SQLiteDatabase db = this.getWritableDatabase();
	      String[] whereValue ={Integer.toString(1)};
	      ContentValues cv = new ContentValues();
	      cv.put(CINEMA_NAME, cinemaname);
	      cv.put(CINEMA_INF, "Favorite");
	      db.update(TABLE_NAME_CINEMA, cv, CINEMA_ID+" = ?", whereValue);
	}
	
	/**
	 * Reads cinema_name from the first row of an unordered select. With only the seeded row in the
	 * table, that row is the favourite.
	 */
	public String getFav() {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("select cinema_name from " + TABLE_NAME_CINEMA, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		String fav = cursor.getString(0);
		cursor.close();
		return fav;
	}

	/**
	 * Matches rows whose yingyuan_inf contains movietitle. The cursor is moved to its first row
	 * before it is returned, and moveToFirst returns false when nothing matched.
	 */
	public Cursor getMovieYingXunList(String movietitle) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery("select yingyuan_title,yingyuan_inf from "+TABLE_NAME_YINGYUAN+" where "+YINGYUAN_INF+" like ?", new String[] { "%"+movietitle+"%" });

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Joins column 1 of every row, which is movie_name under the onCreate schema, newest first
	 * with no separator. If "A" and then "B" were inserted, the result is "BA"; an empty table
	 * gives "".
	 */
	public String GetMovieCursor() {
		String s = "";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, MOVIE_ID + " DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			s = s + cursor.getString(1);
			cursor.moveToNext();
		}

		cursor.close();
		return s;
	}
}
