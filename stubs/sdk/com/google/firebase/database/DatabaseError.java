/*
 * Unlike Firebase's DatabaseError, this class offers no getCode or getMessage.
 */
package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError; the stand-in never reports one. */
public final class DatabaseError {
    private DatabaseError() {
    }
}
