/*
 * Static helpers shared across the app: stream copying and reading, conversion between tick counts
 * and dates, MD5 hex digests, dp and pixel conversion, XML parsing into a DOM, and a few resource
 * and configuration lookups. The logging helpers share two static fields: testMode decides whether
 * messages also go to Logcat or System.out, while debugMessage and printStackTrace always append
 * to debugLines, which getDebugLog returns. setDeviceID stores deviceID, which getDeviceID and
 * isDeveloperPhone read.
 */
package com.elvovia.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Utils {

    private static final String MOTOROLA_ONE_VISON_BLUE = "509CB8CD7D76759A6C84A6B041E3DCAF";
    private static final String EMULATOR = "805E326A2D5A358D090E92D5996CE276";
    private static final String TAG = Utils.class.getSimpleName();

    private static Boolean testMode = false;
    private static String debugLines = "";
    private static String deviceID;
    /**
     * TICKS_AT_EPOCH is the tick count that maps to Date(0), and 10000 ticks make a millisecond,
     * so one tick is 100 ns; 621355968010000000 gives Date(1000).
     */
    final static long TICKS_AT_EPOCH = 621355968000000000L;
    public final static long TICKS_PER_MILLISECOND = 10000L;

    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        // Copies in 1 KB chunks until end of stream. An I/O error reaches the caller, and neither
        // stream is closed here.
        for (; ; ) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }


    public static Date getDateFromTicks(String ticksString) {

        // Long.parseLong throws NumberFormatException for non-numeric text; the convert methods
        // below repeat this same conversion.
        long ticks = Long.parseLong(ticksString);
        Date d = new Date((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);

        return d;
    }


    public static String convertDateFromTicks(String ticksString) {

        long ticks = Long.parseLong(ticksString);
        Date date = new Date((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);

        DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());

        // Puts the weekday name, in the default locale, before the FULL-style date formatted in
        // the same locale.
        return android.text.format.DateFormat.format("EEEE", date) + " " + formatter.format(date); //format day + date
    }


    public static String convertShortDateFromTicks(String ticksString, String language){

        Long ticks = Long.parseLong(ticksString);
        Date date = new Date((ticks- TICKS_AT_EPOCH)/ TICKS_PER_MILLISECOND );

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, matching getWeekdays, whose index 0 is empty; the
        // calendar uses the default time zone.
        int dayInt = c.get(Calendar.DAY_OF_WEEK);

        // language is a language code such as "nl", so the weekday comes back in that language,
        // with its first letter uppercased.
        DateFormatSymbols symbols = new DateFormatSymbols(new Locale(language));
        String[] daysOfWeek = symbols.getWeekdays();

        String weekDay = daysOfWeek[dayInt];
        return capitalizeFirstLetter(weekDay);
    }

    public static String convertTimeFromTicks(String ticksString) {

        long ticks = Long.parseLong(ticksString);
        Date date = new Date((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(date);
    }

    public static String convertTimeFromDate(Date date) {

        // Converting to ticks and straight back yields the same instant as date; only HH:mm in the
        // default time zone is kept.
        long ticks = convertLongFromDate(date);
        Date d = new Date((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(d);
    }

    public static Long convertLongFromDate(Date date) {

        // Inverse of the tick conversion above: Date(1000) gives 621355968010000000.
        long ticks = date.getTime() * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH;

        return ticks;
    }

    public static DateFormat getShortDateInstanceWithoutYears(Locale locale)
    {
        // The cast assumes the platform returns a SimpleDateFormat. The regex drops each run of
        // 'y' together with the non-letters around it, so "dd-MM-yyyy" becomes "dd-MM" and
        // "M/d/yy" becomes "M/d".
        final SimpleDateFormat fmt = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
        fmt.applyPattern(fmt.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*",""));
        return fmt;
    }

    public static String getDebugLog() {
        return debugLines;
    }

    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                // Masks each byte to 0..255 and pads it to two digits, so 0x0A gives "0a" and the
                // 16-byte digest always yields 32 hex characters.
                String inHex = Integer.toHexString(0xFF & a[i]);
                while(inHex.length()<2)
                {
                    inHex = "0"+inHex;
                }
                sb.append(inHex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            debugMessage(TAG, e.toString());
        }
        // Reached only when MD5 is unavailable; callers then get an empty string.
        return "";
    }

    public static void setDeviceID(String value) {
        deviceID = value;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    public float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixel count per dp; at 480 dpi, 30 px gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static int convertDpToPixelInt(Context context, float dp) {
        float px = convertDpToPixel(context, dp);
        // The cast truncates toward zero, so 10.9 px becomes 10.
        return (int)px;
    }

    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void setTestMode(Boolean value) {
        testMode = value;
    }

    public static void debugMessage(String tag, String message)
    {
        // Goes to Logcat only in test mode, but the message is always kept in debugLines.
        if(testMode) {
            Log.d(tag, message);
        }
        storeLogMessage("["+tag + "]: " + message);
    }

    public static void printStackTrace(String tag, Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string
        if(testMode)
        {
            Log.e(TAG, sStackTrace);
        }
        storeLogMessage("["+tag + "] +++++++++++++++++++++++++++++++");
        storeLogMessage("["+tag + "] STACKTRACE:" + sStackTrace);
        storeLogMessage("["+tag + "] +++++++++++++++++++++++++++++++");
    }

    private static void storeLogMessage(String message) {
        // Each line is stamped with the current local time; the string only grows, since nothing
        // in this class clears it.
        debugLines = debugLines + new Date().toLocaleString() +" "+message + "\n";
    }

    public static void systemOutPrintln(String message) {
        if(testMode)
        {
            System.out.println(message);
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "ISO-8859-1"), 8192);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            // A null stream gives an empty string rather than an exception.
            return "";
        }
    }

    public static Document XMLfromString(String xml){

        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;

        try {
            // Turns off external entity loading before the builder is created; a parser without
            // these features keeps its defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }

        try {

            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        }catch (ParserConfigurationException e){

            Utils.debugMessage(TAG, e.getLocalizedMessage());
            // Each setup or parse failure is logged and gives null, so callers must check for
            // null.
            return null;

        }catch (SAXException e){

            Utils.debugMessage(TAG, e.getLocalizedMessage());
            return null;

        }catch (IOException e){

            Utils.debugMessage(TAG, e.getLocalizedMessage());
            return null;
        }
        // return DOM
        return doc;
    }


    public static String capitalizeFirstLetter(String original){
        if(original == null || original.length() == 0){
            return original;
        }
        // toUpperCase uses the default locale; null and empty input come back unchanged.
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID));
    }

    public static int getDeviceUiMode(Context context) {
        // Keeps only the night bits: UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags;
    }

    public static boolean isDeveloperPhone() {
        // True only when the stored deviceID equals the first constant above; a null deviceID
        // gives false.
        return MOTOROLA_ONE_VISON_BLUE.equals(deviceID);
    }

}
