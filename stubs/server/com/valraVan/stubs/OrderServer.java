/*
 * Runs an HTTP server on localhost with one root context, so every request goes through handle.
 * handle parses the form fields, logs them in requests, and then, under the instance lock, lets
 * answer route by path to a handler. The handlers read and change the JSON state loaded from the
 * data file, finding entries of its sub_admins, orders and drivers arrays with find. Test code
 * reads and extends the same state through order, add and subAdmin, which take the same lock. A
 * path in failing still runs its handler and changes state, but it answers HTTP 500.
 */
package com.valraVan.stubs;

import com.google.gson.Gson;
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
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the order server, which can't be had here: a plain JDK HTTP server on localhost
 * that serves the paths of RetrofitInterfaces relative to its base URL. Its state lives in memory,
 * seeded from a data file (stubs/data.json): the sub-admins (one per branch; the app sends a
 * sub-admin's id as the branch, in the "location" field), each branch's orders and its drivers.
 * Every reply is JSON in the app's model shapes: status "1" or "0", msg, and data. A missing or
 * unknown field answers status "0" with a message.
 */
public class OrderServer {
    private final HttpServer server;
    /**
     * Parsed data file, changed in place by handlers; it must hold the arrays sub_admins, orders
     * and drivers, since find reads them without a null check.
     */
    private final JsonObject state;
    /** The fields of every request, in order, so that a test can see what the app sent. */
    public final java.util.List<Map<String, String>> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Paths that answer HTTP 500, as a server does when it fails. */
    public final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Port 0 lets the system choose a free port, which port() then reports; backlog 0 leaves the
     * queue length to the system default.
     */
    public OrderServer(String dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // A single root context catches every path; answer does the routing.
        server.createContext("/", this::handle);
        // No executor is set, so requests run one at a time on the thread that start creates,
        // while test threads may call the synchronized accessors at the same moment.
        server.start();
    }

    /** The base URL to set as Constants.BASE_URL, ending in "/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public int port() {
        // Gives the port actually bound, which differs from the one passed in when that was 0.
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The seeded order with this id, as the server holds it now. */
    public synchronized JsonObject order(int id) {
        // IDs are compared as text, so 7 matches an order whose ID is 7 or "7"; null when none has
        // it.
        return find("orders", "ID", String.valueOf(id));
    }

    /** A customer's new order, as the ordering app would place it. */
    public synchronized void add(JsonObject order) {
        // Appended without checks; orders() reads status, order_type and location with no null
        // check, so the object must carry all three.
        state.getAsJsonArray("orders").add(order);
    }

    /** The sub-admin with this mobile number, as the server holds it now. */
    public synchronized JsonObject subAdmin(String mobileNumber) {
        return find("sub_admins", "mobile_number", mobileNumber);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> fields = fields(exchange);
        // Stored with the fields so each logged request records its path; a form field named path
        // is overwritten.
        fields.put("path", path);
        // Logged before answering, so unknown and failing paths are recorded too.
        requests.add(fields);
        JsonObject reply;
        // Only the state step is locked; reading the body and writing the reply happen outside it.
        synchronized (this) {
            reply = answer(path, fields);
        }
        // A null reply comes only from an unknown path.
        byte[] body = reply == null ? "{\"status\":\"0\",\"msg\":\"Not found\"}".getBytes(StandardCharsets.UTF_8)
                : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // failing wins over 404, so a failing unknown path gives 500 with the not-found body; the
        // length is a byte count, not a char count.
        exchange.sendResponseHeaders(failing.contains(path) ? 500 : reply == null ? 404 : 200, body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Each case checks its required fields before calling its handler, so handlers can rely on
     * those being non-empty; optional ones such as token_id and reason may still be null.
     */
    private JsonObject answer(String path, Map<String, String> f) {
        switch (path) {
            case "webservice/sub_admin_login.php":
                return require(f, "mobile_number") ? login(f.get("mobile_number")) : missing("mobile_number");
            case "webservice/save_sub_admin_token.php":
                return require(f, "mobile_number", "device_id") ? saveToken(f) : missing("mobile_number and device_id");
            case "webservice/update_order_preparation_time.php":
                // The whole value must match, so "45" is stored while "1000" and "4a" are refused.
                return require(f, "prep_time", "id") ? updateSubAdmin(f.get("id"), "prep_time", f.get("prep_time"), "\\d{1,3}")
                        : missing("prep_time and id");
            case "webservice/update_location_status.php":
                return require(f, "status", "id") ? updateSubAdmin(f.get("id"), "location_status", f.get("status"), "[01]")
                        : missing("status and id");
            case "api/get_order_list_for_kitchen.php":
                return require(f, "location", "flag") ? orders(f.get("location"), f.get("flag")) : missing("location and flag");
            case "webservice/get_driver_list.php":
                return require(f, "location") ? drivers(f.get("location")) : missing("location");
            case "webservice/assign_task.php":
                return require(f, "driver_id", "order_id") ? assign(f.get("order_id"), f.get("driver_id")) : missing("driver_id and order_id");
            case "webservice/auto_assign_task.php":
                return require(f, "driver_list", "order_id") ? autoAssign(f.get("order_id"), f.get("driver_list")) : missing("driver_list and order_id");
            case "webservice/cancel_assigned_task.php":
                return require(f, "driver_id", "order_id") ? cancelAssign(f.get("order_id"), f.get("driver_id")) : missing("driver_id and order_id");
            case "webservice/update_reservation_status.php":
                return require(f, "mobile_number", "status", "order_id") ? updateStatus(f) : missing("mobile_number, status and order_id");
            default:
                return null;
        }
    }

    /**
     * On success, data is the whole sub-admin object, including any device_id and token_id saved
     * earlier.
     */
    private JsonObject login(String mobileNumber) {
        JsonObject subAdmin = find("sub_admins", "mobile_number", mobileNumber);
        if (subAdmin == null) {
            return reply("0", "User does not exists!");
        }
        JsonObject reply = reply("1", "Login successfully");
        reply.add("data", subAdmin);
        return reply;
    }

    /** A device may not have a push token yet, so token_id may be missing; it is kept as sent. */
    private JsonObject saveToken(Map<String, String> f) {
        JsonObject subAdmin = find("sub_admins", "mobile_number", f.get("mobile_number"));
        if (subAdmin == null) {
            return reply("0", "User does not exists!");
        }
        subAdmin.addProperty("device_id", f.get("device_id"));
        // addProperty stores a null value as JSON null, so a request without token_id clears a
        // token saved before.
        subAdmin.addProperty("token_id", f.get("token_id"));
        return reply("1", "Token saved");
    }

    /**
     * Looks the sub-admin up by id, not by mobile number; an unknown id is reported before an
     * invalid value.
     */
    private JsonObject updateSubAdmin(String id, String field, String value, String valid) {
        JsonObject subAdmin = find("sub_admins", "id", id);
        if (subAdmin == null) {
            return reply("0", "Unknown id " + id);
        }
        if (!value.matches(valid)) {
            return reply("0", "Invalid " + field + " " + value);
        }
        subAdmin.addProperty(field, value);
        JsonObject reply = reply("1", "Updated");
        reply.add("data", subAdmin);
        return reply;
    }

    /**
     * Flag 0 gives the active orders (Delivery orders until delivered, the others until ready),
     * 2 the cancelled ones, 3 and 5 the completed ones (Delivery orders delivered, the others
     * ready).
     */
    private JsonObject orders(String location, String flag) {
        if (find("sub_admins", "id", location) == null) {
            return reply("0", "Unknown location " + location);
        }
        // The flag must be one of 0, 2, 3 or 5; any other digit is refused.
        if (!flag.matches("[0235]")) {
            return reply("0", "Unknown flag " + flag);
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            String status = order.get("status").getAsString();
            // The finishing status is "5" for Delivery orders (in any letter case) and "3" for all
            // others.
            String done = "Delivery".equalsIgnoreCase(order.get("order_type").getAsString()) ? "5" : "3";
            // Statuses are compared as text, which orders single digits correctly, e.g. a Delivery
            // order at "4" is kept under flag 0 and dropped under 3, while another order at "3" is
            // dropped under 0 and kept under both 3 and 5.
            boolean kept = flag.equals("0") ? !status.equals("2") && status.compareTo(done) < 0
                    : flag.equals("2") ? status.equals("2") : status.equals(done);
            // Only orders whose location equals the sub-admin id are kept.
            if (kept && order.get("location").getAsString().equals(location)) {
                data.add(order);
            }
        }
        // An empty result answers status 0, whereas drivers() answers 1 with an empty array.
        if (data.size() == 0) {
            return reply("0", "No orders found");
        }
        JsonObject reply = reply("1", "success");
        reply.add("data", data);
        return reply;
    }

    private JsonObject drivers(String location) {
        if (find("sub_admins", "id", location) == null) {
            return reply("0", "Unknown location " + location);
        }
        JsonArray data = new JsonArray();
        for (JsonElement driver : state.getAsJsonArray("drivers")) {
            // Whole driver objects are returned, filtered only by branch.
            if (driver.getAsJsonObject().get("location").getAsString().equals(location)) {
                data.add(driver);
            }
        }
        JsonObject reply = reply("1", "success");
        reply.add("data", data);
        return reply;
    }

    /** The order waits for the driver's approval, which comes from the driver's own app. */
    private JsonObject assign(String orderId, String driverId) {
        JsonObject order = deliveryOrder(orderId);
        JsonObject driver = find("drivers", "empId", driverId);
        // The branch is compared as JSON elements, so a string "3" and a number 3 differ; a driver
        // from another branch gets the same "Unknown driver" message.
        if (order == null || driver == null || !driver.get("location").equals(order.get("location"))) {
            return reply("0", order == null ? "No delivery order " + orderId : "Unknown driver " + driverId);
        }
        // Only "1" blocks the request; an order still at "0" (offered, awaiting the driver) can be
        // handed to another driver.
        if ("1".equals(string(order, "is_task_accepted"))) {
            return reply("0", "A driver has already accepted this order");
        }
        offer(order, driver.get("empId").getAsString(), driver.get("name").getAsString());
        return reply("1", "Task assigned to " + driver.get("name").getAsString());
    }

    /** Nearby drivers come from every branch, so any driver known here may be offered the order. */
    private JsonObject autoAssign(String orderId, String driverList) {
        JsonObject order = deliveryOrder(orderId);
        if (order == null) {
            return reply("0", "No delivery order " + orderId);
        }
        JsonArray offered = new JsonArray();
        try {
            // Expects JSON text such as [{"driver_id":"E1"},{"driver_id":"E2"}]; bad syntax, a
            // non-object entry or an entry without driver_id throws and lands in the catch below.
            for (JsonElement entry : JsonParser.parseString(driverList).getAsJsonArray()) {
                JsonObject driver = find("drivers", "empId", entry.getAsJsonObject().get("driver_id").getAsString());
                // One unknown id rejects the whole list before the order is changed.
                if (driver == null) {
                    return reply("0", "Unknown driver " + entry);
                }
                offered.add(driver.get("empId"));
            }
        } catch (RuntimeException e) {
            return reply("0", "driver_list must be a JSON array of {\"driver_id\": ...}");
        }
        // "[]" parses but offers the order to nobody.
        if (offered.size() == 0) {
            return reply("0", "driver_list is empty");
        }
        // No single driver holds the order yet, so driver_id and driver_name become JSON null.
        offer(order, null, null);
        // Replaces any earlier offered_to list; offer, and so a later manual assign, leaves this
        // list in place.
        order.add("offered_to", offered);
        return reply("1", "Task offered to " + offered.size() + " drivers");
    }

    /**
     * Shared by assign and autoAssign: it sets acceptance to "0" and drops any task_status left
     * from an earlier assignment.
     */
    private void offer(JsonObject order, String driverId, String driverName) {
        order.addProperty("driver_id", driverId);
        order.addProperty("driver_name", driverName);
        order.addProperty("is_task_accepted", "0");
        order.remove("task_status");
    }

    /** Takes the driver off the order, which then offers "Assign Task" again. */
    private JsonObject cancelAssign(String orderId, String driverId) {
        JsonObject order = deliveryOrder(orderId);
        // Only the driver now on the order can be removed; after autoAssign, driver_id is JSON
        // null, which string() reads as null, so this check fails.
        if (order == null || !driverId.equals(string(order, "driver_id"))) {
            return reply("0", "Driver " + driverId + " is not on order " + orderId);
        }
        order.remove("driver_id");
        order.remove("driver_name");
        order.remove("task_status");
        // Set to an empty string rather than removed, so it reads as neither "0" nor "1".
        order.addProperty("is_task_accepted", "");
        return reply("1", "Task assignment revoked");
    }

    private JsonObject updateStatus(Map<String, String> f) {
        // The branch comes from the sub-admin found by mobile number, not from a location field.
        JsonObject subAdmin = find("sub_admins", "mobile_number", f.get("mobile_number"));
        if (subAdmin == null) {
            return reply("0", "User does not exists!");
        }
        JsonObject order = find("orders", "ID", f.get("order_id"));
        // JSON element equality again, so the order's location and the sub-admin id must have the
        // same JSON type.
        if (order == null || !order.get("location").equals(subAdmin.get("id"))) {
            return reply("0", "No order " + f.get("order_id") + " at this branch");
        }
        // Checked only after both lookups succeed; one digit from 0 to 5 is accepted.
        if (!f.get("status").matches("[0-5]")) {
            return reply("0", "Invalid status " + f.get("status"));
        }
        order.addProperty("status", f.get("status"));
        // reason is optional; a missing one is stored as JSON null.
        order.addProperty("reason", f.get("reason"));
        return reply("1", "Success!");
    }

    private JsonObject deliveryOrder(String orderId) {
        JsonObject order = find("orders", "ID", orderId);
        // Gives null both for an unknown ID and for an order that is not Delivery, so the callers
        // report the two cases the same way.
        return order != null && "Delivery".equalsIgnoreCase(order.get("order_type").getAsString()) ? order : null;
    }

    /**
     * Linear scan that returns the first entry whose field, read as text, equals value; value must
     * not be null, which require ensures for request fields.
     */
    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : state.getAsJsonArray(list)) {
            if (value.equals(string(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        // A missing field and a JSON null both give null; an object or array field would make
        // getAsString throw.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean require(Map<String, String> fields, String... names) {
        for (String name : names) {
            // An absent field and an empty one count alike as missing, e.g. "id=" in a form body.
            if (fields.get(name) == null || fields.get(name).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject missing(String names) {
        return reply("0", "Required: " + names);
    }

    /**
     * The base shape of every answer; callers add data when they have some.
     */
    private static JsonObject reply(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The form fields of a form-encoded or multipart body; a file part keeps only its name. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // ISO-8859-1 maps each byte to one char, so the boundary can be searched for in the
            // raw bytes and each value turned back into its exact bytes below.
            body = out.toString(StandardCharsets.ISO_8859_1);
        }
        // String.valueOf turns a missing header into "null", which sends the body to the
        // form-encoded branch.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // Parts are split on "--" plus everything after boundary=, e.g. boundary=abc splits on
            // "--abc".
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                // Skips the empty text before the first boundary, the closing "--" tail, and any
                // part whose headers end before a name appears.
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                // Drops the CRLF that comes before the next boundary.
                String value = part.substring(split + 4, part.length() - 2);
                // The name runs to the next quote; the value's bytes are decoded again as UTF-8,
                // so a character sent as two bytes becomes one char.
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            // Keys and values are URL-decoded, so "+" becomes a space; a pair with no "=" or an
            // empty name is skipped, and a repeated name keeps its last value.
            for (String pair : body.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }
}
