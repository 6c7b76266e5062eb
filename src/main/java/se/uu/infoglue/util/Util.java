/*
 * Static helpers with no shared state: formatting a byte count as a size string with a B, KB, MB
 * or GB suffix, pulling name/value pairs out of a URL's query string, and mapping a MIME content
 * type to a short asset class name. The class is final with a private constructor, so it is
 * neither instantiated nor subclassed.
 */
package se.uu.infoglue.util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public final class Util {
  private Util() {
  }

  /**
   * Picks the largest binary unit the size reaches and divides by 1024 per step in float
   * arithmetic; with pattern #.#, 1536 gives 1.5KB and 1048576 gives 1MB. Sizes under 1024,
   * negative ones included, are formatted unscaled with suffix B. The format argument is a
   * DecimalFormat pattern.
   */
  public static String getReadableFileSize(long fileSize, String format) {

    DecimalFormat sizeFormatter = new DecimalFormat(format);

    if(fileSize >= ONE_KILO * ONE_KILO * ONE_KILO) {
      return sizeFormatter.format(fileSize / ONE_KILO_FLOAT / ONE_KILO_FLOAT / ONE_KILO_FLOAT) + "GB";
    } else if(fileSize >= ONE_KILO * ONE_KILO) {
      return sizeFormatter.format(fileSize / ONE_KILO_FLOAT / ONE_KILO_FLOAT) + "MB";
    } else if(fileSize >= ONE_KILO) {
      return sizeFormatter.format(fileSize / ONE_KILO_FLOAT) + "KB";
    } else {
      return sizeFormatter.format(fileSize) + "B";
    }

  }

  /**
   * Only text after the first ? is parsed; it is split on &amp; if that entity occurs anywhere,
   * else on &. Each piece splits at its first =, so a?x=1&amp;y=b=c yields x to 1 and y to b=c;
   * pieces without = are dropped, a repeated key keeps its last value, and values are not
   * URL-decoded. A URL without ? gives an empty map.
   */
  public static Map<String, String> getQueryStringFields(String url) {

    Map<String, String> queryMap = new HashMap<>();

    int indexOfQuery = url.indexOf("?");

    if(indexOfQuery != -1) {
      String queryString = url.substring(indexOfQuery + 1);

      String[] parameters;

      if(queryString.contains("&amp;")) {
        parameters = queryString.split("&amp;");
      } else {
        parameters = queryString.split("&");
      }

      for(String parameter : parameters) {
        int indexOfSeparator = parameter.indexOf("=");
        if(indexOfSeparator != -1) {
          String key = parameter.substring(0, indexOfSeparator);
          String value = parameter.substring(indexOfSeparator + 1);

          queryMap.put(key, value);
        }
      }
    }

    return queryMap;
  }

  /**
   * Checks run in order and the first match wins: exact matches for HTML, Word, PDF and zip types,
   * then any type containing powerpoint, then image, audio and video prefixes. Matching is
   * case-sensitive and exact, so text/html;charset=utf-8 falls through to document, as do null and
   * unknown types.
   */
  public static String getAssetClass(String contentType) {
    if (contentType != null) {
      if (contentType.equals(TYPE_TEXT_HTML))
        return CLASS_HTML;

      if (contentType.equals(TYPE_APPLICATION_MSWORD) || contentType.equals(TYPE_OPENXML_WORDPROCESSING_DOCUMENT))
        return CLASS_WORD;

      if (contentType.equals(TYPE_APPLICATION_PDF))
        return CLASS_PDF;

      if (contentType.equals(TYPE_APPLICATION_X_ZIP_COMPRESSED) || contentType.equals(TYPE_APPLICATION_ZIP))
        return CLASS_COMPRESSED;

      if (contentType.indexOf(TYPE_SUBSTR_POWERPOINT) >= 0 || contentType.equals(TYPE_OPENXML_PRESENTATION))
        return CLASS_PRESENTATION;

      if (contentType.startsWith(TYPE_PREFIX_IMAGE))
        return CLASS_IMAGE;

      if (contentType.startsWith(TYPE_PREFIX_AUDIO))
        return CLASS_AUDIO;

      if (contentType.startsWith(TYPE_PREFIX_VIDEO))
        return CLASS_VIDEO;

    }

    return CLASS_GENERIC;
  }

  /**
   * CLASS_ constants are the returned class names; TYPE_ constants are the content types or
   * fragments matched against them.
   */
  private static final String CLASS_GENERIC = "document";

  private static final String CLASS_VIDEO = "video";
  private static final String TYPE_PREFIX_VIDEO = "video";

  private static final String CLASS_AUDIO = "audio";
  private static final String TYPE_PREFIX_AUDIO = "audio";

  private static final String TYPE_PREFIX_IMAGE = "image";
  private static final String CLASS_PRESENTATION = "ppt";
  private static final String TYPE_OPENXML_PRESENTATION = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
  private static final String TYPE_SUBSTR_POWERPOINT = "powerpoint";

  private static final String CLASS_COMPRESSED = "zip";
  private static final String TYPE_APPLICATION_ZIP = "application/zip";
  private static final String TYPE_APPLICATION_X_ZIP_COMPRESSED = "application/x-zip-compressed";

  private static final String CLASS_PDF = "pdf";
  private static final String TYPE_APPLICATION_PDF = "application/pdf";

  private static final String CLASS_WORD = "word";

  private static final String TYPE_OPENXML_WORDPROCESSING_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  private static final String TYPE_APPLICATION_MSWORD = "application/msword";
  private static final String CLASS_HTML = "html";
  private static final String TYPE_TEXT_HTML = "text/html";
  private static final String CLASS_IMAGE = "image";

  /**
   * Dividing by the float constant keeps fractions; integer division by ONE_KILO would truncate
   * 1536 to 1.
   */
  private static final float ONE_KILO_FLOAT = 1024f;
  private static final int ONE_KILO = 1024;
}
