// Stand-in for Firebase Realtime Database, which no registry serves. It reads nodes in the REST
// form of the database; the system property firebase.url, when set, replaces the database URL.
package com.google.firebase.database;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(System.getProperty("firebase.url", url));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url + path);
    }
}
