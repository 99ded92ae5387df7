/*
 * Declares getters and setters over String, boolean, int, long and RealmList values. Several
 * setter overloads share one-letter names and differ only in parameter type.
 */
package app.tags;

import io.realm.RealmList;

/**
 * Accessors for the ThreadDB fields, implemented by the model.
 */
public interface i0 {

    boolean C();
    String F();
    boolean K();
    boolean M();
    boolean O();
    String a();
    void a(String value);
    void a(boolean value);
    void b(int value);
    void b(long value);
    void c(long value);
    void c(String value);
    void c(boolean value);
    String d();
    void d(String value);
    String f();
    String g();
    void g(boolean value);
    RealmList h();
    void h(boolean value);
    long j();
    void k(String value);
    long s();
    RealmList u();
    int z();
}
