// Stand-in for Firebase Realtime Database's DatabaseError; the stand-in database never fails a read.
package com.google.firebase.database;

public class DatabaseError {
}
