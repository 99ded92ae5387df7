/*
 * Declares two String getter and setter pairs: a with a, and b with e.
 */
package k.b;

public interface f_2 {

    String a();

    void a(String value);

    String b();

    void e(String value);
}
