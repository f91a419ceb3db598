/*
 * Stand-in for the weather data server that Downloader talks to (servlets "auth" and "photo").
 * A small HTTPS server (the JDK's com.sun.net.httpserver) on the loopback interface. Every reply is
 * computed from the request and from the data set in stubs/data/weather.txt: a coarse grid of weather
 * fields over the country's box (NW 48.8/15.7, SE 45.7/23.231) for a few time steps (temperature as
 * an anomaly on the climate normal of the date and hour), lake points,
 * monthly climate normals and records, and observer reports. Confirmations and photo uploads are
 * kept in memory as new observer reports. A push registration (push=true with fixlake from a token
 * install id) is remembered, and one known for over 30 days is told to renew its token ("fcm").
 * The certificate (stubs/data/stubserver.p12, for localhost and 127.0.0.1, password "changeit") must
 * be trusted by the client JVM through -Djavax.net.ssl.trustStore; the app is pointed here with
 * -Dmeteora.server=<printed base URL>.
 * Start: java -cp <classes> hu.raldavo.meteora.stubserver.StubServer [port]   (0 = any free port)
 * In-process: StubServer.start(0) returns the base URL and sets the system property meteora.server.
 */
package hu.raldavo.meteora.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import hu.raldavo.meteora.XXTEA;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String[] FIELDS = {"ta", "rr", "cl", "ws", "wd", "pq", "rh"};
    static final double NW_LAT = 48.8, NW_LON = 15.7, SE_LAT = 45.7, SE_LON = 23.231;
    static final ZoneId ZONE = ZoneId.of("Europe/Budapest");
    static final Pattern TOKEN = Pattern.compile("ora_(.+)_(\\d+)_(.*)", Pattern.DOTALL);
    static final String LAYERS = "ITPWCUVFL", RUNNING = "meteora.stub.url";
    static final String JSON = "application/json; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";
    /** Present-weather (ww) code for each weather code 0..18 of the app's presw_string. */
    static final int[] WW = {0, 0, 2, 3, 18, 45, 60, 80, 61, 81, 71, 85, 95, 97, 66, 68, 3, 63, 73};
    static final int[] ALERT_RGB = {0, 0xFFE600, 0xFF8C00, 0xE00000};

    int cols, rows;
    double[] steps;
    double[][][][] grid; // [field][step][row][column]
    final double[][] normals = new double[12][]; // per month: mean max, mean min, mean precipitation
    final List<String[]> lakes = new ArrayList<>(), clim = new ArrayList<>();
    final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<>());
    final List<byte[]> images = Collections.synchronizedList(new ArrayList<>());
    /** Push registrations (install id "android_"+token) and when each was first seen, epoch seconds. */
    final Map<String, Long> pushTokens = new ConcurrentHashMap<>();
    HttpsServer server;

    public static void main(String[] args) throws IOException {
        System.out.println("Meteora server stand-in: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8443));
    }

    /** Starts the stand-in once per JVM on 127.0.0.1 (port 0: a free one) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (System.getProperty(RUNNING) != null)
            return System.getProperty(RUNNING);
        Path dir = Paths.get(System.getProperty("meteora.stub.data", "stubs/data"));
        StubServer s = new StubServer(dir);
        char[] pw = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(dir.resolve("stubserver.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS tables are set up once per JVM, here, without the Conscrypt provider that
            // Robolectric puts first (its EC parameters fail them and every handshake after).
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            ctx.createSSLEngine();
            if (conscrypt != null)
                Security.insertProviderAt(conscrypt, 1);
            s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.server.start();
        String url = "https://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        System.setProperty("meteora.server", url);
        System.setProperty(RUNNING, url);
        return url;
    }

    StubServer(Path dir) throws IOException {
        long loaded = now();
        for (String line : Files.readAllLines(dir.resolve("weather.txt"), StandardCharsets.UTF_8)) {
            String[] w = line.trim().split("\\s+");
            if (line.startsWith("#") || w[0].isEmpty())
                continue;
            int f = Arrays.asList(FIELDS).indexOf(w[0]);
            if (w[0].equals("grid")) {
                cols = Integer.parseInt(w[1]);
                rows = Integer.parseInt(w[2]);
            } else if (w[0].equals("steps")) {
                steps = Arrays.stream(w, 1, w.length).mapToDouble(Double::parseDouble).toArray();
                grid = new double[FIELDS.length][steps.length][rows][cols];
            } else if (f >= 0) {
                double[] row = grid[f][Integer.parseInt(w[1])][Integer.parseInt(w[2].replace(":", ""))];
                for (int c = 0; c < cols; c++)
                    row[c] = Double.parseDouble(w[3 + c]);
            } else if (w[0].equals("lake")) {
                lakes.add(w);
            } else if (w[0].equals("clim")) {
                clim.add(w);
                normals[Integer.parseInt(w[1]) - 1] = new double[]{Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])};
            } else if (w[0].equals("obs")) {
                w = line.trim().split("\\s+", 10);
                String[] pc = w[9].split("\\|", 2);
                reports.add(report(Double.parseDouble(w[1]), Double.parseDouble(w[2]), loaded - 60L * Integer.parseInt(w[3]), w[4],
                        Integer.parseInt(w[5]), opt(pc[1]), opt(w[6]), w[7], null, pc[0], opt(w[8])));
            }
        }
    }

    static String opt(String s) { return s.equals("-") ? null : s; }

    /** The stand-in's clock: the system property meteora.stub.now (epoch seconds) when set, else the real time. */
    static long now() { return Long.getLong("meteora.stub.now", Instant.now().getEpochSecond()); }

    static Map<String, Object> report(double lt, double ln, long t, String i, int h, String c, String ui, String si, String img, String p, String svo) {
        return m("lt", lt, "ln", ln, "t", t, "i", i, "h", h, "c", c, "ui", ui, "si", si, "img", img, "p", p, "svo", svo);
    }

    // ------------------------------------------------------------------ data set sampling

    /** Value of one field at a point, bilinear in space and linear in time (hours after the current hour). */
    double field(int f, double lat, double lon, double hours) {
        double x = clamp((lon - NW_LON) / (SE_LON - NW_LON) * (cols - 1), 0, cols - 1);
        double y = clamp((NW_LAT - lat) / (NW_LAT - SE_LAT) * (rows - 1), 0, rows - 1);
        int k = 0;
        while (k < steps.length - 2 && hours > steps[k + 1])
            k++;
        double w = clamp((hours - steps[k]) / (steps[k + 1] - steps[k]), 0, 1);
        if (f == 4) // a direction code is taken from the nearest node and step
            return grid[f][w < 0.5 ? k : k + 1][(int) Math.round(y)][(int) Math.round(x)];
        return (1 - w) * bilinear(grid[f][k], x, y) + w * bilinear(grid[f][k + 1], x, y);
    }

    double bilinear(double[][] g, double x, double y) {
        int x0 = Math.min((int) x, cols - 2), y0 = Math.min((int) y, rows - 2);
        double fx = x - x0, fy = y - y0;
        return (g[y0][x0] * (1 - fx) + g[y0][x0 + 1] * fx) * (1 - fy) + (g[y0 + 1][x0] * (1 - fx) + g[y0 + 1][x0 + 1] * fx) * fy;
    }

    /** Climate normals (mean max, mean min, precipitation) for a day of the year, interpolated between mid-months. */
    double[] normals(double doy) {
        double mpos = doy / 30.44 - 0.5, f = mpos - Math.floor(mpos);
        double[] a = normals[Math.floorMod((int) Math.floor(mpos), 12)], b = normals[Math.floorMod((int) Math.floor(mpos) + 1, 12)], n = new double[3];
        for (int i = 0; i < 3; i++)
            n[i] = a[i] * (1 - f) + b[i] * f;
        return n;
    }

    /** Normal temperature: the daily cycle between the mean minimum (3h) and maximum (15h solar time), warmer to the south. */
    double climT(double lat, double lon, long time) {
        double[] n = normals((time / 86400.0) % 365.25);
        double hour = (time % 86400) / 3600.0 + lon / 15;
        return n[1] + (n[0] - n[1]) * (0.5 + 0.5 * Math.cos(2 * Math.PI * (hour - 15) / 24)) + (47.2 - lat) * 0.8;
    }

    /** The weather at one point and time, with the quantities derived from the grid fields. */
    class Wx {
        final double t, rr, cl, ws, pq, rh, gust, uvi;
        final int wd, cc, cg, vis, code;

        Wx(double lat, double lon, long time) {
            double h = (time - now() / 3600 * 3600) / 3600.0;
            t = climT(lat, lon, time) + field(0, lat, lon, h);
            rr = Math.max(0, field(1, lat, lon, h) / 10);
            cl = clamp(field(2, lat, lon, h), 0, 100);
            ws = Math.max(0, field(3, lat, lon, h));
            wd = (int) field(4, lat, lon, h);
            pq = field(5, lat, lon, h);
            rh = clamp(field(6, lat, lon, h), 0, 100);
            boolean storm = rr >= 3 && t >= 12;
            cc = storm ? (int) Math.round((rr - 2) * 1.5) : 0;
            cg = storm ? (int) Math.round((rr - 2) * 0.7) : 0;
            gust = ws * 1.5 + (storm ? 20 : 0);
            vis = rh >= 97 && ws < 8 ? 300 : (int) Math.round(200 / (1 + rr * 1.5)) * 100;
            uvi = 11 * Math.pow(Math.max(0, sunSin(lat, lon, time)), 2.5) * (1 - 0.6 * cl / 100);
            code = code(t, rr, cl, gust, storm, vis < 1000);
        }

        /** Levels 0..3 of the alert kinds r (rain), i (freezing rain), b (blowing snow), w (wind), t (thunderstorm). */
        int[] levels() {
            return new int[]{lvl(rr, 20, 40, 1e9), rr >= 0.1 && t <= 0.5 && t > -4 ? lvl(rr, 0.1, 0.5, 1.5) : 0,
                    t < 0 ? lvl(gust, 50, 70, 90) : 0, lvl(gust, 70, 90, 110), cc + cg > 0 ? lvl(rr, 3, 10, 25) : 0};
        }
    }

    /** Weather code 1..18 (the app's presw_string order). */
    static int code(double t, double rr, double cl, double gust, boolean storm, boolean fog) {
        boolean windy = gust >= 60;
        if (storm)
            return rr >= 8 ? 13 : 12;
        if (rr >= 0.1) {
            if (t <= -0.5) return windy ? 18 : cl < 80 ? 11 : 10;
            if (t <= 0.5) return t <= 0 ? 14 : 15;
            if (windy) return 17;
            return rr < 1 ? (cl < 80 ? 7 : 6) : (cl < 80 ? 9 : 8);
        }
        if (fog) return 5;
        if (windy) return cl >= 80 ? 16 : 4;
        return cl < 25 ? 1 : cl < 75 ? 2 : 3;
    }

    static int lvl(double v, double a, double b, double c) { return v >= c ? 3 : v >= b ? 2 : v >= a ? 1 : 0; }

    static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    static int r(double v) { return (int) Math.round(v); }

    static double dbz(double rr) { return 10 * Math.log10(200 * Math.pow(rr, 1.6)); }

    /** Sine of the sun's elevation. */
    static double sunSin(double lat, double lon, long t) {
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * ((t / 86400.0) % 365.25 - 80) / 365.25);
        double ha = Math.toRadians(((t % 86400) / 3600.0 + lon / 15 - 12) * 15);
        double phi = Math.toRadians(lat);
        return Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(ha);
    }

    /** The point and four points at the search radius (at most 30 km) to the N, E, S and W. */
    static double[][] around(double lat, double lon, double radKm) {
        double d = Math.min(radKm, 30) / 111.0, e = d / Math.cos(Math.toRadians(lat));
        return new double[][]{{lat, lon}, {lat + d, lon}, {lat, lon + e}, {lat - d, lon}, {lat, lon - e}};
    }

    static void maxInto(int[] acc, int[] v) {
        for (int i = 0; i < acc.length; i++)
            acc[i] = Math.max(acc[i], v[i]);
    }

    /** Aggregates over hourly samples of a time span; alert levels over the area when rad >= 0. */
    class Span {
        double tmin = 1e9, tmax = -1e9, tmean, rr, snow, rrMax, cl, ws, gust, uv;
        int fogHours, wd, pr, t2, code;
        boolean storm;
        final int[] t2x6;
        final int[] lv = new int[5];

        Span(double lat, double lon, long start, int hours, double rad) {
            t2x6 = new int[hours];
            for (int h = 0; h < hours; h++) {
                Wx x = new Wx(lat, lon, start + h * 3600L + 1800);
                t2x6[h] = r(x.t);
                tmin = Math.min(tmin, x.t);
                tmax = Math.max(tmax, x.t);
                tmean += x.t / hours;
                cl += x.cl / hours;
                ws += x.ws / hours;
                rr += x.rr;
                snow += x.t < 0.5 ? x.rr : 0;
                rrMax = Math.max(rrMax, x.rr);
                gust = Math.max(gust, x.gust);
                uv = Math.max(uv, x.uvi);
                fogHours += x.code == 5 ? 1 : 0;
                storm |= x.cc + x.cg > 0;
                if (h == hours / 2) {
                    wd = x.wd;
                    pr = r(x.pq);
                    t2 = r(x.t);
                }
                if (rad >= 0 && h % 3 == 1)
                    for (double[] p : around(lat, lon, rad))
                        maxInto(lv, new Wx(p[0], p[1], start + h * 3600L + 1800).levels());
            }
            code = code(tmean, rrMax, cl, gust, storm, fogHours * 4 >= hours);
        }
    }

    // ------------------------------------------------------------------ replies

    /** GET auth with lat, lon, rad: the data of one point. */
    String point(Map<String, String> q, String user, long now) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        double rad = q.containsKey("rad") ? Double.parseDouble(q.get("rad")) : 1;
        Map<String, Object> o = new LinkedHashMap<>();
        String[] near = null; // the nearest lake point within 15 km (plus the radius): its storm-warning level
        double best = 15 + rad;
        for (String[] l : lakes) {
            double d = Math.hypot((Double.parseDouble(l[2]) - lat) * 111, (Double.parseDouble(l[3]) - lon) * 111 * Math.cos(Math.toRadians(lat)));
            if (d < best) {
                best = d;
                near = l;
            }
        }
        List<Object> lake = new ArrayList<>();
        if (near != null) {
            double la = Double.parseDouble(near[2]), lo = Double.parseDouble(near[3]), g = 0;
            for (int h = 0; h <= 3; h++)
                g = Math.max(g, new Wx(la, lo, now + h * 3600L).gust);
            lake.add(m(near[1], lvl(g, 40, 60, 1e9)));
        }
        o.put("lake", lake);
        o.put("custom", list(m("v", custom(q.get("c"), lat, lon, now))));
        List<Object> precip = new ArrayList<>(), mmph = new ArrayList<>(), alert = new ArrayList<>();
        boolean alerts = false, rain = false;
        for (int i = 0; i < 48; i++) {
            long t = now + i * 900L;
            double sum = 0;
            int[] lv = new int[5];
            for (double[] p : around(lat, lon, rad)) {
                Wx x = new Wx(p[0], p[1], t);
                sum += x.rr;
                maxInto(lv, x.levels());
            }
            Wx c = new Wx(lat, lon, t);
            precip.add(m("v", r(100 * (1 - Math.exp(-2 * sum / 5)))));
            mmph.add(m("v", r(c.rr)));
            alert.add(m("r", lv[0], "i", lv[1], "b", lv[2], "w", lv[3], "t", lv[4], "m", i < 8 ? 0 : 1));
            alerts |= Arrays.stream(lv).max().getAsInt() > 0;
            rain |= i < 8 && sum > 0.5;
        }
        o.put("precip", precip);
        o.put("precmmph", mmph);
        o.put("alert", alert);
        LocalDate today = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate();
        List<Span> days = new ArrayList<>();
        for (int d = 0; d < 9; d++) { // today from the current hour on
            long start = Math.max(today.plusDays(d).atStartOfDay(ZONE).toEpochSecond(), now / 3600 * 3600);
            days.add(new Span(lat, lon, start, (int) ((today.plusDays(d + 1).atStartOfDay(ZONE).toEpochSecond() - start + 3599) / 3600), d < 5 ? rad : -1));
        }
        List<Object> warning = new ArrayList<>(), extrem = new ArrayList<>(), uv = new ArrayList<>();
        for (int d = 0; d < 4; d++) { // the days of fcast[1..4], under which the app shows them
            Span s = days.get(d + 1);
            warning.add(m("r", s.lv[0], "i", s.lv[1], "b", s.lv[2], "w", s.lv[3], "t", s.lv[4], "m", 0));
            extrem.add(m("f", lvl(s.rr, 20, 30, 50), "g", lvl(s.snow, 5, 20, 30), "h", s.fogHours >= 6 ? 1 : 0,
                    "i", s.tmin <= 0 && s.tmax >= 10 ? 1 : 0, "j", lvl(-s.tmin, 15, 20, 25), "k", lvl(s.tmean, 25, 27, 29), "l", lvl(s.tmean, 27, 29, 31)));
            if (d < 2)
                uv.add(m("v", lvl(s.uv, 6, 8, 9)));
        }
        o.put("warning", warning);
        o.put("extrem", extrem);
        o.put("uv", uv);
        Wx c = new Wx(lat, lon, now);
        o.put("auto", "T" + (rain ? ",P" : "") + (c.gust >= 50 ? ",W" : "") + (alerts ? ",I" : "") + (!rain && c.cl >= 75 ? ",C" : ""));
        if ("1".equals(q.get("fc"))) {
            List<Object> fcast = new ArrayList<>(), sixh = new ArrayList<>(), climList = new ArrayList<>();
            for (int d = 0; d < 9; d++) {
                Span s = days.get(d);
                LocalDate date = today.plusDays(d);
                fcast.add(m("l", r(s.tmin), "h", r(s.tmax), "w", s.code, "p", r(s.rr), "d", date.getDayOfWeek().getValue() - 1, "ds", date.toString()));
                double[] n = normals(date.getDayOfYear() - 0.5);
                climList.add(m("d", date.getDayOfMonth(), "th", r(n[0] + (47.2 - lat) * 0.8), "tl", r(n[1] + (47.2 - lat) * 0.8), "pa", r(n[2])));
            }
            long day0 = today.plusDays(1).toEpochDay() * 86400; // six-hour steps from 00 UTC of forecast day 1 (fcast[1], the first column)
            for (int k = 0; k < 28; k++) {
                Span s = new Span(lat, lon, day0 + k * 21600L, 6, -1);
                sixh.add(m("w", s.code, "p", r(s.rr), "wg", r(s.gust), "wd", s.wd, "pr", s.pr, "t2", s.t2, "ws", r(s.ws), "t2x6", s.t2x6));
            }
            String[] rec = clim.get(today.getMonthValue() - 1);
            o.put("fcast", fcast);
            o.put("sixh", sixh);
            o.put("oclim", list(m("oth", Integer.parseInt(rec[5]), "othrmk", rec[6], "otl", Integer.parseInt(rec[7]), "otlrmk", rec[8],
                    "oph", Integer.parseInt(rec[9]), "ophrmk", rec[10])));
            o.put("clim", climList);
        }
        o.put("presw", list(m("t", r(c.t), "w", c.code, "s", r(c.ws), "d", c.wd, "ra", r(c.rr), "cl", r(c.cl), "vi", c.vis,
                "ww", WW[c.code], "u", r(c.rh), "q", r(c.pq))));
        for (String k : new String[]{"nfname", "nfstop"})
            if (q.containsKey(k))
                o.put(k, q.get(k));
        // A push registration (push=true with fixlake, from a token install id) whose token the server
        // has known for over 30 days is told to renew it: "fcm" v "0" (the app drops and remakes its token).
        if ("true".equals(q.get("push")) && q.containsKey("fixlake") && user.startsWith("android_")
                && now - pushTokens.computeIfAbsent(user, u -> now) > 30 * 86400L)
            o.put("fcm", list(m("v", "0")));
        return json(o);
    }

    /** The custom alert ("T > 25 + 1": subject, relation, value, "+", hours): 1 when met, 0 when not, -1 without one. */
    int custom(String c, double lat, double lon, long now) {
        if (c == null)
            return -1;
        String[] w = c.trim().split("\\s+");
        if (w.length < 3)
            return -1;
        int hours = w.length > 4 && w[4].matches("\\d+") ? Integer.parseInt(w[4]) : 1;
        for (int h = 0; h <= (w[0].equals("U") ? 12 : hours); h++) {
            Wx x = new Wx(lat, lon, now + h * 3600L);
            double v = w[2].matches("-?[\\d.]+") ? Double.parseDouble(w[2]) : 0;
            boolean hit;
            switch (w[0]) {
                case "I": hit = w[2].equals("Z") ? x.cc + x.cg > 0 : w[2].equals("F") && x.code == 5; break;
                case "T": hit = w[1].equals("<") ? x.t < v : x.t > v; break;
                case "P": hit = x.rr > 0 && dbz(x.rr) > v; break;
                case "W": hit = x.ws > v; break;
                case "U": hit = "ABCDE".indexOf(w[2]) >= 0 && x.uvi >= new double[]{2, 3, 5, 7, 8}["ABCDE".indexOf(w[2])]; break;
                default: hit = false;
            }
            if (hit)
                return 1;
        }
        return 0;
    }

    /** GET auth it=<layer>&ig=a: the layer's frame times. */
    static String times(String it, long now) {
        List<Object> l = new ArrayList<>();
        if (it.equals("3D") || (it.length() == 1 && LAYERS.contains(it))) {
            int[] f = it.equals("P") ? new int[]{-2, 2, 30} : it.equals("L") ? new int[]{-2, 0, 30} : it.equals("I") ? new int[]{0, 12, 180} : new int[]{-3, 12, 180};
            long step = f[2] * 60L, base = now / step * step;
            for (long t = base + f[0] * 3600L; t <= base + f[1] * 3600L; t += step)
                l.add(m("a", String.valueOf(t)));
        }
        return json(l);
    }

    /** One pixel of a map layer: the value + 55 in alpha, a display colour in RGB (see LocalTileProvider). */
    int pixel(char layer, Wx x) {
        switch (layer) {
            case 'T': return argb(r(x.t) + 55, ramp(x.t, -20, 40));
            case 'P': return x.rr < 0.05 ? 0 : argb(r(dbz(x.rr)) + 55, ramp(dbz(x.rr), 10, 55));
            case 'C': { int g = r(230 - 1.6 * x.cl); return argb(r(x.cl) + 55, g << 16 | g << 8 | g); }
            case 'U': return argb(r(x.uvi * 10) + 55, ramp(x.uvi, 0, 10));
            case 'V': case 'F': { int v = Math.min(200, x.vis / 100); return argb(v + 55, 200 << 16 | r(clamp(255 - v * 4, 0, 255)) << 8 | 200); }
            case 'I': { int lv = Arrays.stream(x.levels()).max().getAsInt(); return argb(lv + 56, ALERT_RGB[lv]); }
            case 'W': return argb(r(x.ws) + 55, ramp(x.ws, 0, 80) & 0xFEFEFE | (x.wd >> 2 & 1) << 16 | (x.wd >> 1 & 1) << 8 | (x.wd & 1));
            default: { int b = Math.min(200, x.cc) + 55; return argb(b + x.cg, (x.cc + x.cg > 0 ? 0xFFC800 : 0) | b); } // 'L'
        }
    }

    static int argb(int a, int rgb) { return (int) clamp(a, 0, 255) << 24 | rgb & 0xFFFFFF; }

    /** Cyan - yellow - red colour ramp, never black. */
    static int ramp(double v, double lo, double hi) {
        double f = clamp((v - lo) / (hi - lo), 0, 1);
        return r(255 * Math.min(1, 2 * f)) << 16 | r(255 * Math.min(1, 2 - 2 * f)) << 8 | r(255 * Math.max(0, 1 - 2 * f));
    }

    /** GET auth it=<layer>&ig=<time>: the 355x217 frame that LocalTileProvider decodes. */
    byte[] frame(char layer, long t) throws IOException {
        BufferedImage img = new BufferedImage(355, 217, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 217; y++)
            for (int x = 0; x < 355; x++)
                img.setRGB(x, y, pixel(layer, new Wx(NW_LAT + y * (SE_LAT - NW_LAT) / 216, NW_LON + x * (SE_LON - NW_LON) / 354, t)));
        return png(img);
    }

    /** GET auth it=3D: the 604x389 radar grid; per pixel 16 levels of 1 km, 2 bits each, lowest in alpha's low bits. */
    byte[] radar3d(long t) throws IOException {
        BufferedImage img = new BufferedImage(604, 389, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 389; y++)
            for (int x = 0; x < 604; x++) {
                Wx w = new Wx(48.804 + y * (45.7 - 48.804) / 388, 15.6875 + x * (23.225 - 15.6875) / 603, t);
                int v = 0;
                if (w.rr >= 0.1) {
                    double top = Math.min(16, w.cc + w.cg > 0 ? 4 + w.rr * 0.4 : 2 + w.rr * 0.5);
                    for (int m = 0; m < 16 && m + 0.5 < top; m++)
                        v |= lvl(dbz(w.rr) - 15 * (m + 0.5) / top, 15, 28, 40) << (2 * m);
                }
                img.setRGB(x, y, (v & 0xFF) << 24 | v >>> 8); // bytes R,G,B,A = the int, big-endian
            }
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** GET photo: a confirmation of the observed weather, stored as an observer report. */
    String confirm(Map<String, String> q, String user, long now) {
        List<String> kinds = new ArrayList<>();
        q.forEach((k, v) -> { if (v.matches("-?\\d+_[^_]+_[01]") && v.endsWith("_1")) kinds.add(k); });
        if (!q.containsKey("lat") || !q.containsKey("lon"))
            return "Hiányzó helyadat (lat, lon).";
        if (q.keySet().stream().noneMatch(k -> q.get(k).matches("-?\\d+_[^_]+_[01]")))
            return "Hiányzó megerősítés.";
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        String email = q.getOrDefault("email", "");
        reports.add(report(lat, lon, now, String.join(",", kinds), r(new Wx(lat, lon, now).t), "Megerősítés: " + String.join(", ", kinds),
                email.isEmpty() ? user : email, "m" + reports.size(), null, null, null));
        return "Megerősítés rögzítve, OK";
    }

    /** POST photo (multipart lat, lon, [email, pw], kep): stores the image and adds an observer report. */
    String upload(HttpExchange ex, String user, long now) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
        if (!parts.containsKey("lat") || !parts.containsKey("lon"))
            return "Hiányzó helyadat (lat, lon).";
        byte[] kep = parts.get("kep");
        BufferedImage img = kep == null ? null : ImageIO.read(new ByteArrayInputStream(kep));
        if (img == null)
            return "Hiányzó vagy hibás kép (kep).";
        BufferedImage th = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                th.setRGB(x, y, img.getRGB(x * img.getWidth() / 64, y * img.getHeight() / 64));
        images.add(kep);
        double lat = Double.parseDouble(text(parts, "lat")), lon = Double.parseDouble(text(parts, "lon"));
        String email = parts.containsKey("email") ? text(parts, "email") : "";
        reports.add(report(lat, lon, now, "foto", r(new Wx(lat, lon, now).t), "Feltöltött kép (" + kep.length + " bájt)",
                email.isEmpty() ? user : email, "k" + images.size(), Base64.getEncoder().encodeToString(png(th)), null, null));
        return "Kép feltöltve, OK";
    }

    static String text(Map<String, byte[]> parts, String k) { return new String(parts.get(k), StandardCharsets.UTF_8).trim(); }

    /** Parts of a multipart/form-data body by name; tolerates the extra CRLF the app writes after the file. */
    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0)
            return parts;
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head < 0)
                break;
            int next = indexOf(body, delim, head + 4), end = next < 0 ? body.length : next;
            for (int k = 0; k < 2 && end - 2 >= head + 4 && body[end - 2] == '\r' && body[end - 1] == '\n'; k++)
                end -= 2;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
            if (m.find())
                parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, end));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++)
                if (a[i + j] != p[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** GET auth mtsz=1: the observer reports. */
    String metesz() {
        synchronized (reports) {
            return json(m("metesz", new ArrayList<Object>(reports)));
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** The install id inside the request token p, or null when p does not decode with the app's key. */
    static String user(String p) {
        try {
            Matcher m = TOKEN.matcher(new String(XXTEA.decrypt(Base64.getUrlDecoder().decode(p), XXTEA.key), StandardCharsets.ISO_8859_1));
            return m.matches() ? m.group(1) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String user = q.containsKey("p") ? user(q.get("p")) : null;
            long now = now();
            if (user == null) {
                send(ex, 403, TEXT, "Érvénytelen kérés (p).".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/photo")) {
                String msg = ex.getRequestMethod().equals("POST") ? upload(ex, user, now) : confirm(q, user, now);
                send(ex, 200, JSON, json(m("upload", msg)).getBytes(StandardCharsets.UTF_8));
            } else if (!path.endsWith("/auth")) {
                send(ex, 404, TEXT, "Nincs ilyen szolgáltatás.".getBytes(StandardCharsets.UTF_8));
            } else if ("1".equals(q.get("mtsz"))) {
                send(ex, 200, JSON, metesz().getBytes(StandardCharsets.UTF_8));
            } else if (q.containsKey("it") && "a".equals(q.get("ig"))) {
                send(ex, 200, JSON, times(q.get("it"), now).getBytes(StandardCharsets.UTF_8));
            } else if (q.containsKey("it")) {
                String it = q.get("it");
                long t = Long.parseLong(q.getOrDefault("ig", "0"));
                if (it.equals("3D"))
                    send(ex, 200, "image/png", radar3d(t > 0 ? t : now));
                else if (it.length() == 1 && LAYERS.contains(it))
                    send(ex, 200, "image/png", frame(it.charAt(0), t));
                else
                    send(ex, 404, TEXT, ("Ismeretlen réteg: " + it).getBytes(StandardCharsets.UTF_8));
            } else if (q.containsKey("lat") && q.containsKey("lon")) {
                send(ex, 200, JSON, point(q, user, now).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 400, TEXT, "Hiányzó paraméter.".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, TEXT, ("Hibás kérés: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) // the app encodes "c" as ISO-8859-1, everything else as UTF-8
                    q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), kv.startsWith("c=") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
            }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ------------------------------------------------------------------ JSON

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static List<Object> list(Object... v) { return new ArrayList<>(Arrays.asList(v)); }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                json(sb, e.getKey().toString());
                sb.append(':');
                json(sb, e.getValue());
                sb.append(',');
            }
            close(sb, '}');
        } else if (v instanceof List || v instanceof int[]) {
            sb.append('[');
            for (Object e : v instanceof int[] ? Arrays.stream((int[]) v).boxed().toArray() : ((List<?>) v).toArray()) {
                json(sb, e);
                sb.append(',');
            }
            close(sb, ']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char ch : ((String) v).toCharArray())
                sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    static void close(StringBuilder sb, char c) {
        if (sb.charAt(sb.length() - 1) == ',')
            sb.setLength(sb.length() - 1);
        sb.append(c);
    }
}
