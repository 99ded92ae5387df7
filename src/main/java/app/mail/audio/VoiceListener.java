/*
 * Callbacks for the voice panel. The two boolean defaults answer true, so a listener that
 * overrides nothing allows voice input and allows leaving.
 */
package app.mail.audio;

/**
 * Told of the composer's voice panel and recording; every member has a default, so a listener
 * implements only those it needs.
 */
public interface VoiceListener {
    default boolean isVoiceEnabled() {
        return true;
    }

    default void onVoiceStarted(int expandAmount) {
    }

    default void onVoiceScrolled(int dy) {
    }

    default void onVoiceStopped(int shrinkAmount) {
    }

    default boolean canExit() {
        return true;
    }

    default void onHeightChanged(int newHeight) {
    }

    default void onRecordingStarted(int duration) {
    }

    default void onRecordingEnded(int duration) {
    }
}
