/*
 * Stand-in for the app's server (services.php and its doc_job/ and doc_personal/ files), which
 * cannot be had here. It runs on the JDK's own HTTP server with an in-memory store seeded from
 * seed.json beside it, and answers every service the app calls from that store and the request.
 * "admin_verify" (noreg) stands in for the back office where staff approve a new member.
 */
package insectsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InsectsServer {
    private final HttpServer http;
    private final JsonObject store;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private InsectsServer(int port) throws IOException {
        try (InputStream seed = InsectsServer.class.getResourceAsStream("seed.json")) {
            store = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on this machine's loopback; port 0 takes a free one. */
    public static InsectsServer start(int port) throws IOException {
        return new InsectsServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        InsectsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("INSECTS server stand-in on " + server.url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        String type = "application/json";
        if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/services.php")) {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            readForm(ex, form, uploads);
            out = answer(form, uploads).toString().getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path.substring(1))) {
            out = files.get(path.substring(1));
            type = "application/octet-stream";
        } else {
            code = 404;
            out = "{\"success\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private JsonObject answer(Map<String, String> f, Map<String, byte[]> uploads) {
        String service = f.containsKey("moduleId") ? f.get("method") : f.get("service");
        if (service == null)
            return fail("no service");
        switch (service) {
            case "login":
                return login(f.get("nrp_nip"), f.get("pass"));
            case "cek_login":
                return result(sessions.containsKey(f.get("sessionId")));
            case "logout":
                return result(sessions.remove(f.get("sessionId")) != null);
            case "signup":
                return signup(f, uploads.get("image"));
            case "cek_verifikasi":
                return cekVerifikasi(f);
            case "set_psw":
                return setPassword(f);
            case "admin_verify":
                return verify(f.get("noreg"));
        }
        JsonObject member = member(sessions.get(f.get("sessionId")));
        if (member == null)
            return fail("session tidak aktif");
        switch (service) {
            case "getProfile":
                JsonObject profile = member.deepCopy();
                profile.remove("pass");
                profile.addProperty("success", true);
                return profile;
            case "viewMoKegiatan":
                return jobs(member);
            case "viewMoHasilKegiatan":
                return reports(f);
            case "viewMoDocReport":
                return docs(f.get("id"));
            case "addMoHasilKegiatan":
                return addReport(member, f, uploads.get("image"));
        }
        return fail("unknown service " + service);
    }

    private JsonObject login(String nrp, String pass) {
        for (JsonElement m : store.getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("nrp_nip").getAsString().equals(nrp) && member.has("pass") && member.get("pass").getAsString().equals(pass)) {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, member.get("id").getAsInt());
                JsonObject r = result(true);
                r.addProperty("sessionId", sessionId);
                r.addProperty("nama", member.get("nama").getAsString());
                return r;
            }
        }
        return fail("NRP/NIP atau password salah");
    }

    private JsonObject signup(Map<String, String> f, byte[] photo) {
        JsonArray regs = store.getAsJsonArray("registrations");
        JsonObject reg = new JsonObject();
        for (String key : new String[]{"nama", "nrp_nip", "no_hp", "no_wa", "kode_radio"}) {
            if (f.get(key) == null || f.get(key).trim().isEmpty())
                return fail(key + " kosong");
            reg.addProperty(key, f.get(key).trim());
        }
        if (photo == null)
            return fail("foto kosong");
        int noreg = regs.size() + 1;
        reg.addProperty("noreg", noreg);
        reg.addProperty("status_reg", 0);
        reg.addProperty("member_id", 0);
        reg.addProperty("photo_url", "reg" + noreg + ".jpg");
        files.put("doc_personal/ori/reg" + noreg + ".jpg", photo);
        regs.add(reg);
        JsonObject r = result(true);
        r.addProperty("newid", noreg);
        return r;
    }

    private JsonObject registration(Map<String, String> f) {
        for (JsonElement e : store.getAsJsonArray("registrations")) {
            JsonObject reg = e.getAsJsonObject();
            if (reg.get("noreg").getAsString().equals(f.get("noreg")) && reg.get("nrp_nip").getAsString().equals(f.get("nrp_nip")))
                return reg;
        }
        return null;
    }

    private JsonObject cekVerifikasi(Map<String, String> f) {
        JsonObject reg = registration(f);
        if (reg == null)
            return fail("registrasi tidak ada");
        JsonObject r = result(true);
        r.add("status_reg", reg.get("status_reg"));
        r.add("member_id", reg.get("member_id"));
        return r;
    }

    private JsonObject verify(String noreg) {
        for (JsonElement e : store.getAsJsonArray("registrations")) {
            JsonObject reg = e.getAsJsonObject();
            if (reg.get("noreg").getAsString().equals(noreg) && reg.get("status_reg").getAsInt() == 0) {
                JsonArray members = store.getAsJsonArray("members");
                JsonObject member = reg.deepCopy();
                for (String key : new String[]{"noreg", "status_reg", "member_id"})
                    member.remove(key);
                int id = members.size() + 1;
                member.addProperty("id", id);
                member.addProperty("organisasi", "");
                members.add(member);
                reg.addProperty("status_reg", 1);
                reg.addProperty("member_id", id);
                JsonObject r = result(true);
                r.addProperty("member_id", id);
                return r;
            }
        }
        return fail("registrasi tidak ada atau sudah diverifikasi");
    }

    private JsonObject setPassword(Map<String, String> f) {
        JsonObject reg = registration(f);
        String psw = f.get("psw");
        if (reg == null || reg.get("status_reg").getAsInt() != 1 || !reg.get("member_id").getAsString().equals(f.get("member_id"))
                || psw == null || psw.isEmpty())
            return fail("data registrasi salah");
        member(reg.get("member_id").getAsInt()).addProperty("pass", psw);
        return result(true);
    }

    private JsonObject member(Integer id) {
        if (id == null)
            return null;
        for (JsonElement m : store.getAsJsonArray("members"))
            if (m.getAsJsonObject().get("id").getAsInt() == id)
                return m.getAsJsonObject();
        return null;
    }

    private JsonObject job(String id) {
        for (JsonElement j : store.getAsJsonArray("jobs"))
            if (j.getAsJsonObject().get("id").getAsString().equals(id))
                return j.getAsJsonObject();
        return null;
    }

    private JsonObject jobs(JsonObject member) {
        JsonArray list = new JsonArray();
        for (JsonElement j : store.getAsJsonArray("jobs")) {
            if (!j.getAsJsonObject().getAsJsonArray("members").contains(member.get("id")))
                continue;
            JsonObject job = j.getAsJsonObject().deepCopy();
            job.remove("members");
            job.remove("reports");
            list.add(job);
        }
        return rows("mo_kegiatan", list);
    }

    private JsonObject reports(Map<String, String> f) {
        JsonObject job = job(f.get("jobid"));
        if (job == null)
            return fail("kegiatan tidak ada");
        JsonArray all = job.getAsJsonArray("reports");
        int start = Integer.parseInt(f.getOrDefault("start", "0"));
        int end = Math.min(all.size(), start + Integer.parseInt(f.getOrDefault("limit", "30")));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject report = all.get(i).getAsJsonObject().deepCopy();
            JsonArray docs = (JsonArray) report.remove("docs");
            report.addProperty("doc_url", docs.size() > 0 ? docs.get(0).getAsString() : "");
            JsonObject reporter = member(report.get("member_id").getAsInt());
            for (String key : new String[]{"nama", "nrp_nip", "organisasi", "no_hp", "no_wa", "kode_radio", "photo_url"})
                report.add(key, reporter.get(key));
            list.add(report);
        }
        JsonObject r = rows("mo_hasil_kegiatan", list);
        r.addProperty("totalCount", all.size());
        return r;
    }

    private JsonObject docs(String reportId) {
        JsonArray list = new JsonArray();
        for (JsonElement j : store.getAsJsonArray("jobs"))
            for (JsonElement e : j.getAsJsonObject().getAsJsonArray("reports"))
                if (e.getAsJsonObject().get("id").getAsString().equals(reportId))
                    for (JsonElement doc : e.getAsJsonObject().getAsJsonArray("docs")) {
                        JsonObject row = new JsonObject();
                        row.add("doc_url", doc);
                        list.add(row);
                    }
        return rows("rows", list);
    }

    private JsonObject addReport(JsonObject member, Map<String, String> f, byte[] doc) {
        JsonObject job = job(f.get("jobid"));
        String deskripsi = f.get("deskripsi");
        if (job == null || doc == null || deskripsi == null || deskripsi.trim().isEmpty())
            return fail("laporan tidak lengkap");
        int id = 1;
        for (JsonElement j : store.getAsJsonArray("jobs"))
            for (JsonElement e : j.getAsJsonObject().getAsJsonArray("reports"))
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        String name = "r" + id + "_" + f.getOrDefault("image.filename", "doc");
        files.put("doc_job/ori/" + name, doc);
        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        report.add("member_id", member.get("id"));
        report.addProperty("deskripsi", deskripsi.trim());
        report.addProperty("tanggal_catat", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        report.addProperty("lat", Double.parseDouble(f.getOrDefault("lat", "0")));
        report.addProperty("lon", Double.parseDouble(f.getOrDefault("lon", "0")));
        JsonArray docs = new JsonArray();
        docs.add(name);
        report.add("docs", docs);
        job.getAsJsonArray("reports").add(report);
        JsonObject r = result(true);
        r.addProperty("id", id);
        return r;
    }

    private static JsonObject rows(String key, JsonArray list) {
        JsonObject r = result(true);
        r.add(key, list);
        r.addProperty("totalCount", list.size());
        return r;
    }

    private static JsonObject result(boolean success) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = result(false);
        r.addProperty("message", message);
        return r;
    }

    /** Reads a url-encoded or multipart form; a file part's name is kept under "field.filename". */
    private static void readForm(HttpExchange ex, Map<String, String> form, Map<String, byte[]> uploads) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; )
                buffer.write(chunk, 0, n);
        }
        String body = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String headers = part.substring(0, end);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                uploads.put(name, content);
                form.put(name + ".filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
