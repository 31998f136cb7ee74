/*
 * Reads styled attribute values for a custom view from two TypedArrays. The first comes from the
 * layout attributes, a default style resource or the theme. The second comes from a style resource
 * that the first array names at a given index. Each instance getter asks the first array when it
 * holds a value for the index and otherwise falls back to the style array, so values written in
 * the layout override those of the referenced style. When no style is referenced, both fields hold
 * the same array and every lookup goes to it. Static helpers resolve theme attributes, estimate
 * background lightness and highlight search words, and callers must call recycle once they are
 * done reading.
 */
package com.talbenia.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class Theme {
    /**
     * Kept so that obtainTypedArray can load array resources after construction.
     */
    private final Context context;

    /**
     * Array read from the style resource referenced at styleIndex, or the same object as
     * attributes when no such style is set; it is only ever the fallback source.
     */
    private final TypedArray styleAttributes;
    /**
     * Array from the layout attributes, default style or theme; its values take priority over
     * styleAttributes.
     */
    private final TypedArray attributes;

    /**
     * stylables is the styleable attribute array and styleIndex one of its indices whose value is
     * expected to be a style reference. If a layout sets that index to a style containing
     * textColor and also sets textColor directly, getColor returns the direct value, while an
     * attribute set only in the style comes from the second array.
     */
    public Theme(Context context, AttributeSet attrs, int defStyle, int[] stylables, int styleIndex) {
        this.context = context;

        TypedArray attributes;
        // Layout attributes win over defStyle; with neither, the values come from the context's
        // current theme alone.
        if (attrs != null) attributes = context.obtainStyledAttributes(attrs, stylables);
        else if (defStyle != 0) attributes = context.obtainStyledAttributes(defStyle, stylables);
        else attributes = context.obtainStyledAttributes(stylables);
        // Zero means no style is referenced at styleIndex.
        int styleId = attributes.getResourceId(styleIndex, 0);

        // Reusing the same array when there is no style is what the equals checks in the getters
        // and in recycle rely on: lookups read it directly and recycle frees it once.
        TypedArray style = (styleId != 0) ? context.obtainStyledAttributes(styleId, stylables) : attributes;

        this.attributes = attributes;
        this.styleAttributes = style;
    }

    /**
     * Resolves attrId through the context theme with references followed (the true flag), so the
     * result holds the final value rather than a pointer to another attribute.
     */
    public static TypedValue getAttribute(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue;
    }

    public static Drawable getDrawable(Context context, int attrId) {
        TypedValue typedValue = getAttribute(context, attrId);
        // Uses the resolved resource id, so this works only for attributes that point at a
        // drawable resource, not for inline color values.
        return ContextCompat.getDrawable(context, typedValue.resourceId);
    }

    public static int getColorPrimary(Context context) {
        // data holds the packed ARGB color once the attribute has been resolved down to a color
        // value.
        return getAttribute(context, R.attr.colorPrimary).data;
    }

    public static int getColorPrimaryDark(Context context) {
        return getAttribute(context, R.attr.colorPrimaryDark).data;
    }

    public static int getColorAccent(Context context) {
        return getAttribute(context, R.attr.colorAccent).data;
    }

    public static int getColorText(Context context) {
        // Builds a throwaway TextView so the theme's default text appearance decides the color;
        // the context's theme must therefore be one that applies to views.
        return new TextView(context).getCurrentTextColor();
    }

    public static int getColorTheme(Context context) {
        // White for a background judged light, black for a dark one, so this matches rather than
        // contrasts with the background.
        return isLightTheme(context) ? Color.WHITE : Color.BLACK;
    }

    /**
     * This is just a quick estimation.
     *
     * @param context The context to get/resolve theme from.
     * @return Whether the theme's background color is perceived as light.
     */
    public static boolean isLightTheme(Context context) {
        // data is read as an ARGB color; the alpha channel plays no part in the formula below.
        int color = getAttribute(context, android.R.attr.colorBackground).data;
        // Counting the perceptive luminance - human eye favors green color...
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Pure white gives darkness 0 and counts as light, black gives 1 and counts as dark, and a
        // grey of 128 on each channel gives about 0.498 and still counts as light.
        return darkness < 0.5;
    }

    /**
     * Colors every case-insensitive occurrence of each space-separated word of search with the
     * theme accent. For text "Banana" and search "an", matches start at 1 and 3, so spans cover
     * 1–3 and 3–5. When Helper.empty reports either argument empty, text is returned as is,
     * without spans.
     */
    public static CharSequence colorTextSearch(Context context, String text, String search) {
        if (Helper.empty(text) || Helper.empty(search)) return text;

        Spannable spannable = new SpannableString(text);
        // Offsets found in the lowercased copy are used directly as span positions in the original
        // text.
        final String lowerText = text.toLowerCase();

        final String lowerSearch = search.toLowerCase();
        final String[] searchWords = lowerSearch.split(" ");

        for (String word : searchWords) {
            // Repeated spaces yield empty words, which would match forever
            if (word.isEmpty()) continue;
            int index = lowerText.indexOf(word);
            while (index >= 0) {
                int end = index + word.length();
                // A new span object is created for each match, because setting the same span
                // instance again on a Spannable moves it instead of adding a second one.
                spannable.setSpan(new ForegroundColorSpan(getColorAccent(context)), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes at the end of the match, so overlapping occurrences are
                // colored once: "aa" in "aaa" matches only at 0.
                index = lowerText.indexOf(word, end);
            }
        }

        return spannable;
    }

    /**
     * True in the cases where the constructor does not fall back to the bare theme.
     */
    public static boolean available(AttributeSet attrs, int defStyle) {
        return attrs != null || defStyle != 0;
    }

    /**
     * Finds an array resource id at index through the same layout-then-style order, then loads
     * that array; defValue is the id used when neither array sets the attribute.
     */
    public TypedArray obtainTypedArray(int index, int defValue) {
        return context.getResources().obtainTypedArray(getResourceId(index, defValue));
    }

    public CharSequence getText(@StyleableRes int index) {
        // The equals check keeps lookups on the first array when no style exists, since both
        // fields then hold the same object; every getter below makes this same choice.
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getText(index);
        else return styleAttributes.getText(index);
    }

    @Nullable
    public String getString(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getString(index);
        else return styleAttributes.getString(index);
    }

    @Nullable
    public String getString(@StyleableRes int index, String defValue) {
        // Falls back to defValue only on null, so an empty string set in XML is returned
        // unchanged.
        final String s = getString(index);
        return s == null ? defValue : s;
    }

    public String getNonResourceString(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getNonResourceString(index);
        else return styleAttributes.getNonResourceString(index);
    }

    public boolean getBoolean(@StyleableRes int index, boolean defValue) {
        // defValue is handed to whichever array is chosen, so it applies only when neither array
        // sets the attribute.
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getBoolean(index, defValue);
        else return styleAttributes.getBoolean(index, defValue);
    }

    public int getInt(@StyleableRes int index, int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getInt(index, defValue);
        else return styleAttributes.getInt(index, defValue);
    }

    public float getFloat(@StyleableRes int index, float defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getFloat(index, defValue);
        else return styleAttributes.getFloat(index, defValue);
    }

    @ColorInt
    public int getColor(@StyleableRes int index, @ColorInt int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getColor(index, defValue);
        else return styleAttributes.getColor(index, defValue);
    }

    @Nullable
    public ColorStateList getColorStateList(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getColorStateList(index);
        else return styleAttributes.getColorStateList(index);
    }

    public int getInteger(@StyleableRes int index, int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getInteger(index, defValue);
        else return styleAttributes.getInteger(index, defValue);
    }

    @SuppressLint("SupportAnnotationUsage")
    @Px
    public float getDimension(@StyleableRes int index, @Px float defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getDimension(index, defValue);
        else return styleAttributes.getDimension(index, defValue);
    }

    @Px
    public int getDimensionPixelOffset(@StyleableRes int index, @Px int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getDimensionPixelOffset(index, defValue);
        else return styleAttributes.getDimensionPixelOffset(index, defValue);
    }

    public int getDimensionPixelSize(@StyleableRes int index, @Px int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getDimensionPixelSize(index, defValue);
        else return styleAttributes.getDimensionPixelSize(index, defValue);
    }

    public int getLayoutDimension(@StyleableRes int index, String name) {
        // name is only used by TypedArray to describe the attribute when it is missing.
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getLayoutDimension(index, name);
        else return styleAttributes.getLayoutDimension(index, name);
    }

    public int getLayoutDimension(@StyleableRes int index, @Px int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getLayoutDimension(index, defValue);
        else return styleAttributes.getLayoutDimension(index, defValue);
    }

    public float getFraction(@StyleableRes int index, int base, int pbase, float defValue) {
        // base scales a plain fraction and pbase a parent-relative one, written with the %p
        // suffix.
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getFraction(index, base, pbase, defValue);
        else return styleAttributes.getFraction(index, base, pbase, defValue);
    }

    public int getResourceId(@StyleableRes int index, int defValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getResourceId(index, defValue);
        else return styleAttributes.getResourceId(index, defValue);
    }

    @Nullable
    public Drawable getDrawable(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getDrawable(index);
        else return styleAttributes.getDrawable(index);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Typeface getFont(int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getFont(index);
        else return styleAttributes.getFont(index);
    }

    public CharSequence[] getTextArray(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getTextArray(index);
        else return styleAttributes.getTextArray(index);
    }

    public boolean getValue(@StyleableRes int index, TypedValue outValue) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getValue(index, outValue);
        else return styleAttributes.getValue(index, outValue);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getType(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.getType(index);
        else return styleAttributes.getType(index);
    }

    public boolean hasValue(@StyleableRes int index) {
        // Because the first array answers whenever it holds the value, this is true if either
        // array sets the attribute.
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.hasValue(index);
        else return styleAttributes.hasValue(index);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean hasValueOrEmpty(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.hasValueOrEmpty(index);
        else return styleAttributes.hasValueOrEmpty(index);
    }

    public TypedValue peekValue(@StyleableRes int index) {
        if (attributes.hasValue(index) || attributes.equals(styleAttributes)) return attributes.peekValue(index);
        else return styleAttributes.peekValue(index);
    }

    public void recycle() {
        // The two arrays are released once each, or a single time when they are the same object,
        // since recycling a TypedArray twice throws; no getter may be used afterwards.
        if (!attributes.equals(styleAttributes)) attributes.recycle();
        styleAttributes.recycle();
    }
}
