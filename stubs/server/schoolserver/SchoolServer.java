// Stand-in for the school branch's PHP server (https://<SCODE>.portal.example/<page>.php), used by the
// tests and by the README's start command. Plain JDK. Every answer is computed from the data file
// (stubs/server/school-data.txt, format at its top) and from what was posted before, kept in memory.
// The school code is the Host header's first label.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs an HTTPS server on the loopback address that reads every branch's tables from the data file
 * at start. It answers each request from those tables plus the rows earlier requests added, and
 * records each request's fields per page for tests to read back. Requests run on a cached thread
 * pool, but answer() runs under the server's own lock, so table changes happen one request at a
 * time. The received and otps maps are concurrent because test threads also read them.
 */
public class SchoolServer {
    /**
     * Password for both the key store and the key inside it.
     */
    static final char[] PASS = "portalpass".toCharArray();
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Profile fields returned by logon.php and app_get_profile.php, in this order.
     */
    static final String[] PROFILE = {"name", "fname", "mname", "gender", "sclass", "ssection", "sdob",
            "contact1", "contact2", "addr", "photop", "fphotop", "mphotop"};

    /** One row: field → value. */
    static class R extends LinkedHashMap<String, String> {
        /**
         * Takes arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
         * on the last key.
         */
        R(String... kv) { for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]); }
        /**
         * A missing field reads as an empty string rather than null.
         */
        String v(String k) { return getOrDefault(k, ""); }
        /**
         * Copies only the given keys, in the given order; a missing key becomes empty, so the JSON
         * always carries every key asked for.
         */
        R pick(String... keys) { R o = new R(); for (String k : keys) o.put(k, v(k)); return o; }
    }

    /** One branch: table → rows; posted rows are added to the same tables. */
    static class Branch extends HashMap<String, List<R>> {
        /**
         * Creates the table on first use, so an unknown table reads as empty and a post can add to
         * a table the data file lacks.
         */
        List<R> rows(String t) { return computeIfAbsent(t, k -> new ArrayList<>()); }
        R find(String t, Predicate<R> p) { return rows(t).stream().filter(p).findFirst().orElse(null); }
        List<R> list(String t, Predicate<R> p, String... keys) {
            return rows(t).stream().filter(p).map(r -> r.pick(keys)).collect(Collectors.toList());
        }
        /**
         * Largest numeric value of the field. Non-numbers count as 0 and an empty table gives 0,
         * so the first number handed out is 1.
         */
        int max(String t, String k) { return rows(t).stream().mapToInt(r -> num(r.get(k))).max().orElse(0); }
    }

    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Branches keyed by their upper-cased code, filled once by the constructor.
     */
    private final Map<String, Branch> data = new HashMap<>();
    /**
     * Every request's fields per page name, unknown pages included; each list is synchronised
     * because handler threads append to it.
     */
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    /**
     * The latest OTP per uid, removed once it is used.
     */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /**
     * Counter for payment transaction ids, shared by all branches; it only changes inside
     * answer(), which runs under the lock.
     */
    private int txn;

    private SchoolServer(int port, Path dataFile) throws Exception {
        Branch branch = null;
        // Each line that is not blank or a # comment is table|key=value|... A branch line starts a
        // new branch under its upper-cased code, and later lines go into that branch's tables. A
        // row line before any branch line throws NullPointerException, and a field without =
        // throws from substring.
        for (String line : Files.readAllLines(dataFile)) {
            String[] parts = line.strip().split("\\|");
            if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
            R row = new R();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                // A value may write a line break as backslash-n; those two characters become a
                // newline.
                row.put(parts[i].substring(0, eq).strip(), parts[i].substring(eq + 1).strip().replace("\\n", "\n"));
            }
            if (parts[0].equals("branch")) data.put(row.get("code").toUpperCase(), branch = new Branch());
            else branch.rows(parts[0]).add(row);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The key store portal.p12 must sit in the same folder as the data file.
        try (InputStream in = Files.newInputStream(dataFile.toAbsolutePath().getParent().resolve("portal.p12"))) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Binds only the loopback address; with port 0 the system picks a free port, which port()
        // reads back.
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One handler serves every path; the page name is taken from the last path segment.
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on that port (0: a free one) with that data file. */
    public static SchoolServer start(int port, Path dataFile) {
        try {
            return new SchoolServer(port, dataFile);
        } catch (Exception e) {
            throw new IllegalStateException("school server did not start: " + e, e);
        }
    }

    public static SchoolServer start(int port) { return start(port, Path.of("stubs/server/school-data.txt")); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        // shutdownNow interrupts requests still running on the pool.
        pool.shutdownNow();
    }

    /** The decoded form (and query) fields of each request to that page, in order. */
    public List<Map<String, String>> received(String page) {
        // Copies under the list's own lock, as Collections.synchronizedList needs for iteration,
        // so callers get a snapshot while requests keep arriving. An unseen page gives an empty
        // list.
        List<Map<String, String>> l = received.getOrDefault(page, List.of());
        synchronized (l) { return new ArrayList<>(l); }
    }

    /** The OTP selfcare_gen_otp.php made for that uid, or null. */
    public String otp(String uid) { return otps.get(uid); }

    public static void main(String[] args) {
        // Port 8443 unless one is given; a second argument names another data file.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        SchoolServer s = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("School server on https://SBT.portal.example:" + s.port() + "/ ; app setting: QuickstartPreferences.url_name = \"portal.example:" + s.port() + "/\"");
        System.out.println("Clients need -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/trust.p12 -Djavax.net.ssl.trustStorePassword=portalpass");
    }

    private void handle(HttpExchange ex) {
        try {
            // Only the last path segment counts, so /x/get_sms.php and /get_sms.php are the same
            // page.
            String path = ex.getRequestURI().getPath(), page = path.substring(path.lastIndexOf('/') + 1);
            R f = new R();
            // Query fields are parsed first and body fields second, so a body field replaces a
            // query field of the same name.
            parse(ex.getRequestURI().getRawQuery(), f);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), f);
            // Recorded before answering, so failed and unknown requests are counted too.
            received.computeIfAbsent(page, k -> Collections.synchronizedList(new ArrayList<>())).add(f);
            // The branch code is the Host header up to its first dot or colon, upper-cased: a host
            // starting sbt. gives SBT. With no header the code is empty, which matches no branch
            // and so answers "NO".
            String code = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").split("[.:]")[0].toUpperCase();
            String type = "image/png", reply = null;
            byte[] body;
            // A path ending in .png, .jpg or .jpeg gets a generated picture for any branch and
            // never reaches answer().
            if (page.matches("(?i).+\\.(png|jpe?g)")) body = picture(path);
            else {
                synchronized (this) { reply = answer(data.get(code), page, f); }
                // A reply starting with < is sent as HTML; JSON and plain words go as plain text.
                type = Objects.toString(reply, "").startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                body = Objects.toString(reply, "NO").getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // A null reply, meaning an unknown page, sends the body "NO" with status 404; pictures
            // always get 200.
            ex.sendResponseHeaders(reply == null && !type.startsWith("image") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            // Headers may already have gone out, in which case this second send fails and is
            // ignored.
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    /**
     * Splits on & and on the first = of each pair. A pair without = becomes a key with an empty
     * value, and a repeated key keeps its last value.
     */
    static void parse(String s, R into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        // Decodes percent escapes and + as a space; a malformed escape keeps the text as sent
        // instead of failing the request.
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** The reply to one request: "NO", a number, "OK", JSON or HTML; null for an unknown page. */
    private String answer(Branch b, String page, R f) {
        // Every page of an unknown branch answers "NO".
        if (b == null) return "NO";
        // The student number is regno, or rno as logon.php sends it; with neither, it is empty and
        // matches no student.
        String regno = f.getOrDefault("regno", f.v("rno")), today = LocalDate.now().format(DMY);
        R st = b.find("student", r -> r.get("regno").equalsIgnoreCase(regno));
        switch (page) {
            // The pages in this switch need no student, so they are answered before the student
            // check.
            case "get_school.php":
                return orNo(b.list("school", r -> true, "sname", "saddress", "scity", "scontact", "semail"));
            case "get_gallery.php": {
                List<R> out = new ArrayList<>();
                for (R g : b.rows("gallery")) {
                    List<R> photos = b.list("photo", p -> p.get("gno").equals(g.get("gno")), "name");
                    R o = g.pick("gno", "name", "gdate");
                    o.put("count", String.valueOf(photos.size()));
                    // The cover is the gallery's own picture field, else its first photo, else
                    // empty; count is the number of photos.
                    o.put("picture", g.getOrDefault("picture", photos.isEmpty() ? "" : photos.get(0).get("name")));
                    out.add(o);
                }
                return orNo(out);
            }
            case "get_photo.php":
                return orNo(b.list("photo", p -> p.get("gno").equals(f.get("gno")), "name"));
            case "get_location_one.php": {
                List<R> out = b.list("location", r -> r.get("vno").equals(f.get("vno")), "lati", "longi", "address", "ltime");
                // Keeps only the last matching row in file order; no match gives "NO".
                return orNo(out.subList(Math.max(0, out.size() - 1), out.size()));
            }
            case "app_payresponse.php":
                return html("Payment response", List.of(List.of(f.v("data"))), "");
        }
        // With op H this lists holidays, and with any op other than S (including none) it lists
        // important days. It maps from, to and name onto dname1, dname and ddate, with to
        // defaulting to from for one-day entries. Only op S falls through to the class timings
        // further down.
        if (page.equals("get_calander.php") && !"S".equals(f.get("op"))) {
            List<R> out = new ArrayList<>();
            for (R r : b.rows("H".equals(f.get("op")) ? "holiday" : "impday"))
                out.add(new R("dname1", r.get("from"), "dname", r.getOrDefault("to", r.get("from")), "ddate", r.get("name")));
            return orNo(out);
        }
        // From here a known student is required: an unknown one gets "NO" on .php pages and null,
        // a 404, on anything else.
        if (st == null) return page.endsWith(".php") ? "NO" : null;
        String cls = st.get("sclass"), sec = st.get("ssection");
        // Matches rows of this student, ignoring case.
        Predicate<R> mine = r -> regno.equalsIgnoreCase(r.get("regno"));
        switch (page) {
            case "logon.php":
                // Only the password is compared here; the regno was already matched when st was
                // found.
                return st.get("pass").equals(f.get("pass")) ? result(List.of(st.pick(PROFILE))) : "NO";
            case "app_get_profile.php": {
                R o = st.pick(PROFILE);
                o.put("alaram", ""); // no birth date on file: no alarm time
                // With a birth date, the alarm is 8 am on the next birthday in the server's time
                // zone, in epoch milliseconds. A birthday already past this year moves to next
                // year, while today's stays this year.
                if (!st.get("sdob").isEmpty()) {
                    LocalDate dob = LocalDate.parse(st.get("sdob"), DMY), next = dob.withYear(LocalDate.now().getYear());
                    if (next.isBefore(LocalDate.now())) next = dob.withYear(next.getYear() + 1);
                    o.put("alaram", String.valueOf(next.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                }
                return result(List.of(o));
            }
            case "cloudtoken.php":
                // Tokens are appended, so repeating the call stores the same token again.
                b.rows("token").add(new R("regno", st.get("regno"), "gtoken", f.v("gtoken")));
                return "OK";
            case "get_hwork.php":
            case "get_circular.php": {
                boolean hw = page.equals("get_hwork.php");
                int cno = num(f.get("cno"));
                // Rows whose cnum is above the cno sent are new, with a missing cno counting as 0:
                // cno 3 returns rows 4 and up. Homework must also match the class and either the
                // section or All Sections, while circulars go to every class. Nothing new gives
                // {"result":[]}, not "NO".
                return result(b.list(hw ? "homework" : "circular", r -> num(r.get("cnum")) > cno
                                && (!hw || r.get("nclass").equals(cls) && (r.get("nsection").equals(sec) || r.get("nsection").equals("All Sections"))),
                        "nsub", "nclass", "nsection", "dtime", "nfile", "nmess", "cnum"));
            }
            case "class_mate.php":
                // Same class and section; the student is left out by identity.
                return orNo(b.list("student", r -> r != st && r.get("sclass").equals(cls) && r.get("ssection").equals(sec), "name", "fname", "sdob", "photop"));
            case "get_calander.php": {
                String[] keys = {"on_start", "on_end", "off_start", "off_end", "wef"};
                List<R> out = b.list("timing", r -> r.get("sclass").equals(cls), keys);
                // Timings for the student's class, or the All rows when the class has none.
                return orNo(out.isEmpty() ? b.list("timing", r -> r.get("sclass").equals("All"), keys) : out);
            }
            case "get_bus_location.php": {
                List<R> out = b.list("location", r -> r.get("vno").equals(st.get("vno")), "lati", "longi", "vno", "address", "ltime");
                Collections.reverse(out); // latest first
                return orNo(out);
            }
            case "get_vehicle.php":
                return orNo(b.list("vehicle", r -> r.get("vno").equals(st.get("vno")), "dname", "dno", "cname", "cno", "vname", "vno"));
            case "get_subject.php":
                return orNo(b.list("subject", r -> r.get("cls").equals(cls) && r.get("sect").equals(sec),
                        "cls", "sect", "sub1", "sub2", "sub3", "sub4", "sub5", "sub6", "sub7", "sub8", "sub9", "sub10", "timetable"));
            case "get_absent.php": {
                List<R> holidays = new ArrayList<>();
                // Each holiday range becomes one entry per day with both ends included; to
                // defaults to from.
                for (R h : b.rows("holiday"))
                    for (LocalDate d = LocalDate.parse(h.get("from"), DMY); !d.isAfter(LocalDate.parse(h.getOrDefault("to", h.get("from")), DMY)); d = d.plusDays(1))
                        holidays.add(new R("hname", d.format(DMY)));
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("absent", b.rows("absent").stream().filter(mine).map(r -> new R("abs", r.get("date"))).collect(Collectors.toList()));
                o.put("holiday", holidays);
                o.put("adate", st.get("sdob"));
                return json(o);
            }
            case "get_achi.php":
            case "get_comp.php":
                // Both pages use the achiev key and the same two fields, read from different
                // tables.
                return json(Map.of("achiev", b.list(page.equals("get_achi.php") ? "achievement" : "complaint", mine, "adate", "achie")));
            case "get_sms.php":
                return orNo(b.list("sms", mine, "sdate", "smessage"));
            case "get_discu.php": {
                // Approved topics come from students of the same class and section with apno at
                // least acno. Rejected topics are the caller's own with qno at least rcno. Both
                // bounds are inclusive, unlike the strict bounds of get_hwork and get_disc_answer.
                int acno = num(f.get("acno")), rcno = num(f.get("rcno"));
                List<R> approved = new ArrayList<>();
                for (R t : b.rows("topic")) {
                    R by = b.find("student", s -> s.get("regno").equals(t.get("regno")));
                    if (t.get("status").equals("A") && num(t.get("apno")) >= acno && by != null && by.get("sclass").equals(cls) && by.get("ssection").equals(sec)) {
                        R o = t.pick("mess", "apno", "qno", "regno");
                        o.putAll(new R("sname", by.get("name"), "sclass", cls, "ssection", sec, "qdate", t.get("qdate")));
                        approved.add(o);
                    }
                }
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("approved", approved);
                o.put("rejected", b.list("topic", t -> t.get("status").equals("R") && mine.test(t) && num(t.get("qno")) >= rcno, "apno", "qno"));
                return json(o);
            }
            case "put_discu.php": {
                if (f.v("msg").isEmpty()) return "NO";
                // The next topic number is one above the largest so far. New topics are stored
                // with status P, so get_discu.php does not return them as approved.
                String qno = String.valueOf(b.max("topic", "qno") + 1);
                b.rows("topic").add(new R("qno", qno, "regno", st.get("regno"), "mess", f.get("msg"), "qdate", today, "status", "P"));
                return qno;
            }
            case "get_disc_answer.php": {
                int ano = num(f.get("ano"));
                List<R> out = new ArrayList<>();
                for (R a : b.rows("answer")) {
                    // Only answers to this apno whose ansno is above ano.
                    if (!a.get("apno").equals(f.get("apno")) || num(a.get("ansno")) <= ano) continue;
                    R by = b.find("student", s -> s.get("regno").equals(a.get("regno"))), o = a.pick("answer", "ansno", "apno", "regno");
                    // Answers by no known student keep their stored sname and get @@@ as class and
                    // section.
                    o.putAll(by == null ? new R("sname", a.get("sname"), "sclass", "@@@", "ssection", "@@@") // admin
                            : new R("sname", by.get("name"), "sclass", by.get("sclass"), "ssection", by.get("ssection")));
                    o.put("adate", a.get("adate"));
                    out.add(o);
                }
                return json(Map.of("answer", out));
            }
            case "put_answer.php": {
                // An answer is accepted only with a non-empty message and an approved topic with
                // that apno.
                if (f.v("msg").isEmpty() || b.find("topic", t -> t.get("status").equals("A") && t.get("apno").equals(f.get("apno"))) == null) return "NO";
                String ansno = String.valueOf(b.max("answer", "ansno") + 1);
                b.rows("answer").add(new R("ansno", ansno, "apno", f.get("apno"), "regno", st.get("regno"), "answer", f.get("msg"), "adate", today));
                return ansno;
            }
            case "put_message.php":
                // The app's own cno is stored and echoed back, so a repeated cno adds a second
                // row. Posted messages start unanswered.
                if (f.v("msg").isEmpty() || f.v("cno").isEmpty()) return "NO";
                b.rows("message").add(new R("regno", st.get("regno"), "cno", f.get("cno"), "msg", f.get("msg"), "sanswer", "", "adate", ""));
                return f.get("cno");
            case "get_answer.php": {
                int cno = num(f.get("cno"));
                // Answered messages of this student from cno upward; messages posted here are left
                // out because their sanswer is empty.
                return result(b.list("message", r -> mine.test(r) && num(r.get("cno")) >= cno && !r.get("sanswer").isEmpty(), "regno", "cno", "sanswer", "adate"));
            }
            case "app_p_feed_back.php":
                // The whole form is stored as posted.
                b.rows("feedback").add(f);
                return "OK";
            case "app_check_selfcare.php": {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("current", List.of(st.pick("addr", "city", "pin", "contact1", "contact2")));
                // Pending requests of the kind named by who, cd when it is absent.
                o.put("pending", b.list("pending", r -> mine.test(r) && r.get("who").equals(f.getOrDefault("who", "cd")), "addr", "city", "pin", "contact1", "contact2"));
                return json(o);
            }
            case "selfcare_gen_otp.php": {
                // Six digits, zero-padded, so 42 gives 000042. A new request for the same uid
                // replaces the earlier code.
                otps.put(f.v("uid"), String.format("%06d", random.nextInt(1_000_000)));
                String c = st.get("contact1");
                // Masks all but the last four characters, so 9900112233 gives XXXXXX2233; four or
                // fewer are shown whole.
                return "X".repeat(Math.max(0, c.length() - 4)) + c.substring(Math.max(0, c.length() - 4));
            }
            case "selfcare_st_photo.php":
                if (f.containsKey("uid")) { // contact details, checked against the OTP
                    // A wrong or missing OTP answers "OTP". A right one is removed, so each code
                    // works only once.
                    if (!f.v("otp").equals(otps.get(f.get("uid")))) return "OTP";
                    otps.remove(f.get("uid"));
                    b.rows("pending").add(new R("regno", st.get("regno"), "who", f.getOrDefault("who", "cd"), "addr", f.v("add"),
                            "city", f.v("city"), "pin", f.v("pin"), "contact1", f.v("con1"), "contact2", f.v("con2")));
                    return "OK";
                }
                // Without a uid the post is a document: an empty image is refused, and who is
                // stored as sent.
                if (f.v("image").isEmpty()) return "NO";
                b.rows("document").add(new R("regno", st.get("regno"), "who", f.v("who"), "image", f.get("image")));
                return "OK";
            case "app_getstudentfee.php":
            case "app_getstudenttfee.php":
            case "app_getpayhistory.php":
            case "app_gettpayhistory.php":
                return feePage(b, st, page);
        }
        // Any other page is looked up in the page table, keeping rows for this student or for the
        // class with the section matching or not given. Each kept row's text splits on ; into
        // cells.
        List<List<String>> lines = b.rows("page").stream().filter(r -> r.get("name").equals(page) && (mine.test(r)
                        || cls.equals(r.get("sclass")) && (!r.containsKey("ssection") || sec.equals(r.get("ssection")))))
                .map(r -> List.of(r.get("text").split(";"))).collect(Collectors.toList());
        // A page with no row at all is unknown and gives null. A known page with no row for this
        // student shows No data.
        if (b.find("page", r -> r.get("name").equals(page)) == null) return null;
        return html(page + " - " + st.get("name") + " (" + cls + " " + sec + ")", lines, "");
    }

    /** Fee pages: the school or transport fees due (with a pay link for their total) or paid. */
    private String feePage(Branch b, R st, String page) {
        // The tfee and tpayhistory pages show transport fees and the others school fees; the
        // history pages list paid rows.
        String type = page.equals("app_getstudenttfee.php") || page.equals("app_gettpayhistory.php") ? "transport" : "school";
        boolean history = page.contains("history");
        List<List<String>> table = new ArrayList<>();
        List<String> heads = new ArrayList<>();
        double total = 0;
        for (R r : b.rows("fee")) {
            // Paid rows are those with a paid field, and due pages take only rows without one.
            if (!r.get("regno").equals(st.get("regno")) || !r.get("type").equals(type) || r.containsKey("paid") != history) continue;
            table.add(history ? List.of(r.get("head"), r.get("amount"), r.get("paid"), r.v("receipt")) : List.of(r.get("head"), r.get("amount"), "due " + r.get("due")));
            total += Double.parseDouble(r.get("amount"));
            heads.add(r.get("head"));
        }
        String title = (history ? "Paid " : "Due ") + type + " fees - " + st.get("name");
        // History pages, and due pages with nothing due, get a plain table with no pay link.
        if (history || total == 0) return html(title, table, "");
        R q = new R();
        // The first pay row supplies the gateway fields; the student fields put in after it
        // replace any with the same name.
        q.putAll(b.find("pay", r -> true)); // the gateway settings
        // The amount has two decimals with a dot in any locale: dues of 1500 and 250.5 give
        // 1750.50. txnid is the regno, T and the shared counter.
        q.putAll(new R("custacc", st.get("regno"), "amt", String.format(Locale.ROOT, "%.2f", total), "txnid", st.get("regno") + "T" + (++txn),
                "custFirstName", st.get("name"), "customerEmailID", st.v("email"), "customerMobileNo", st.get("contact1"), "udf1", st.get("regno"),
                "udf2", st.get("sclass") + " " + st.get("ssection"), "udf3", type, "udf4", String.join(", ", heads), "phpfile_redirect", "app_payresponse.php"));
        // Form-encodes every key and value; the whole link is HTML-escaped when it is placed in
        // the attribute.
        String link = "https://atompay.com/paymentuser1?" + q.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), UTF_8) + "=" + URLEncoder.encode(e.getValue(), UTF_8)).collect(Collectors.joining("&"));
        return html(title, table, "<p>Total due: " + q.get("amt") + " <a href=\"" + esc(link) + "\">Pay Now</a></p>");
    }

    /**
     * An empty list answers "NO"; anything else is {"result":[...]}.
     */
    static String orNo(List<R> rows) { return rows.isEmpty() ? "NO" : result(rows); }

    static String result(List<R> rows) { return json(Map.of("result", rows)); }

    /**
     * Escapes the title and every cell; extra is appended as it is, unescaped.
     */
    static String html(String title, List<List<String>> table, String extra) {
        StringBuilder s = new StringBuilder("<html><body><h3>").append(esc(title)).append("</h3><table>");
        for (List<String> row : table) {
            s.append("<tr>");
            for (String c : row) s.append("<td>").append(esc(c)).append("</td>");
            s.append("</tr>");
        }
        if (table.isEmpty()) s.append("<tr><td>No data</td></tr>");
        return s.append("</table>").append(extra).append("</body></html>").toString();
    }

    /**
     * & is replaced first, so the entities added by the later replacements are not escaped a
     * second time.
     */
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /**
     * Null, blank or non-numeric text gives 0, since any exception, including the
     * NullPointerException from trim, is caught.
     */
    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    /**
     * Turns maps into objects and lists into arrays, recursively. Anything else, numbers and null
     * included, becomes a string ("null" for null), so counts go out as JSON strings.
     */
    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }

    /** A small PNG, its colour taken from the path, for any picture the data names. */
    static byte[] picture(String path) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Every pixel takes the low 24 bits of the path's hash, so a given path always gives the
        // same colour.
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
