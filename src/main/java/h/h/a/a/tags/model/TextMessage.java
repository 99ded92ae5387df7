/*
 * Bus message carrying either a text or an int id; hasId tells which constructor built it.
 */
package h.h.a.a.tags.model;

public class TextMessage extends BaseMessage {
    public int id;
    public boolean hasId = false;
    public String text;

    public TextMessage(String text) {
        this.text = text;
        this.hasId = false;
    }

    public TextMessage(int id) {
        this.id = id;
        this.hasId = true;
    }
}
