package com.talbenia.dictionary;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class CsvReader implements Closeable
{
  public CsvReader(final Reader reader, final char separator)
  {
    this(reader,separator,'"','\\');
  }
  
  public CsvReader(final Reader reader, final char separator, final char quotechar, final char escape)
  {
    this(reader,separator,quotechar,escape,0,false);
  }
  
  /**
   * Constructs CsvReader.
   *
   * @param reader the reader to an underlying CSV source.
   * @param separator the delimiter to use for separating entries
   * @param quotechar the character to use for quoted elements
   * @param escape the character to use for escaping a separator or quote
   * @param line the number of lines to skip before reading
   * @param strictQuotes strict quotes flag passed to the parser
   */
  public CsvReader(final Reader reader, final char separator, final char quotechar, final char escape,
      final int line, final boolean strictQuotes) 
  {
    this(reader, separator, quotechar, escape, line, strictQuotes, true);
  }
  
  /**
   * Constructs CsvReader.
   *
   * @param reader the reader to an underlying CSV source.
   * @param separator the delimiter to use for separating entries
   * @param quotechar the character to use for quoted elements
   * @param escape the character to use for escaping a separator or quote
   * @param line the number of lines to skip before reading
   * @param strictQuotes strict quotes flag passed to the parser
   * @param ignoreLeadingWhiteSpace leading white space flag passed to the parser
   */
  public CsvReader(final Reader reader, final char separator, final char quotechar, final char escape,
      final int line, final boolean strictQuotes, final boolean ignoreLeadingWhiteSpace)
  {
    // Wraps the reader so lines can be read one at a time; close() closes this wrapper.
    this.reader = new BufferedReader(reader);
    this.parser = new CsvParser(separator, quotechar, escape, strictQuotes, ignoreLeadingWhiteSpace);
    this.skipLines = line;
  }
  
  /**
   * Reads the next record, which may span several lines while the parser has a pending field.
   *
   * @return the tokens of the record, or null when the end of the source is reached.
   */
  public String[] readRecord() throws IOException
  {
    // Holds the record built so far; stays null until a line yields at least one token, so an
    // empty source returns null.
    String[] allElements = null;
    do
    {
      final String nextLine = readLine();
      // End of source ends the record early and returns whatever was gathered, which is null when
      // nothing was read.
      if (!hasNext) return allElements;
      final String[] r = parser.parseLineMulti(nextLine);
      if (r.length > 0)
      {
        if (allElements == null)
          allElements = r;
        else
        {
          // A record spanning lines is joined by appending the next line's tokens after the
          // earlier ones, e.g. 3 tokens plus 2 tokens gives 5.
          final String[] t = new String[allElements.length + r.length];
          System.arraycopy(allElements,0,t,0,allElements.length);
          System.arraycopy(r,0,t,allElements.length,r.length);
          allElements = t;
        }
      }
    }
    while (parser.isPending());
    return allElements;
  }
  
  /**
   * Reads the next line from the buffer, skipping the leading lines on first use.
   *
   * @return the next line, or null when there are no more lines.
   *
   */
  private String readLine() throws IOException
  {
    // The skip runs once, on the first read, so the constructor itself never touches the source.
    if (!initialized)
    {
      for (int i = 0; i < skipLines; i++)
        reader.readLine();
      initialized = true;
    }
    final String nextLine = reader.readLine();
    // Once the end is seen, hasNext stays false and every later call returns null.
    if (nextLine == null)
      hasNext = false;
    return !hasNext ? null : nextLine;
  }
  
  @Override
  public void close() throws IOException
  {
    reader.close();
  }
  
  private boolean initialized;
  private boolean hasNext = true;
  private BufferedReader reader;
  private CsvParser parser;
  private int skipLines;
}
