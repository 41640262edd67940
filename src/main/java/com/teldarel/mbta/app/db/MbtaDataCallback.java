/*
 * Generic callback through which a retrieved result of type T is handed to the receiver.
 */
package com.teldarel.mbta.app.db;

public interface MbtaDataCallback<T> {
	void dataRetrieved(T dataStructure);
}
