/*
 * Shows an avatar as an image with a text overlay: one of nine bundled default drawables plus
 * initials, replaced by a remote image loaded through Fresco when a URL is available. Each
 * constructor calls initViews, which inflates the child layout and fills the two view fields every
 * other method uses. bindContactWithState and setAvatar put the fallback drawable and text in
 * place first, then attach a controller whose listener hides the text once an image is set or
 * restores the fallback when loading fails. The setImage overloads show a local image and hide the
 * text.
 */
package com.pelmezo.android.fullcloud.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.audio.ContactSync;
import app.mail.model.Contact;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Class to load an image into an ImageView and display it
 * on the screen.
 */
public class ImageViewWithText extends RelativeLayout {

    /**
     * Holds either a default avatar drawable or the remotely loaded image.
     */
    public SimpleDraweeView avatarImage;

    /**
     * Initials drawn over the image; GONE while a real image is showing.
     */
    public TextView avatarText;

    public ImageViewWithText(Context context) {
        super(context);
        initViews();
    }

    public ImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageViewWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Get the initials for the sender of the current message.
     *
     * @param name Sender's name, if we have a nice version of it.
     * @param email Email address of the sender.
     */
    public static String getInitials(String name, String email) {
        // An empty name falls back to the email's first character, uppercased; when both are empty
        // the result is "".
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(email)) {
                return "";
            } else {
                return String.valueOf(firstLetter(email)).toUpperCase();
            }
        }
        // Splits on runs of spaces and takes the first letter of each word, skipping leading
        // non-letters, e.g. "jane (doe) smith" gives "JD"; a name without letters such as "123"
        // gives "".
        String[] words = name.split(" +");
        StringBuilder initialsBuilder = new StringBuilder();
        final int maxInitials = 2;
        int numInitials = 0;
        for (String word : words) {

            for (int i = 0; i < word.length(); i++) {
                if (Character.isLetter(word.charAt(i))) {
                    initialsBuilder.append(word.charAt(i));
                    numInitials++;
                    break;
                }
            }
            // Stops after two initials, so later words never contribute.
            if (numInitials >= maxInitials) {
                break;
            }
        }
        return initialsBuilder.toString().toUpperCase();
    }

    public void setImage(Bitmap avatarPhoto) {
        avatarImage.setImageBitmap(avatarPhoto);
        avatarText.setVisibility(GONE);
    }

    public void setImage(Drawable avatarPhoto) {
        avatarImage.setImageDrawable(avatarPhoto);
        avatarText.setVisibility(GONE);
    }

    public void setImage(int avatarResId) {
        avatarImage.setImageResource(avatarResId);
        avatarText.setVisibility(GONE);
    }

    public void bindContact(Contact contact) {

        // The ContactSync.isSynced result for the email is passed on as useContactPhoto, and the
        // avatar is never treated as a group avatar.
        boolean using_phone = ContactSync.isSynced(contact.mEmail);
        bindContactWithState(contact, using_phone, false);
    }

    /**
     * 1.读取contact的avatar做为参数传进来
     * 2.如果没有avatar则拿当前用户的分配的默认的图片0~8
     * 4.如果contact的avatar图片无法读取出来,还是用默认头像并且显示字母
     * 3.读取出来图片则用图片
     */
    public void bindContactWithState(final Contact contact, boolean useContactPhoto, final boolean isGroupAvatar) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = false;
        // Group avatars use index 7; other contacts pick a drawable from Util.getAvatarId on the
        // email, and any index outside 0 to 8 maps to avatar1.
        if (isGroupAvatar) {
            avatarImage.setImageResource(getAvatarResId(7));//group avatar
        } else {
            avatarImage.setImageResource(getAvatarResId(Util.getAvatarId(contact.mEmail)));
        }

        // Text is set before any load starts, so the initials show over the default drawable while
        // the image loads.
        String initials = getInitials(contact.getShortName(), contact.mEmail);
        if (TextUtils.isEmpty(initials)) {
            avatarText.setText("");
            avatarText.setVisibility(GONE);
        } else {
            avatarText.setText(initials);//字母
            avatarText.setVisibility(VISIBLE);
        }

        // Three outcomes: ensureAvatarUrl false or an empty URL keeps the default drawable with
        // visible text, and a non-empty URL starts a Fresco load.
        if (contact.ensureAvatarUrl(useContactPhoto)) {
            if (TextUtils.isEmpty(contact.getAvatarUrl(useContactPhoto))) {
                // Empty initials are replaced by the email's first character, which is a space
                // when the email is empty.
                if (TextUtils.isEmpty(avatarText.getText())) {
                    avatarText.setText(String.valueOf(firstLetter(contact.mEmail)).toUpperCase());
                }
                avatarText.setVisibility(VISIBLE);
                if (isGroupAvatar) {
                    avatarImage.setImageResource(getAvatarResId(7));
                } else {
                    avatarImage.setImageResource(getAvatarResId(Util.getAvatarId(contact.mEmail)));
                }
            } else {
                BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // A failed load shows the text again and resets the default drawable.
                        super.onFailure(id, throwable);
                        avatarText.setVisibility(VISIBLE);
                        if (isGroupAvatar) {
                            avatarImage.setImageResource(getAvatarResId(7));
                        } else {
                            avatarImage.setImageResource(getAvatarResId(Util.getAvatarId(contact.mEmail)));
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        ImageInfo imageInfo1 = imageInfo;
                        // A non-null image means the loaded picture replaced the default, so the
                        // text is hidden.
                        if (imageInfo1 != null) {
                            avatarText.setVisibility(GONE);
                        }
                    }
                };

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                // Passing the current controller lets Fresco reuse it for this view instead of
                // building a new one.
                builder.setOldController(avatarImage.getController());
                builder.setControllerListener(listener);
                builder.setUri(Uri.parse(contact.getAvatarUrl(useContactPhoto)));
                PipelineDraweeController controller = (PipelineDraweeController) builder.build();
                avatarImage.setController(controller);
            }
        } else {
            if (TextUtils.isEmpty(avatarText.getText())) {
                avatarText.setText(String.valueOf(firstLetter(contact.mEmail)).toUpperCase());
            }
            avatarText.setVisibility(VISIBLE);
            if (isGroupAvatar) {
                avatarImage.setImageResource(getAvatarResId(7));
            } else {
                avatarImage.setImageResource(getAvatarResId(Util.getAvatarId(contact.mEmail)));
            }
        }
    }

    /**
     * Shows firstName over avatarResId at once; an empty URL keeps that state, otherwise the same
     * load-and-fallback listener as bindContactWithState runs.
     */
    public void setAvatar(String avatarUrl, final int avatarResId, final String firstName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = false;
        avatarText.setText(firstName);
        avatarText.setVisibility(VISIBLE);
        avatarImage.setImageResource(avatarResId);
        if (!TextUtils.isEmpty(avatarUrl)) {
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    avatarText.setVisibility(VISIBLE);
                    avatarImage.setImageResource(avatarResId);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    ImageInfo imageInfo1 = imageInfo;
                    if (imageInfo1 != null) {
                        avatarText.setVisibility(GONE);
                    }
                }
            };

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setOldController(avatarImage.getController());
            builder.setControllerListener(listener);
            builder.setUri(Uri.parse(avatarUrl));
            PipelineDraweeController controller = (PipelineDraweeController) builder.build();
            avatarImage.setController(controller);
        }
    }


    /**
     * Grab and cache the image view handles
     */
    public final void initViews() {
        // Inflates with this view as the parent, so the IDs looked up below must exist in that
        // layout.
        inflate(getContext(), R.layout.image_view_with_text, this);
        avatarImage = (SimpleDraweeView) findViewById(R.id.conversation_avatar_image);
        avatarText = (TextView) findViewById(R.id.conversation_avatar_text);
    }

    /**
     * Returns the first letter of an email address, or ' '(space) if it is empty.
     */
    public static Character firstLetter(String emailAddress) {
        // Returns ' ' for null or empty input; otherwise the first character as it is, not checked
        // to be a letter.
        if (TextUtils.isEmpty(emailAddress)) {
            return ' ';
        } else {
            return emailAddress.charAt(0);
        }
    }

    public static int getAvatarResId(int avatarId) {
        // Maps 0 to 8 onto avatar1 to avatar9; any other value, negatives included, gives avatar1.
        int avatarResId = R.drawable.avatar1;
        switch (avatarId) {
            case 0:
                avatarResId = R.drawable.avatar1;
                break;
            case 1:
                avatarResId = R.drawable.avatar2;
                break;
            case 2:
                avatarResId = R.drawable.avatar3;
                break;
            case 3:
                avatarResId = R.drawable.avatar4;
                break;
            case 4:
                avatarResId = R.drawable.avatar5;
                break;
            case 5:
                avatarResId = R.drawable.avatar6;
                break;
            case 6:
                avatarResId = R.drawable.avatar7;
                break;
            case 7:
                avatarResId = R.drawable.avatar8;
                break;
            case 8:
                avatarResId = R.drawable.avatar9;
                break;
            default:
                avatarResId = R.drawable.avatar1;
                break;
        }
        return avatarResId;
    }
}
