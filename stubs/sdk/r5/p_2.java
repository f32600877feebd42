package r5;

/** Stand-in for Firebase Realtime Database's ValueEventListener (obfuscated r5.p_2): a(a_2) = onDataChange, a(b_2) = onCancelled. */
public interface p_2 {
    void a(a_2 snapshot);

    void a(b_2 error);
}
