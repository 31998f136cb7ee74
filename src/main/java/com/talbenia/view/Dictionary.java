/*
 * Embeds a searchable dictionary screen in an ad-hosting layout: a rounded search box with a
 * voice/clear button and a thin progress bar sits above a list of results or bookmarks.
 * TalbeniaView owns the child widgets, TalbeniaData holds settings read from XML or setters plus
 * the database and adapter, and SearchHandler receives every callback from the widgets, the CSV
 * import and speech input. initialize builds view before data because reading XML sets the hint on
 * the search field. onCreate lays out and wires the widgets, then starts the import, and each
 * query only runs once onImported has stored the database.
 */
package com.talbenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.dictionary.BookmarkAdapter;
import com.talbenia.dictionary.DictionaryDb;
import com.talbenia.dictionary.EntryDialog;
import com.talbenia.lib.GoogleSpeech;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

import java.io.File;
import java.util.regex.Pattern;

public class Dictionary extends LayoutAd {

    private TalbeniaView view;
    private TalbeniaData data;
    private SearchHandler searchHandler;

    public Dictionary(Context context) { super(context); }

    public Dictionary(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public Dictionary(Context context, int defStyleAttr) { super(context, defStyleAttr); }

    @Override
    public void initialize(AttributeSet attrs, int defStyleAttr) {
        super.initialize(attrs, defStyleAttr);
        view = new TalbeniaView(this);
        // Created before data but only stored here; its callbacks read view and data through the
        // dictionary, so nothing fires until onCreate attaches it as a listener.
        searchHandler = new SearchHandler(this);
        // Must come after view is assigned, since TalbeniaData.setXml calls setHint, which writes
        // to view.search.
        data = new TalbeniaData(this, attrs, defStyleAttr);
    }

    public TalbeniaView view() { return view; }

    public TalbeniaData data() { return data; }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate() {
        super.onCreate();

        final LinearLayout vertical = new LinearLayout(getContext());
        getFrame().addView(vertical);
        // The search row wraps its height and the list fills the rest.
        vertical.addView(view.searchWrapper, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vertical.addView(view.listWrapper, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vertical.setOrientation(LinearLayout.VERTICAL);

        // Ten density-independent pixels, reused below as both the search box margin and the inner
        // padding of several widgets.
        final int padding = Helper.dpToPx(getContext(), 10);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.setMargins(padding, padding, padding, padding);
        view.searchWrapper.addView(view.searchBox, rl);

        // A 2dp bar pinned to the top edge; its width starts as wrap content and onProgress later
        // sets it to a share of the dictionary width.
        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Helper.dpToPx(getContext(), 2));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.searchWrapper.addView(view.progress, rl);
        view.searchWrapper.setClipToPadding(false);

        // The voice button needs an id before the search field's LEFT_OF and START_OF rules can
        // refer to it.
        Helper.assignId(view.voice);
        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Both the left/right and start/end rules are set so placement holds in right-to-left
        // layouts as well as left-to-right ones.
        view.searchBox.addView(view.voice, rl);

        rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.LEFT_OF, view.voice.getId());
        rl.addRule(RelativeLayout.START_OF, view.voice.getId());
        view.searchBox.addView(view.search, rl);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Helper.dpToPx(getContext(), 2));
        background.setColor(Theme.getColorTheme(getContext()));
        ViewCompat.setBackground(view.searchBox, background);
        ViewCompat.setElevation(view.searchBox, Helper.dpToPx(getContext(), 2));
        view.searchBox.setGravity(Gravity.CENTER_VERTICAL);
        view.voice.setPadding(padding, padding, padding, padding);
        view.voice.setBackgroundResource(Theme.getAttribute(getContext(), R.attr.selectableItemBackground).resourceId);
        view.voice.setImageResource(R.drawable.dictionary_voice);
        view.voice.setColorFilter(Theme.getColorText(getContext()));
        // The same button clears the field when it holds text; onTextChanged swaps its icon and
        // onClick picks the action from the text length.
        view.voice.setOnClickListener(searchHandler);
        view.search.setLines(1);
        ViewCompat.setBackground(view.search, null);
        view.search.setPadding(padding, padding, padding, padding);
        view.search.addTextChangedListener(searchHandler);
        view.search.setMaxLines(1);
        view.search.setInputType(InputType.TYPE_CLASS_TEXT);
        // Stays hidden until the first onProgress call and is hidden again by onImported or
        // onError.
        view.progress.setVisibility(View.GONE);
        view.progress.setBackgroundColor(Theme.getColorAccent(getContext()));

        view.listWrapper.addView(view.listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.listWrapper.addView(view.errorMessage, rl);

        rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 1));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.listWrapper.addView(view.separator, rl);
        view.listWrapper.setGravity(Gravity.CENTER);
        view.listView.setAdapter(data.adapter);
        view.listView.setOnItemClickListener(searchHandler);
        // Scroll events drive the separator's visibility, which onBackPressed also uses to tell
        // whether the list is scrolled.
        view.listView.setOnScrollListener(searchHandler);
        view.errorMessage.setPadding(padding, padding, padding, padding);
        view.errorMessage.setGravity(Gravity.CENTER);
        view.errorMessage.setVisibility(View.GONE);
        view.separator.setVisibility(View.GONE);
        ViewCompat.setBackground(view.separator, Theme.getDrawable(getContext(), android.R.attr.listDivider));

