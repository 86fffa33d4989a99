package com.google.firebase.database;

import com.firebase.geofire.core.GeoHash;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is
 * not served here), with the members that AssignDriverActivity and GeoFire's queries call. It
 * holds the tree that the drivers' app writes: drivers/&lt;emp id&gt; = {g: geohash, l: [lat, lng]}
 * as GeoFire stores a position, and driverDetail/&lt;emp id&gt; = {name, empId, image}. The tree
 * is built from the "drivers" of the data file that the system property firebase.database.source
 * names (the order server stand-in's stubs/data.json), so a nearby driver is one the server
 * knows. Without the setting the tree is empty.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Map<String, Object> root = new HashMap<>();

    private FirebaseDatabase(String source) {
        if (source == null) {
            return;
        }
        Map<String, Object> positions = new HashMap<>();
        Map<String, Object> details = new HashMap<>();
        try {
            JSONArray drivers = new JSONObject(read(source)).getJSONArray("drivers");
            for (int i = 0; i < drivers.length(); i++) {
                JSONObject driver = drivers.getJSONObject(i);
                String key = driver.getString("empId");
                Map<String, Object> detail = new HashMap<>();
                detail.put("name", driver.optString("name"));
                detail.put("empId", key);
                detail.put("image", driver.optString("image"));
                details.put(key, detail);
                if (driver.has("lat") && driver.has("lng")) {
                    double lat = driver.getDouble("lat"), lng = driver.getDouble("lng");
                    Map<String, Object> position = new HashMap<>();
                    position.put("g", new GeoHash(lat, lng).getGeoHashString());
                    position.put("l", Arrays.asList(lat, lng));
                    positions.put(key, position);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the database tree from " + source, e);
        }
        root.put("drivers", positions);
        root.put("driverDetail", details);
    }

    private static String read(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("firebase.database.source"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
