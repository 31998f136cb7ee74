package com.talbenia.dictionary;

import com.opencsv.CSVParser;
import com.opencsv.enums.CSVReaderNullFieldIndicator;

import java.util.Locale;

/**
 * opencsv's parser, built with the options that CsvReader takes
 */

public class CsvParser extends CSVParser
{
  /**
   * Locale.getDefault() only sets the language of the parser's error messages.
   */
  public CsvParser(final char separator, final char quotechar, final char escape,
      final boolean strictQuotes, final boolean ignoreLeadingWhiteSpace)
  {
    // Quotes are honoured and empty fields stay empty strings
    super(separator,quotechar,escape,strictQuotes,ignoreLeadingWhiteSpace,false,
        CSVReaderNullFieldIndicator.NEITHER,Locale.getDefault());
  }
}