        // A CSV file takes precedence over a resource; with neither set no import starts, data.db
        // stays null and queries do nothing.
        if (data.csvFile != null)
            DictionaryDb.importFile(getContext(), data.csvFile, data.separator, searchHandler);
        else if (data.csvResource != 0)
            DictionaryDb.importResource(getContext(), data.csvResource, data.separator, searchHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the current query so bookmark changes made elsewhere, such as in the detail
        // screen, appear on return.
        searchHandler.refresh();
    }

    /**
     * Back is handled in steps: a non-empty query is cleared and the list scrolled up; otherwise a
     * scrolled list is only scrolled up; only an idle, unscrolled screen passes the press to the
     * parent. Returns true whenever the press was consumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (!Helper.empty(view.search.getText().toString())) {
            view.search.setText("");
            view.listView.smoothScrollToPosition(0);
        }
        else if (view.separator.getVisibility() == View.VISIBLE)
            view.listView.smoothScrollToPosition(0);
        else return super.onBackPressed();

        return true;
    }

    /**
     * Holds the widgets built from the dictionary's context; they get sizes, colours and listeners
     * only in Dictionary.onCreate.
     */
    public static class TalbeniaView {

        private Context context;
        private RelativeLayout searchWrapper;
        private RelativeLayout searchBox;
        private EditText search;
        private ImageButton voice;
        private View progress;
        private RelativeLayout listWrapper;
        private ListView listView;
        private TextView errorMessage;
        private View separator;

        private TalbeniaView(Dictionary dictionary) {
            this.context = dictionary.getContext();
            this.searchWrapper = new RelativeLayout(context);
            this.searchBox = new RelativeLayout(context);
            this.search = new EditText(context);
            this.voice = new ImageButton(context);
            this.progress = new View(context);
            this.listWrapper = new RelativeLayout(context);
            this.listView = new ListView(context);
            this.errorMessage = new TextView(context);
            this.separator = new View(context);
        }

        public RelativeLayout getSearchWrapper() { return searchWrapper; }

        public RelativeLayout getSearchBox() { return searchBox; }

        public EditText getSearch() { return search; }

        public ImageButton getVoice() { return voice; }

        public View getProgress() { return progress; }

        public RelativeLayout getListWrapper() { return listWrapper; }

        public ListView getListView() { return listView; }

        public TextView getErrorMessage() { return errorMessage; }

        public View getSeparator() { return separator; }

    }

    /**
     * Settings for the dictionary, filled from XML attributes in the constructor or through the
     * setters, which must be called before onCreate for the CSV source and separator to take
     * effect.
     */
    public static class TalbeniaData {

