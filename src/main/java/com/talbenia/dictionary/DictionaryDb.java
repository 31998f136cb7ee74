/*
 * Turns a delimited text file or raw resource into an SQLite database, then serves searches,
 * bookmarks and entry details from it. Each source maps to a database file named from its name and
 * its available byte count. open, fromResource and fromFile use that name to find an earlier
 * import, while importResource and importFile either reuse that file or start a background
 * ImportTask. The import reads the first record as headers into a [column] table and builds a
 * [data] table of TEXT columns named column_1 to column_n plus a bookmark flag. It reports to an
 * ImportListener on the UI thread, and later queries address dictionary columns by that 1-based
 * number.
 */
package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.talbenia.lib.Helper;
import com.talbenia.lib.RawStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Dictionary SQlite Database Manager
 */

public class DictionaryDb
{
  /**
   * Listen to importing dictionary file progress
   */
  
  public static interface ImportListener
  {
    /**
     * Called with whole percentages, and only when the value has changed.
     */
    void onProgress(int percent);
    
    /**
     * Receives the open database, either after a finished import or at once when the database file
     * already exists.
     */
    void onImported(DictionaryDb dictionary);
    
    void onError(Exception ex);
  }
  
  /**
   * Import dictionary DB in separate thread
   */
  
  private static class ImportTask extends AsyncTask<Void,Object,DictionaryDb>
  {
    private ImportTask(String tableName, InputStream stream, char separator, File databaseFile,
        ImportListener listener)
    {
      this.tableName = tableName;
      this.stream = stream;
      this.separator = separator;
      this.databaseFile = databaseFile;
      this.listener = listener;
    }
    
    private void updateProgress(int available, int total)
    {
      final int previousPercent = lastPercent;
      // Progress is the share of bytes already consumed: 250 available out of 1000 gives (1000 -
      // 250) * 100 / 1000 = 75.
      lastPercent = (total - available) * 100 / total;
      // Publishing only on a change keeps UI callbacks to about one per percent.
      if (lastPercent != previousPercent)
        publishProgress(lastPercent);
    }
    
    @Override
    protected void onProgressUpdate(Object... objects)
    {
      super.onProgressUpdate(objects);
      // Errors travel through the same progress channel so onError runs on the UI thread; any
      // other object is a percent.
      if (objects[0] instanceof Exception)
        listener.onError((Exception)objects[0]);
      else
        listener.onProgress((Integer)objects[0]);
    }
    
