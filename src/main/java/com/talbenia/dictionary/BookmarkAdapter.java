/*
 * Builds and fills list rows for cursors whose columns are read by position: index 1 as the title,
 * 2 as the subtitle and 3 as the bookmark flag, which is the layout that DictionaryDb's search and
 * queryBookmarks produce. Rows start with no cursor. updateFilter supplies both the cursor and the
 * query text that bindView highlights, so the query has to be set before the cursor swap triggers
 * a rebind. Each row's views are created once in newView and reached again through a holder kept
 * in the view's tag.
 */
package com.talbenia.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

/**
 * Displays list of bookmark titles and bookmark status
 */

public class BookmarkAdapter extends CursorAdapter
{
  public BookmarkAdapter(Context context)
  {
    // No cursor yet; rows appear only after updateFilter hands one over.
    super(context,null,0);
  }
  
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    RelativeLayout view = new RelativeLayout(context);
    LinearLayout icons = new LinearLayout(context);
    // The icons group needs an id so the text block's LEFT_OF and START_OF rules below can point
    // at it.
    Helper.assignId(icons);
    RelativeLayout.LayoutParams iconsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Both left/right and start/end rules are added so the icons sit at the trailing edge in
    // left-to-right and right-to-left layouts.
    iconsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    iconsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    iconsParams.addRule(RelativeLayout.CENTER_VERTICAL);
    view.addView(icons,iconsParams);
    ImageView bookmarkIcon = new ImageView(context);
    icons.addView(bookmarkIcon);
    ImageView detailIcon = new ImageView(context);
    icons.addView(detailIcon);
    LinearLayout texts = new LinearLayout(context);
    RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    textsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    textsParams.addRule(RelativeLayout.ALIGN_PARENT_START);
    // The text block fills the space from the start edge up to the icons, so long titles are cut
    // off before they reach them.
    textsParams.addRule(RelativeLayout.LEFT_OF,icons.getId());
    textsParams.addRule(RelativeLayout.START_OF,icons.getId());
    textsParams.addRule(RelativeLayout.CENTER_VERTICAL);
    view.addView(texts,textsParams);
    TextView title = new TextView(context);
    texts.addView(title);
    TextView subtitle = new TextView(context);
    texts.addView(subtitle);
    int vp = Helper.dpToPx(context,8);
    // Start padding is 16dp and the other three sides 8dp; the relative form swaps start and end
    // in right-to-left layouts.
    ViewCompat.setPaddingRelative(view,Helper.dpToPx(context,16),vp,vp,vp);
    icons.setOrientation(LinearLayout.HORIZONTAL);
    bookmarkIcon.setImageResource(R.drawable.dictionary_bookmark);
    bookmarkIcon.setColorFilter(Theme.getColorAccent(context));
    detailIcon.setImageResource(R.drawable.dictionary_detail);
    detailIcon.setColorFilter(Theme.getColorText(context));
    // The detail arrow is flipped in right-to-left layouts.
    DrawableCompat.setAutoMirrored(detailIcon.getDrawable(),true);
    texts.setOrientation(LinearLayout.VERTICAL);
    title.setTextSize(16);
    title.setTypeface(title.getTypeface(),Typeface.BOLD);
    title.setSingleLine();
    title.setEllipsize(TextUtils.TruncateAt.END);
    subtitle.setTextSize(14);
    subtitle.setSingleLine();
    subtitle.setEllipsize(TextUtils.TruncateAt.END);
    // bindView casts the tag back to this holder, so every row built here must carry one.
    view.setTag(new BookmarkViewHolder(title,subtitle,bookmarkIcon));
    return view;
  }
  
  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    BookmarkViewHolder holder = (BookmarkViewHolder)view.getTag();
    // Positions follow the projection order _id, key, display, bookmark.
    holder.setTitleHighlight(cursor.getString(1),query);
    holder.setSubtitleHighlight(cursor.getString(2),query);
    holder.setBookmarkVisible(cursor.getInt(3));
  }
  
  public void updateFilter(Cursor data, String query)
  {
    // SQL LIKE wildcards become spaces and the result is trimmed, so the highlight looks for plain
    // words; for example "ca_t%" becomes "ca t".
    if (query != null)
      query = query.replace('%',' ').replace('_',' ').trim();
    this.query = query;
    // changeCursor closes the previous cursor and rebinds the rows, which then read the query
    // stored above.
    super.changeCursor(data);
  }
  
  private static class BookmarkViewHolder
  {
    BookmarkViewHolder(TextView titleView, TextView subtitleView, ImageView iconView)
    {
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.iconView = iconView;
    }
    
    void setTitleHighlight(String title, String query)
    {
      titleView.setText(Theme.colorTextSearch(titleView.getContext(),title,query));
    }
    
    void setSubtitleHighlight(String subtitle, String query)
    {
      subtitleView.setText(Theme.colorTextSearch(subtitleView.getContext(),subtitle,query));
    }
    
    void setBookmarkVisible(int n)
    {
      // Only the value 1 shows the icon; 0 or any other value removes it from the layout.
      iconView.setVisibility(n == 1 ? View.VISIBLE : View.GONE);
    }
    
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
  }
  
  private String query;
}
