/*
 * Bus message carrying text; the no-argument form leaves text null.
 */
package h.h.a.a.tags.model;

public class StringMessage extends BaseMessage {
    public String text;

    public StringMessage() {
    }

    public StringMessage(String text) {
        this.text = text;
    }
}
