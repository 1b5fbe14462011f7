/*
 * Formats each log record as one line: a millisecond timestamp, the level and message padded to 60
 * columns, then a trimmed caller description.
 */
package de.lanteren.utils;

import de.lanteren.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LoggingFormater extends Formatter {

  /**
   * Keeps the text after the last dot, so a.b.Cls becomes Cls; a name without a dot comes back
   * unchanged.
   */
  private static String stripPackage(String aClass) {
    int dotIndex = aClass.lastIndexOf(".");
    if (dotIndex != -1) {
      aClass=aClass.substring(dotIndex+1);
    }
    return aClass;
  }
  
  @Override
  public String format(LogRecord record) {

    StringBuffer sb = new StringBuffer(1000);
    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
    sb.append(df.format(new Date(record.getMillis())));
    // Level and message are joined first so the padding below covers both; %-60s pads short text
    // but never truncates longer text.
    String mes = record.getLevel()+" "+record.getMessage();
    // level and message padded to a fixed width so the trailing info lines up
    sb.append(" - ").append(String.format("%-60s", mes)).append(" "); 
    sb.append(String.format("%s", TextUtil.describeCaller(9).trim())).append("\n");
    return sb.toString();
  }
}
