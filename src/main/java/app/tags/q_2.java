/*
 * Declares two String getters and one String setter.
 */
package app.tags;

/**
 * Accessors for the LabelDB fields, implemented by the model.
 */
public interface q_2 {

    String a();
    void l(String value);
    String y();
}
