/*
 * Replacement for the film API, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 that answers GET /filmsoptv.xml?apikey=…&dag=dd-MM-yyyy&sorteer=0 with the films of
 * that day, computed from the weekly listing in filmapi/listing.tsv, and serves the covers the
 * listing names under /covers/. The app is pointed at it with the system property
 * "filmtotaal.address".
 */
package filmapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves a local imitation of the film API from a tab-separated weekly listing that the
 * constructor reads once into memory. A request for a day keeps the rows whose day column fits
 * that weekday, orders them by start time and writes each as a film element, with start and end as
 * epoch seconds. Each cover field becomes an absolute URL on this same server, which the cover
 * handler then answers from bundled resources. Use start() to get a running instance, address() to
 * point the app at it and stop() when done.
 */
public class FilmApiServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * These tags fill listing columns 3 to 13 in this order; column 0 holds the days, 1 the start
     * time and 2 the duration in minutes.
     */
    private static final String[] FIELDS = {"zender", "titel", "jaar", "land", "genre", "cast",
            "regisseur", "imdb_id", "imdb_rating", "cover", "synopsis"};

    private final HttpServer server;
    private final List<String[]> listing = new ArrayList<>();

    private FilmApiServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resource("listing.tsv"), StandardCharsets.UTF_8))) {
            // Lines starting with '#' and blank lines are skipped; every other line is one film
            // row.
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    listing.add(line.split("\t"));
                }
            }
        }
        // Port 0 lets the system choose a free port, which address() reads back, and backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/filmsoptv.xml", this::films);
        server.createContext("/covers/", this::cover);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static FilmApiServer start() throws IOException {
        FilmApiServer api = new FilmApiServer();
        api.server.start();
        return api;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private void films(HttpExchange exchange) throws IOException {
        LocalDate day;
        try {
            // A missing dag makes query return null, so parse throws NullPointerException and the
            // request gets 400, the same as a malformed date.
            day = LocalDate.parse(query(exchange, "dag"), DAY);
        } catch (DateTimeParseException | NullPointerException e) {
            send(exchange, 400, "text/plain", "dag=dd-MM-yyyy is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String[]> films = new ArrayList<>();
        for (String[] film : listing) {
            // The day column lists ISO weekday digits, Monday 1 to Sunday 7, so "67" matches
            // Saturday and Sunday, and "*" matches every day.
            if (film[0].equals("*") || film[0].contains("" + day.getDayOfWeek().getValue())) {
                films.add(film);
            }
        }
        // This sorts by text, which matches clock order only for zero-padded times: "09:00" comes
        // before "20:30".
        films.sort(Comparator.comparing(film -> film[1]));

        StringBuilder xml = new StringBuilder("<filmsoptv>");
        for (String[] film : films) {
            // The start is the requested day at the row's time in the machine's default zone.
            long start = day.atTime(LocalTime.parse(film[1])).atZone(ZoneId.systemDefault()).toEpochSecond();
            xml.append("<film>");
            for (int i = 0; i < FIELDS.length; i++) {
                String value = FIELDS[i].equals("cover") ? address() + "/covers/" + film[i + 3] : film[i + 3];
                element(xml, FIELDS[i], value);
            }
            element(xml, "starttijd", "" + start);
            // Duration minutes become seconds: a 90-minute film ends 5400 seconds after it starts.
            element(xml, "eindtijd", "" + (start + 60 * Long.parseLong(film[2])));
            xml.append("</film>");
        }
        xml.append("</filmsoptv>");
        send(exchange, 200, "text/xml; charset=ISO-8859-1", xml.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private void cover(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/covers/".length());
        // A name containing '/' is refused before any lookup, so only files directly in
        // filmapi/covers can be served.
        InputStream in = name.contains("/") ? null : FilmApiServer.class.getResourceAsStream("/filmapi/covers/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "no such cover".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (in) {
            // Every cover is labelled image/png, whatever the file holds.
            send(exchange, 200, "image/png", in.readAllBytes());
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        // Only the first pair named key counts; its value is URL-decoded as UTF-8.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = FilmApiServer.class.getResourceAsStream("/filmapi/" + name);
        if (in == null) {
            throw new IOException("missing resource filmapi/" + name);
        }
        return in;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