    @Override
    protected DictionaryDb doInBackground(Void... voids)
    {
      try
      {
        if (stream instanceof RawStream) ((RawStream)stream).initialize();
        final int count = stream.available();  // must be after initialization
        final CsvReader reader = new CsvReader(new InputStreamReader(stream),separator);
        final String[] headers = reader.readRecord();
        
        // Any older file at this path is removed so the import writes into a new empty database.
        databaseFile.getParentFile().mkdirs();
        databaseFile.delete();
        databaseFile.createNewFile();
        
        final DictionaryDb db = new DictionaryDb(tableName,
            SQLiteDatabase.openOrCreateDatabase(databaseFile,null));
        
        try
        {
          // Table creation and all inserts share one transaction, so a failure or cancel leaves
          // nothing committed.
          db.db.beginTransaction();
          db.db.execSQL("CREATE TABLE IF NOT EXISTS [column] ([_id)] INTEGER PRIMARY KEY AUTOINCREMENT, "
              + "[column] TEXT)");
          
          StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS [data] ("
              + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, ");
          
          StringBuilder insertColumns = new StringBuilder("INSERT INTO [data] (");
          StringBuilder insertValues = new StringBuilder("VALUES (");
          
          // Each header becomes a row in [column], and its order gives column_1, column_2 and so
          // on, plus one TEXT column in [data].
          for (int i = 0; i < headers.length && !isCancelled(); i++)
          {
            db.db.execSQL("INSERT INTO [column] ([column]) VALUES (?)",new Object[]{headers[i]});
            
            final String column = "column_" + (i + 1);
            create.append("[").append(column).append("] TEXT, ");
            insertColumns.append("[").append(column).append("], ");
            insertValues.append("?, ");
            
            updateProgress(stream.available(),count);
          }
          // bookmark is left out of the insert list, so imported rows start with no bookmark
          // value.
          create.append("[bookmark] INT)");
          db.db.execSQL(create.toString());
          
          // Drops the trailing ", " left after the last column.
          insertColumns.delete(insertColumns.length() - 2,insertColumns.length());
          insertValues.delete(insertValues.length() - 2,insertValues.length());
          
          // With three headers this gives INSERT INTO [data] ([column_1], [column_2], [column_3])
          // VALUES (?, ?, ?).
          final String sql = insertColumns + ") " + insertValues + ")";
          
          while (!isCancelled())
          {
            String[] row = reader.readRecord();
            if (row == null) break;
            
            // Record fields are bound to the placeholders in order.
            db.db.execSQL(sql,row);
            
            updateProgress(stream.available(),count);
          }
          // A cancelled import is rolled back and its file deleted, so it is never taken for a
          // finished dictionary.
          if (isCancelled())
            throw new CancellationException();
          
          // Forces the final report to 100% even if the stream still reports bytes available.
          updateProgress(0,count);  // 100%
          
          db.db.setTransactionSuccessful();
          db.db.endTransaction();
          
          return db;
        }
        catch (Exception ex)
        {
          // Ending without setTransactionSuccessful rolls the work back; the exception is rethrown
          // so the outer handler deletes the file and reports it.
          db.db.endTransaction();
          db.db.close();
          throw ex;
        }
      }
      catch (Exception ex)
      {
        // The listener gets the error through publishProgress, and the null result makes
        // onPostExecute skip onImported.
        databaseFile.delete();
        publishProgress(ex);
      }
      return null;
    }
    
    @Override
    protected void onPostExecute(DictionaryDb database)
    {
      super.onPostExecute(database);
      if (database != null)
        listener.onImported(database);
    }
    
    private final String tableName;
    private final InputStream stream;
    private final File databaseFile;
    private final char separator;
    private final ImportListener listener;
    
    /**
     * Starts at 0, so a first reading of 0% is not published.
     */
    private int lastPercent;
  }
  
  /**
   * Open the already imported dictionary DB of a local resource
   */
  
  public static DictionaryDb fromResource(Context context, int resourceId)
  {
    final String fileName = context.getResources().getResourceEntryName(resourceId);
    final RawStream stream = new RawStream(context,resourceId);
    return fromStream(context,fileName,stream);
  }
  
  /**
   * Open the already imported dictionary DB of a local file
   */
  
  public static DictionaryDb fromFile(Context context, File file)
  {
    final String fileName = file.getName();
    FileInputStream stream = null;
    try
    {
      stream = new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
      // silently fail
    }
    // If the file cannot be opened, the stream stays null and fromStream names the database with
    // length 0.
    return fromStream(context,fileName,stream);
  }
  
  private static DictionaryDb fromStream(Context context, String fileName, InputStream stream)
  {
    int length = 0;
    
    try
    {
      // The stream is read only for its size and then closed; a null stream leaves length at 0.
      length = stream.available();
      stream.close();
    }
    catch (IOException | NullPointerException e)
    {
      // silently fail
    }
    
    // A source named words with 52000 bytes available maps to words.52000.db, the same name
    // importStream builds.
    return open(context,fileName + "." + length + ".db");
  }
  
  /**
   * Open existing imported dictionary
   */
  
  public static DictionaryDb open(Context context, String name)
  {
    File file = context.getDatabasePath(name);
    try
    {
      // A missing file takes the same path as a database that fails to open, so the caller gets
      // null and no empty database is created.
      if (!file.exists())
        throw new SQLiteException();
      return new DictionaryDb(name,SQLiteDatabase.openOrCreateDatabase(file,null));
    }
    catch (SQLiteException ex)
    {
      // silently fail
    }
    return null;
  }
  
