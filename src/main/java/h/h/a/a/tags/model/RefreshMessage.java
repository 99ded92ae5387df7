/*
 * Bus message with no data; its type is its only content.
 */
package h.h.a.a.tags.model;

public class RefreshMessage extends BaseMessage {
}
