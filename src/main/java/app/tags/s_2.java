/*
 * Declares int and String accessors: a and b are setters, and b, c and e are getters.
 */
package app.tags;

/**
 * Accessors for the ParticipantDB fields, implemented by the model.
 */
public interface s_2 {

    void a(int value);
    String b();
    void b(String value);
    String c();
    int e();
}
