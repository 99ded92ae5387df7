/*
 * Static helpers for a mail client. They share images and files through chooser intents, read a
 * uri's name, size and MIME type, copy uri content into cache temp files, format dates, and sort
 * conversation threads into inbox, archive, trash and other lists. They also convert data to JSON,
 * load photos and avatars with Fresco, and build Basic auth headers and white-text snackbars. Most
 * methods stand alone, with a few chains: getFrescoBitmap feeds shareImage(bitmap), which feeds
 * shareImage(uri); createFileIfNecessary tries getFilePath and falls back to writeToTempFile,
 * createTempFile, copy and close. No mutable state is shared, since each call builds its own
 * formats, Gson instances and regex.
 */
package com.pelmezo.android.fullcloud.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelmezo.android.R;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.account.callbacks.Analytics;
import app.mail.audio.ContactSync;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.ConversationThread;
import app.mail.model.MailLabel;
import app.mail.model.UserProfile2;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import com.facebook.common.internal.ByteStreams;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.photodraweeview.PhotoDraweeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Name prefix that isTempPic checks on a uri's last path segment; deleteTempPic removes only
     * files whose names carry it.
     */
    public static final String TEMP_FILENAME_PREFIX = "mailtime-file-";
    /**
     * Milliseconds per second, the divisor that turns System.currentTimeMillis into whole seconds.
     */
    public static final int SECOND_MILLIS = 1000;

    public static void shareImage(Context context, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_image_to)));
    }

    /**
     * Writes the bitmap into the shared MediaStore images collection first, because the send
     * intent needs a uri rather than raw pixels; the returned content path is then parsed and
     * shared.
     */
    public static void shareImage(Context context, Bitmap image, String imageName) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, imageName, null);
        // insertImage reports failure as a null path, and the share is then dropped with no intent
        // started.
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        shareImage(context, uri);
    }

    /**
     * Maps an email to a stable avatar index in 0..8, so the same address always yields the same
     * avatar; null or empty input logs an error and yields 0.
     */
    public static int getAvatarId(String data) {
        if (TextUtils.isEmpty(data)) {
            Analytics.logErrorLog(5, "empty email!");
            return 0;
        }
        // The remainder keeps the sign of a negative hash, so abs is needed: a hash of -20 gives
        // -20 % 9 = -2, and abs makes it 2.
        return Math.abs(data.hashCode() % 9);
    }

    /**
     * @return a random avatar id
     */
    @Deprecated
    public static int getAvatarId() {
        // Unlike the email overload, each call can return a different index in 0..8.
        Random random = new Random();
        int id = random.nextInt(9);
        return id;
    }

    /**
     * Builds one {"name","email"} object per contact; a null or empty list gives an empty array,
     * never null.
     */
    public static JSONArray participantsToJSONArray(final List<Contact> contacts) {
        JSONArray jsonArray = new JSONArray();
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Putting a null value into a JSONObject removes the key, so a contact with no
                    // name or email gets an object without that field.
                    jsonObject.put("name", contact.mName);
                    jsonObject.put("email", contact.mEmail);
                } catch (JSONException e) {
                    // A JSONException is rethrown unchecked, so callers need no try block.
                    throw new IllegalArgumentException(e);
                }
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * Copies each string in order into a new array; a null or empty list yields "[]".
     */
    public static JSONArray stringsToJSONArray(final List<String> emails) {
        JSONArray jsonArray = new JSONArray();
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                jsonArray.put(email);
            }
        }

        return jsonArray;
    }

    /**
     * @return current unix time stamp
     */
    public static long getCurrentUnixTimeStamp() {
        // Integer division drops the milliseconds: 12345 ms becomes 12.
        return System.currentTimeMillis() / SECOND_MILLIS;//in seconds
    }

    /**
     * @param mimeType the MIME type of the attachment
     * @return the resource ID of the drawable
     */
    public static int getCorrectAttachmentAvatar(String mimeType) {
        // Picks an attachment icon by exact, case-sensitive MIME match first; a null mimeType
        // throws NullPointerException here, since a switch on a null String does.
        switch (mimeType) {
            case "text/html":
            case "text/plain":
                return R.drawable.attachment_icon_text;
            case "application/pdf":
                return R.drawable.attachment_icon_pdf;
            case "application/x-iwork-keynote-sffkey":
                return R.drawable.attachment_icon_keynote;
            case "application/x-iwork-pages-sffpages":
                return R.drawable.attachment_icon_pages;
            case "application/x-iwork-numbers-sffnumbers":
                return R.drawable.attachment_icon_numbers;
            case "application/x-cpio":
            case "application/x-shar":
            case "application/x-tar":
            case "application/x-gzip":
            case "application/x-bzip2":
            case "application/x-rar-compressed":
            case "application/x-gtar":
            case "application/zip":
                return R.drawable.attachment_icon_compressed;
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/vnd.ms-word.document.macroenabled.12":
            case "application/vnd.ms-word.template.macroenabled.12":
                return R.drawable.attachment_icon_word;
            case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
            case "application/vnd.ms-powerpoint.template.macroEnabled.12":
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
            case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
            case "vnd.openxmlformats-officedocument.presentationml.slideshow":
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.ms-powerpoint":
                return R.drawable.attachment_icon_ppt;
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
            case "application/vnd.ms-excel.template.macroenabled.12":
            case "application/vnd.ms-excel.sheet.macroenabled.12":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.ms-excel":
                return R.drawable.attachment_icon_excel;
            case "application/javascript":
                return R.drawable.attachment_icon_js;
            case "application/json":
                return R.drawable.attachment_icon_json;
        }
        // Otherwise only the part before the first slash is tested: "image/png" gives the picture
        // icon, "video/mp4" the film icon and "audio/ogg" the sound icon. Anything else, including
        // a string with no slash, gets the same drawable as application/json.
        String[] mimeSubs = mimeType.split("/");
        if (TextUtils.equals(mimeSubs[0], "image")) {
            return R.drawable.attachment_icon_picture;
        } else if (TextUtils.equals(mimeSubs[0], "video")) {
            return R.drawable.attachment_icon_film;
        } else if (TextUtils.equals(mimeSubs[0], "audio")) {
            return R.drawable.attachment_icon_sound;
        }
        return R.drawable.attachment_icon_json;
    }

    /**
     * Shows only the time for dates that fall on today, such as "14:05"; other days get the "MMM
     * d" form, such as "Mar 3", with US month names.
     */
    public static String getDateString(Date date) {
        if (DateUtils.isToday(date.getTime())) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return getDateFormat().format(date);
    }

    /**
     * Same today test as getDateString, but other days keep the time too, joined by a space, such
     * as "Mar 3 14:05".
     */
    public static String getDateStringForMessageBundle(Date date) {
        long date_long = date.getTime();
        Locale locale = Locale.US;
        // The time format uses the default locale, while the month format is pinned to US English
        // so month names don't vary with device language.
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d", locale);

        String htmlTime = sdf1.format(date);

        if (DateUtils.isToday(date_long)) {
            return htmlTime;
        } else {
            return sdf2.format(date) + " " + htmlTime;
        }
    }

    /**
     * Always includes year and time regardless of today, for example "2021 Mar 3 14:05".
     */
    public static String getDateStringWithYearForMessageBundle(Date date) {
        Locale locale = Locale.US;
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy MMM d", locale);
        String htmlTime = sdf1.format(date);
        return sdf2.format(date) + " " + htmlTime;
    }

    public static boolean isValidEmailAddress(String email) {
        if (email == null) {
            return false;
        }
        String regex = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Copy data from a source stream to destination stream.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        // Reads in 1 KB chunks until read returns -1, writing exactly n bytes each time so a short
        // final chunk doesn't repeat stale buffer data.
        byte[] buffer = new byte[1024];
        int count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // The running total is an int, so it wraps for streams past Integer.MAX_VALUE bytes.
            count += n;
        }
        // Flushes but does not close either stream; the caller owns both.
        output.flush();
        return count;
    }

    /**
     * Converts a dp to px size depending on screen density
     *
     * @param dp      the value in dp to be converted into px
     * @param context The context to query the screen density
     * @return pixels value corresponding to the given dp value
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is Android's baseline density: on a 480 dpi screen the factor is 3, so 16 dp
        // becomes 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Converts a px to dp depending on screen density
     *
     * @param px      the value in px to be converted into dp
     * @param context The context to query the screen density
     * @return dp value corresponding to the given px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: 48 px on a 480 dpi screen gives 16 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Determine if a file is a temporary picture file by Uri
     *
     * @param uri The uri object
     * @return true means it is a temporary picture
     */
    public static boolean isTempPic(Uri uri) {
        // getLastPathSegment is checked for null before use because a uri with no path has no last
        // segment.
        return uri != null
                && uri.getLastPathSegment() != null
                && uri.getLastPathSegment().startsWith(TEMP_FILENAME_PREFIX);
    }

    /**
     * Delete the temporary picture file
     *
     * @param uri the uri of the file
     * @return true success in deleting this file
     */
    public static boolean deleteTempPic(Uri uri) {
        // Refuses anything without the temp prefix, so ordinary user files passed in by uri are
        // never deleted here.
        if (!isTempPic(uri)) {
            return false;
        }
        // Treats the uri path as a local file path, which only works for file-style uris.
        File file = new File(uri.getPath());
        return file.delete();
    }

    /**
     * Returns the display name and byte size of a uri, using the context returned by
     * Mailtime.getInstance().
     */
    public static Pair<String, Long> getUriNameAndSize(Uri uri) {
        Context context = Mailtime.getInstance();
        String scheme = uri.getScheme();
        String name;
        long size;
        // Any scheme other than "file" is resolved through the content resolver's OpenableColumns;
        // a null scheme is treated like a plain file path.
        if (scheme != null && !scheme.equals("file")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row is read; the name and size come from the columns found above.
            cursor.moveToFirst();
            name = cursor.getString(nameIndex);
            size = cursor.getLong(sizeIndex);
        } else {
            // For file uris, File.length reports 0 for a file that does not exist rather than
            // throwing.
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.length();
        }
        return new Pair<>(name, size);
    }

    /**
     * Content uris get the resolver's type; file or scheme-less uris are guessed from the text
     * after the last dot of the whole uri string.
     */
    public static String getMimeType(Uri uri) {
        Context context = Mailtime.getInstance();
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equals("file")) {
            return context.getContentResolver().getType(uri);
        } else {
            String name = uri.toString();
            if (name.contains(".")) {
                String ext = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
                switch (ext) {
                    case "TXT":
                        return "text/plain";
                    case "HTM":
                    case "HTML":
                        return "text/html";
                    case "PDF":
                        return "application/pdf";
                    case "PPT":
                        return "application/vnd.ms-powerpoint";
                    case "PPTX":
                        return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    case "DOC":
                        return "application/msword";
                    case "DOCX":
                        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    case "XLS":
                        return "application/vnd.ms-excel";
                    case "XLSX":
                        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    case "JPG":
                    case "JPEG":
                    case "PNG":
                    case "TIF":
                    case "TIFF":
                    case "GIF":
                    case "BMP":
                    case "BMPF":
                        // Images, video and mp3 get wildcard subtypes rather than exact types,
                        // which still satisfy the prefix checks in getCorrectAttachmentAvatar.
                        return "image/*";
                    case "MP4":
                    case "MPEG":
                    case "MPG":
                    case "MOV":
                    case "M4V":
                        return "video/*";
                    case "MP3":
                        return "audio/*";
                }
            }
            // Both no dot and an unlisted extension end here with the match-everything type.
            return "*/*";
        }
    }

    /**
     * If the URI has an existing file path it will return the file object at that path
     * Otherwise it will copy the content of the URI to a temp file in the cache and return that file
     */
    public static File createFileIfNecessary(final Context context, Uri uri) {
        File file;
        // getFilePath asks the MediaStore DATA column for a real path; the path is used only if it
        // names an existing file, otherwise the content is copied into the cache.
        String filepath = Util.getFilePath(context, uri);
        if (filepath != null && new File(filepath).exists()) {
            return new File(filepath);
        } else {
            file = Util.writeToTempFile(context, uri);
        }
        return file;
    }

    /**
     * copy content to a temp file and return it
     *
     * @param context the context used to access resolver
     * @param uri     the uri to be copied
     * @return the temp file
     */
    public static File writeToTempFile(final Context context, Uri uri) {
        // Streams start null so the finally block can close whichever ones were actually opened.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File tmpFile = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // The "jpg" suffix is appended with no dot, and the name begins with nanoTime digits
            // rather than TEMP_FILENAME_PREFIX, so isTempPic does not recognise these files.
            tmpFile = createTempFile(context, "jpg");
            if (tmpFile == null) {
                return null;
            }
            outputStream = new FileOutputStream(tmpFile);
            copy(inputStream, outputStream);
        } catch (IOException e) {
            // whatever temp file was created so far (or null) is returned
        } finally {
            // Both closes go through close(), which skips nulls and swallows IOException, so a
            // failure closing the input still lets the output be closed.
            Util.close(inputStream);
            Util.close(outputStream);
        }
        return tmpFile;
    }

    /**
     * create a temp file under the cache folder
     *
     * @return the temp file
     */
    public static File createTempFile(final Context context, String ext) throws IOException {
        File cacheDir = context.getCacheDir();
        // nanoTime serves as the name prefix, and createTempFile adds further random characters,
        // keeping names unique within the cache directory.
        File tmpFile = File.createTempFile(String.valueOf(System.nanoTime()), ext, cacheDir);
        // The file already exists after createTempFile, so this call finds it present.
        tmpFile.createNewFile();
        // Deletion is only requested for a normal VM exit; until then the file stays in the cache
        // directory.
        tmpFile.deleteOnExit();
        return tmpFile;
    }

    /**
     * Null-tolerant close that logs rather than propagates IOException, so cleanup code in finally
     * blocks cannot throw.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // A null cursor (unknown provider) returns null at once.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String filePath = null;
        int columnIndex = cursor.getColumnIndex(proj[0]);
        // Null is also returned when the cursor has no rows or no DATA column; getColumnIndex
        // gives -1 for a missing column.
        if (cursor.moveToFirst() && columnIndex >= 0) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    public static boolean isNewsletterEmail(String toEmail) {
        // Only the text before the first "@" is compared; an input without "@" is compared whole.
        String account = toEmail.split("@")[0];
        Set<String> mailAccount = new HashSet<>();
        Collections.addAll(mailAccount,
                "no_reply",
                "noreply",
                "no-reply",
                "notifier",
                "donotreply",
                "do-not-reply",
                "invitations",
                "invite",
                "notify",
                "newsletter",
                "hello",
                "info",
                "support",
                "community",
                "digest-noreply",
                "updates",
                "auto-confirm",
                "alerts",
                "contact",
                "ship-confirm",
                "orders",
                "news-googleplay",
                "analytics-noreply",
                "welcome",
                "picks",
                "groups-noreply",
                "unsubscribe");
        return mailAccount.contains(account);
    }

    public static float getScreenAspectRatio(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width over height in current orientation, for example 1080 / 1920 = 0.5625 in portrait.
        return (float) metrics.widthPixels / metrics.heightPixels;
    }

    public static boolean isMainThread() {
        // True only when the calling thread's looper is the main looper; threads without a looper
        // get null and compare false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the map entries ordered by ascending value in a new sorted set; entries with equal
     * values are all kept, and the map itself is not changed.
     */
    public static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        // TreeSet drops any element its comparator calls equal, so ties return 1 instead of 0.
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<>(new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> left, Map.Entry<K, V> right) {
                int res = left.getValue().compareTo(right.getValue());
                // With ties ordered "new after existing", equal values keep the map's entrySet
                // order: {a=2, b=1, c=2} iterates b, a, c. Since no comparison yields 0, contains
                // or remove on the returned set never find an entry.
                return res != 0 ? res : 1;
            }
        });
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }

    public static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValuesInDescendingOrders(Map<K, V> map) {
        // Same tie handling as entriesSortedByValues, so equal values still keep entrySet order.
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<>(new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> left, Map.Entry<K, V> right) {
                int res = left.getValue().compareTo(right.getValue());
                // Only the value comparison is negated, not the tie result: {a=2, b=1, c=2}
                // iterates a, c, b.
                return res != 0 ? -res : 1;
            }
        });
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }

    /**
     * Keeps threads outside both inbox and trash that have at least one message and more than one
     * participant; the input list is not changed.
     */
    public static List<ConversationThread> filterArchiveThreads(List<ConversationThread> threads) {
        List<ConversationThread> archiveThreads = new ArrayList<>();
        for (ConversationThread thread : threads) {
            if (!thread.isInInbox() && !thread.isInTrash() && thread.getMessageCount() > 0
                    && thread.mParticipants.size() > 1) {
                archiveThreads.add(thread);
            }
        }
        return archiveThreads;
    }

    public static List<ConversationThread> filterImportantThreads(List<ConversationThread> threads) {
        List<ConversationThread> importantThreads = new ArrayList<>();
        for (ConversationThread thread : threads) {
            // Selects threads whose mArchived flag is set; filterNewsletterThreads takes exactly
            // the complement, so each thread lands in one of the two lists.
            if (thread.mArchived) {
                importantThreads.add(thread);
            }
        }
        return importantThreads;
    }

    public static List<ConversationThread> filterInboxThreads(List<ConversationThread> threads) {
        List<ConversationThread> inboxThreads = new ArrayList<>();
        for (ConversationThread thread : threads) {
            // A thread with no tags at all counts as inbox without further checks.
            if (thread.mTags.isEmpty()) {
                inboxThreads.add(thread);
                continue;
            }
            if (!thread.isInInbox()) {
                // otherwise the thread belongs to the inbox only if it carries the current user's inbox label
                UserProfile2 currentUser = Session.getInstance().getCurrentUser();
                boolean hasInboxLabel;
                // With no signed-in user the thread is dropped, while a user who has no inbox tag
                // lets every such thread through.
                if (currentUser == null) {
                    hasInboxLabel = false;
                } else {
                    MailLabel inboxLabel = currentUser.getInboxTag();
                    hasInboxLabel = inboxLabel == null ? true : thread.hasTag(inboxLabel);
                }
                if (!hasInboxLabel) {
                    continue;
                }
            }
            inboxThreads.add(thread);
        }
        return inboxThreads;
    }

    public static List<ConversationThread> filterNewsletterThreads(List<ConversationThread> threads) {
        List<ConversationThread> newsletterThreads = new ArrayList<>();
        for (ConversationThread thread : threads) {
            // Complement of filterImportantThreads: threads whose mArchived flag is false.
            if (!thread.mArchived) {
                newsletterThreads.add(thread);
            }
        }
        return newsletterThreads;
    }

    public static List<ConversationThread> filterTrashThreads(List<ConversationThread> threads) {
        List<ConversationThread> trashThreads = new ArrayList<>();
        for (ConversationThread thread : threads) {
            // Empty threads are excluded even when tagged as trash.
            if (thread.getMessageCount() > 0 && thread.isInTrash()) {
                trashThreads.add(thread);
            }
        }
        return trashThreads;
    }

    /**
     * A new instance each call, because SimpleDateFormat keeps mutable state and is not
     * thread-safe to share.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("MMM d", Locale.US);
    }

    public static SimpleDateFormat getDateWithYearFormat() {
        return new SimpleDateFormat("yyyy MMM d", Locale.US);
    }

    /**
     * Plain Gson with no Uri adapter; use listToString for data containing Uri fields.
     */
    public static String objectToString(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public static Object stringToObject(String temp, Class<?> className) {
        Gson gson = new Gson();
        // Null or empty text returns null before Gson parses it.
        if (TextUtils.isEmpty(temp)) return null;
        return gson.fromJson(temp, className);
    }

    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri uri, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(uri.toString());
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Rebuilds the Uri with Uri.parse, reversing UriSerializer.
            return Uri.parse(json.getAsString());
        }
    }

    /**
     * The explicit listType keeps Gson from losing the element type to erasure; only the
     * serializer is registered, since this path only writes.
     */
    public static String listToString(List<?> list, Type listType) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
        return gson.toJson(list, listType);
    }

    public static <T> List<T> stringToList(String temp, Type name) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
        // Null or empty text yields null rather than an empty list; only the deserializer is
        // registered, since this path only reads.
        if (TextUtils.isEmpty(temp)) return null;
        return gson.fromJson(temp, name);
    }

    /**
     * @param attachment       photo attachment to be loaded
     * @param screenWidth      current screen width
     * @param screenHeight     current screen height
     * @param context          the context whose resources build a new hierarchy
     * @param loadImageListener the listener provides fallback process while image load failed
     */
    public static void loadImageFitScreen(final SimpleDraweeView draweeView, Attachment attachment, int screenWidth, int screenHeight, Context context,
                                          final LoadImageListener loadImageListener) {

        // Uploaded attachments load from the download url built from mMailFileId; others load from
        // their local uri.
        Uri loadUri = attachment.mUploaded ? Uri.parse(Attachment.getDownloadUrl(attachment.mMailFileId)) : attachment.mUri;
        // Resize options cap decoding at the given width and height to limit memory; progressive
        // rendering shows partial JPEGs, and auto-rotate applies EXIF orientation.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(loadUri)
                .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .build();

        final BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }

                // PhotoDraweeView needs the final image size for its zoom and scale bounds, so it
                // is told the width and height once the image is set.
                if (draweeView instanceof PhotoDraweeView) {
                    PhotoDraweeView photoDraweeView = (PhotoDraweeView) draweeView;
                    if (photoDraweeView != null) {
                        photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // super runs first, then the caller's fallback if one was supplied.
                super.onFailure(id, throwable);
                if (loadImageListener != null) {
                    loadImageListener.onLoadImageFailed();
                }
            }
        };

        // Passing the old controller lets Fresco reuse it instead of allocating a new one, which
        // matters in recycled views.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .setImageRequest(request)
                .build();

        GenericDraweeHierarchy hierarchy = null;
        // A NullPointerException from getHierarchy is caught so the null check below can build a
        // fresh hierarchy from the context's resources.
        try {
            hierarchy = draweeView.getHierarchy();
        } catch (NullPointerException e) {
            // no hierarchy yet, a new one is built below
        }
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .build();
        }
        // The same fade, progress bar and gray placeholder are applied whether the hierarchy is
        // reused or new.
        hierarchy.setFadeDuration(100);
        hierarchy.setProgressBarImage(new ProgressBarDrawable());
        hierarchy.setPlaceholderImage(R.drawable.image_gray);

        // The hierarchy is set before the controller, so the controller attaches to the styled
        // hierarchy.
        draweeView.setHierarchy(hierarchy);
        draweeView.setController(controller);
    }

    public static void loadImageFitScreen(SimpleDraweeView draweeView, Attachment attachment, int screenSize, Context context,
                                          final LoadImageListener loadImageListener) {

        // Square bound: passes screenSize as both width and height.
        loadImageFitScreen(draweeView, attachment, screenSize, screenSize, context, loadImageListener);
    }

    public static void loadPeopleAvatar(Contact contact, SimpleDraweeView draweeView, TextView initials) {
        // Whether a remote avatar exists depends on ensureAvatarUrl given the contact's sync
        // state; if so, the initials are hidden and the gravatar url loads.
        if (contact.ensureAvatarUrl(ContactSync.isSynced(contact.mEmail))) {
            initials.setVisibility(View.GONE);
            draweeView.setImageURI(contact.getGravatarUrl());
        } else {
            // Otherwise a local avatar picked by getAvatarId from the email is shown with the
            // initials on top, so a contact keeps the same fallback avatar every time.
            draweeView.setImageResource(ImageViewWithText.getAvatarResId(getAvatarId(contact.mEmail)));
            initials.setText(contact.getInitials());
            initials.setVisibility(View.VISIBLE);
        }
    }

    public static String getBasicAuthToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Encodes "token:" with an empty password, so "abc" gives "Basic YWJjOg==". NO_WRAP
            // keeps line breaks out of the header value, and getBytes uses the default charset.
            return "Basic " + Base64.encodeToString((token + ":").getBytes(), Base64.NO_WRAP);
        } else {
            // A null or empty token gives an empty string rather than a "Basic " header.
            return "";
        }
    }

    public static String getBasicAuthToken(String username, String pssswd) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pssswd)) {
            // Both parts must be non-empty, or the result is the empty string.
            return "Basic " + Base64.encodeToString((username + ":" + pssswd).getBytes(), Base64.NO_WRAP);
        } else {
            return "";
        }
    }

    public static View createIndicatorView(Context context, int resId) {
        // Inflated with no parent, so the layout's root must be a TextView for the cast to
        // succeed.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_indicator, null, false);
        view.setText(resId);
        return view;
    }

    public static Snackbar getSnackBarWithCustomizeColor(View snackView, int duration) {
        // The int named duration is passed to Snackbar.make as the message's string resource id,
        // and the display length is always LENGTH_SHORT.
        Snackbar snackbar = Snackbar.make(snackView, duration, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        // Finds the snackbar's own message view by its id to turn its text white.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }

    public static Snackbar getSnackBarWithCustomizeColor(View snackView, String message) {
        Snackbar snackbar = Snackbar.make(snackView, message, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }

    public static Snackbar getSnackBarWithCustomizeColor(View snackView, String message, int actionDuration, View.OnClickListener l, BaseTransientBottomBar.BaseCallback callback) {
        Snackbar snackbar = getSnackBarWithCustomizeColor(snackView, message);
        // actionDuration is passed to setAction as the action label's string resource id; the
        // callback is added after the action is set.
        snackbar.setAction(actionDuration, l);
        snackbar.addCallback(callback);
        return snackbar;
    }

    /**
     * Null for a null object, a missing key or a JSON null value; otherwise optString turns other
     * types to text, so 5 becomes "5".
     */
    public static String getString(JSONObject responseObject, String key) {
        return responseObject != null && !responseObject.isNull(key)
                ? responseObject.optString(key)
                : null;
    }

    /**
     * Callback that loadImageFitScreen invokes when a Fresco load fails.
     */
    public interface LoadImageListener {
        void onLoadImageFailed();
    }

    public static void shareFile(Context context, File file) {
        // The file is passed as a content uri from the app's FileProvider.
        shareImage(context, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
    }

    public static void getFrescoBitmap(final Context context, Uri uri, final String imageName) {
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(uri);
        imageRequestBuilder.setCacheChoice(ImageRequest.CacheChoice.DEFAULT);

        final ImageRequest imageRequest = imageRequestBuilder.build();
        // Builds the same encoded-image cache key that the pipeline uses for this request, so a
        // previous download can be found on disk.
        final CacheKey cacheKey =
                DefaultCacheKeyFactory
                        .getInstance()
                        .getEncodedCacheKey(imageRequest, context);
        // A disk-cache hit is read and shared at once on the calling thread, with no fetch.
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            try {
                byte[] bytes;
                FileInputStream fis = null;
                try {
                    // The cast assumes the main disk cache hands back file-backed resources.
                    fis = new FileInputStream(((FileBinaryResource) resource).getFile());
                    // The channel size sets the expected length, so the whole cached file is read
                    // into one array before decoding.
                    bytes = ByteStreams.toByteArray(fis, (int) fis.getChannel().size());
                } finally {
                    if (fis != null) {
                        // The stream is closed in finally, so it closes even when the read fails;
                        // the IOException is then logged by the outer catch.
                        fis.close();
                    }
                }
                // A null bitmap from undecodable bytes is still passed to shareImage.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Util.shareImage(context, bitmap, imageName);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
            // On a cache miss the full image is fetched and decoded; CallerThreadExecutor runs the
            // callbacks on whichever thread delivers the result.
            imagePipeline.fetchDecodedImage(imageRequest, context, ImageRequest.RequestLevel.FULL_FETCH, null)
                    .subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(Bitmap bitmap) {
                            // The bitmap is valid only during this callback, so it is written to
                            // MediaStore and shared here instead of being kept.
                            Util.shareImage(context, bitmap, imageName);
                        }

                        @Override
                        public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());
        }
    }
}
