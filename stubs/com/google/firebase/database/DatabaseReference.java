// Stand-in for Firebase Realtime Database, which no registry serves: a node read once with
// GET <node>.json on a background thread, its children handed to the listener on the main thread
// for as long as it is not removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
    private final String url;
    private final Set<ChildEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(String url) {
        this.url = url;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        listeners.add(listener);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url + ".json").openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    String body = out.toString(StandardCharsets.UTF_8.name()).trim();
                    final JSONObject node = body.equals("null") ? new JSONObject() : new JSONObject(body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            String previous = null;
                            for (Iterator<String> keys = node.keys(); keys.hasNext() && listeners.contains(listener); ) {
                                String key = keys.next();
                                listener.onChildAdded(new DataSnapshot(node.optJSONObject(key)), previous);
                                previous = key;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failed read here, including no network, gives onCancelled at once. The
                    // Firebase client instead keeps an offline listener waiting and delivers
                    // children once the connection returns.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners.contains(listener)) {
                                listener.onCancelled(new DatabaseError());
                            }
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }
}
