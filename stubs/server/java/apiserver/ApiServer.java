/*
 * Answers the app's HTTPS calls. handle routes each path: brand paths are served straight from
 * resources, and every other path first parses a JSON body, then fills a header and a body that go
 * back together in one 200 answer. An ApiError turns the header's success to false, a JSON error
 * gives 400 and any other runtime error gives 500. Each station answer is built fresh by
 * station(), which works out open state and current prices by replaying the weekly hours and price
 * logs against the Berlin clock. Setup and update calls only succeed after register, whose user
 * and auth ids they must send back.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's API server. HTTPS on 127.0.0.1 with the key store server.p12 (issued by the
 * CA in ca.p12, whose certificate the app ships as res/raw/cacert). Every answer is computed from the
 * request, the data in stations.json, messages.json and campaigns.json and the current time. Price-alarm users live
 * in memory only.
 */
public class ApiServer {

    public static final int PORT = 18443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    private static final List<String> DAYS = Arrays.asList("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So");
    private static final long DAY = 86400000L;
    private static final double EARTH_RADIUS = 6371000;
    /** Nearby search radius and route corridor in metres. */
    private static final double SEARCH_RADIUS = 25000, CORRIDOR = 3000;
    /** Road distance per straight-line distance, and the average speed in metres per second. */
    private static final double ROAD_FACTOR = 1.3, SPEED = 40 / 3.6;
    /** Litres assumed for the total-cost sort when the request names none. */
    private static final double DEFAULT_LITER = 40;

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject brands;
    private final JSONArray stations;
    private final JSONArray messages;
    private final JSONArray campaigns;
    /** Price-alarm users: id -> {authId, gcmId}; their alarm setups. */
    private final Map<Integer, String[]> users = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> alarms = new ConcurrentHashMap<>();
    private final AtomicInteger lastUserId = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** An answer with header.success false. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("API server: https://127.0.0.1:" + port + "/ (Ctrl+C stops it)");
    }

    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws Exception {
        JSONObject data = new JSONObject(resource("stations.json"));
        brands = data.getJSONObject("brands");
        stations = data.getJSONArray("stations");
        messages = new JSONArray(resource("messages.json"));
        campaigns = new JSONArray(resource("campaigns.json"));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ApiServer.class.getResourceAsStream("/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For tests: the price-alarm setup the user last sent, or null. */
    public JSONObject getAlarm(int userId) {
        return alarms.get(userId);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("brands/")) {
                brand(exchange, path);
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject header = new JSONObject().put("success", true).put("errorCode", 0);
            JSONObject body = new JSONObject();
            long now = System.currentTimeMillis();
            try {
                switch (path) {
                    case "stations/nearby": nearby(request, body, now); break;
                    case "stations/ids": byIds(request, body, now); break;
                    case "stations/route": route(request, body, now); break;
                    case "stations/history": history(request, header, body, now); break;
                    case "coupon/redeem": body.put("code", request.optString("code")).put("valid", false); break;
                    case "pricealarm/register": register(request, body); break;
                    case "pricealarm/setup": alarms.put(user(request), request); break;
                    case "pricealarm/update": users.get(user(request))[1] = request.optString("gcmId"); break;
                    default:
                        send(exchange, 404, "text/plain", ("unbekannter Endpunkt: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                }
            } catch (ApiError e) {
                header.put("success", false).put("errorCode", e.code).put("message", e.getMessage());
            }
            JSONObject answer = new JSONObject().put("header", header).put("body", body);
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** brands/list.json: every brand with its logo time and address; brands/<name>.png: the logo. */
    private void brand(HttpExchange exchange, String path) throws IOException, JSONException {
        if (path.equals("brands/list.json")) {
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JSONArray list = new JSONArray();
            for (Iterator<String> names = brands.keys(); names.hasNext(); ) {
                String name = names.next();
                list.put(new JSONObject().put("name", name).put("time", brands.getLong(name))
                        .put("image", base + "brands/" + name + ".png"));
            }
            send(exchange, 200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        InputStream in = path.matches("brands/[a-z]+\\.png") ? ApiServer.class.getResourceAsStream("/" + path) : null;
        if (in == null) {
            send(exchange, 404, "text/plain", "kein Logo".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream logo = in) {
            send(exchange, 200, "image/png", logo.readAllBytes());
        }
    }

    // ---- stations ----

    private void nearby(JSONObject request, JSONObject body, long now) throws JSONException {
        double[] from = point(request.getJSONObject("location"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = station(stations.getJSONObject(i), from, now);
            if (station.getDouble("realDistance") <= SEARCH_RADIUS
                    && (!request.optBoolean("openingFilter") || station.getBoolean("isOpen"))) {
                found.add(station);
            }
        }
        sort(found, request);
        int count = request.optInt("count");
        body.put("stations", new JSONArray(count > 0 && found.size() > count ? found.subList(0, count) : found));
        messages(request, body, now);
    }

    private void byIds(JSONObject request, JSONObject body, long now) throws JSONException {
        double[] from = request.has("location") ? point(request.getJSONObject("location")) : null;
        JSONArray ids = request.getJSONArray("stationIds");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject station = find(ids.getInt(i));
            if (station != null) {
                found.add(station(station, from, now));
            }
        }
        sort(found, request);
        body.put("stations", new JSONArray(found));
        messages(request, body, now);
    }

    /**
     * Straight legs between the waypoints, a point every 5 km at most; the stations selling the fuel
     * type within the corridor, in the order they are passed.
     */
    private void route(JSONObject request, JSONObject body, long now) throws JSONException, ApiError {
        JSONArray waypoints = request.getJSONArray("waypoints");
        if (waypoints.length() < 2) {
            throw new ApiError(400, "Start und Ziel fehlen");
        }
        List<double[]> points = new ArrayList<>();
        double length = 0;
        for (int i = 1; i < waypoints.length(); i++) {
            double[] a = point(waypoints.getJSONObject(i - 1)), b = point(waypoints.getJSONObject(i));
            double leg = distance(a, b);
            int steps = Math.max(1, (int) Math.ceil(leg / 5000));
            for (int k = 0; k < steps; k++) {
                points.add(new double[] {a[0] + (b[0] - a[0]) * k / steps, a[1] + (b[1] - a[1]) * k / steps});
            }
            length += leg;
        }
        points.add(point(waypoints.getJSONObject(waypoints.length() - 1)));

        JSONArray line = new JSONArray();
        for (double[] p : points) {
            line.put(new JSONArray().put(p[0]).put(p[1]));
        }
        body.put("route", new JSONObject().put("distance", length * ROAD_FACTOR)
                .put("time", drivingTime(length)).put("points", line));

        String fuelType = String.valueOf(request.optInt("fuelType"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject data = stations.getJSONObject(i);
            double[] at = {data.getDouble("latitude"), data.getDouble("longitude")};
            double along = alongRoute(points, at);
            if (along >= 0 && (request.optInt("fuelType") == 0 || data.getJSONObject("log").has(fuelType))) {
                found.add(station(data, points.get(0), now).put("along", along));
            }
        }
        found.sort(Comparator.comparingDouble(s -> s.optDouble("along")));
        for (JSONObject station : found) {
            station.remove("along");
        }
        body.put("stations", new JSONArray(found));
    }

    /** Metres from the route's start to where the point meets it, or -1 when it is outside the corridor. */
    private static double alongRoute(List<double[]> points, double[] at) {
        double passed = 0, best = -1, bestOff = CORRIDOR;
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            // flat projection around a: x east, y north, in metres
            double scale = Math.toRadians(EARTH_RADIUS), cos = Math.cos(Math.toRadians(a[0]));
            double bx = (b[1] - a[1]) * cos * scale, by = (b[0] - a[0]) * scale;
            double px = (at[1] - a[1]) * cos * scale, py = (at[0] - a[0]) * scale;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double off = Math.hypot(px - t * bx, py - t * by);
            if (off <= bestOff) {
                bestOff = off;
                best = passed + t * Math.sqrt(len2);
            }
            passed += Math.sqrt(len2);
        }
        return best;
    }

    private JSONObject find(int id) throws JSONException {
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getInt("id") == id) {
                return stations.getJSONObject(i);
            }
        }
        return null;
    }

    /** The station as the app reads it, at time now; distance and driving time from `from` if given. */
    private static JSONObject station(JSONObject data, double[] from, long now) throws JSONException {
        JSONObject station = new JSONObject();
        for (String key : new String[] {"id", "name", "brand", "street", "houseNumber", "postalCode", "cityName",
                "place", "latitude", "longitude"}) {
            station.put(key, data.get(key));
        }
        Object hours = data.get("hours");
        long[] open = openState(hours, now);
        station.put("openingTimesFormatted", formatHours(hours));
        station.put("isOpen", open[0] == 1);
        station.put("nextEvent", open[1]);
        double distance = from == null ? 0 : distance(from, new double[] {data.getDouble("latitude"), data.getDouble("longitude")});
        station.put("realDistance", Math.round(distance));
        station.put("realDrivingTime", drivingTime(distance));
        JSONArray prices = new JSONArray();
        JSONObject log = data.getJSONObject("log");
        for (int type = 1; type <= 3; type++) {
            if (log.has(String.valueOf(type))) {
                long[] current = priceAt(changes(log.getJSONArray(String.valueOf(type)), now, now), now);
                prices.put(new JSONObject().put("type", type).put("price", current[1]).put("time", current[0]));
            }
        }
        station.put("prices", prices);
        return station;
    }

    /** Sort mode 1 price of the fuel type, 2 distance, 3 total cost; any other keeps the order. */
    private static void sort(List<JSONObject> found, JSONObject request) {
        found.sort(Comparator.comparingDouble(s -> sortKey(s, request)));
    }

    private static double sortKey(JSONObject station, JSONObject request) {
        int mode = request.optInt("sortMode");
        double distance = station.optDouble("realDistance");
        if (mode == 2) {
            return distance;
        }
        if (mode != 1 && mode != 3) {
            return 0;
        }
        double price = Double.MAX_VALUE; // without the fuel type last
        JSONArray prices = station.optJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            if (prices.optJSONObject(i).optInt("type") == request.optInt("fuelType")) {
                price = prices.optJSONObject(i).optInt("price") / 1000.0;
            }
        }
        if (mode == 1) {
            return price;
        }
        // filling up plus the fuel and the time for the way there and back
        double roadKm = 2 * ROAD_FACTOR * distance / 1000;
        double hours = 2 * station.optLong("realDrivingTime") / 3600000.0;
        return price * (request.optDouble("liter", DEFAULT_LITER) + roadKm * request.optDouble("consumption", 0) / 100)
                + hours * request.optDouble("hourlyWage", 0);
    }

    private static double[] point(JSONObject location) throws JSONException {
        return new double[] {location.getDouble("lat"), location.getDouble("lon")};
    }

    /** Haversine distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** Milliseconds for a straight-line distance in metres. */
    private static long drivingTime(double distance) {
        return Math.round(distance * ROAD_FACTOR / SPEED * 1000);
    }

    // ---- opening hours: "24h", "closed" or seven spans "HH:MM-HH:MM" (Mo..So, "" = closed) ----

    /** {1 if open now else 0, next change in ms}; -1 always open, -2 always closed. */
    private static long[] openState(Object hours, long now) throws JSONException {
        if ("24h".equals(hours)) {
            return new long[] {1, -1};
        }
        if (hours instanceof JSONArray) {
            LocalDate today = Instant.ofEpochMilli(now).atZone(ZONE).toLocalDate();
            for (int i = -1; i <= 7; i++) {
                LocalDate day = today.plusDays(i);
                String span = ((JSONArray) hours).getString(day.getDayOfWeek().getValue() - 1);
                if (span.isEmpty()) {
                    continue;
                }
                String[] times = span.split("-");
                long open = day.atTime(LocalTime.parse(times[0])).atZone(ZONE).toInstant().toEpochMilli();
                long close = times[1].equals("24:00") ? day.plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli()
                        : day.atTime(LocalTime.parse(times[1])).atZone(ZONE).toInstant().toEpochMilli();
                if (now < open) {
                    return new long[] {0, open};
                }
                if (now < close) {
                    return new long[] {1, close};
                }
            }
        }
        return new long[] {0, -2};
    }

    private static String formatHours(Object hours) throws JSONException {
        if ("24h".equals(hours)) {
            return "Durchgehend geöffnet";
        }
        if (!(hours instanceof JSONArray)) {
            return "Geschlossen";
        }
        JSONArray spans = (JSONArray) hours;
        StringBuilder text = new StringBuilder();
        for (int first = 0, last; first < 7; first = last + 1) {
            for (last = first; last < 6 && spans.getString(last + 1).equals(spans.getString(first)); last++) {
            }
            String span = spans.getString(first);
            text.append(text.length() > 0 ? "\n" : "").append(DAYS.get(first))
                    .append(last > first ? "-" + DAYS.get(last) : "").append(' ')
                    .append(span.isEmpty() ? "geschlossen" : span.replace("-", " - "));
        }
        return text.toString();
    }

    // ---- prices: a weekly log per fuel type, entries ["Mo 06:00", 1789] ----

    /** The log's changes from a week before `from` up to `to`, oldest first: {time, price}. */
    private static List<long[]> changes(JSONArray log, long from, long to) throws JSONException {
        List<long[]> changes = new ArrayList<>();
        LocalDate monday = Instant.ofEpochMilli(from).atZone(ZONE).toLocalDate().with(DayOfWeek.MONDAY).minusWeeks(1);
        for (; monday.atStartOfDay(ZONE).toInstant().toEpochMilli() <= to; monday = monday.plusWeeks(1)) {
            for (int i = 0; i < log.length(); i++) {
                String[] when = log.getJSONArray(i).getString(0).split(" ");
                long time = monday.plusDays(DAYS.indexOf(when[0])).atTime(LocalTime.parse(when[1]))
                        .atZone(ZONE).toInstant().toEpochMilli();
                if (time <= to) {
                    changes.add(new long[] {time, log.getJSONArray(i).getInt(1)});
                }
            }
        }
        changes.sort(Comparator.comparingLong(c -> c[0]));
        return changes;
    }

    /** The change in force at `time`: {time of the change, price}. */
    private static long[] priceAt(List<long[]> changes, long time) {
        long[] current = changes.get(0);
        for (long[] change : changes) {
            if (change[0] <= time) {
                current = change;
            }
        }
        return current;
    }

    /**
     * exact: the price at the window's start and every change in it; otherwise one sample a day
     * (time-weighted mean, min, max). The header carries exact and the window for the chart.
     */
    private void history(JSONObject request, JSONObject header, JSONObject body, long now) throws JSONException, ApiError {
        JSONObject station = find(request.optInt("stationId"));
        if (station == null) {
            throw new ApiError(404, "unbekannte Tankstelle");
        }
        long start = request.getLong("startTime"), end = Math.min(request.getLong("endTime"), now);
        boolean exact = request.optBoolean("exact", true);
        header.put("exact", exact).put("startTime", start).put("endTime", request.getLong("endTime"));
        JSONArray history = new JSONArray();
        JSONObject log = station.getJSONObject("log");
        for (int type = 1; type <= 3; type++) {
            if (!log.has(String.valueOf(type))) {
                continue;
            }
            List<long[]> changes = changes(log.getJSONArray(String.valueOf(type)), start, end);
            JSONArray items = new JSONArray();
            if (exact) {
                items.put(new JSONObject().put("time", start).put("price", priceAt(changes, start)[1]));
                for (long[] change : changes) {
                    if (change[0] > start) {
                        items.put(new JSONObject().put("time", change[0]).put("price", change[1]));
                    }
                }
            }
            for (long day = start; !exact && day < end; day += DAY) {
                long dayEnd = Math.min(day + DAY, end), since = day;
                long price = priceAt(changes, day)[1], min = price, max = price;
                double sum = 0;
                for (long[] change : changes) {
                    if (change[0] > day && change[0] < dayEnd) {
                        sum += (double) price * (change[0] - since);
                        since = change[0];
                        price = change[1];
                        min = Math.min(min, price);
                        max = Math.max(max, price);
                    }
                }
                sum += (double) price * (dayEnd - since);
                items.put(new JSONObject().put("time", day).put("price", Math.round(sum / (dayEnd - day)))
                        .put("min", min).put("max", max));
            }
            history.put(new JSONObject().put("fuelType", type).put("items", items));
        }
        body.put("history", history);
    }

    /**
     * The messages newer than the app's last one that fit its version, and the ids of the app
     * campaigns whose date window holds today, in IntList's text form ("1000/1001").
     */
    private void messages(JSONObject request, JSONObject body, long now) throws JSONException {
        JSONObject state = request.optJSONObject("messages");
        if (state == null) {
            return;
        }
        JSONArray fresh = new JSONArray();
        int version = state.optInt("appVersion");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getInt("id") > state.optInt("lastMessageId") && message.optInt("minAppVersion", 0) <= version
                    && version <= message.optInt("maxAppVersion", Integer.MAX_VALUE)) {
                fresh.put(message);
            }
        }
        body.put("messages", fresh);
        LocalDate today = Instant.ofEpochMilli(now).atZone(ZONE).toLocalDate();
        StringBuilder active = new StringBuilder();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            if (!today.isBefore(LocalDate.parse(campaign.getString("from")))
                    && !today.isAfter(LocalDate.parse(campaign.getString("until")))) {
                active.append(active.length() > 0 ? "/" : "").append(campaign.getInt("id"));
            }
        }
        body.put("activeAppCampaigns", active.toString());
    }

    // ---- price alarm ----

    private void register(JSONObject request, JSONObject body) throws JSONException {
        int userId = lastUserId.incrementAndGet();
        String authId = Long.toHexString(random.nextLong());
        users.put(userId, new String[] {authId, request.optString("gcmId")});
        body.put("userId", userId).put("authId", authId);
    }

    /** The user id of a request whose user id and auth id match; 900 otherwise. */
    private int user(JSONObject request) throws ApiError {
        String[] user = users.get(request.optInt("userId"));
        if (user == null || !user[0].equals(request.optString("authId"))) {
            throw new ApiError(900, "unbekannter Nutzer");
        }
        return request.optInt("userId");
    }
}
