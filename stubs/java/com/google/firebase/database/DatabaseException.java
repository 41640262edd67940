/* Stand-in for the Firebase Realtime Database SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
