/*
 * Robolectric tests for the CSV dictionary: imports of a raw resource or a file into a database,
 * with progress, reuse of an earlier import, errors and a replaced import. They also cover search,
 * highlighting and links in the adapters, bookmarks, and the entry dialog and DictionaryDetail,
 * which both copy an entry to the clipboard. The words resource has the columns word, meaning and
 * example. Imports run inline and report through the main looper, so each import is followed by
 * idleMainLooper before its listener is read.
 */
package com.talbenia.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbenia.lib.R;
import com.talbenia.view.DictionaryDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest
{
  /**
   * Expected clipboard text for apple: one line per column as header, colon and value, then a
   * blank line, then the app's store link.
   */
  private static final String COPY = "word: apple\nmeaning: a red fruit, sweet\nexample: An apple a day\n\n"
      + "https://play.google.com/store/apps/details?id=com.talbenia.example";

  private Activity activity;

  private static class Listener implements DictionaryDb.ImportListener
  {
    final List<Integer> progress = new ArrayList<>();
    DictionaryDb db;
    Exception error;

    @Override
    public void onProgress(int percent) { progress.add(percent); }

    @Override
    public void onImported(DictionaryDb dictionary) { db = dictionary; }

    @Override
    public void onError(Exception ex) { error = ex; }
  }

  @Before
  public void setUp()
  {
    // The import runs at once on this thread; its results still arrive through the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    activity = Robolectric.setupActivity(Activity.class);
  }

  /**
   * Imports the words resource with a comma separator and fails the test on any import error.
   */
  private DictionaryDb importWords()
  {
    Listener listener = new Listener();
    DictionaryDb.importResource(activity,R.raw.words,',',listener);
    ShadowLooper.idleMainLooper();
    assertNull(listener.error);
    return listener.db;
  }

  private File write(String name, String text) throws IOException
  {
    File file = new File(activity.getCacheDir(),name);
    // The writer is closed before the path is returned, so the import reads the whole text.
    try (FileWriter writer = new FileWriter(file)) { writer.write(text); }
    return file;
  }

  private long idOf(DictionaryDb db, String word)
  {
    // Takes column 0 of the first hit as the entry id; a word with no hit fails the test instead
    // of yielding a bad id.
    try (Cursor cursor = db.search(word,new int[]{1},1,2))
    {
      assertTrue(cursor.moveToFirst());
      return cursor.getLong(0);
    }
  }

  @Test
  public void importsAResourceAndAFileWithProgressAndReusesTheImport() throws IOException
  {
    Listener listener = new Listener();
    DictionaryDb.importResource(activity,R.raw.words,',',listener);
    ShadowLooper.idleMainLooper();
    assertNotNull(listener.db);
    // The last progress value is 100, and the three header columns give columnCount 3.
    assertEquals(100,(int)listener.progress.get(listener.progress.size() - 1));
    assertEquals(3,listener.db.columnCount());

    // The quoted separator stays in its field and the record over two lines is whole.
    Cursor entry = listener.db.getEntryColumns(idOf(listener.db,"book"));
    // getEntryColumns gives one row per column: row 1 is the meaning column, and field 2 of that
    // row holds its text.
    entry.moveToPosition(1);
    assertEquals("pages bound\ntogether",entry.getString(2));
    entry = listener.db.getEntryColumns(idOf(listener.db,"apple"));
    entry.moveToPosition(1);
    assertEquals("a red fruit, sweet",entry.getString(2));

    // A second import of the same source opens the database at once.
    Listener again = new Listener();
    DictionaryDb.importResource(activity,R.raw.words,',',again);
    // The listener is already filled before any looper idle, with a single progress value.
    assertEquals(listener.db.getName(),again.db.getName());
    assertEquals("[100]",again.progress.toString());

    Listener fromFile = new Listener();
    // With ';' as the separator, the quoted "a star; ours" stays one field, so a search for star
    // finds exactly one entry.
    DictionaryDb.importFile(activity,write("semi.csv","word;meaning\nsun;\"a star; ours\"\n"),';',fromFile);
    ShadowLooper.idleMainLooper();
    assertEquals(100,(int)fromFile.progress.get(fromFile.progress.size() - 1));
    assertEquals(1,fromFile.db.search("star",null,1,2).getCount());
  }

  @Test
  public void aRowWithTooManyFieldsEndsInErrorAndLeavesNoDatabase() throws IOException
  {
    Listener listener = new Listener();
    // The moon row has three fields against a two-field header, which makes the import fail.
    File csv = write("bad.csv","word,meaning\nsun,a star\nmoon,a satellite,extra\n");
    DictionaryDb.importFile(activity,csv,',',listener);
    ShadowLooper.idleMainLooper();
    assertNotNull(listener.error);
    assertNull(listener.db);
    // Database files are named by source name, byte length and .db, so this is where a partial
    // import would have been left.
    assertFalse(activity.getDatabasePath("bad.csv." + csv.length() + ".db").exists());
  }

  @Test
  public void anImportReplacedByANewRequestLeavesNoPartialDictionary() throws Exception
  {
    final File other = write("other.csv","word,meaning\nsea,salt water\n");
    final Listener second = new Listener();
    byte[] csv = "word,meaning\nsun,a star\nmoon,a satellite\n".getBytes("UTF-8");
    // The new request comes once the first import has stored its first row.
    InputStream stream = new ByteArrayInputStream(csv)
    {
      // Counts calls to available(); the fifth call starts the competing import.
      int calls;

      @Override
      public synchronized int available()
      {
        if (++calls == 5)
        {
          DictionaryDb.importFile(activity,other,',',second);
          // The cancel interrupts the thread that runs the import, here the test's own.
          Thread.interrupted();
        }
        return super.available();
      }
    };
    // importStream is private and static, so it is reached by reflection and invoked with a null
    // receiver; first.csv is the name its database file would take.
    Method importStream = DictionaryDb.class.getDeclaredMethod("importStream",Context.class,String.class,
        InputStream.class,char.class,DictionaryDb.ImportListener.class);
    importStream.setAccessible(true);
    Listener first = new Listener();
    importStream.invoke(null,activity,"first.csv",stream,',',first);
    ShadowLooper.idleMainLooper();
    // The replaced import ends silently: first gets neither a database nor an error and its file
    // cannot be opened, while second completes.
    assertNotNull(second.db);
    assertNull(first.db);
    assertNull(first.error);
    assertNull(DictionaryDb.open(activity,"first.csv." + csv.length + ".db"));
  }

  @Test
  public void aMissingCsvFileOpensNoDictionary()
  {
    DictionaryDetail detail = new DictionaryDetail(activity);
    detail.data().setCsvFile(new File(activity.getCacheDir(),"missing.csv"));
    detail.data().setId(1);
    // A missing CSV gives the detail no database, so the title is null.
    assertNull(detail.data().getTitle());
  }

  @Test
  public void aWebAddressInAnEntryIsALink() throws IOException
  {
    Listener listener = new Listener();
    DictionaryDb.importFile(activity,write("links.csv","word,site\nsun,see https://example.com/sun\n"),',',listener);
    ShadowLooper.idleMainLooper();
    Cursor entry = listener.db.getEntryColumns(idOf(listener.db,"sun"));
    // Position 1 is the site column; child 1 of the row holds its value text.
    ViewGroup row = (ViewGroup)new SearchResultAdapter(activity,entry,"sun").getView(1,null,new FrameLayout(activity));
    Spanned site = (Spanned)((TextView)row.getChildAt(1)).getText();
    URLSpan[] links = site.getSpans(0,site.length(),URLSpan.class);
    assertEquals(1,links.length);
    // Only the address becomes a link; the word see before it stays plain text.
    assertEquals("https://example.com/sun",links[0].getURL());
  }

  @Test
  public void searchResultsAreBoundWithTheQueryHighlighted()
  {
    DictionaryDb db = importWords();
    BookmarkAdapter adapter = new BookmarkAdapter(activity);
    // The last two search arguments pick the title and subtitle columns, counted from 1: 1 gives
    // apple from word, and 2 gives the meaning text that carries the highlights.
    adapter.updateFilter(db.search("red%fruit",null,1,2),"red%fruit");
    assertEquals(1,adapter.getCount());

    ViewGroup row = (ViewGroup)adapter.getView(0,null,new FrameLayout(activity));
    ViewGroup texts = (ViewGroup)row.getChildAt(1);
    assertEquals("apple",((TextView)texts.getChildAt(0)).getText().toString());
    Spanned subtitle = (Spanned)((TextView)texts.getChildAt(1)).getText();
    ForegroundColorSpan[] spans = subtitle.getSpans(0,subtitle.length(),ForegroundColorSpan.class);
    assertEquals(2,spans.length);
    assertEquals("red",subtitle.subSequence(subtitle.getSpanStart(spans[0]),subtitle.getSpanEnd(spans[0])).toString());
    assertEquals(0xffff4081,spans[0].getForegroundColor());
    // No bookmark icon on a row that is not bookmarked
    assertEquals(View.GONE,((ViewGroup)row.getChildAt(0)).getChildAt(0).getVisibility());

    // A blank query gives null rather than an empty cursor.
    assertNull(db.search(" ",null,1,2));
  }

  @Test
  public void bookmarksAreToggledAndSet()
  {
    DictionaryDb db = importWords();
    long apple = idOf(db,"apple");
    long cat = idOf(db,"cat");
    // Toggling an unmarked entry marks it, while setBookmark sets the state outright.
    db.toggleBookmark(apple);
    db.setBookmark(cat,true);
    // The two bookmarks come back with apple first, its word in column 1.
    Cursor bookmarks = db.queryBookmarks(1,2);
    assertEquals(2,bookmarks.getCount());
    bookmarks.moveToFirst();
    assertEquals("apple",bookmarks.getString(1));

    db.toggleBookmark(apple);
    db.setBookmark(cat,false);
    assertFalse(db.isBookmarked(apple));
    assertEquals(0,db.queryBookmarks(1,2).getCount());
  }

  @Test
  public void entryDialogCopiesAndBookmarks()
  {
    DictionaryDb db = importWords();
    long apple = idOf(db,"apple");
    final boolean[] closed = {false};
    // After the id, 1 is the title column and fruit the search; the anonymous subclass records
    // onClosed.
    AlertDialog dialog = new EntryDialog(activity,db,apple,1,"fruit","Bookmark")
    {
      @Override
      public void onClosed() { closed[0] = true; }
    }.show();
    assertEquals("apple",shadowOf(dialog).getTitle().toString());
    assertEquals(3,dialog.getListView().getAdapter().getCount());

    // The neutral button bookmarks the entry and closes the dialog, so the dialog is shown again
    // before the positive button copies.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(db.isBookmarked(apple));
    assertTrue(closed[0]);

    dialog.show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(COPY,clipboard().getPrimaryClip().getItemAt(0).getText().toString());
  }

  private ClipboardManager clipboard()
  {
    return (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  @Test
  public void detailReadsTheExtrasThatDictionarySends()
  {
    DictionaryDb db = importWords();
    long apple = idOf(db,"apple");
    // The extras of Dictionary's item click
    Intent intent = new Intent(activity,Activity.class);
    intent.putExtra("db_name",db.getName());
    intent.putExtra("title",1);
    intent.putExtra("subtitle",3);
    intent.putExtra("id",apple);
    intent.putExtra("search","fruit");

    DictionaryDetail detail = new DictionaryDetail(activity);
    detail.data().setIntent(intent);
    assertEquals("apple",detail.data().getTitle());
    assertEquals("An apple a day",detail.data().getSubtitle());
    assertEquals(3,detail.data().getAdapter().getCount());

    assertFalse(detail.data().isBookmarked());
    detail.data().switchBookmark();
    assertTrue(detail.data().isBookmarked());
    assertTrue(db.isBookmarked(apple));

    detail.data().copy();
    assertEquals(COPY,clipboard().getPrimaryClip().getItemAt(0).getText().toString());
  }
}
