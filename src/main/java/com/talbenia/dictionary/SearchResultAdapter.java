/*
 * Shows cursor rows as a bold title from column 1 over a body from column 2, with the query's
 * words highlighted in the body and links detected in it. Both texts are selectable, and every row
 * counts as enabled. The query can be given at construction or changed through setQuery; rows read
 * it the next time they are bound.
 */
package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbenia.lib.Helper;
import com.talbenia.lib.Theme;

/**
 * Displays search items
 */

public class SearchResultAdapter extends CursorAdapter
{
  public SearchResultAdapter(Context context, Cursor c)
  {
    super(context,c,0);
  }
  
  public SearchResultAdapter(Context context, Cursor c, String query)
  {
    super(context,c,0);
    setQuery(query);
  }
  
  public void setQuery(String query)
  {
    // LIKE wildcards % and _ become spaces and the result is trimmed, so "ca_t%" is highlighted as
    // "ca t".
    if (query != null)
      query = query.replace('%',' ').replace('_',' ').trim();
    this.query = query;
  }
  
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    LinearLayout view = new LinearLayout(context);
    TextView title = new TextView(context);
    view.addView(title);
    TextView body = new TextView(context);
    view.addView(body);
    int p = Helper.dpToPx(context,8);
    int h = Helper.dpToPx(context,16);
    view.setPadding(h,p,h,p);
    view.setOrientation(LinearLayout.VERTICAL);
    title.setTextSize(16);
    title.setTypeface(title.getTypeface(),Typeface.BOLD);
    // Selectable text lets the user copy part of an entry.
    title.setTextIsSelectable(true);
    body.setTextSize(14);
    body.setTextIsSelectable(true);
    // Links are found in each text as it is bound.
    body.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
    view.setTag(new SearchViewHolder(title,body));
    return view;
  }
  
  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    SearchViewHolder holder = (SearchViewHolder)view.getTag();
    holder.setTitle(cursor.getString(1));
    holder.setDetail(cursor.getString(2),query);
  }
  
  @Override
  public boolean isEnabled(int position)
  {
    // Every row counts as enabled.
    return true;
  }
  
  private static class SearchViewHolder
  {
    SearchViewHolder(TextView title, TextView body)
    {
      this.titleView = title;
      this.detailView = body;
    }
    
    void setTitle(String title)
    {
      titleView.setText(title);
    }
    
    void setDetail(String detail, String query)
    {
      // Only the body is highlighted; the title is set as plain text.
      detailView.setText(Theme.colorTextSearch(detailView.getContext(),detail,query));
    }
    
    private TextView titleView;
    private TextView detailView;
  }
  
  private String query;
}
