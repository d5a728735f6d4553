// Stand-in for Firebase, which no registry serves: the app only needs initializeApp to succeed.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
