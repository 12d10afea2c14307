/*
 * Keeps lobby entries in one SQLite table, LOBBY_INFO, whose rows hold a keyName primary key plus
 * the text columns dongNum, hoNum, password and eKeyNum. Each method opens the database, runs one
 * statement, and closes the cursor and then the database, so no connection is held between calls.
 * getLobbyInfo and printLobbyName pass every row to the listener from the five-argument
 * constructor. The one-argument constructor leaves that listener null, so those two methods then
 * read rows without reporting them.
 */
package com.landario.lobby;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landario.common.Log;

import java.util.ArrayList;

public class DBAccessManager extends SQLiteOpenHelper {

    /**
     * Receives one callback per row from getLobbyInfo and printLobbyName; when it is null, those
     * callbacks are skipped.
     */
    private QueryResultListener listener;

    public DBAccessManager(Context context) {
        super(context, "LOBBY_INFO.db", null, 1);
    }

    public DBAccessManager(Context context, String name,
                    SQLiteDatabase.CursorFactory factory,
                    int version, QueryResultListener listener) {
        super(context, "LOBBY_INFO.db", null, 1);
        this.listener = listener;
    }

    // 최초에 DB를 만들 때 한 번만 호출
    @Override
    public void onCreate(SQLiteDatabase db) {

        // LOBBY_INFO 테이블 생성
        db.execSQL("CREATE TABLE LOBBY_INFO( keyName TEXT PRIMARY KEY, " +
                                           "dongNum TEXT, hoNum TEXT, " +
                                           "password TEXT, eKeyNum TEXT)");
    }

    // LOBBY_INFO 테이블에서 keyName와 일치하는 값을 가진 행 갯수를 반환하시오
    public int onLike(String keyValue) {

        String sql = String.format("SELECT keyName from %s where keyName = ?", "LOBBY_INFO");
        SQLiteDatabase db = getWritableDatabase();  // 읽고 쓰기가 가능하게 DB 열기
        // String.valueOf on a null String yields the text "null", so a null key searches for a row
        // keyed "null" rather than failing.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(keyValue)});      // DB에  쿼리문 날리기
        // keyName is the primary key, so the count is only ever 0 or 1 and works as an existence
        // test.
        int count = cursor.getCount();              // 쿼리 결과인 커서의 개수 구하기
        cursor.close();
        db.close();

        if (count > 0) Log.d("keyValue=" + keyValue + ", count=" + count);

        return count;
    }

    // LOBBY_INFO 테이블에서 eKeyNum 해당 컬럼 값을 반환하시오
    public String getEKeyValue() {

        String eKey = "";
        SQLiteDatabase db = getReadableDatabase();  // 읽기만 가능하게 DB 열기
        // DB에  쿼리문 날리기
        Cursor cursor = db.rawQuery("select * from LOBBY_INFO", null);
        // Only the last row read survives the loop, so with several rows the result is the eKeyNum
        // of whichever row SQLite returns last, and with no rows the initial value is returned.
        // Index 4 is eKeyNum by the CREATE TABLE column order.
        while (cursor.moveToNext()) {
            eKey = cursor.getString(4);
        }
        cursor.close();
        db.close();
        Log.d("eKey=" + eKey);
        return eKey;
    }

    public int onCount() {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from LOBBY_INFO", null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        Log.d("count=" + count);

        return count;
    }

    public ArrayList<String> getLobbyList() {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> keyValue = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from LOBBY_INFO", null);
        String key;
        while (cursor.moveToNext()) {
            // Each keyName gets the Constants.CMX_LOB prefix. The list follows SQLite's row order
            // because no ORDER BY is given, and it is empty when the table is.
            key = Constants.CMX_LOB + cursor.getString(0);
            keyValue.add(key);
        }
        cursor.close();
        db.close();
        return keyValue;
    }

