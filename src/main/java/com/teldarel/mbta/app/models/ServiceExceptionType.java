/*
 * Maps the integer codes stored in the database to exception types and back.
 */
package com.teldarel.mbta.app.models;

public enum ServiceExceptionType {
    ADDITION(1),
    REMOVAL(2);

    private final int dbConstant;

    ServiceExceptionType(int dbConstant) {
        this.dbConstant = dbConstant;
    }

    /**
     * A linear search over the constants. Any code other than 1 or 2 returns null, so callers must
     * handle null.
     */
    public static ServiceExceptionType getExceptionType(int dbConstant) {
        ServiceExceptionType[] types = values();
        int length = types.length;
        ServiceExceptionType type;
        for(int i = 0; i < length; i++) {
            type = types[i];
            if (type.getDbConstant() == dbConstant) {
                return type;
            }
        }

        return null;
    }

    public int getDbConstant() {
        return dbConstant;
    }
}
