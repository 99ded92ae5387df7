/*
 * Declares participant accessors: read-only email, read-write name and background id.
 */
package app.tags;

public interface ParticipantModel {
     void setMDefaultBackgroundId(int value);
     void setName(String value);
     String getName();
     int getMDefaultBackgroundId();
     String getEmail();
}