    public String[] openLobbyInfo(String keyValue) {

        SQLiteDatabase db = getReadableDatabase();
        // Slots 0 to 4 follow the columns keyName, dongNum, hoNum, password, eKeyNum. When no row
        // matches, every slot stays null, so callers must test the entries, since the array itself
        // is never null.
        String [] infoData = new String[5];
        Cursor cursor;
        String sql = String.format("select * from %s where keyName = ?", "LOBBY_INFO");
        cursor = db.rawQuery(sql, new String[]{String.valueOf(keyValue)});
        while (cursor.moveToNext()) {
            infoData[0] = cursor.getString(0);
            infoData[1] = cursor.getString(1);
            infoData[2] = cursor.getString(2);
            infoData[3] = cursor.getString(3);
            infoData[4] = cursor.getString(4);
        }
        cursor.close();
        db.close();
        return infoData;
    }


    // DB 버전이 올라갔을 때 호출 됨.

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    // keyName 이 일치하는 행의 password 갱신
    public void onUpdate(String keyValue, String pwd)
    {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format("update %s set password = ?" +
                        " where keyName = ?", "LOBBY_INFO");
        // A key with no matching row updates nothing and raises no error.
        db.execSQL(query, new Object[]{String.valueOf(pwd), String.valueOf(keyValue)});
        db.close();
    }


    // table 전체 정보 열람
    public void getLobbyInfo ()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        String [] infoData = new String[5];
        cursor = db.rawQuery("select * from LOBBY_INFO", null);
        // The index starts at 0 for the first row and advances only when a listener is set.
        // Reusing one array across rows does not alter values already delivered, because each is
        // passed as its own String argument.
        int i = 0;
        while (cursor.moveToNext())
        {
            infoData[0] = cursor.getString(0);
            infoData[1] = cursor.getString(1);
            infoData[2] = cursor.getString(2);
            infoData[3] = cursor.getString(3);
            infoData[4] = cursor.getString(4);

            if (this.listener != null)
                listener.OnQueryResult(i++, infoData[0], infoData[1], infoData[2], infoData[3], infoData[4]);
        }
        cursor.close();
        db.close();
    }

    /**
     * Performs the same full-table walk and listener callbacks as getLobbyInfo, with the same
     * indexing.
     */
    public void printLobbyName() {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        String [] infoData = new String[5];
        cursor = db.rawQuery("select * from LOBBY_INFO", null);
        int i = 0;
        while (cursor.moveToNext()) {
            infoData[0] = cursor.getString(0);
            infoData[1] = cursor.getString(1);
            infoData[2] = cursor.getString(2);
            infoData[3] = cursor.getString(3);
            infoData[4] = cursor.getString(4);
            if (this.listener != null)
                listener.OnQueryResult(i++, infoData[0], infoData[1], infoData[2], infoData[3], infoData[4]);
        }
        cursor.close();
        db.close();
    }


    // keyName 이 일치하는 행 삭제
    public void onDelete(String keyValue) {

        SQLiteDatabase db = getWritableDatabase();
        Log.i(keyValue);
        String query = String.format("delete from %s where keyName = ?", "LOBBY_INFO");
        // Deleting a key that has no row changes nothing.
        db.execSQL(query, new Object[]{String.valueOf(keyValue)});
        db.close();
    }

    // 전체 데이터 삭제
    public void onDeleteAll() {

        Log.i();
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format("delete from %s ","LOBBY_INFO");
        // Removes every row but keeps the table, so later inserts work without onCreate running
        // again.
        db.execSQL(query);
        db.close();
    }

    // 데이터 insert
    public void onInsert(String lobbyNum, String dongNum, String hoNum, String pwd, String eKeyNum) {

        SQLiteDatabase db = getWritableDatabase();
        // 읽고 쓰기가 가능하게 DB 열기

        String query =  "INSERT INTO " + "LOBBY_INFO" +
                        " VALUES(?,?,?,?,?)";
        // Values bind in column order with lobbyNum as keyName. Because keyName is the primary
        // key, inserting an existing lobbyNum makes execSQL throw an SQLException and leaves the
        // table unchanged.
        db.execSQL(query, new Object[]{String.valueOf(lobbyNum), String.valueOf(dongNum), String.valueOf(hoNum),
                String.valueOf(pwd), String.valueOf(eKeyNum)});
        db.close();
    }

}
