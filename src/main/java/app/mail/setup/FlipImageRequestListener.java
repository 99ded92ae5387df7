/*
 * Listener attached to an avatar image request. Only failure is handled; all other events keep the
 * base class's empty behaviour.
 */
package app.mail.setup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;
import com.pelmezo.android.fullcloud.widget.FrescoFlipView;

import app.mail.model.Contact;

/**
 * Controller listener of a remote avatar in a thread row: when the image can't be loaded, the
 * avatar falls back to the contact's initials over the colour image picked from the address.
 */
public class FlipImageRequestListener extends BaseControllerListener<ImageInfo> {
    public final FrescoFlipView avatarView;
    public final Contact contact;

    public FlipImageRequestListener(FrescoFlipView avatarView, Contact contact) {
        this.avatarView = avatarView;
        this.contact = contact;
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        // The initials go on the front face, and the colour image sits behind them;
        // Util.getAvatarId picks that image from the address and ImageViewWithText maps it to a
        // resource.
        avatarView.setFrontText(contact.getInitials());
        avatarView.setFrontImage(ImageViewWithText.getAvatarResId(Util.getAvatarId(contact.mEmail)));
    }
}
