package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): a location in the tree. GeoFire's classes name
 * CompletionListener, so it is here, though the app writes nothing.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }
}
