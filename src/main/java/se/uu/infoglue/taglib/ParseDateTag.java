package se.uu.infoglue.taglib;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.jsp.JspException;

import org.infoglue.deliver.taglib.TemplateControllerTag;

public class ParseDateTag extends TemplateControllerTag
{
    private static final String DATE_ATTR_NAME = "date";
    private static final String RFC3339_NO_TZ_WITH_FRACTIONAL_SECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
    private static final String RFC3339_NO_TZ_WITH_SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String RFC3339_TZ_WITH_SECONDS = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String RFC3339_TZ_WITH_FRACTIONAL_SECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
    private static final String RFC822_DATE_FORMAT = "EEE, dd MMM yy HH:mm:ss zzz";
    private static final long serialVersionUID = 1L;

    private static final String TAG_NAME = "formatDate";
    
    private String date;

    public ParseDateTag()
    {
        super();
        resetParameters();
    }

    public int doEndTag() throws JspException
    {
        // date is cleared after every use, so each invocation must supply it again.
        if (this.date == null)
        {
            throw new JspException("The parameter date is mandatory.");
        }

        // parseDate returns null for an unparsable string, and that null is passed on as the
        // result.
        produceResult(parseDate(this.date));

        resetParameters();
        return EVAL_PAGE;
    }

    /**
     * Parse date according to RFC 3339. This means RFC 3339
     * dates, but also string matching ISO8601.
     * 
     * @param dateString
     * @return the parsed date
     * @throws ParseException
     */
    private static Date parseRfc3339Date(String dateString) throws ParseException
    {
        Date parsedDate = new Date();
        SimpleDateFormat sdf = null;
        // The fractional patterns read all the digits as milliseconds: keep the first three
        dateString = dateString.replaceFirst("(\\.\\d{3})\\d+", "$1");
        // A trailing 'Z' means UTC. The pattern without fractional seconds is tried first, and the
        // fractional one only if it fails.
        if (dateString.endsWith("Z"))
        {
            // Handle date-times/ISO8601/RFC 3339 without
            // time-zone offset (timezone is always GMT),
            // such as
            // 2008-12-21T02:26:16Z
            try
            {
                sdf = new SimpleDateFormat(RFC3339_NO_TZ_WITH_SECONDS);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                parsedDate = sdf.parse(dateString);
            }
            catch (ParseException pe)
            {
                // Handle date-times without time-zone
                // offset and with microseconds,
                // such as 2008-01-28T21:31:05.775774Z
                sdf = new SimpleDateFormat(RFC3339_NO_TZ_WITH_FRACTIONAL_SECONDS);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                //Handles the last millisecond)
                sdf.setLenient(true);
                parsedDate = sdf.parse(dateString);
            }
        }
        else
        {
            // Handle date-times with time-zone offset, such as
            // 2008-12-19T21:41:21+0100
            // 2008-12-19T21:41:21+01:00
            char timeOffsetSign = (dateString.indexOf('+') != -1) ? '+' : '-';
            if (timeOffsetSign == -1)
            {
                throw new ParseException(
                                         "Not an RFC3339 date (missing time offset sign, +/-)",
                                         0);
            }
            // lastIndexOf, because the date part itself contains '-' characters.
            int timeZoneIndex = dateString.lastIndexOf(timeOffsetSign);
            String dateTime = dateString.substring(0, timeZoneIndex);
            String timeZone = dateString.substring(timeZoneIndex);
            // SimpleDateFormat's Z letter expects "+0100", so "+01:00" loses its colon.
            timeZone = timeZone.replace(":", "");
            dateString = dateTime + timeZone;
            sdf = new SimpleDateFormat(RFC3339_TZ_WITH_SECONDS);
            try
            {
                parsedDate = sdf.parse(dateString);
            }
            catch (ParseException pe)
            {
                // 2008-12-19T21:41:21.775774+01:00
                sdf = new SimpleDateFormat(RFC3339_TZ_WITH_FRACTIONAL_SECONDS);
                // (Handles the last millisecond)
                sdf.setLenient(true);
                parsedDate = sdf.parse(dateString);
            }
        }
        
        return parsedDate;
    }

    private static Date parseRfc822Date(String dateString) throws ParseException
    {
        // Handles RFC 822 date-time strings,
        // e.g. "Tue, 16 Jan 07 11:10:29 CDT"
        DateFormat formatter = new SimpleDateFormat(RFC822_DATE_FORMAT, Locale.ENGLISH); 
        formatter.setLenient(true);
        return formatter.parse(dateString);
    }

    /**
     * Parse dates normally found within RSS-feeds. The following date-formats
     * should be parseable with this method:
     * 
     * - Date/Time according to RFC 3339/ISO 8601, support w/
     * milisecond resolution - Date/Time in RFC 822 format
     * 
     * @param dateString
     * @return Date, or null if the string could not be parsed
     */
    private static Date parseDate(String dateString)
    {
        Date parsedDate = null;

        try
        {
            // RFC 822 is tried first and RFC 3339 only if that fails. Any failure of the second
            // attempt yields null.
            parsedDate = parseRfc822Date(dateString);
        }
        catch (ParseException pe)
        {
            try
            {
                parsedDate = parseRfc3339Date(dateString);
            }
            catch (Exception ex)
            {
            }
        }

        return parsedDate;
        }

    private void resetParameters()
    {
        this.date = null;
    }

    public void setDate(String date) throws JspException
    {
        this.date = evaluateString(TAG_NAME, DATE_ATTR_NAME, date);
    }

}
