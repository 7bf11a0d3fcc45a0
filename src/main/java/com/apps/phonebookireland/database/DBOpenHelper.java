/*
 * Stores phone book categories and their business listings in a local SQLite database and reads
 * them back as model lists. The constructor only names the database file and its version. The
 * first getWritableDatabase call in any method runs onCreate, which builds both tables when the
 * file does not yet exist. The add methods insert one row each, and the get methods run a query
 * and copy each row into a new model by column position. Category queries share one list field and
 * listing queries share another, so each call clears and refills the same list that earlier calls
 * returned.
 */
package com.apps.phonebookireland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.apps.phonebookireland.models.CategoryDetailModel;
import com.apps.phonebookireland.models.CategoryModel;

import java.util.ArrayList;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	private Context context;

	/**
	 * The table names are public, but the column names stay private, so other classes can reach
	 * rows only through the methods below.
	 */
	public static final String TABLE_CATEGORY = "TABLE_CATEGORY";
	public static final String TABLE_CATEGORY_WISE_LISTING = "TABLE_CATEGORY_WISE_LISTING";
	private static final String DATABASE_NAME = "PhoneBook.db";
	/**
	 * onCreate runs only when the database file does not exist, so editing the CREATE strings
	 * below does not change the tables of an install that already has the file at this version.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String COLUMN_ID = "COLUMN_ID";
	private static final String COLUMN_CATEGORY_NAME = "COLUMN_CATEGORY_NAME";
	private static final String COLUMN_CATEGORY_IMAGE = "COLUMN_CATEGORY_IMAGE";
	private static final String COLUMN_CATEGORY_IMAGE_BITMAP = "COLUMN_CATEGORY_IMAGE_BITMAP";
	private static final String COLUMN_CATEGORY_TOTAL_RECORD = "COLUMN_CATEGORY_TOTAL_RECORD";

	private static final String COLUMN_CATEGORY_RECORD_ID = "COLUMN_CATEGORY_RECORD_ID";
	private static final String COLUMN_CATEGORY_RECORD_NAME = "COLUMN_CATEGORY_RECORD_NAME";
	private static final String COLUMN_CATEGORY_RECORD_IMAGE = "COLUMN_CATEGORY_RECORD_IMAGE";
	private static final String COLUMN_CATEGORY_RECORD_PHONE = "COLUMN_CATEGORY_RECORD_PHONE";
	private static final String COLUMN_CATEGORY_RECORD_ADDRESS = "COLUMN_CATEGORY_RECORD_ADDRESS";
	private static final String COLUMN_CATEGORY_RECORD_RATING = "COLUMN_CATEGORY_RECORD_RATING";
	private static final String COLUMN_CATEGORY_WEBSITE = "COLUMN_CATEGORY_WEBSITE";
	private static final String COLUMN_CATEGORY_OPENING_TIME = "COLUMN_CATEGORY_OPENING_TIME";
	private static final String COLUMN_CATEGORY_CLOSING_TIME = "COLUMN_CATEGORY_CLOSING_TIME";

	/**
	 * getCategoryData and getCategoryAllData both fill this list and clear it first, so a list a
	 * caller kept from an earlier call is emptied and refilled by the next one.
	 */
	private ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<CategoryModel>();
	/**
	 * The three listing queries share this list in the same clear-and-refill way.
	 */
	private ArrayList<CategoryDetailModel> categoryDetailModelArrayList = new ArrayList<CategoryDetailModel>();
	/**
	 * Every column is TEXT, including the record count. There is no key or unique constraint, so
	 * adding the same category id twice stores two rows. The column order here sets the cursor
	 * indexes 0 to 3 that the readers use.
	 */
	private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE "
			+ TABLE_CATEGORY + " ( " + COLUMN_ID + " TEXT, " + COLUMN_CATEGORY_NAME
			+ " TEXT, " + COLUMN_CATEGORY_IMAGE + " TEXT, "
			+ COLUMN_CATEGORY_TOTAL_RECORD + " TEXT  )";

		/**
		 * The column order sets the cursor indexes read below: 0 record id, 1 COLUMN_ID, 2 name, 3
		 * image, 4 phone, 5 address, 6 rating, 7 website, 8 opening, 9 closing. COLUMN_ID holds
		 * the id that getCategoryrecordIdData and deleteData match on.
		 */
		private static final String CREATE_CATEGORY_WISE_LISTING_TABLE = "CREATE TABLE "
                + TABLE_CATEGORY_WISE_LISTING + " ( " + COLUMN_CATEGORY_RECORD_ID
				+ " TEXT, " + COLUMN_ID + " TEXT, "
                + COLUMN_CATEGORY_RECORD_NAME + " TEXT, "
                + COLUMN_CATEGORY_RECORD_IMAGE + " TEXT, "
                + COLUMN_CATEGORY_RECORD_PHONE + " TEXT, "
                + COLUMN_CATEGORY_RECORD_ADDRESS + " TEXT, "
                + COLUMN_CATEGORY_RECORD_RATING + " TEXT, "
                + COLUMN_CATEGORY_WEBSITE + " TEXT, "
                + COLUMN_CATEGORY_OPENING_TIME + " TEXT, "
                + COLUMN_CATEGORY_CLOSING_TIME + " TEXT  )";

	/**
	 * Runs inside the first getWritableDatabase call on a fresh install, and both tables are
	 * created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_CATEGORY_WISE_LISTING_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
	}

	/**
	 * Inserts one category row with the values as given. The total is stored as text and is not
	 * counted from the listing table.
	 */
	public void addCategoryData(String cid, String cname, String cimage, String nooftotalrecord) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ID, cid);
		cv.put(COLUMN_CATEGORY_NAME, cname);
		cv.put(COLUMN_CATEGORY_IMAGE, cimage);
		cv.put(COLUMN_CATEGORY_TOTAL_RECORD, nooftotalrecord);
		db.insert(TABLE_CATEGORY, null, cv);
	}

	/**
	 * Returns the categories whose name contains Cname anywhere. For example, "tax" matches
	 * "Taxi", because SQLite LIKE ignores ASCII case by default. A % or _ inside Cname also acts
	 * as a wildcard, and a null Cname becomes the text %null% through string concatenation.
	 */
	public ArrayList getCategoryData(String Cname) {
		categoryModelArrayList.clear();
		SQLiteDatabase db = this.getWritableDatabase();

		String searchQuery = "select * from "+TABLE_CATEGORY + " WHERE " + COLUMN_CATEGORY_NAME + " LIKE ? ";
		Cursor curser = db.rawQuery(searchQuery, new String[]{"%" + Cname + "%"});

		// A count of zero skips the loop and returns the cleared, empty list.
		if (curser.getCount() > 0) {
			curser.moveToFirst();

			// The loop runs once per row by count, and each value is read by position in the
			// CREATE_CATEGORY_TABLE column order.
			for (int a = 0; a < curser.getCount(); a++) {
				CategoryModel cmodel = new CategoryModel();
				cmodel.setCid(curser.getString(0));
				cmodel.setCname(curser.getString(1));
				cmodel.setCimage(curser.getString(2));
				cmodel.setTot_records(curser.getString(3));
				categoryModelArrayList.add(cmodel);
				curser.moveToNext();
			}
		}
		curser.close();
		return categoryModelArrayList;
	}

	/**
	 * Uses the same row mapping as getCategoryData but with no filter, and the query has no ORDER
	 * BY, so rows come back in whatever order SQLite returns them.
	 */
	public ArrayList getCategoryAllData() {
		categoryModelArrayList.clear();
		SQLiteDatabase db = this.getWritableDatabase();

		String searchQuery = "select * from "+TABLE_CATEGORY;
		Cursor curser = db.rawQuery(searchQuery, null);

		if (curser.getCount() > 0) {
			curser.moveToFirst();

			for (int a = 0; a < curser.getCount(); a++) {
				CategoryModel cmodel = new CategoryModel();
				cmodel.setCid(curser.getString(0));
				cmodel.setCname(curser.getString(1));
				cmodel.setCimage(curser.getString(2));
				cmodel.setTot_records(curser.getString(3));
				categoryModelArrayList.add(cmodel);
				curser.moveToNext();
			}
		}
		curser.close();
		return categoryModelArrayList;
	}

	/**
	 * Inserts one listing row. categoryrecordId goes to COLUMN_CATEGORY_RECORD_ID and rid goes to
	 * COLUMN_ID, and the lookup and delete below match on rid.
	 */
	public void addCategorywiserecordData(String categoryrecordId, String rid, String rname, String rimage, String phone, String address, String rev, String website, String openingtime, String closingtime) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cvv = new ContentValues();
		cvv.put(COLUMN_CATEGORY_RECORD_ID, categoryrecordId);
		cvv.put(COLUMN_ID, rid);
		cvv.put(COLUMN_CATEGORY_RECORD_NAME, rname);
		cvv.put(COLUMN_CATEGORY_RECORD_IMAGE, rimage);
		cvv.put(COLUMN_CATEGORY_RECORD_PHONE, phone);
		cvv.put(COLUMN_CATEGORY_RECORD_ADDRESS, address);
		cvv.put(COLUMN_CATEGORY_RECORD_RATING, rev);
        cvv.put(COLUMN_CATEGORY_WEBSITE, website);
        cvv.put(COLUMN_CATEGORY_OPENING_TIME, openingtime);
        cvv.put(COLUMN_CATEGORY_CLOSING_TIME, closingtime);
		db.insert(TABLE_CATEGORY_WISE_LISTING, null, cvv);
	}

	/**
	 * Does a substring match on the listing name, as getCategoryData does. Column 0, the record
	 * id, is put into setCid, and column 1, COLUMN_ID, is put into setId.
	 */
	public ArrayList getCategorywiserecordData(String Rname) {
		categoryDetailModelArrayList.clear();
		SQLiteDatabase db = this.getWritableDatabase();

		String searchQuery = "select * from "+ TABLE_CATEGORY_WISE_LISTING +" WHERE " + COLUMN_CATEGORY_RECORD_NAME + " LIKE ? ";
		Cursor curser = db.rawQuery(searchQuery, new String[]{"%" + Rname + "%"});

		if (curser.getCount() > 0) {
			curser.moveToFirst();

			for (int a = 0; a < curser.getCount(); a++) {
				CategoryDetailModel recordModel = new CategoryDetailModel();
				recordModel.setCid(curser.getString(0));
				recordModel.setId(curser.getString(1));
				recordModel.setCname(curser.getString(2));
				recordModel.setCimage(curser.getString(3));
				recordModel.setPhone_No(curser.getString(4));
				recordModel.setAddress(curser.getString(5));
				recordModel.setRating_Value(curser.getString(6));
				recordModel.setWebsite(curser.getString(7));
				recordModel.setOpeningtime(curser.getString(8));
				recordModel.setClosingtime(curser.getString(9));
				categoryDetailModelArrayList.add(recordModel);
				curser.moveToNext();
			}
		}
		curser.close();
		return categoryDetailModelArrayList;
	}

	/**
	 * Does an exact match on COLUMN_ID, the rid given to addCategorywiserecordData. Rows are not
	 * unique, so one id can return several models.
	 */
	public ArrayList getCategoryrecordIdData(String Rid) {
		categoryDetailModelArrayList.clear();
		SQLiteDatabase db = this.getWritableDatabase();

		String searchQuery = "select * from "+ TABLE_CATEGORY_WISE_LISTING +" WHERE " + COLUMN_ID + " = ?";
		Cursor curser = db.rawQuery(searchQuery, new String[]{String.valueOf(Rid)});

		if (curser.getCount() > 0) {
			curser.moveToFirst();

			for (int a = 0; a < curser.getCount(); a++) {
				CategoryDetailModel recordModel = new CategoryDetailModel();
				recordModel.setCid(curser.getString(0));
				recordModel.setId(curser.getString(1));
				recordModel.setCname(curser.getString(2));
				recordModel.setCimage(curser.getString(3));
				recordModel.setPhone_No(curser.getString(4));
				recordModel.setAddress(curser.getString(5));
				recordModel.setRating_Value(curser.getString(6));
				recordModel.setWebsite(curser.getString(7));
				recordModel.setOpeningtime(curser.getString(8));
				recordModel.setClosingtime(curser.getString(9));
				categoryDetailModelArrayList.add(recordModel);
				curser.moveToNext();
			}
		}
		curser.close();
		return categoryDetailModelArrayList;
	}

	/**
	 * Loads every listing row with the same positional mapping as the two searches above.
	 */
	public ArrayList getAllCategorywiserecordData() {
		categoryDetailModelArrayList.clear();
		SQLiteDatabase db = this.getWritableDatabase();

		String searchQuery = "select * from "+ TABLE_CATEGORY_WISE_LISTING;
		Cursor curser = db.rawQuery(searchQuery, null);

		if (curser.getCount() > 0) {
			curser.moveToFirst();

			for (int a = 0; a < curser.getCount(); a++) {
				CategoryDetailModel recordModel = new CategoryDetailModel();
				recordModel.setCid(curser.getString(0));
				recordModel.setId(curser.getString(1));
				recordModel.setCname(curser.getString(2));
				recordModel.setCimage(curser.getString(3));
				recordModel.setPhone_No(curser.getString(4));
				recordModel.setAddress(curser.getString(5));
				recordModel.setRating_Value(curser.getString(6));
				recordModel.setWebsite(curser.getString(7));
				recordModel.setOpeningtime(curser.getString(8));
				recordModel.setClosingtime(curser.getString(9));

				categoryDetailModelArrayList.add(recordModel);
				curser.moveToNext();
			}
		}
		curser.close();
		return categoryDetailModelArrayList;
	}

    /**
     * Removes every listing row whose COLUMN_ID equals id. Category rows and their stored totals
     * are left unchanged.
     */
    public void deleteData(String id) {

            SQLiteDatabase db = this.getWritableDatabase();
		     db.delete(TABLE_CATEGORY_WISE_LISTING, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
