/*
 * Stands in for the school's server, which the app cannot reach here. It answers every call of
 * ../shared/API.md (POST /api/NAME, JSON in and out; AppAssignmentSubmit is multipart) from a JSON
 * data file held in memory, and serves the pictures, PDFs and house-ad pages of a files folder at
 * GET /files/NAME. What the app sends (passwords, profiles, feedback, uploads, ad counts,
 * deregistrations) changes the in-memory data while it runs; the data file itself is never written.
 *
 * Alone: java -cp <classes>:<gson jar> schoolserver.SchoolServer [port [data.json [files dir]]]
 * (or -Dschool.port, -Dschool.data, -Dschool.files); it prints the line school.api=URL.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SchoolServer {

    private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final File filesDir;
    private final String base;
    private final Object lock = new Object();
    private boolean verbose;
    private File uploadDir;

    /** A refusal: the answer is {"code":0,"message":message}. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private SchoolServer(int port, JsonObject data, File filesDir) throws IOException {
        this.data = data;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
    }

    /** Loads the data file into memory and serves on 127.0.0.1:port (0 = a free port). */
    public static SchoolServer start(int port, String dataPath, String filesDir) throws IOException {
        JsonObject data;
        Reader reader = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("The data file " + dataPath + " is not a JSON object: " + e.getMessage(), e);
        } finally {
            reader.close();
        }
        for (String key : new String[] {"feedback", "submissions"}) {
            if (!data.has(key)) {
                data.add(key, new JsonArray());
            }
        }
        for (String key : new String[] {"adtrack", "adtracker"}) {
            if (!data.has(key)) {
                data.add(key, new JsonObject());
            }
        }
        File dir = new File(filesDir);
        if (!dir.isDirectory()) {
            throw new IOException("The files folder " + filesDir + " does not exist");
        }
        SchoolServer s = new SchoolServer(port, data, dir);
        s.server.start();
        return s;
    }

    /** The address the app posts to: Config.GetUrl() returns it when school.api is set to it. */
    public String url() {
        return base + "api/";
    }

    /** The live in-memory data, with what the app has sent so far. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("school.port", "8080");
        String dataPath = args.length > 1 ? args[1] : System.getProperty("school.data", "stubs/server/data.json");
        String files = args.length > 2 ? args[2] : System.getProperty("school.files", "stubs/server/files");
        SchoolServer s = start(Integer.parseInt(port.trim()), dataPath, files);
        s.verbose = true;
        System.out.println("school.api=" + s.url());
        System.out.flush();
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject answer;
            int status = 200;
            synchronized (lock) {
                try {
                    if ("AppAssignmentSubmit".equals(name)) {
                        answer = assignmentSubmit(contentType, body);
                    } else {
                        JsonObject req;
                        try {
                            JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                            req = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                        } catch (JsonParseException e) {
                            req = null;
                        }
                        if (req == null) {
                            sendJson(exchange, 400, refusal("The request is not a JSON object."));
                            return;
                        }
                        answer = answer(name, req);
                        if (answer == null) {
                            status = 404;
                            answer = refusal("Unknown service " + name + ".");
                        }
                    }
                } catch (Refusal r) {
                    answer = refusal(r.getMessage());
                }
            }
            if (verbose) {
                System.err.println("POST /api/" + name + " -> " + status + " code " + answer.get("code"));
            }
            sendJson(exchange, status, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, refusal("Server error: " + e));
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath().substring("/files/".length());
        String name = URLDecoder.decode(raw, "UTF-8");
        File file = new File(filesDir, name);
        boolean ok = name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.startsWith(".") && file.isFile();
        if (verbose) {
            System.err.println("GET /files/" + name + " -> " + (ok ? 200 : 404));
        }
        if (!ok) {
            send(exchange, 404, "text/plain; charset=utf-8", ("No file " + name + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- The services ----

    /** The answer for a JSON call, or null for a name this server does not serve. */
    private JsonObject answer(String name, JsonObject req) {
        switch (name) {
            case "AppLogin":
                return login(req);
            case "AppEditProfile":
                return editProfile(req);
            case "AppChangepass":
                return changePassword(req);
            case "AppFeedback":
                return feedback(req);
            case "AppDeregister":
                return deregister(req);
            case "AppAdtrack":
                return adtrack(req);
            case "AppAdtracker":
                return adtracker(req);
            case "AppGallery":
                return gallery(req);
            case "AppDirectory":
                return list(req, "directory", false);
            case "AppHolidays":
                return list(req, "holidays", false);
            case "AppCalendar":
                return list(req, "calendar", false);
            case "AppCircular":
                return list(req, "circulars", true);
            case "AppNews":
                return list(req, "news", false);
            case "AppAlert":
                return alerts(req);
            case "AppTransport":
                return transport(req);
            case "AppAssignment":
                return assignments(req);
            case "AppAttendance":
                return attendance(req);
            case "AppAttendanceDetail":
                return attendanceDetail(req);
            case "AppTimetable":
                return timetable(req);
            case "AppTimetableExam":
                return examTimetable(req);
            case "AppReportcard":
                return reportCard(req);
            case "AppDailywork":
                return dailyWork(req);
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject req) {
        if (!req.has("admissionno") && !req.has("password")) {
            // A refresh of a stored student, by studentid.
            JsonObject student = student(req);
            JsonObject answer = ok();
            answer.add("data", one(studentJson(student)));
            return answer;
        }
        String schoolId = str(req, "schoolid").trim();
        String admission = str(req, "admissionno").trim();
        String password = str(req, "password");
        if (schoolId.isEmpty() || admission.isEmpty() || password.isEmpty()) {
            throw new Refusal("Please enter the school ID, admission number and password.");
        }
        if (school(schoolId) == null) {
            throw new Refusal("School ID " + schoolId + " is not registered.");
        }
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (schoolId.equals(str(s, "schoolId")) && admission.equalsIgnoreCase(str(s, "admissionNo"))) {
                if (!password.equals(str(s, "password"))) {
                    break;
                }
                s.addProperty("registered", true);
                s.addProperty("deviceid", str(req, "deviceid"));
                s.addProperty("regid", str(req, "regid"));
                JsonObject answer = ok();
                answer.add("data", one(studentJson(s)));
                return answer;
            }
        }
        throw new Refusal("Invalid admission number or password.");
    }

    private JsonObject editProfile(JsonObject req) {
        JsonObject s = student(req);
        String fname = str(req, "fname").trim();
        if (fname.isEmpty()) {
            throw new Refusal("Please enter the first name.");
        }
        s.addProperty("fName", fname);
        String[][] fields = {{"lname", "lName"}, {"email", "email"}, {"phone", "phone"}, {"address", "address"}};
        for (String[] f : fields) {
            if (req.has(f[0])) {
                s.addProperty(f[1], str(req, f[0]).trim());
            }
        }
        JsonObject answer = ok();
        answer.addProperty("message", "Profile updated successfully.");
        answer.add("data", one(studentJson(s)));
        return answer;
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject s = student(req);
        if (!str(req, "oldpass").equals(str(s, "password"))) {
            throw new Refusal("The current password is not correct.");
        }
        String newPass = str(req, "newpass");
        if (newPass.isEmpty()) {
            throw new Refusal("Please enter a new password.");
        }
        s.addProperty("password", newPass);
        return okMessage("Password changed successfully.");
    }

    private JsonObject feedback(JsonObject req) {
        JsonObject s = student(req);
        String text = str(req, "feedback").trim();
        if (text.isEmpty()) {
            throw new Refusal("Please write your feedback.");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("studentId", str(s, "studentId"));
        entry.addProperty("schoolId", str(s, "schoolId"));
        entry.addProperty("feedback", text);
        entry.addProperty("time", LocalDateTime.now().toString());
        data.getAsJsonArray("feedback").add(entry);
        return okMessage("Thank you for your feedback.");
    }

    private JsonObject deregister(JsonObject req) {
        String schoolId = req.has("schoolId") ? str(req, "schoolId") : str(req, "schoolid");
        JsonObject s = student(str(req, "studentid"), schoolId);
        s.addProperty("registered", false);
        s.addProperty("deviceid", "");
        s.addProperty("regid", "");
        return okMessage("The student is removed from this device.");
    }

    private JsonObject adtrack(JsonObject req) {
        JsonObject s = student(req);
        count(data.getAsJsonObject("adtrack"), str(s, "studentId"));
        return okMessage("Counted.");
    }

    private JsonObject adtracker(JsonObject req) {
        JsonObject s = student(req);
        String adId = str(req, "adid");
        if (find(schoolOf(s).getAsJsonArray("ads"), "id", adId) == null) {
            throw new Refusal("No ad " + adId + ".");
        }
        count(data.getAsJsonObject("adtracker"), adId);
        return okMessage("Counted.");
    }

    private JsonObject gallery(JsonObject req) {
        JsonObject school = schoolOf(student(req));
        String galleryId = str(req, "galleryid").trim();
        JsonArray out = new JsonArray();
        if (galleryId.isEmpty() || "0".equals(galleryId)) {
            for (JsonElement e : array(school, "gallery")) {
                JsonObject album = e.getAsJsonObject();
                int pictures = array(album, "pictures").size();
                JsonObject a = new JsonObject();
                a.addProperty("Id", str(album, "Id"));
                a.addProperty("title", str(album, "title"));
                a.addProperty("description", pictures + (pictures == 1 ? " Photo" : " Photos"));
                a.addProperty("thumbnail", abs(str(album, "thumbnail")));
                out.add(a);
            }
        } else {
            JsonObject album = find(array(school, "gallery"), "Id", galleryId);
            if (album == null) {
                throw new Refusal("No album " + galleryId + " in the gallery.");
            }
            for (JsonElement e : array(album, "pictures")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject picture = new JsonObject();
                picture.addProperty("image", abs(str(p, "image")));
                picture.addProperty("title", str(p, "title"));
                picture.addProperty("thumbnail", abs(str(p, p.has("thumbnail") ? "thumbnail" : "image")));
                picture.addProperty("description", str(p, "description"));
                out.add(picture);
            }
        }
        return okData(out);
    }

    /** A school-wide list; with files, the "file" of each entry is made absolute. */
    private JsonObject list(JsonObject req, String key, boolean files) {
        JsonObject school = schoolOf(student(req));
        JsonArray out = new JsonArray();
        for (JsonElement e : array(school, key)) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (files) {
                entry.addProperty("file", abs(str(entry, "file")));
            }
            out.add(entry);
        }
        return okData(out);
    }

    private JsonObject alerts(JsonObject req) {
        JsonObject s = student(req);
        JsonArray out = new JsonArray();
        for (JsonElement e : array(s, "alerts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject alert = new JsonObject();
            alert.addProperty("date", str(a, "date"));
            alert.addProperty("heading", str(a, "heading"));
            out.add(alert);
        }
        return okData(out);
    }

    private JsonObject transport(JsonObject req) {
        JsonObject s = student(req);
        JsonObject route = find(array(schoolOf(s), "routes"), "id", str(s, "routeId"));
        if (route == null) {
            throw new Refusal("No transport route is assigned to " + str(s, "fName") + ".");
        }
        JsonObject answer = ok();
        for (String key : new String[] {"routename", "busnumber", "driver", "contact"}) {
            answer.addProperty(key, str(route, key));
        }
        JsonArray stops = new JsonArray();
        for (JsonElement e : array(route, "stops")) {
            JsonObject stop = new JsonObject();
            stop.addProperty("stoppage", str(e.getAsJsonObject(), "stoppage"));
            stop.addProperty("timing", str(e.getAsJsonObject(), "timing"));
            stops.add(stop);
        }
        answer.add("data", stops);
        return answer;
    }

    private JsonObject assignments(JsonObject req) {
        JsonObject cls = classOf(student(req));
        JsonArray out = new JsonArray();
        for (JsonElement e : array(cls, "assignments")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject assignment = new JsonObject();
            assignment.addProperty("id", str(a, "id"));
            assignment.addProperty("subject", str(a, "subject"));
            assignment.addProperty("heading", str(a, "heading"));
            assignment.addProperty("file", abs(str(a, "file")));
            out.add(assignment);
        }
        return okData(out);
    }

    private JsonObject assignmentSubmit(String contentType, byte[] body) {
        String boundary = boundary(contentType);
        if (boundary == null) {
            throw new Refusal("The upload must be multipart/form-data.");
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String[] fileName = new String[1];
        String[] fileType = new String[1];
        byte[][] fileBytes = new byte[1][];
        parseMultipart(body, boundary, fields, fileName, fileType, fileBytes);
        JsonObject s = student(fields.containsKey("studentid") ? fields.get("studentid") : "",
                fields.containsKey("schoolid") ? fields.get("schoolid") : "");
        String id = fields.containsKey("id") ? fields.get("id").trim() : "";
        if (find(array(classOf(s), "assignments"), "id", id) == null) {
            throw new Refusal("No assignment " + id + " for this class.");
        }
        if (fileBytes[0] == null || fileBytes[0].length == 0) {
            throw new Refusal("Please select a file.");
        }
        String name = fileName[0] == null || fileName[0].isEmpty() ? "upload" : new File(fileName[0]).getName();
        File stored;
        try {
            if (uploadDir == null) {
                uploadDir = Files.createTempDirectory("schoolserver-uploads").toFile();
            }
            stored = new File(uploadDir, str(s, "studentId") + "-" + id + "-" + System.currentTimeMillis() + "-"
                    + name.replaceAll("[^A-Za-z0-9._-]", "_"));
            FileOutputStream out = new FileOutputStream(stored);
            try {
                out.write(fileBytes[0]);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new Refusal("The file could not be stored: " + e.getMessage());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("studentId", str(s, "studentId"));
        entry.addProperty("assignmentId", id);
        entry.addProperty("fileName", name);
        entry.addProperty("size", fileBytes[0].length);
        entry.addProperty("contentType", fileType[0] == null ? "" : fileType[0]);
        entry.addProperty("remark", fields.containsKey("remark") ? fields.get("remark") : "");
        entry.addProperty("path", stored.getAbsolutePath());
        entry.addProperty("time", LocalDateTime.now().toString());
        data.getAsJsonArray("submissions").add(entry);
        return okMessage("Assignment submitted successfully.");
    }

    private JsonObject attendance(JsonObject req) {
        JsonObject s = student(req);
        TreeMap<YearMonth, int[]> months = new TreeMap<YearMonth, int[]>();
        for (JsonElement e : array(s, "attendance")) {
            JsonObject day = e.getAsJsonObject();
            YearMonth ym = YearMonth.from(LocalDate.parse(str(day, "date")));
            int[] counts = months.get(ym);
            if (counts == null) {
                counts = new int[2];
                months.put(ym, counts);
            }
            counts[present(day) ? 0 : 1]++;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<YearMonth, int[]> m : months.entrySet()) {
            int[] c = m.getValue();
            JsonObject month = new JsonObject();
            month.addProperty("month", m.getKey().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            month.addProperty("year", String.valueOf(m.getKey().getYear()));
            month.addProperty("workday", String.valueOf(c[0] + c[1]));
            month.addProperty("present", String.valueOf(c[0]));
            month.addProperty("absent", String.valueOf(c[1]));
            out.add(month);
        }
        return okData(out);
    }

    private JsonObject attendanceDetail(JsonObject req) {
        JsonObject s = student(req);
        String monthText = str(req, "month").trim();
        String yearText = str(req, "year").trim();
        Month month = null;
        for (Month m : Month.values()) {
            if (m.getDisplayName(TextStyle.FULL, Locale.ENGLISH).equalsIgnoreCase(monthText)
                    || m.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).equalsIgnoreCase(monthText)
                    || String.valueOf(m.getValue()).equals(monthText.replaceFirst("^0", ""))) {
                month = m;
            }
        }
        int year;
        try {
            year = Integer.parseInt(yearText);
        } catch (NumberFormatException e) {
            year = -1;
        }
        if (month == null || year < 0) {
            throw new Refusal("Please choose a month and year.");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : array(s, "attendance")) {
            JsonObject day = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(str(day, "date"));
            if (date.getYear() == year && date.getMonth() == month) {
                JsonObject row = new JsonObject();
                row.addProperty("date", date.format(DAY_FORMAT));
                row.addProperty("description", present(day) ? "Present" : "Absent");
                out.add(row);
            }
        }
        if (out.size() == 0) {
            throw new Refusal("No attendance is recorded for "
                    + month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year + ".");
        }
        return okData(out);
    }

    private JsonObject timetable(JsonObject req) {
        JsonObject cls = classOf(student(req));
        JsonArray days = new JsonArray();
        for (JsonElement e : array(cls, "timetable")) {
            JsonObject d = e.getAsJsonObject();
            JsonArray periods = new JsonArray();
            for (JsonElement p : array(d, "periods")) {
                JsonObject period = p.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("subject", str(period, "subject"));
                row.addProperty("heading", str(period, "start") + " - " + str(period, "end"));
                row.addProperty("footer", str(period, "teacher"));
                periods.add(row);
            }
            JsonObject day = new JsonObject();
            day.addProperty("Day", str(d, "day"));
            day.add("period", periods);
            days.add(day);
        }
        // Today's weekday; on a day without classes (the weekend) the next day that has them.
        int index = -1;
        DayOfWeek dow = LocalDate.now().getDayOfWeek();
        for (int step = 0; step < 7 && index < 0; step++) {
            String name = dow.plus(step).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            for (int i = 0; i < days.size(); i++) {
                if (name.equalsIgnoreCase(str(days.get(i).getAsJsonObject(), "Day"))) {
                    index = i;
                    break;
                }
            }
        }
        JsonObject answer = ok();
        answer.add("Timetable", days);
        answer.addProperty("message", index);
        return answer;
    }

    private JsonObject examTimetable(JsonObject req) {
        JsonObject cls = classOf(student(req));
        String examId = str(req, "examId").trim();
        if (examId.isEmpty() || "0".equals(examId)) {
            examId = str(cls, "currentExam");
        }
        JsonObject exam = find(array(cls, "exams"), "id", examId);
        if (exam == null) {
            throw new Refusal("No exam " + examId + " for this class.");
        }
        JsonArray exams = new JsonArray();
        for (JsonElement e : array(cls, "exams")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", str(e.getAsJsonObject(), "id"));
            x.addProperty("exam", str(e.getAsJsonObject(), "exam"));
            exams.add(x);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : array(exam, "papers")) {
            JsonObject paper = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(str(paper, "date"));
            JsonObject row = new JsonObject();
            row.addProperty("lefthead", str(paper, "subject"));
            row.addProperty("leftfooter", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            row.addProperty("righthead", date.format(DAY_FORMAT));
            row.addProperty("rightfooter", str(paper, "start") + " - " + str(paper, "end"));
            rows.add(row);
        }
        JsonObject answer = ok();
        answer.addProperty("selectedid", str(exam, "id"));
        answer.add("exam", exams);
        answer.add("data", rows);
        return answer;
    }

    private JsonObject reportCard(JsonObject req) {
        JsonObject s = student(req);
        JsonArray rows = new JsonArray();
        for (JsonElement e : array(s, "reportcard")) {
            JsonObject r = e.getAsJsonObject();
            int marks = r.get("marks").getAsInt();
            int outOf = r.get("outOf").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("lefthead", str(r, "subject"));
            row.addProperty("leftfooter", str(r, "exam"));
            row.addProperty("righthead", marks + " / " + outOf);
            row.addProperty("rightfooter", "Grade " + grade(marks * 100.0 / outOf));
            rows.add(row);
        }
        if (rows.size() == 0) {
            throw new Refusal("The report card is not published yet.");
        }
        return okData(rows);
    }

    private JsonObject dailyWork(JsonObject req) {
        JsonObject cls = classOf(student(req));
        JsonObject answer = ok();
        answer.add("classwork", one(workByDate(array(cls, "classwork"))));
        answer.add("homework", one(workByDate(array(cls, "homework"))));
        return answer;
    }

    /**
     * {"dd/MM/yyyy": [entries]} in date order for every day from a month before today to today;
     * each stored entry's "day" is an offset from today. A day without work holds the one entry
     * with id "0" that the app reads as "no work".
     */
    private JsonObject workByDate(JsonArray entries) {
        LocalDate today = LocalDate.now();
        TreeMap<LocalDate, JsonArray> byDate = new TreeMap<LocalDate, JsonArray>();
        for (int offset = -30; offset <= 0; offset++) {
            JsonObject none = new JsonObject();
            for (String key : new String[] {"id", "subject", "heading", "description", "thumbimage", "file"}) {
                none.addProperty(key, key.equals("id") ? "0" : "");
            }
            JsonArray list = new JsonArray();
            list.add(none);
            byDate.put(today.plusDays(offset), list);
        }
        for (JsonElement e : entries) {
            JsonObject w = e.getAsJsonObject();
            LocalDate date = today.plusDays(w.get("day").getAsLong());
            JsonArray list = byDate.get(date);
            if (list == null || list.get(0).getAsJsonObject().get("id").getAsString().equals("0")) {
                list = new JsonArray();
                byDate.put(date, list);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", str(w, "id"));
            entry.addProperty("subject", str(w, "subject"));
            entry.addProperty("heading", str(w, "heading"));
            entry.addProperty("description", str(w, "description"));
            entry.addProperty("thumbimage", abs(str(w, "thumbimage")));
            entry.addProperty("file", abs(str(w, "file")));
            list.add(entry);
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<LocalDate, JsonArray> d : byDate.entrySet()) {
            out.add(d.getKey().format(DAY_FORMAT), d.getValue());
        }
        return out;
    }

    // ---- The data ----

    /** The student of the request's studentid, in the school of its schoolid when one is given. */
    private JsonObject student(JsonObject req) {
        return student(str(req, "studentid"), str(req, "schoolid"));
    }

    private JsonObject student(String studentId, String schoolId) {
        studentId = studentId.trim();
        schoolId = schoolId.trim();
        if (!schoolId.isEmpty() && school(schoolId) == null) {
            throw new Refusal("School ID " + schoolId + " is not registered.");
        }
        JsonObject s = find(data.getAsJsonArray("students"), "studentId", studentId);
        if (s == null || (!schoolId.isEmpty() && !schoolId.equals(str(s, "schoolId")))) {
            throw new Refusal("Student " + studentId + " is not registered with this school.");
        }
        return s;
    }

    private JsonObject school(String id) {
        return find(data.getAsJsonArray("schools"), "id", id);
    }

    private JsonObject schoolOf(JsonObject student) {
        JsonObject school = school(str(student, "schoolId"));
        if (school == null) {
            throw new Refusal("School ID " + str(student, "schoolId") + " is not registered.");
        }
        return school;
    }

    private JsonObject classOf(JsonObject student) {
        for (JsonElement e : array(schoolOf(student), "classes")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "classId").equals(str(student, "classId")) && str(c, "sectionId").equals(str(student, "sectionId"))) {
                return c;
            }
        }
        throw new Refusal("No class is set for " + str(student, "fName") + ".");
    }

    /** The student object of API.md, built from the student, the class and the school. */
    private JsonObject studentJson(JsonObject s) {
        JsonObject school = schoolOf(s);
        JsonObject cls = classOf(s);
        int unread = 0;
        for (JsonElement e : array(s, "alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("unread") && a.get("unread").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sectionId", str(cls, "sectionId"));
        o.addProperty("classId", str(cls, "classId"));
        o.addProperty("studentId", str(s, "studentId"));
        o.addProperty("sectionName", str(cls, "sectionName"));
        o.addProperty("className", str(cls, "className"));
        o.addProperty("lName", str(s, "lName"));
        o.addProperty("fName", str(s, "fName"));
        o.addProperty("profileimage", abs(str(s, "profileimage")));
        o.addProperty("alert", String.valueOf(unread));
        o.addProperty("address", str(s, "address"));
        o.addProperty("email", str(s, "email"));
        o.addProperty("phone", str(s, "phone"));
        o.addProperty("scid", str(s, "scid"));
        JsonArray images = new JsonArray();
        for (JsonElement e : array(school, "banners")) {
            JsonObject image = new JsonObject();
            image.addProperty("url", abs(str(e.getAsJsonObject(), "url")));
            image.addProperty("clickurl", abs(str(e.getAsJsonObject(), "clickurl")));
            images.add(image);
        }
        o.add("images", images);
        JsonArray adv = new JsonArray();
        for (JsonElement e : array(school, "ads")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject ad = new JsonObject();
            ad.addProperty("id", str(a, "id"));
            ad.addProperty("url", abs(str(a, "url")));
            ad.addProperty("clickurl", abs(str(a, "clickurl")));
            ad.addProperty("next", a.has("next") ? a.get("next").getAsInt() : 4);
            adv.add(ad);
        }
        o.add("adv", adv);
        o.addProperty("isbanner", !school.has("isbanner") || school.get("isbanner").getAsBoolean());
        o.addProperty("intads", school.has("intads") ? school.get("intads").getAsInt() : -1);
        return o;
    }

    private static boolean present(JsonObject day) {
        String status = str(day, "status");
        return status.equalsIgnoreCase("Present") || status.equalsIgnoreCase("P");
    }

    private static String grade(double percent) {
        if (percent > 90) {
            return "A1";
        } else if (percent > 80) {
            return "A2";
        } else if (percent > 70) {
            return "B1";
        } else if (percent > 60) {
            return "B2";
        } else if (percent > 50) {
            return "C1";
        } else if (percent > 40) {
            return "C2";
        } else if (percent >= 33) {
            return "D";
        }
        return "E";
    }

    /** A file name or "files/NAME" from the data as an absolute URL to this server; "" stays "". */
    private String abs(String value) {
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        String name = value.startsWith("/") ? value.substring(1) : value;
        if (name.startsWith("files/")) {
            name = name.substring("files/".length());
        }
        return base + "files/" + name;
    }

    private static void count(JsonObject counts, String key) {
        int n = counts.has(key) ? counts.get(key).getAsInt() : 0;
        counts.addProperty(key, n + 1);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        return o;
    }

    private static JsonObject okMessage(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject okData(JsonArray rows) {
        JsonObject o = ok();
        o.add("data", rows);
        return o;
    }

    private static JsonObject refusal(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        return o;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---- multipart/form-data ----

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    /** Text parts go into fields; the part named "file" gives its file name, type and bytes. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
            String[] fileName, String[] fileType, byte[][] fileBytes) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter opens the body, with or without a line break before it.
        int first = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        if (first < 0) {
            return;
        }
        int pos = first - 2;
        while (true) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersStart = start + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headersEnd + 2);
            if (next < 0) {
                break;
            }
            int contentStart = Math.min(headersEnd + 4, next);
            int contentEnd = next;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (name != null) {
                if (filename != null || "file".equals(name)) {
                    if ("file".equals(name) || fileBytes[0] == null) {
                        fileName[0] = filename;
                        fileType[0] = type;
                        fileBytes[0] = content;
                    }
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
