package r5;

/** Stand-in for Firebase Realtime Database's DatabaseError (obfuscated r5.b_2); the stand-in never reports one. */
public final class b_2 {
    private b_2() {
    }
}
