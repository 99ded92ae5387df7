/*
 * Two constants whose flag a is true only for SENSITIVE.
 */
package k.b;

public enum g_2 {
    SENSITIVE(true),
    INSENSITIVE(false);

    public final boolean a;

    g_2(boolean caseSensitive) {
        this.a = caseSensitive;
    }
}
