/*
 * Declares many getters for String, long, boolean and RealmList values, along with String, long
 * and boolean setters. Some names, such as r, are used both as a boolean getter and as a String
 * setter.
 */
package app.tags;

import io.realm.RealmList;

/**
 * Accessors for the MessageDB fields, implemented by the model.
 */
public interface o_2 {

    RealmList H();
    long E();
    RealmList B();
    String I();
    String L();
    String N();
    void a(long value);
    void b(boolean value);
    void c(String value);
    String d();
    void d(String value);
    void e(boolean value);
    String f();
    void f(String value);
    String g();
    RealmList h();
    void h(String value);
    String i();
    void i(String value);
    void j(String value);
    String k();
    RealmList l();
    String m();
    void m(String value);
    String n();
    void n(String value);
    RealmList o();
    boolean p();
    void q(String value);
    void r(String value);
    boolean r();
    void s(String value);
    String t();
    long x();
}
