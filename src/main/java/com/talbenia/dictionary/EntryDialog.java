/*
 * Builds a dialog that lists every non-empty column of one dictionary entry and is titled with the
 * value of a chosen column, with buttons to copy the entry, toggle its bookmark or cancel. The
 * entry cursor from DictionaryDb.getEntryColumns serves both the list, through
 * SearchResultAdapter, and the copy action. Subclasses supply onClosed, which runs whenever the
 * dialog is dismissed.
 */
package com.talbenia.dictionary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

/**
 * Bookmark entry dialog
 */

public abstract class EntryDialog extends AlertDialog.Builder implements
    DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener
{
  protected EntryDialog(@NonNull Context context, DictionaryDb db, long entryId, int titleColumn, String query, String ok)
  {
    super(context);
    this.db = db;
    this.entryId = entryId;
    this.cursor = db.getEntryColumns(entryId);
    // Columns are counted from 1 while the cursor starts at 0, so column 1 selects the first row.
    this.cursor.moveToPosition(titleColumn - 1);
    setTitle(this.cursor.getString(2));
    setAdapter(new SearchResultAdapter(context,this.cursor,query),null);
    setPositiveButton(android.R.string.copy,this);
    // The neutral button carries the caller's label and toggles the bookmark; cancel has no
    // handler and only closes the dialog.
    setNeutralButton(ok,this);
    setNegativeButton(android.R.string.cancel,null);
    setOnDismissListener(this);
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    onClosed();
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    switch (id)
    {
      case DialogInterface.BUTTON_NEUTRAL:
        db.toggleBookmark(entryId);
        break;
      case DialogInterface.BUTTON_POSITIVE:
        // The constructor's cursor is reused, so the copied text holds the same rows the dialog
        // shows.
        copyToClipboard(getContext(),cursor);
        break;
    }
  }
  
  public static void copyToClipboard(Context context, Cursor cursor)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cursor.getCount(); i++)
    {
      cursor.moveToPosition(i);
      // Each line is "column: value" taken from positions 1 and 2 of the cursor; after a blank
      // line comes a store link built from the app's package name.
      sb.append(cursor.getString(1)).append(": ").append(cursor.getString(2)).append("\n");
    }
    final String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    sb.append("\n").append(url);
    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(),sb.toString()));
  }
  
  public abstract void onClosed();
  
  private DictionaryDb db;
  private long entryId;
  private Cursor cursor;
}
