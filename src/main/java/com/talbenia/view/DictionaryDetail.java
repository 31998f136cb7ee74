/*
 * Shows one dictionary entry as a list of its columns, with the search text passed to the adapter.
 * The entry comes from the database named in an intent built by Dictionary's item click, or from a
 * CSV given in XML or through the setters. TalbeniaData owns the database, the entry cursor and
 * the adapter; setId loads the cursor only when a database is already set, so the database must be
 * set first. The title, subtitle, bookmark and copy helpers all do nothing or return null or false
 * until that cursor exists.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.talbenia.dictionary.DictionaryDb;
import com.talbenia.dictionary.EntryDialog;
import com.talbenia.dictionary.SearchResultAdapter;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.io.File;

public class DictionaryDetail extends LayoutAd {

    private TalbeniaView view;
    private TalbeniaData data;

    public DictionaryDetail(Context context) { super(context); }

    public DictionaryDetail(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public DictionaryDetail(Context context, int defStyleAttr) { super(context, defStyleAttr); }

    @Override
    public void initialize(AttributeSet attrs, int defStyleAttr) {
        super.initialize(attrs, defStyleAttr);
        view = new TalbeniaView(this);
        data = new TalbeniaData(this, attrs, defStyleAttr);
    }

    public TalbeniaView view() { return view; }

    public TalbeniaData data() { return data; }

    @Override
    public void onCreate() {
        super.onCreate();
        getFrame().addView(view.listView);
        view.listView.setAdapter(data.adapter);
    }

    @Override
    public boolean onBackPressed() {
        // An interstitial may be shown on every back press before the default handling.
        ad().showInterEvery();
        return super.onBackPressed();
    }

    public static class TalbeniaView {

        private Context context;
        private ListView listView;

        private TalbeniaView(DictionaryDetail detail) {
            this.context = detail.getContext();
            this.listView = new ListView(context);
        }

    }

    public static class TalbeniaData {

        private Context context;
        private DictionaryDetail detail;
        private DictionaryDb db;
        private Cursor cursor;
        private int titleColumn = 1;
        private int subtitleColumn = 2;
        private final CursorAdapter adapter;
        private long id;

        private TalbeniaData(DictionaryDetail detail, AttributeSet xml, int defStyle) {
            this.detail = detail;
            this.context = detail.getContext();
            // The cursor field is still null at this point, so the adapter starts empty until
            // setId hands it the entry cursor.
            this.adapter = new SearchResultAdapter(context, cursor);
            if (Theme.available(xml, defStyle)) setXml(xml, defStyle);
        }

        public void setXml(AttributeSet xml, int defStyle) {
            Theme theme = new Theme(context, xml, defStyle, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
            setTitleColumn(theme.getInt(R.styleable.Dictionary_titleColumn, 1));
            setSubtitleColumn(theme.getInt(R.styleable.Dictionary_subtitleColumn, 2));
            if (theme.hasValue(R.styleable.Dictionary_csv))
                setCsvResource(theme.getResourceId(R.styleable.Dictionary_csv, 0));
            theme.recycle();
        }

        private void setDb(DictionaryDb db) { this.db = db; }

        public void setIntent(Intent intent) {
            // The database is set first because setId, called two lines later, loads the entry
            // only when db is non-null.
            setDb(DictionaryDb.open(context, intent.getStringExtra("db_name")));
            // Missing extras keep the current values; a missing id falls back to 0.
            setTitleColumn(intent.getIntExtra("title", titleColumn));
            setSubtitleColumn(intent.getIntExtra("subtitle", subtitleColumn));
            setId(intent.getLongExtra("id", 0));
            setSearch(intent.getStringExtra("search"));
        }

        public void setCsvFile(File csv) { setDb(DictionaryDb.fromFile(context, csv)); }

        public void setCsvResource(int resource){ setDb(DictionaryDb.fromResource(context, resource)); }

        public CursorAdapter getAdapter() { return adapter; }

        public void setTitleColumn(int column){ titleColumn = column; }

        public void setSubtitleColumn(int column){ subtitleColumn = column; }

        public void setId(long id) {
            this.id = id;
            if (db == null) return;
            // Each row of this cursor is one column of the entry, which is why getTitle moves to a
            // row rather than reading a column.
            cursor = db.getEntryColumns(id);
            adapter.changeCursor(cursor);
        }

        public void setSearch(String query) { ((SearchResultAdapter)adapter).setQuery(query); }

        public String getTitle() {
            if (cursor == null) return null;
            // Column numbers are one-based while cursor rows are zero-based: titleColumn 1 reads
            // row 0, and the entry's text is taken from the row's third field, index 2.
            cursor.moveToPosition(titleColumn-1);
            return cursor.getString(2);
        }

        public String getSubtitle() {
            if (cursor == null) return null;
            cursor.moveToPosition(subtitleColumn-1);
            return cursor.getString(2);
        }

        public void setBookmarked(boolean enable) {
            // Bookmark changes need both a database and a loaded entry; otherwise the call does
            // nothing.
            if (db == null || cursor == null) return;
            db.setBookmark(id, enable);
        }

        public boolean isBookmarked() { return db != null && cursor != null && db.isBookmarked(id); }

        public void switchBookmark() {
            if (db == null || cursor == null) return;
            db.toggleBookmark(id);
        }

        public void copy() {
            if (db == null || cursor == null) return;
            EntryDialog.copyToClipboard(detail.getContext(), cursor);
        }

    }

}
