/*
 * Working replacement of the directory web service the app talks to, which can't be reached from
 * here. A small HTTP server on 127.0.0.1: categories and listings come from stubs/data/directory.json,
 * users, ratings and profile pictures are kept in memory while it runs. It answers the app's
 * form-encoded (and, for the profile picture, multipart) POSTs, whose "API" field names the call,
 * with JSON objects carrying "success" ("1" or "0"), "message" and "userdata".
 *
 * Run alone: DirectoryServer [port] [data file]  (defaults 8080 and stubs/data/directory.json).
 */
package directoryservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class DirectoryServer {

    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final Path dataDir;
    private final List<JsonObject> categories = new ArrayList<>();
    /** Listings by rid, each with its "fk_category". */
    private final Map<String, JsonObject> listings = new LinkedHashMap<>();
    private final Map<String, List<Double>> ratings = new HashMap<>();
    private final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId = 1;

    public DirectoryServer(int port, Path dataFile) throws IOException {
        dataDir = dataFile.toAbsolutePath().getParent();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            categories.add(category);
            for (JsonElement l : category.getAsJsonArray("listings")) {
                JsonObject listing = l.getAsJsonObject().deepCopy();
                listing.addProperty("fk_category", category.get("cid").getAsString());
                listings.put(listing.get("rid").getAsString(), listing);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "directory-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public DirectoryServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL the app's API setting takes, e.g. http://127.0.0.1:8080/api/ */
    public String apiUrl() {
        return baseUrl() + "/api/";
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/directory.json");
        DirectoryServer server = new DirectoryServer(port, data).start();
        System.out.println("Directory service replacement at " + server.apiUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readBody(exchange, form, files);
            JsonObject answer;
            synchronized (this) {
                answer = answer(form, files);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(Map<String, String> form, Map<String, byte[]> files) {
        String api = form.getOrDefault("API", "");
        switch (api) {
            case "get_category_list":
                return categoryList(form.getOrDefault("page", ""));
            case "get_category_wise_listing":
                return categoryWiseListing(form.getOrDefault("fk_category", ""), form.getOrDefault("page", ""));
            case "insert":
                return addUser(form);
            case "login_process":
                return login(form.getOrDefault("var_email", ""), form.getOrDefault("var_password", ""));
            case "user_login_external":
                return externalLogin(form);
            case "forgot_password":
                return forgotPassword(form.getOrDefault("var_email", ""));
            case "view_profile_data":
                return viewProfile(form.getOrDefault("int_glcode", ""));
            case "edit_profile_data":
                return editProfile(form, files.get("var_image"));
            case "add_record_rating":
                return addRating(form.getOrDefault("record_id", ""), form.getOrDefault("var_email", ""), form.getOrDefault("var_rating", ""));
            default:
                return failure("Unknown API: " + api);
        }
    }

    // ---- categories and listings ----

    private JsonObject categoryList(String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject category : categories) {
            JsonObject row = new JsonObject();
            row.addProperty("cid", category.get("cid").getAsString());
            row.addProperty("cname", category.get("cname").getAsString());
            row.addProperty("cimage", absolute(category.get("cimage").getAsString()));
            row.addProperty("tot_records", String.valueOf(category.getAsJsonArray("listings").size()));
            rows.add(row);
        }
        return page(rows, page, "Categories", "No more categories");
    }

    private JsonObject categoryWiseListing(String categoryId, String page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject listing : listings.values()) {
            if (listing.get("fk_category").getAsString().equals(categoryId)) {
                rows.add(listingRow(listing));
            }
        }
        return page(rows, page, "Listings", "No listings found");
    }

    private JsonObject listingRow(JsonObject listing) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"rid", "name", "phone", "address", "website", "opening_time", "closing_time"}) {
            row.addProperty(key, listing.get(key).getAsString());
        }
        row.addProperty("image", absolute(listing.get("image").getAsString()));
        row.addProperty("rating", rating(listing));
        return row;
    }

    /** The average of the ratings given, or the data file's rating while none is given. */
    private String rating(JsonObject listing) {
        List<Double> given = ratings.get(listing.get("rid").getAsString());
        if (given == null || given.isEmpty()) {
            return listing.get("rating").getAsString();
        }
        double sum = 0;
        for (double r : given) {
            sum += r;
        }
        return String.format(Locale.ROOT, "%.1f", sum / given.size());
    }

    /** Page "" (after trimming) gives every row; page n gives rows of PAGE_SIZE from 1. */
    private static JsonObject page(List<JsonObject> rows, String page, String found, String none) {
        int from = 0;
        int to = rows.size();
        String number = page.trim();
        if (!number.isEmpty()) {
            int n;
            try {
                n = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                return failure("Invalid page: " + page);
            }
            from = Math.max(0, (n - 1) * PAGE_SIZE);
            to = Math.min(rows.size(), from + PAGE_SIZE);
        }
        if (from >= to) {
            return failure(none);
        }
        JsonArray userdata = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) {
            userdata.add(row);
        }
        JsonObject answer = success(found);
        answer.add("userdata", userdata);
        return answer;
    }

    private JsonObject addRating(String recordId, String email, String value) {
        if (!listings.containsKey(recordId)) {
            return failure("Listing not found");
        }
        double rating;
        try {
            rating = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return failure("Invalid rating: " + value);
        }
        ratings.computeIfAbsent(recordId, k -> new ArrayList<>()).add(rating);
        return success("Thank you, your rating has been saved");
    }

    // ---- users ----

    private JsonObject addUser(Map<String, String> form) {
        String email = form.getOrDefault("var_email", "");
        if (findByEmail(email) != null) {
            return failure("This email is already registered");
        }
        if (!form.getOrDefault("var_password", "").equals(form.getOrDefault("var_rpassword", ""))) {
            return failure("Passwords do not match");
        }
        JsonObject user = newUser(email, form.getOrDefault("var_username", ""), "normal", form.getOrDefault("logintype", "W"));
        user.addProperty("var_phone", form.getOrDefault("var_phone", ""));
        user.addProperty("password", form.getOrDefault("var_password", ""));
        return withUser(success("Registration successful, please log in"), user, false);
    }

    private JsonObject login(String email, String password) {
        JsonObject user = findByEmail(email);
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(password)) {
            return failure("Invalid email or password");
        }
        return withUser(success("Login successful"), user, true);
    }

    private JsonObject externalLogin(Map<String, String> form) {
        String email = form.getOrDefault("var_email", "");
        JsonObject user = findByEmail(email);
        if (user == null) {
            user = newUser(email, form.getOrDefault("var_username", ""), "external", form.getOrDefault("chr_logintype", ""));
            user.addProperty("var_image_url", form.getOrDefault("var_image_url", ""));
        }
        return withUser(success("Login successful"), user, true);
    }

    private JsonObject forgotPassword(String email) {
        if (findByEmail(email) == null) {
            return failure("This email is not registered");
        }
        return success("Password reset instructions have been sent to " + email);
    }

    private JsonObject viewProfile(String id) {
        JsonObject user = usersById.get(id);
        if (user == null) {
            return failure("User not found");
        }
        return profile(success("Profile"), user);
    }

    private JsonObject editProfile(Map<String, String> form, byte[] picture) {
        JsonObject user = usersById.get(form.getOrDefault("int_glcode", ""));
        if (user == null) {
            return failure("User not found");
        }
        String newPassword = form.getOrDefault("new_password", "");
        if (!newPassword.isEmpty()) {
            if (!user.has("password") || !user.get("password").getAsString().equals(form.getOrDefault("old_password", ""))) {
                return failure("Old password is incorrect");
            }
            user.addProperty("password", newPassword);
        }
        user.addProperty("var_username", form.getOrDefault("var_username", ""));
        user.addProperty("var_phone", form.getOrDefault("var_phone", ""));
        if (picture != null) {
            String name = user.get("int_glcode").getAsString() + "-" + uploads.size() + "-" + form.getOrDefault("var_image.filename", "picture");
            uploads.put(name, picture);
            user.addProperty("var_image", baseUrl() + "/uploads/" + name);
        } else {
            user.addProperty("var_image_url", form.getOrDefault("var_image_url", ""));
        }
        return profile(success("Profile updated"), user);
    }

    private JsonObject newUser(String email, String name, String registerType, String loginType) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(nextUserId++);
        user.addProperty("int_glcode", id);
        user.addProperty("var_email", email);
        user.addProperty("var_username", name);
        user.addProperty("var_phone", "");
        user.addProperty("var_registertype", registerType);
        user.addProperty("chr_logintype", loginType);
        user.addProperty("var_image", "");
        user.addProperty("var_image_url", "");
        usersById.put(id, user);
        return user;
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject user : usersById.values()) {
            if (user.get("var_email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject withUser(JsonObject answer, JsonObject user, boolean withImage) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"int_glcode", "var_phone", "var_email", "var_username", "var_registertype", "chr_logintype"}) {
            data.add(key, user.get(key));
        }
        if (withImage) {
            String image = user.get("var_image").getAsString();
            data.addProperty("var_image", image.isEmpty() ? user.get("var_image_url").getAsString() : image);
        }
        answer.add("userdata", data);
        return answer;
    }

    private static JsonObject profile(JsonObject answer, JsonObject user) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"var_username", "var_email", "var_phone", "var_image", "var_image_url"}) {
            data.add(key, user.get(key));
        }
        answer.add("userdata", data);
        return answer;
    }

    private static JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "1");
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "0");
        answer.addProperty("message", message);
        return answer;
    }

    // ---- HTTP ----

    private String absolute(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : baseUrl() + "/" + path;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] body = null;
        if (path.startsWith("/uploads/")) {
            synchronized (this) {
                body = uploads.get(path.substring("/uploads/".length()));
            }
        } else if (path.startsWith("/images/") && !path.contains("..")) {
            Path file = dataDir.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads a form-encoded or multipart/form-data body. A multipart file part goes into files
     * under its name, its file name into form as name + ".filename".
     */
    private static void readBody(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            readMultipart(body, boundary, form, files);
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerParameter(headers, "name");
            String fileName = headerParameter(headers, "filename");
            if (fileName != null) {
                files.put(name, content);
                form.put(name + ".filename", fileName);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerParameter(String headers, String parameter) {
        String key = " " + parameter + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + parameter + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
