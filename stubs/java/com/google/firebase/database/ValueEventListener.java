/* Stand-in for the Firebase Realtime Database SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
