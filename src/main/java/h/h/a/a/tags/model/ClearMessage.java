/*
 * Empty class with no data; only its type carries meaning.
 */
package h.h.a.a.tags.model;

public class ClearMessage {
}
