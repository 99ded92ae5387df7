/*
 * Bus message carrying a single boolean flag.
 */
package h.h.a.a.tags.model;

public class ToggleMessage extends BaseMessage {
    public boolean flag;

    public ToggleMessage(boolean flag) {
        this.flag = flag;
    }
}
