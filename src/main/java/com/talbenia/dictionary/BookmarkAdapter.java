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
    super(context,null,0);
  }
  
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    RelativeLayout view = new RelativeLayout(context);
    LinearLayout icons = new LinearLayout(context);
    // The icons need an id so the text block can be placed to their left or start.
    Helper.assignId(icons);
    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // Both left/right and start/end rules are set so the layout also works right to left.
    lp1.addRule(RelativeLayout.ALIGN_PARENT_END);
    lp1.addRule(RelativeLayout.CENTER_VERTICAL);
    view.addView(icons,lp1);
    ImageView image1 = new ImageView(context);
    icons.addView(image1);
    ImageView image2 = new ImageView(context);
    icons.addView(image2);
    LinearLayout texts = new LinearLayout(context);
    RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lp0.addRule(RelativeLayout.ALIGN_PARENT_START);
    // Keeps the text from running under the icons, with ellipsis cutting off long titles.
    lp0.addRule(RelativeLayout.LEFT_OF,icons.getId());
    lp0.addRule(RelativeLayout.START_OF,icons.getId());
    lp0.addRule(RelativeLayout.CENTER_VERTICAL);
    view.addView(texts,lp0);
    TextView title0 = new TextView(context);
    texts.addView(title0);
    TextView title1 = new TextView(context);
    texts.addView(title1);
    int vp = Helper.dpToPx(context,8);
    ViewCompat.setPaddingRelative(view,Helper.dpToPx(context,16),vp,vp,vp);
    icons.setOrientation(LinearLayout.HORIZONTAL);
    image1.setImageResource(R.drawable.dictionary_bookmark);
    image1.setColorFilter(Theme.getColorAccent(context));
    image2.setImageResource(R.drawable.dictionary_detail);
    image2.setColorFilter(Theme.getColorText(context));
    // The detail arrow is flipped in right-to-left layouts.
    DrawableCompat.setAutoMirrored(image2.getDrawable(),true);
    texts.setOrientation(LinearLayout.VERTICAL);
    title0.setTextSize(16);
    title0.setTypeface(title0.getTypeface(),Typeface.BOLD);
    title0.setSingleLine();
    title0.setEllipsize(TextUtils.TruncateAt.END);
    title1.setTextSize(14);
    title1.setSingleLine();
    title1.setEllipsize(TextUtils.TruncateAt.END);
    view.setTag(new BookmarkViewHolder(title0,title1,image1));
    return view;
  }
  
  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    BookmarkViewHolder holder = (BookmarkViewHolder)view.getTag();
    // Column 1 is the key and column 2 the display value, both highlighted with the current query.
    holder.setTitleHighlight(cursor.getString(1),query);
    holder.setSubtitleHighlight(cursor.getString(2),query);
    // Column 3 is the bookmark flag; only the value 1 shows the icon.
    holder.setBookmarkVisible(cursor.getInt(3));
  }
  
  public void updateFilter(Cursor data, String query)
  {
    // Wildcard characters become spaces so the highlight finds the words the user typed.
    if (query != null)
      query = query.replace('%',' ').replace('_',' ').trim();
    this.query = query;
    // The query is stored before the cursor changes, so rows bound by the new cursor use the new
    // highlight.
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
      // GONE rather than INVISIBLE frees the icon's space when there is no bookmark.
      iconView.setVisibility(n == 1 ? View.VISIBLE : View.GONE);
    }
    
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
  }
  
  private String query;
}