  /**
   * Import dictionary from a local resource
   */
  
  public static void importResource(Context context, int resourceId, char separator,
      ImportListener listener)
  {
    String fileName = context.getResources().getResourceEntryName(resourceId);
    RawStream stream = new RawStream(context,resourceId);
    importStream(context,fileName,stream,separator,listener);
  }
  
  /**
   * Import dictionary from a local file
   */
  
  public static void importFile(Context context, File file, char separator, ImportListener listener)
  {
    String fileName = file.getName();
    FileInputStream stream;
    
    try
    {
      stream = new FileInputStream(file);
    }
    catch (FileNotFoundException e)
    {
      listener.onError(e);
      return;
    }
    
    importStream(context,fileName,stream,separator,listener);
  }
  
  private static void importStream(Context context, String fileName, InputStream stream,
      char separator, ImportListener listener)
  {
    int length = 0;
    
    try
    {
      length = stream.available();
    }
    catch (IOException e)
    {
      listener.onError(e);
      return;
    }
    
    // The name matches the one fromStream builds, so a source whose size differs is imported again
    // into a new file.
    String tableName = fileName + "." + length + ".db";
    
    File databaseFile = context.getDatabasePath(tableName);
    
    try
    {
      if (!databaseFile.exists())
        throw new SQLiteException();
      
      DictionaryDb database = new DictionaryDb(tableName,
          SQLiteDatabase.openOrCreateDatabase(databaseFile,null));
      
      // An existing database is reported synchronously, on the caller's thread, before this method
      // returns.
      listener.onProgress(100);
      listener.onImported(database);   // already imported
    }
    catch (SQLiteException ex)
    {
      // One import runs at a time: a newer request cancels the running one, whose transaction is
      // then rolled back, and replaces it.
      if (activeImport != null)
      {
        activeImport.cancel(true);
        activeImport = null;
      }
      activeImport = new ImportTask(tableName,stream,separator,databaseFile,listener);
      activeImport.execute(new Void[0]);
    }
  }
  
  /**
   * Search dictionary entries whose columns contain the query words
   *
   * @param query      search string
   * @param columns    columns to search (column index starts from 1), or null to search all columns
   * @param joinColumn key column, also used for sorting (column index starts from 1)
   * @param colorSpanColumn     display column (column index starts from 1)
   * @return cursor to at most 100 matched lines, or null if the query is empty
   */
  
  public Cursor search(String query, int[] columns, int joinColumn, int colorSpanColumn)
  {
    if (Helper.empty(query))
      return null;
    
    boolean allColumns = true;
    String column_join = "column_" + joinColumn;
    String[] projection = {"_id", column_join, "column_" + colorSpanColumn, "bookmark"};
    // With no column list, an array of the column count is made only for its length, and the loop
    // below numbers the columns 1 to n itself.
    if (columns == null)
      columns = new int[columnCount()];
    else
      allColumns = false;
    String[] selectionArgs = new String[columns.length];
    StringBuilder selection = new StringBuilder();
    // Rows with an empty key or display value are left out.
    selection.append("column_").append(joinColumn).append(" <> '' AND ");
    selection.append("column_").append(colorSpanColumn).append(" <> '' AND (");
    // Spaces become wildcards, so the words match in order with anything between them: "red apple"
    // becomes "%red%apple%".
    String search = "%" + query.replace(' ','%') + "%";
    
    for (int i = 0; i < columns.length; i++)
    {
      String column = "column_" + columns[i];
      if (allColumns)
        column = "column_" + (i + 1);
      selection.append("[").append(column).append("] LIKE ? OR ");
      selectionArgs[i] = search;
    }
    // Removes the trailing " OR " (four characters) before closing the parenthesis.
    selection.delete(selection.length() - 4,selection.length());
    selection.append(")");
    // The projection order _id, key, display, bookmark is what BookmarkAdapter reads by position;
    // results are sorted by the key column and capped at 100.
    return db.query("data",projection,selection.toString(),selectionArgs,null,null,column_join,"100");
  }
  
