/*
 * Single-method callback that receives the attachment whose remove button was tapped.
 */
package app.mail.list.attachment;

import app.mail.model.Attachment;

/**
 * Told when an attachment in the composer's upload list is tapped for removal.
 */
public interface AttachmentActionListener {
    void onAttachmentClicked(Attachment attachment);
}
