/*
 * Enumerates three contact states: exists, not found and downloading.
 */
package app.mail.audio;

public enum ContactStatus {
    EXISTS,
    NOT_FOUND,
    DOWNLOADING
}
