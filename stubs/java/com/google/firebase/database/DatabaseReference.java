/* Stand-in for the Firebase Realtime Database SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A location in the in-memory tree of {@link FirebaseDatabase}. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** The path may hold several '/'-separated segments; empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Writes the value (null removes the location; model objects are stored as maps of their
     * properties) and raises value events for the listeners whose data changed.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, CustomClassMapper.convertToPlainJavaTypes(value));
        return Tasks.forResult(null);
    }

    /** Called on the main thread with the current value, then after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Called once on the main thread with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Events for this listener at this location that have not been delivered yet are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
