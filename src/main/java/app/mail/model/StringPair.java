/*
 * Immutable holder for two strings, either of which may be null.
 */
package app.mail.model;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String a, String b) {
        this.first = a;
        this.second = b;
    }


}
