// Stand-in for Firebase Realtime Database, which no registry serves: what onCancelled receives.
package com.google.firebase.database;

public class DatabaseError {
}
