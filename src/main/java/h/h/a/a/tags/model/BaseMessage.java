/*
 * Empty common supertype that the bus message classes extend.
 */
package h.h.a.a.tags.model;

public class BaseMessage {
}