  /**
   * Toggle bookmark entry status
   *
   * @param id entry id
   */
  
  public void toggleBookmark(long id)
  {
    // Any value other than 1, including the empty value of a row that was never bookmarked,
    // becomes 1.
    db.execSQL("UPDATE [data] SET [bookmark] = CASE WHEN [bookmark] = 1 THEN 0 ELSE 1 END WHERE [_id] = "
        + id);
  }
  
  /**
   * Update bookmark entry status
   *
   * @param id entry id
   */
  
  public void setBookmark(long id, boolean bookmarked)
  {
    db.execSQL(
        "UPDATE [data] SET [bookmark] = " + (bookmarked ? 1 : 0) + " WHERE [_id] = " + id);
  }
  
  /**
   * Get bookmark entry status
   *
   * @param id entry id
   */
  
  public boolean isBookmarked(long id)
  {
    // Reads the flag of the first matching row; only the value 1 counts as bookmarked.
    Cursor c = db.query("data",new String[]{"bookmark"},"_id = " + id,null,null,null,null);
    c.moveToFirst();
    boolean b = (c.getInt(0) == 1);
    c.close();
    return b;
  }
  
  /**
   * Query bookmarked entry from table
   *
   * @param key key column
   * @param value display column
   * @return cursor to matched lines
   */
  
  public Cursor queryBookmarks(int key, int value)
  {
    String keyColumn = "column_" + key;
    String[] projection = {"_id", keyColumn, "column_" + value, "bookmark"};
    String selection = "bookmark = 1";
    return db.query("data",projection,selection,null,null,null,keyColumn);
  }
  
  /**
   * Query all entry columns data on entry id
   *
   * @param id entry id
   * @return cursor to matched lines
   */
  
  public Cursor getEntryColumns(long id)
  {
    // Rows of [column] come in the order the import wrote the headers, which matches column_1
    // onward in [data].
    Cursor titles = db.query("column",null,null,null,null,null,null);
    Cursor entry = db.query("data",null,"_id = " + id,null,null,null,null);
    entry.moveToFirst();
    MatrixCursor cursor = new MatrixCursor(new String[]{"_id","column","data"});
    for (int i = 0; i < titles.getCount(); i++)
    {
      titles.moveToPosition(i);
      String value = entry.getString(i + 1);   // hidden first entry ID
      // Blank or missing values are skipped, so the result can have fewer rows than the dictionary
      // has columns; each kept row pairs the header's id and name with the entry's value.
      if (value != null && value.trim().length() > 0)
        cursor.addRow(new Object[]{titles.getInt(0),titles.getString(1),value});
    }
    titles.close();
    entry.close();
    return cursor;
  }
  
  /**
   * Get number of columns in dictionary
   *
   * @return number of columns in dictionary
   */
  
  public int columnCount()
  {
    return getColumns().size();
  }
  
  /**
   * Get columns of dictionary
   *
   * @return columns of dictionary
   */
  
  public List<String> getColumns()
  {
    // The header list is loaded on the first call and cached; later calls return the same list.
    if (columns != null)
      return columns;
    
    Cursor cursor = db.query("column",new String[]{"column"},null,null,null,null,null);
    columns = new ArrayList<>();
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      columns.add(cursor.getString(0));
      cursor.moveToNext();
    }
    cursor.close();
    return columns;
  }
  
  public String getName()
  {
    return name;
  }
  
  private DictionaryDb(String name, SQLiteDatabase db)
  {
    this.name = name;
    this.db = db;
  }
  
  private final String name;
  private final SQLiteDatabase db;
  private List<String> columns;
  
  /**
   * Shared by every caller of importStream so that a new import can cancel the one before it.
   */
  private static ImportTask activeImport;
}
