/*
 * Fetches a day's film listing from a web service, turns the XML into Programme objects and hands
 * them to one static ConnectionListener. getMovies first checks a cache keyed on request id and
 * date. A hit is delivered at once on the calling thread; a miss goes to sendRequest, which reads
 * the response on a new thread, runs parseEPGRequest, caches non-empty results and calls the
 * listener from that thread. All state is static, so every caller shares the cache, the busy flag
 * and the listener, and results reach no one unless setAppListener was called first.
 */
package com.elvovia.data;

import android.text.Html;
import android.text.Spanned;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.ConnectionListener;
import com.elvovia.listeners.Programme;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilmTotaalAdapter {

    private static final String TAG = FilmTotaalAdapter.class.getSimpleName();
    private static final String SERVICE_ADDRESS = "https://api.filmtotaal.nl";
    /**
     * getMovies swaps DAY for the call date; the apikey text is replaced by HIDDEN before a URL or
     * error message is logged.
     */
    private static final String SERVICE_HOST = "/filmsoptv.xml?apikey=YOUR_API_KEY&dag=DAY&sorteer=0";
    private static ConnectionListener appListener;
    /**
     * The key is the request id without spaces plus the date without '-' and '/'. For example,
     * "Movies today" on "29-01-2017" gives "Moviestoday29012017". Entries never expire until clearCache is
     * called. The request threads store into it while callers read it.
     */
    private static ConcurrentHashMap<String, Programme[]> cache = new ConcurrentHashMap<String, Programme[]>();

    /**
     * Static flags are shared by all callers; busy is written from the request thread and read on
     * the UI thread.
     */
    private static volatile boolean busy = false;
    private boolean writeSystemOutput = false;
    private static boolean localTest = false;
    private static boolean added = false;
    /**
     * The deprecated Date constructor counts years from 1900 and months from 0; this instant is
     * both the start and stop time of the local test entries.
     */
    private static Date startDate = new Date(117,00,29,13,45,00);

    static void clearCache() {
        cache.clear();
    }

    static void getMovies(String callDate, String requestId, String channelId) {

        // Set before the cache lookup so inProgress reports true during a network request; each
        // branch clears it.
        busy = true;
        // The date string is put into the URL query unencoded. The system property
        // "filmtotaal.address" points the app at another service address.
        String serviceUrl = (System.getProperty("filmtotaal.address", SERVICE_ADDRESS) + SERVICE_HOST).replaceAll("DAY", callDate);

        String theDate = callDate.replace("-","");
        theDate = theDate.replace("/","");

        String theRequestId = requestId.replace(" ","");
        Programme[] programmes = cache.get(theRequestId+theDate);

        if(programmes != null) {
            Utils.debugMessage(TAG, "Response from cache (" + theRequestId + theDate + ")");
            if(appListener != null) {
                // Delivered synchronously on the caller's thread, unlike the network path.
                appListener.movieArrayReceived(cache.get(theRequestId+theDate), requestId, channelId);
            }
            busy = false;
        } else {
            // The request and channel ids are passed through unchanged to the listener.
            sendRequest(serviceUrl, requestId, (theRequestId+theDate), channelId);
        }


    }

    private static void sendRequest(final String url, final String requestId, final String cacheKey, final String channelId) {

        // Only the logged copy is masked; the request itself uses url as given.
        String maskedUrl = url.replace("apikey=YOUR_API_KEY&","apikey=HIDDEN&");
        Utils.debugMessage(TAG, "sendRequest "+maskedUrl+" '" + requestId + "'");

        new Thread() {

            public void run() {

                try{
                    final URL requestUrl = new URL(url);

                    final HttpURLConnection httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
                    // Connecting and reading may each wait up to 30 seconds before a timeout
                    // arrives as an IOException.
                    httpUrlConnection.setReadTimeout(30000);
                    httpUrlConnection.setConnectTimeout(30000);
                    try {
                        // getInputStream throws an IOException for HTTP error statuses, which
                        // lands in the catch below; convertStreamToString closes the stream.
                        final String connectResponse = Utils.convertStreamToString(new BufferedInputStream(httpUrlConnection.getInputStream()));

                        Utils.debugMessage(TAG, "parsing... (" + requestId + ")");
                        final Programme[] movieArray = parseEPGRequest(connectResponse);

                        Utils.debugMessage(TAG, "Add to cache (" + cacheKey + ")");
                        // Empty results, such as those from bad XML, are not cached, so a failed
                        // parse is retried for that key.
                        if (movieArray.length > 0) {
                            cache.put(cacheKey, movieArray);
                        }

                        if (appListener != null) {
                            // Runs on this background thread, after parsing has already sent
                            // movieReceived for each programme.
                            appListener.movieArrayReceived(movieArray, requestId, channelId);
                        }

                    } finally {
                        // Disconnects whether parsing returned or threw.
                        httpUrlConnection.disconnect();
                    }

                } catch (
                        IOException e)
                {
                    Utils.debugMessage(TAG, "Exception: " + e.getLocalizedMessage());
                    Utils.printStackTrace(TAG, e);
                    if (appListener != null)
                    {
                        // String.valueOf turns a null message into "null", so replace cannot fail,
                        // and the key is masked as in the log.
                        String errorMessage = String.valueOf(e.getLocalizedMessage()).replace("apikey=YOUR_API_KEY&","apikey=HIDDEN&");
                        appListener.connectionIOException("Exception: " + errorMessage);
                    }
                }
                // Reached after success or an IOException, ending the busy period begun in
                // getMovies.
                busy = false;
            }
        }.start();
    }

    public static boolean inProgress() {
        return busy;
    }

    private static String getFormattedHTMLContent(String content) throws UnsupportedEncodingException {

        //format HTML to String
        Spanned s = Html.fromHtml(content);
        String movieDescription = s.toString();

        // set Encoding
        String code = "ISO-8859-1"; // ISO-8859-1 Western Latin-1
        String newDescription = URLDecoder.decode(movieDescription, code);

        return newDescription;

    }

    private static Programme[] parseEPGRequest(String content) throws UnsupportedEncodingException {

        // replace % characters before parsing
        String xml = content.replaceAll("%"," procent");

        Document doc = Utils.XMLfromString(xml);

        // XMLfromString returns null on any parse failure; the empty array then reaches the caller
        // and is not cached.
        if(doc==null)
        {
            Utils.debugMessage(TAG, "Invalid document received from film service thus returning empty list");
            Utils.debugMessage(TAG, "Document received:'"+xml+"'");
            return new Programme[0];
        }

        NodeList node = doc.getChildNodes();

        Programme[] res = new Programme[0];

        if(node != null) {

            // node.item(0) is the document's first child, the root in a plain response. Each of
            // its children fills one slot, and three more slots are added for the test entries on
            // the first local test run.
            if(localTest && !added) {
                res = new Programme[node.item(0).getChildNodes().getLength()+3];
            } else {
                res = new Programme[node.item(0).getChildNodes().getLength()];
            }

            for(int j=0; j<node.item(0).getChildNodes().getLength(); j++)
            {

                Node nodeItem = node.item(0).getChildNodes().item(j);

                Programme mov = new Programme();

                // Each child of a programme node is cast to Element, so the response must have no
                // text nodes, such as indentation, between those elements; tags not named below
                // are ignored.
                for (int k = 0; k < nodeItem.getChildNodes().getLength(); k++) {

                    Node displayItem = nodeItem.getChildNodes().item(k);
                    Element elem =  (Element) displayItem;
                    String elemName = elem.getNodeName();

                    if(elemName.equals("synopsis")) {

                        // item(0) is the element's text node; an empty element has none and leaves
                        // the field unset.
                        if(displayItem.getChildNodes().item(0)!=null) {

                            String text =displayItem.getChildNodes().item(0).getNodeValue();

                            mov.setPlotSimple(Html.fromHtml(text).toString());
                        }

                    }
                    else if(elemName.equals("cast")) {

                        if(displayItem.getChildNodes().item(0)!=null) {

                            String text = displayItem.getChildNodes().item(0).getNodeValue();
                            String formatted=Html.fromHtml(text).toString();
                            // Colon-separated lists become comma lists, e.g. "A:B" gives "A, B";
                            // regisseur, genre and land get the same treatment.
                            formatted = formatted.replaceAll(":",", ");
                            mov.setActors(""+formatted);
                        } else {
                            Utils.debugMessage(TAG, "Cast is null!");
                        }

                    } else if(elemName.equals("regisseur")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                              String text = displayItem.getChildNodes().item(0).getNodeValue().replaceAll(":",", ");
                              mov.setWriters(text);
                        }

                    } else if(elemName.equals("genre")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                            String text = displayItem.getChildNodes().item(0).getNodeValue().replaceAll(":",", ");
                            mov.setGenres(text);
                        }

                    } else if(elemName.equals("imdb_id")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                            mov.setId(displayItem.getChildNodes().item(0).getNodeValue());
                        }

                    } else if (elemName.equals("imdb_rating")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                            mov.setRating(displayItem.getChildNodes().item(0).getNodeValue());
                        }

                    } else if (elemName.equals("jaar")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                            mov.setYear(displayItem.getChildNodes().item(0).getNodeValue());
                        }

                    } else if (elemName.equals("titel")) {

                        if(displayItem.getChildNodes().item(0)!=null) {

                            String title = displayItem.getChildNodes().item(0).getNodeValue();
                            String formatted=Html.fromHtml(title).toString();
                            mov.setTitle(formatted);
                         }

                    } else if (elemName.equals("land")) {

                        if(displayItem.getChildNodes().item(0)!=null) {

                            String country = displayItem.getChildNodes().item(0).getNodeValue();
                            country = country.replaceAll(":",", ");
                            String formatted=Html.fromHtml(country).toString();
                            mov.setCountry(formatted);
                        }

                    } else if (elemName.equals("cover")) {
                        if(displayItem.getChildNodes().item(0)!=null) {

                            mov.setPoster(displayItem.getChildNodes().item(0).getNodeValue());
                        }

                    } else if (elemName.equals("zender")) {

                        if(displayItem.getChildNodes().item(0)!=null) {
                           String zender = displayItem.getChildNodes().item(0).getNodeValue();
                           String formatted = getFormattedHTMLContent(zender);
                           // The programme's index in the response is used as the service id key.
                           mov.setServiceId(""+j, formatted);
                        }
                    }
                    else if (elemName.equals("starttijd") && displayItem.getTextContent().matches("\\d+")) {

                        // Start and end times are only read when they are Unix seconds, converted
                        // to ms and then stored as .NET ticks; an empty or other time stays unset.
                        String startlong = displayItem.getChildNodes().item(0).getNodeValue();
                        // For example, "60" gives Date(60000), which is stored as
                        // 621355968600000000.
                        Date date = new Date(Long.valueOf(startlong) * 1000);
                        mov.setStartTime(""+Utils.convertLongFromDate(date));
                    }
                    else if (elemName.equals("eindtijd") && displayItem.getTextContent().matches("\\d+")) {

                        String stoplong = displayItem.getChildNodes().item(0).getNodeValue();
                        Date date = new Date(Long.valueOf(stoplong) * 1000);
                        mov.setStopTime(""+Utils.convertLongFromDate(date));
                    }

                }

                res[j] = mov;

                if(appListener != null) {
                    // Each programme is also announced on its own, with an empty second argument,
                    // before the whole array is delivered.
                    appListener.movieReceived(mov, "");
                }

            }
        }

        // added is static, so the three test entries are appended on the first parse only; later
        // parses return just the service's programmes.
        if(localTest && !added) {

            String startTime = ""+Utils.convertLongFromDate(startDate);
            String stopTime =""+Utils.convertLongFromDate(startDate);

            Programme mov1 = new Programme();
            mov1.setId("0001");
            mov1.setStartTime(startTime);
            mov1.setStopTime(stopTime);
            mov1.setChannelId("ARN001");
            mov1.setRating("9.1");
            mov1.setTitle("Test film nummer_1");
            mov1.setPlotSimple("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.");
            // The loop leaves the last three slots empty, and the test entries fill them.
            res[res.length-3] = mov1;

            Programme mov2 = new Programme();
            mov2.setId("0002");
            mov2.setStartTime(startTime);
            mov2.setStopTime(stopTime);
            mov2.setChannelId("ARN001");
            mov2.setRating("9.2");
            mov2.setTitle("Test film nummer_2");
            mov2.setPlotSimple("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.");
            res[res.length-2] = mov2;

            Programme mov3 = new Programme();
            mov3.setId("0003");
            mov3.setStartTime(startTime);
            mov3.setStopTime(stopTime);
            mov3.setChannelId("ARN001");
            mov3.setRating("9.3");
            mov3.setTitle("Test film nummer_3");
            mov3.setPlotSimple("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat.");
            res[res.length-1] = mov3;

            added = true;
        }
        return res;
    }

    // interface listener

    public static void setAppListener(ConnectionListener listener) {
        Utils.debugMessage(TAG, "Set listener: "+listener);
        // One static slot: a new listener replaces the previous one for every caller.
        appListener = listener;
    }

    public static void removeListener(ConnectionListener listener) {
        Utils.debugMessage(TAG, "Removed listener: "+listener);
        // Only the listener passed in is cleared, so one registered since then stays.
        if (appListener == listener) {
            appListener = null;
        }
    }

    private void writeSystemOutput(String message) {
        if(writeSystemOutput) {
            System.out.println(message);
        }
    }

}