        private Context context;
        private Dictionary dictionary;
        private DictionaryDb db;
        private int titleColumn;
        private int subtitleColumn;
        /**
         * One-based column indexes to search; null unless the XML or a setter supplies them.
         */
        private int[] searchColumns;
        private String langBookmark;
        private CursorAdapter adapter;
        private File csvFile;
        private int csvResource;
        private char separator;
        private Class<?> detailClass;

        private TalbeniaData(Dictionary dictionary, AttributeSet xml, int defStyle) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();
            this.adapter = new BookmarkAdapter(context);
            // setXml runs only when Theme.available accepts the attributes; otherwise every field
            // keeps its Java default until a setter is called.
            if (Theme.available(xml, defStyle)) setXml(xml, defStyle);
        }

        public void setXml(AttributeSet xml, int defStyle) {
            Theme theme = new Theme(context, xml, defStyle, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
            setHint(theme.getString(R.styleable.Dictionary_hint, context.getString(R.string.dictionary_hint)));
            setTitleColumn(theme.getInt(R.styleable.Dictionary_titleColumn, 1));
            setSubtitleColumn(theme.getInt(R.styleable.Dictionary_subtitleColumn, 2));
            String searchColumns = theme.getString(R.styleable.Dictionary_searchColumns);
            if (searchColumns != null) {
                // String.split takes a regex, where a bare bar means alternation, so it is quoted
                // to split on the literal bar; "1|3" yields [1, 3].
                final String[] split = searchColumns.split(Pattern.quote("|"));
                final int[] intArray = new int[split.length];
                for (int i = 0; i < split.length; i++) {
                    try { intArray[i] = Integer.parseInt(split[i].trim()); }
                    catch (NumberFormatException e) { /*empty*/ }
                }
                setSearchColumns(intArray);
            }
            final String separator = theme.getString(R.styleable.Dictionary_separator, ",").trim();
            // Only the first character counts, so " ;; " becomes ';'; a blank value leaves the
            // separator field unchanged.
            if (separator.length() > 0) setSeparator(separator.charAt(0));
            setCsvResource(theme.getResourceId(R.styleable.Dictionary_csv, 0));
            if (theme.hasValue(R.styleable.Dictionary_detailClass)) try {
                String detail = theme.getString(R.styleable.Dictionary_detailClass);
                // A leading dot is resolved against the app's package name, so ".Detail" becomes
                // the package name followed by ".Detail"; an unknown name is only logged and
                // detailClass stays null, which makes item clicks open EntryDialog.
                if (!Helper.empty(detail)) setDetailClass(Class.forName(detail.startsWith(".") ? (context.getPackageName() + detail) : detail));
            }
            catch (ClassNotFoundException e) { e.printStackTrace(); }
            setLangBookmark(theme.getString(R.styleable.Dictionary_langBookmark, context.getString(R.string.dictionary_bookmark)));
            // The theme is recycled last because every attribute read above depends on it.
            theme.recycle();
        }

        public void setHint(String text) { dictionary.view.search.setHint(text); }

        public void setCsvFile(File csv) { csvFile = csv; }

        public void setCsvResource(int resource) { csvResource = resource; }

        public void setSeparator(char sep) { separator = sep; }

        public CursorAdapter getAdapter() { return adapter; }

        public void setSearchColumns(int[] columns) { searchColumns = columns; }

        public void setTitleColumn(int column) { titleColumn = column; }

        public void setSubtitleColumn(int column) { subtitleColumn = column; }

        public void setDetailClass(Class<?> detailClass) { this.detailClass = detailClass; }

        public void setLangBookmark(String lang) { langBookmark = lang; }

    }

    /**
     * Routes every event of the screen: text changes run queries, the voice button starts speech
     * input or clears the field, scrolling toggles the separator, item clicks open details, import
     * callbacks drive the progress bar, and speech results fill the search field.
     */
    private static class SearchHandler implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DictionaryDb.ImportListener, GoogleSpeech.Callback {

        private Dictionary dictionary;
        private Context context;

        private SearchHandler(Dictionary dictionary) {
            this.dictionary = dictionary;
            this.context = dictionary.getContext();
        }

