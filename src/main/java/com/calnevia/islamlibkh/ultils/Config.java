/*
 * Holds the Firebase Realtime Database base URL as a shared constant.
 */
package com.calnevia.islamlibkh.ultils;

public class Config {

    public static final String FIREBASE_URL = "https://your-project-id.firebaseio.com/";
}
