/*
 * Declares String, int and boolean getters and setters with one-letter names, some of them
 * overloaded by parameter type.
 */
package app.tags;

/**
 * Accessors for the ContactDB fields, implemented by the model.
 */
public interface i_2 {

    String A();
    String a();
    void a(int value);
    void a(String value);
    String b();
    void b(String value);
    String c();
    String D();
    int e();
    void e(String value);
    void f(boolean value);
    void g(String value);
    boolean q();
    void t(String value);
}
