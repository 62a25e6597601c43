/*
 * Stand-in for the app's backend, the form-POST endpoints under
 * https://<host>.example/sqlfiles/NAME.php (one server under four host names), which can't be had
 * here. It serves every endpoint the app calls from one in-memory store on 127.0.0.1, and routes
 * the app's https URLs to itself with a URL stream handler factory, so nothing in the app knows
 * about it and no request leaves this machine. Tests and the start put their own lists in with
 * addList and read the store back from its public collections. It hands out no coins.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, Long> HOURS = Map.of("Last 1 hour", 1L, "Last 24 hours", 24L, "Last 1 week", 168L, "Last 1 month", 720L);

    /** Lists by name: userid, listname, datetime, notification. */
    public static final Map<String, Map<String, String>> lists = new LinkedHashMap<>();
    /**
     * Each list's numbers in order: listname, number, notes, callstatus, smsstatus,
     * whatsappstatus, remark, feedback, message, label, schedule, lastupdate.
     */
    public static final Map<String, List<Map<String, String>>> numbers = new LinkedHashMap<>();
    /** History rows, newest first: a number's fields as recorded, with activity and userid. */
    public static final List<Map<String, String>> history = new ArrayList<>();
    /** Templates: template ("sms" or "feedback"), id, userid, adminid, name, heading, content. */
    public static final List<Map<String, String>> templates = new ArrayList<>();
    static HttpServer server;

    /** Starts the server on this machine with an empty store and routes the app's URLs to it. */
    public static synchronized void start() throws IOException {
        stop();
        lists.clear();
        numbers.clear();
        history.clear();
        templates.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sqlfiles/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/sqlfiles/".length());
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String reply;
            synchronized (Backend.class) {
                reply = handle(name, form);
            }
            byte[] out = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // One factory a JVM; each Robolectric sandbox has its own copy of this class, so the
        // factory reads the current server's port from a system property.
        if (System.getProperty("backend.port") == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("backend.port"), u.getFile()).openConnection();
                }
            });
        }
        System.setProperty("backend.port", "" + server.getAddress().getPort());
    }

    /** Stops the server; the app's requests then fail as on a lost network. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a list of the user: numbers and their notes, each joined by ",". */
    public static synchronized void addList(String userid, String listname, String numberlist, String notelist) {
        String now = LocalDateTime.now().format(TIME);
        Map<String, String> list = new LinkedHashMap<>();
        list.put("userid", userid);
        list.put("listname", listname);
        list.put("datetime", now);
        list.put("notification", "1");
        lists.put(listname, list);
        String[] notes = notelist.split(",");
        List<Map<String, String>> nums = new ArrayList<>();
        String[] given = numberlist.isEmpty() ? new String[0] : numberlist.split(",");
        for (int i = 0; i < given.length; i++) {
            Map<String, String> n = new LinkedHashMap<>();
            n.put("listname", listname);
            n.put("number", given[i]);
            n.put("notes", i < notes.length ? notes[i] : "");
            for (String k : new String[]{"callstatus", "smsstatus", "whatsappstatus", "label", "schedule"}) {
                n.put(k, "0");
            }
            for (String k : new String[]{"remark", "feedback", "message"}) {
                n.put(k, "");
            }
            n.put("lastupdate", now);
            nums.add(n);
        }
        numbers.put(listname, nums);
    }

    static String handle(String name, Map<String, String> f) {
        String userid = f.get("userid");
        List<Map<String, String>> nums = numbers.getOrDefault(f.get("listname"), new ArrayList<>());
        Map<String, String> num = null;
        for (Map<String, String> n : nums) {
            if (n.get("number").equals(f.get("number"))) {
                num = n;
            }
        }
        switch (name) {
            case "fetchlist.php": {
                JSONArray ja = new JSONArray();
                for (Map<String, String> l : lists.values()) {
                    if (l.get("userid").equals(userid)) {
                        List<Map<String, String>> ns = numbers.get(l.get("listname"));
                        Map<String, String> row = new LinkedHashMap<>(l);
                        row.put("total_numbers", "" + ns.size());
                        row.put("numbers_called", "" + count(ns, "callstatus"));
                        row.put("whatsapp", "" + count(ns, "whatsappstatus"));
                        row.put("messages", "" + count(ns, "smsstatus"));
                        ja.put(new JSONObject(row));
                    }
                }
                return ja.toString();
            }
            case "fetchnotes.php":
            case "fetchnumber.php": {
                String key = name.equals("fetchnotes.php") ? "notes" : "number";
                List<String> values = new ArrayList<>();
                for (Map<String, String> n : nums) {
                    values.add(n.get(key));
                }
                String joined = String.join(",", values);
                if (joined.replace(",", "").isEmpty()) {
                    return key.equals("notes") ? "No Notes Available" : "No Number Available";
                }
                return joined;
            }
            case "callclear.php":
                for (Map<String, String> n : nums) {
                    n.put("callstatus", "0");
                }
                return "Calls Cleared";
            case "notificationoff.php":
                if (lists.containsKey(f.get("listname"))) {
                    lists.get(f.get("listname")).put("notification", "0");
                }
                return "Notification Off";
            case "callrecord.php":
            case "callwfrecord.php":
            case "whatsapprecord.php":
            case "messagerecord.php": {
                if (num == null) {
                    return "No Number Available";
                }
                String activity;
                if (name.equals("callrecord.php")) {
                    activity = "2";
                    num.put("callstatus", f.get("callstatus"));
                    for (String k : new String[]{"remark", "feedback", "message", "schedule"}) {
                        num.put(k, f.get(k));
                    }
                    num.put("label", f.get("color"));
                } else if (name.equals("callwfrecord.php")) {
                    activity = "4";
                    num.put("callstatus", f.get("callstatus"));
                } else if (name.equals("whatsapprecord.php")) {
                    activity = "3";
                    num.put("whatsappstatus", f.get("whatsappstatus"));
                    num.put("label", f.get("label"));
                    num.put("feedback", f.get("feedback"));
                } else {
                    activity = "3";
                    num.put("whatsappstatus", f.get("msgstatus"));
                    num.put("message", f.get("msg"));
                }
                num.put("lastupdate", LocalDateTime.now().format(TIME));
                Map<String, String> row = new LinkedHashMap<>(num);
                row.put("activity", activity);
                row.put("userid", userid);
                if (f.containsKey("whatsappstatus")) {
                    row.put("whatsappstatus", f.get("whatsappstatus"));
                }
                history.add(0, row);
                return "Data Submitted Successfully";
            }
            case "fetchlisthist.php":
            case "fetchfilter.php": {
                JSONArray ja = new JSONArray();
                String list = f.get("listname"), time = f.get("time"), feedback = f.get("feedback");
                for (Map<String, String> row : history) {
                    if (row.get("userid").equals(userid)
                            && (list == null || list.equals("All list template") || list.equals(row.get("listname")))
                            && (time == null || LocalDateTime.parse(row.get("lastupdate"), TIME).isAfter(LocalDateTime.now().minusHours(HOURS.get(time))))
                            && (feedback == null || feedback.equals(row.get("feedback")))) {
                        ja.put(new JSONObject(row));
                    }
                }
                return ja.toString();
            }
            case "fetchlistname.php": {
                List<String> names = new ArrayList<>();
                for (Map<String, String> l : lists.values()) {
                    if (l.get("userid").equals(userid)) {
                        names.add(l.get("listname"));
                    }
                }
                return names.isEmpty() ? "No List Available" : String.join(",", names);
            }
            case "addsmstemplate.php":
            case "addfeedbacktemplate.php": {
                Map<String, String> t = new LinkedHashMap<>(f);
                t.put("template", name.equals("addsmstemplate.php") ? "sms" : "feedback");
                t.put("id", "" + (templates.size() + 1));
                templates.add(t);
                return "Template Added";
            }
            case "fetchtemplate.php": {
                JSONArray ja = new JSONArray();
                for (Map<String, String> t : templates) {
                    if (t.get("userid").equals(userid) && t.get("template").equals(f.get("template"))) {
                        ja.put(new JSONObject(t));
                    }
                }
                return ja.toString();
            }
            case "fetchschedule.php":
            case "fetchlistoperate.php":
            case "fetchlistpin.php": {
                JSONArray ja = new JSONArray();
                for (List<Map<String, String>> ns : numbers.values()) {
                    for (Map<String, String> n : ns) {
                        boolean mine = name.equals("fetchschedule.php")
                                ? lists.get(n.get("listname")).get("userid").equals(userid)
                                : n.get("listname").equals(f.get("listname"));
                        if (mine && (name.equals("fetchlistoperate.php") || n.get("schedule").equals("1"))) {
                            ja.put(new JSONObject(n));
                        }
                    }
                }
                return ja.toString();
            }
            default:
                return null;
        }
    }

    static int count(List<Map<String, String>> nums, String key) {
        int c = 0;
        for (Map<String, String> n : nums) {
            if (n.get(key).equals("1")) {
                c++;
            }
        }
        return c;
    }
}