        @Override
        public void afterTextChanged(Editable s) { /*unused*/ }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { /*unused*/ }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String string = s == null ? null : s.toString();
            // The icon follows the text: the voice icon when empty, the close icon otherwise,
            // matching what onClick will do.
            dictionary.view.voice.setImageResource(Helper.empty(string) ? R.drawable.dictionary_voice : R.drawable.dictionary_close);
            TalbeniaData data = dictionary.data;
            // Until onImported stores the database, typing only updates the icon.
            if (data.db == null) return;
            // An empty query lists bookmarks; any other text searches the configured columns, and
            // both return the title and subtitle columns for the adapter.
            Cursor cursor = Helper.empty(string) ?
                    data.db.queryBookmarks(data.titleColumn, data.subtitleColumn) :
                    data.db.search(string, data.searchColumns, data.titleColumn, data.subtitleColumn);
            ((BookmarkAdapter) data.adapter).updateFilter(cursor, string);
        }

        /**
         * Calling onTextChanged directly with the current text repeats the last query without
         * editing the field.
         */
        private void refresh() { onTextChanged(dictionary.view.search.getText().toString(), 0, 0, 0); }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstChild = view.getChildAt(0);
            // The list counts as at the top only when item 0 is first and its top edge is flush; a
            // partly scrolled first row still shows the separator.
            boolean atTop = firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0);
            dictionary.view.separator.setVisibility(atTop ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final TalbeniaData data = dictionary.data;
            final String queryText = dictionary.view.search.getText().toString();
            // Without a detail class the entry opens in a dialog, and an interstitial may be shown
            // once it closes.
            if (data.detailClass == null) new EntryDialog(context, data.db, id, data.titleColumn, queryText, data.langBookmark) {
                @Override
                public void onClosed() { SearchHandler.this.dictionary.ad().showInterEvery(); }
            }.show().getListView().setDivider(dictionary.view.listView.getDivider());
            else {
                // These extra keys and types are the ones DictionaryDetail.TalbeniaData.setIntent
                // reads back, so both sides must change together.
                Intent intent = new Intent(context, data.detailClass);
                intent.putExtra("db_name", data.db.getName());
                intent.putExtra("title", data.titleColumn);
                intent.putExtra("subtitle", data.subtitleColumn);
                intent.putExtra("id", id);
                intent.putExtra("search", queryText);
                context.startActivity(intent);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { /* unused*/ }

        @Override
        public void onImported(DictionaryDb db) {
            // The database is stored before refresh so the query in onTextChanged no longer
            // returns early.
            dictionary.data.db = db;
            refresh();
            dictionary.view.progress.setVisibility(View.GONE);
            dictionary.ad().showInterEvery();
        }

        @Override
        public void onProgress(int progress) {
            dictionary.view.progress.setVisibility(View.VISIBLE);
            // Before layout the width is 0, so the bar is shown but its width is left as it was.
            if (dictionary.getWidth() == 0) return;
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) dictionary.view.progress.getLayoutParams();
            // Integer math on a percentage: progress 40 on a 1080 px wide dictionary gives 432 px;
            // multiplying first keeps the fraction from truncating to 0.
            rl.width = progress * dictionary.getWidth() / 100;
            dictionary.view.progress.setLayoutParams(rl);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // The list is hidden so the centred error text is the only thing shown in the list
            // area.
            dictionary.view.listView.setVisibility(View.GONE);
            dictionary.view.progress.setVisibility(View.GONE);
            dictionary.view.errorMessage.setVisibility(View.VISIBLE);
            dictionary.view.errorMessage.setText("ERROR\n" + e.getMessage());
        }

        @Override
        public void onClick(View v) {
            EditText search = dictionary.view.search;
            if (search.getText().length() == 0) GoogleSpeech.input(v.getContext(), this);
            else search.setText("");
        }

        @Override
        public void onSuccess(String result) {
            dictionary.view.search.setText(result);
            // Setting the text runs onTextChanged and its search; the caret is then moved to the
            // end of the recognised phrase.
            if (result != null) dictionary.view.search.setSelection(result.length());
        }
    }

}
