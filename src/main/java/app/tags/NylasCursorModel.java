/*
 * Declares cursor record accessors: accountId read-only, cursorId read and write.
 */
package app.tags;

public interface NylasCursorModel {
     String getAccountId();
     void setCursorId(String value);
     String getCursorId();
}
