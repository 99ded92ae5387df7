/*
 * Declares the accessors f0 implements: J for id, then five getter and setter pairs.
 */
package k.b;

public interface g0 {

    String J();

    String c();
    void b(String value);

    String v();
    void o(String value);

    String P();
    void p(String value);

    String a();
    void a(String value);

    boolean w();
    void d(boolean value);
}
