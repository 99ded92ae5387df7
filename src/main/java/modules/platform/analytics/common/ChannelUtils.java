package modules.platform.analytics.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonSyntaxException;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;

import modules.channel.reader.apk.BufferOffsetPair;
import modules.channel.reader.apk.ZipConstants;
import modules.channel.reader.apk.error.ApkFormatException;
import app.sync.request.ApiException2;
import modules.mail.app.core.dialog.move.MoveToClickListener;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;
import app.push.NotificationMessage;
import app.account.callbacks.PermissionCallback;
import app.account.callbacks.PermissionCancelListener;
import app.account.callbacks.PermissionGrantListener;
import app.account.callbacks.PermissionRequestData;
import app.mail.audio.ActivityChecks;
import app.mail.audio.ContactStatus;
import app.mail.audio.TypefaceCache;
import modules.platform.analytics.config.AnalyticsConfigHolder;
import modules.platform.analytics.config.AppConfigInfo;
import modules.platform.analytics.config.ConfigEntry;
import modules.platform.analytics.event.callback.SignatureCallback;
import modules.platform.analytics.event.crypto.CryptoException;
import modules.platform.analytics.event.crypto.CryptoKeyProvider;
import modules.platform.analytics.event.entry.EntryWrapper;
import modules.platform.analytics.event.entry.EntryWrapperImpl;
import modules.platform.analytics.event.entry.RawEntry;
import modules.platform.analytics.event.record.EventRecord;
import modules.platform.analytics.http.HttpResult;
import modules.platform.analytics.http.SslConfig;
import modules.platform.analytics.http.SslSocketFactoryException;
import modules.platform.analytics.instance.AnalyticsInstance;
import modules.platform.analytics.instance.AnalyticsInstanceBase;
import modules.platform.analytics.instance.InstanceRegistry;
import modules.platform.analytics.log.Logger;
import modules.platform.analytics.session.SessionHandler;
import modules.platform.analytics.session.SessionTask;
import modules.platform.analytics.util.HexUtil;
import modules.platform.analytics.util.InvocationException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava.HttpException;

/**
 * Declared abstract and holding only static members, so it is used without instances;
 * cachedChannel is its only mutable static field.
 */
public abstract class ChannelUtils {
    /**
     * Filled by the first readChannelFromApk call that finds a channel and returned unchanged
     * afterwards; a null result leaves it null, so the APK is read again on the next call. No lock
     * guards it, so two threads may both read the APK on first use.
     */
    public static String cachedChannel;

    /**
     * Reads the named build property through getSystemProperty, so it gives an empty string when
     * neither property source yields a value.
     */
    public static String getEmuiVersion() {
        return getSystemProperty("ro.build.version.emui", "");
    }

    /**
     * Sixteen bytes, one AES block, which is the IV length aesEncryptBytes needs for CBC mode; a
     * new SecureRandom is created on every call.
     */
    public static byte[] generateRandomBytes() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Hex form of 128 random bytes, built the same way as generateRandomString but from eight
     * times as many bytes.
     */
    public static String generateRandomHexKey() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[128];
        random.nextBytes(bytes);
        return HexUtil.toHexString(bytes);
    }

    public static String generateRandomString() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexUtil.toHexString(bytes);
    }

    /**
     * A fresh IV per call means encrypting the same text twice gives different output. The key
     * string is treated as hex by aesEncryptBytes. If encryption fails, aesEncryptToHex returns an
     * empty string and the result is only the IV hex, which decryptWithStoredKey then turns into
     * an empty string.
     */
    public static String encryptWithStoredKey(String data, Context context) {
        String key = CryptoKeyProvider.getInstance(context).getKey();
        byte[] iv = generateRandomBytes();
        String encrypted = aesEncryptToHex(key, iv, data);
        return encodeAndAppend(iv, encrypted);
    }

    /**
     * The first 32 hex characters decode to the 16-byte IV and the rest stays as ciphertext hex.
     * Example: a 40-character value gives 16 IV bytes and an 8-character rest. Null, empty or
     * shorter input comes back whole with an empty byte array, which aesDecrypt answers with an
     * empty string.
     */
    public static Pair<byte[], String> splitHexPrefix(String value) {
        if (!TextUtils.isEmpty(value) && value.length() >= 32) {
            String prefix = value.substring(0, 32);
            String rest = value.substring(32);
            return new Pair<>(hexToBytes(prefix), rest);
        } else {
            return new Pair<>(new byte[0], value);
        }
    }

    /**
     * Inverse of encryptWithStoredKey; it must use the same key from CryptoKeyProvider, or
     * aesDecrypt fails and returns an empty string.
     */
    public static String decryptWithStoredKey(String data, Context context) {
        String key = CryptoKeyProvider.getInstance(context).getKey();
        Pair<byte[], String> pair = splitHexPrefix(data);
        return aesDecrypt(key, pair.first, pair.second);
    }

    /**
     * Reads until end of stream and decodes all bytes as UTF-8. Both arrays start at bufferSize;
     * when a chunk does not fit, the buffer becomes twice the current size plus the chunk. Example
     * with 2048: after 2048 bytes a further 2048-byte chunk does not fit, so the buffer grows to
     * (2048 + 2048) * 2 = 8192. bufferSize must be greater than zero.
     */
    public static String readStreamToString(InputStream stream, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        byte[] chunk = new byte[bufferSize];
        int totalRead = 0;
        while (true) {
            int read = stream.read(chunk);

            // read returns -1 only at end of stream; a zero-length read is skipped without copying
            // and the loop goes on.
            if (read == -1L) {
                break;
            } else if (read > 0) {
                if (buffer.length - totalRead >= read) {
                    System.arraycopy(chunk, 0, buffer, totalRead, read);
                } else {
                    // Old content is copied first and the new chunk placed right after it at
                    // totalRead, so byte order is kept across growth.
                    byte[] newBuffer = new byte[(buffer.length + read) << 1];
                    System.arraycopy(buffer, 0, newBuffer, 0, totalRead);
                    System.arraycopy(chunk, 0, newBuffer, totalRead, read);
                    buffer = newBuffer;
                }

                totalRead += read;
            }
        }
        // An empty stream yields an empty string without any decoding.
        if (totalRead == 0) {
            return "";
        } else {
            byte[] filteredBuffer;
            if (totalRead <= 0) {
                filteredBuffer = new byte[0];
            } else {
                // Trimming to totalRead keeps the unused tail of the grown buffer, which is zero
                // bytes, out of the decoded string.
                filteredBuffer = new byte[totalRead];
                System.arraycopy(buffer, 0, filteredBuffer, 0, totalRead);
            }

            return new String(filteredBuffer, "UTF-8");
        }
    }

    /**
     * Decodes two characters per byte, case-insensitively. An odd final character is dropped:
     * "ABC" gives the single byte 0xAB. Null or empty input gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new byte[0];
        } else {
            // A fixed locale keeps the upper-casing independent of the device locale, whose rules
            // could change letters that indexOf must find in the table.
            String upper = hex.toUpperCase(Locale.ENGLISH);
            int length = upper.length() / 2;
            char[] chars = upper.toCharArray();
            byte[] result = new byte[length];

            for (int i = 0; i < length; ++i) {
                int pos = i * 2;
                // High nibble from the even character shifted left by four, OR'd with the low
                // nibble from the odd one: for "7F", 7 << 4 = 0x70 and 0x70 | 0xF = 0x7F.
                int high = (byte) "0123456789ABCDEF".indexOf(chars[pos]) << 4;
                result[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(chars[pos + 1]) | high);
            }

            return result;
        }
    }

    /**
     * Compresses the whole input in one pass with default Deflater settings, which produce
     * zlib-wrapped output, and returns the compressed bytes.
     */
    public static byte[] compress(byte[] input) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        // finish() must come before the loop; without it finished() never becomes true and the
        // loop would not end.
        deflater.finish();
        byte[] chunk = new byte[1024];

        // Drains compressed output 1024 bytes at a time until the deflater reports the stream
        // complete.
        while (!deflater.finished()) {
            int count = deflater.deflate(chunk);
            stream.write(chunk, 0, count);
        }

        byte[] output = stream.toByteArray();
        // end() frees the Deflater's native memory; it is called after the output is taken and the
        // Deflater is unusable afterwards.
        deflater.end();

        try {
            stream.close();
        } catch (IOException e) {
            Logger.error("StreamUtil", "closeStream(): Exception: close OutputStream error!");
        }

        return output;
    }

    /**
     * Closes a possibly null Closeable and logs an IOException instead of throwing, so the HTTP
     * helpers can call it in finally blocks without a close error replacing the request result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return;
            } catch (IOException e) {
                Logger.error("globalStreamUtil", "closeQuietly(): Exception when closing the closeable!");
            }
        }

    }

    /**
     * The platform SystemProperties class is asked first through reflection; only when it gives an
     * empty string is a second class with the same get(String, String) signature tried. An empty
     * key skips both and returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        } else {
            String value = invokeStaticGetter("android.os.SystemProperties", key, defaultValue);
            return TextUtils.isEmpty(value) ? invokeStaticGetter("com.huawei.android.os.SystemPropertiesEx", key, defaultValue) : value;
        }
    }

    /**
     * Calls a static get(String, String) on the named class; a missing class, a failed lookup or a
     * failed call all give defaultValue, and a non-null result is cast to String.
     */
    public static String invokeStaticGetter(String className, String key, String defaultValue) {
        Class<?> stringClass = String.class;
        Class<?>[] paramTypes = new Class<?>[]{stringClass, stringClass};
        Object[] params = new Object[]{key, defaultValue};
        Object result;

        try {
            result = invokeStaticMethod(Class.forName(className), "get", paramTypes, params);
        } catch (InvocationException ignored) {
            Logger.error("globalStreamUtil", "invokeStaticFun(): Static function call Exception ");
            result = null;
        } catch (ClassNotFoundException ignored) {
            Logger.error("globalStreamUtil", "invokeStaticFun() Not found class!");
            result = null;
        }

        String value = defaultValue;
        if (result != null) {
            value = (String) result;
        }

        return value;
    }

    /**
     * Checks that paramTypes and params are both null or both non-null with equal lengths,
     * throwing InvocationException otherwise, then invokes a public method with a null receiver,
     * so the method must be static. Lookup and invocation failures are logged and give null, the
     * same as a method that returns null.
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] paramTypes, Object[] params)
            throws InvocationException {
        if (cls == null) {
            throw new InvocationException("class is null in invokeStaticFun");
        } else if (paramTypes == null && params != null) {
            throw new InvocationException("paramsType is null, but params is not null");
        } else if (paramTypes != null && params == null) {
            throw new InvocationException("paramsType or params should be same");
        } else if (paramTypes != null && paramTypes.length != params.length) {
            StringBuilder builder = new StringBuilder();
            builder.append("paramsType len:");
            builder.append(paramTypes.length);
            builder.append(" should equal params.len:");
            builder.append(params.length);
            throw new InvocationException(builder.toString());
        } else {
            Method method = null;
            try {
                method = cls.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException ignored) {
                Logger.error("globalStreamUtil", "invokeStaticFun(): cls.getMethod(),No Such Method !");
            }

            if (method != null) {
                // The initial text is the one logged for InvocationTargetException, whose catch
                // leaves it unchanged.
                String message = "invokeStaticFun(): Invocation Target Exception!";
                try {
                    return method.invoke((Object) null, params);
                } catch (IllegalAccessException ignored) {
                    message = "invokeStaticFun(): method invoke Exception!";
                } catch (InvocationTargetException ignored) {
                } catch (IllegalArgumentException ignored) {
                    message = "invokeStaticFun(): Illegal Argument!";
                }

                Logger.error("globalStreamUtil", message);
            }

            return null;
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file name comes from buildPreferenceFileName, which
     * getPrefsFile mirrors to find the same file on disk.
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(buildPreferenceFileName(context, name), 0);
    }

    /**
     * The runtime type of value picks the typed put; anything that is not Boolean, Float, Integer
     * or Long is cast to String, so a Double throws ClassCastException and null removes the key.
     * commit() writes synchronously. Null preferences or an empty key do nothing.
     */
    public static void putPreferenceValue(SharedPreferences preferences, String key, Object value) {
        if (preferences != null && key != null && !key.isEmpty()) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, (String) value);
            }

            editor.commit();
        }
    }

    /**
     * The type of defaultValue picks the getter; a stored value of another type raises
     * ClassCastException, which is logged and answered with defaultValue. A default of another
     * type, or null, also returns defaultValue. Null preferences or an empty key return an empty
     * string instead of defaultValue.
     */
    public static Object getPreferenceValue(SharedPreferences preferences, String key, Object defaultValue) {
        if (preferences != null && key != null && !key.isEmpty()) {
            try {
                if (defaultValue instanceof Boolean) {
                    return preferences.getBoolean(key, (Boolean) defaultValue);
                } else if (defaultValue instanceof Float) {
                    return preferences.getFloat(key, (Float) defaultValue);
                } else if (defaultValue instanceof Integer) {
                    return preferences.getInt(key, (Integer) defaultValue);
                } else if (defaultValue instanceof Long) {
                    return preferences.getLong(key, (Long) defaultValue);
                } else if (defaultValue instanceof String) {
                    return preferences.getString(key, (String) defaultValue);
                }
            } catch (ClassCastException e) {
                Logger.error("HiAnalyticsSharedPreference", "getInfoFromSP() class cast Exception !");
            }

            return defaultValue;
        } else {
            return "";
        }
    }

    /**
     * preferences must be non-null; the returned set comes from getAll().
     */
    public static Set<String> getPreferenceKeys(SharedPreferences preferences) {
        return preferences.getAll().keySet();
    }

    /**
     * Every value is read as a String with an empty default; a key holding a number or boolean
     * hits the ClassCastException caught in getPreferenceValue, so it maps to an empty string.
     */
    public static Map<String, String> getPreferenceMap(SharedPreferences preferences) {
        Set<String> keys = preferences.getAll().keySet();
        HashMap<String, String> map = new HashMap<>(keys.size());

        for (String key : keys) {
            map.put(key, (String) getPreferenceValue(preferences, key, ""));
        }

        return map;
    }

    /**
     * Path is the external storage root, a fixed two-level folder and fileName, joined with single
     * slashes and no trailing slash.
     */
    public static String getAttachmentPath(String fileName) {
        return String.format("%s/%s/%s", Environment.getExternalStorageDirectory().getAbsoluteFile(), "MailTime/Attachments", fileName);
    }

    /**
     * Same folder as getAttachmentPath, but a slash is added before the root path and after the
     * folder.
     */
    public static String getAttachmentDirPath() {
        return String.format("/%s/%s/", Environment.getExternalStorageDirectory().getAbsoluteFile(), "MailTime/Attachments");
    }

    /**
     * Text after the last dot, lower-cased; "Report.PDF" gives "pdf", a name ending in a dot gives
     * an empty string, and a name without a dot gives null.
     */
    public static String getFileExtension(String fileName) {
        return fileName.lastIndexOf(".") == -1 ? null : fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    }

    /**
     * Chooses a background color: the top-level type image, video or audio decides first;
     * otherwise the full type goes through a string switch to an index and a second switch groups
     * indexes into pdf, word, presentation or spreadsheet colors. Empty input and unmatched types
     * get the other color.
     */
    public static int getAttachmentColorRes(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return R.color.bg_attachment_type_other;
        } else {
            // Only the part before the first slash is compared, so "image/png" and
            // "image/x-anything" both match image.
            String[] parts = mimeType.split("/");
            if (TextUtils.equals(parts[0], "image")) {
                return R.color.bg_attachment_type_image;
            } else if (TextUtils.equals(parts[0], "video")) {
                return R.color.bg_attachment_type_video;
            } else if (TextUtils.equals(parts[0], "audio")) {
                return R.color.bg_attachment_type_sound;
            } else {
                byte typeIndex = -1;
                // Full, case-sensitive string match; a type written in different letter case than
                // a case label gets index -1 and the other color.
                switch(mimeType) {
                    case "application/x-iwork-pages-sffpages":
                        typeIndex = 0;
                        break;
                    case "application/msword":
                        typeIndex = 1;
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        typeIndex = 2;
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
                        typeIndex = 3;
                        break;
                    case "application/vnd.ms-word.template.macroenabled.12":
                        typeIndex = 4;
                        break;
                    case "application/vnd.ms-word.document.macroenabled.12":
                        typeIndex = 5;
                        break;
                    case "application/vnd.ms-powerpoint.template.macroEnabled.12":
                        typeIndex = 6;
                        break;
                    case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
                        typeIndex = 7;
                        break;
                    case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                        // The char literals here and in the next four presentation cases are the
                        // indexes 9, 10, 8, 12 and 13, all inside the presentation range of the
                        // second switch.
                        typeIndex = '\t';
                        break;
                    case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
                        typeIndex = '\n';
                        break;
                    case "application/x-iwork-keynote-sffkey":
                        typeIndex = '\b';
                        break;
                    case "vnd.openxmlformats-officedocument.presentationml.slideshow":
                        typeIndex = 11;
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.template":
                        typeIndex = '\f';
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                        typeIndex = '\r';
                        break;
                    case "application/vnd.ms-powerpoint":
                        typeIndex = 14;
                        break;
                    case "application/x-iwork-numbers-sffnumbers":
                        typeIndex = 15;
                        break;
                    case "application/pdf":
                        // PDF uses index 23, which the second switch handles on its own; index 16
                        // is never assigned by this switch.
                        typeIndex = 23;
                        break;
                    case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                        typeIndex = 17;
                        break;
                    case "application/vnd.ms-excel.template.macroenabled.12":
                        typeIndex = 18;
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                        typeIndex = 19;
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
                        typeIndex = 20;
                        break;
                    case "application/vnd.ms-excel.sheet.macroenabled.12":
                        typeIndex = 21;
                        break;
                    case "application/vnd.ms-excel":
                        typeIndex = 22;
                }

                // Ranges: 0 to 5 word, 6 to 14 presentation, 15 to 22 spreadsheet, 23 pdf; -1 from
                // no match falls to the default.
                switch(typeIndex) {
                    case 23:
                        return R.color.bg_attachment_type_pdf;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return R.color.bg_attachment_type_word;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        return R.color.bg_attachment_type_ppt;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        return R.color.bg_attachment_type_excel;
                    default:
                        return R.color.bg_attachment_type_other;
                }
            }
        }
    }

    /**
     * The view keeps its current typeface when fontName is null or TypefaceCache returns no
     * typeface for it.
     */
    public static void applyTypeface(TextView view, String fontName) {
        if (fontName != null) {
            Typeface typeface = TypefaceCache.loadTypeface(fontName, view.getContext());
            if (typeface != null) {
                view.setTypeface(typeface);
            }
        }

    }

    /**
     * Counts the message in a persisted queue counter shown as the badge number, switches the
     * session to the account's user, and posts one notification whose tap opens the conversation.
     * The notification id is always 0, so each call replaces the previous one; the PendingIntent
     * request code is the thread id's hash, so intents for different threads stay distinct while
     * FLAG_UPDATE_CURRENT refreshes extras for the same thread.
     */
    public static void showMessageNotification(Context context, String snippet, String subject, Contact sender, String threadId, String accountId, boolean ready) {
        Intent conversationIntent = ConversationActivity.createIntent(context, subject, null, true, threadId, accountId, ready, false);
        // The stored count includes this message; this method only increments it.
        int unreadCount = SharedPreferencesManager.getInt("notification_in_queue", 0) + 1;
        SharedPreferencesManager.putInt("notification_in_queue", unreadCount);
        UserProfile2 user = Session.getInstance().getUserByAccountId(accountId);
        // The user's position in the registered list selects the session user before the
        // notification is built.
        int userIndex = Session.getInstance().getRegisteredUserList().indexOf(user);
        Session.getInstance().switchUser(userIndex);
        // String.valueOf turns a null threadId into "null", so hashing never fails here.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(threadId).hashCode(), conversationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 2 is RingtoneManager.TYPE_NOTIFICATION, the default notification sound.
        Uri soundUri = RingtoneManager.getDefaultUri(2);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "mailtime";
        // Channels exist only from API 26; checking first creates the channel once, with
        // importance 4, which is NotificationManager.IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, 4));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setCategory("msg");
        // The subject is wrapped in bold markup and passed through fromHtml, so markup characters
        // inside the subject are interpreted too.
        builder.setContentTitle(Html.fromHtml("<b>" + subject + "</b>"));
        builder.setContentText(sender.getShortName() + ": " + snippet);
        builder.setAutoCancel(true);
        builder.setNumber(unreadCount);
        builder.setSound(soundUri);
        manager.notify(0, builder.build());
    }

    /**
     * The app counts as foreground only when the top activity of the first task returned belongs
     * to this package; an empty task list counts as background.
     */
    public static boolean isAppForeground(Context context) {
        boolean isForeground = false;
        ActivityManager.RunningTaskInfo runningTaskInfo;
        List<ActivityManager.RunningTaskInfo> taskList;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        taskList = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if (!taskList.isEmpty()) {
            runningTaskInfo = taskList.get(0);
            if (runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * Each list row comes from adapter and a tap is handled by MoveToClickListener with the thread
     * data; the cancel button has no listener and only dismisses. The caller must show the
     * returned dialog.
     */
    public static AlertDialog createMoveToDialog(Context context, String accountId, BaseAdapter adapter, String threadId, List<MailThread> threads, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MailtimeAlertDialog);
        builder.setTitle(R.string.move_to);
        builder.setAdapter(adapter, new MoveToClickListener(adapter, context, position, accountId, threadId, threads));
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * LocalBroadcastManager keeps the broadcast inside this process; receivers need this action
     * and the three extra keys.
     */
    public static void sendNewMessageBroadcast(Context context, String threadId, String accountId, String messageId) {
        Intent intent = new Intent("com.pelmezo.intent.newMsg");
        intent.putExtra("threadId", threadId);
        intent.putExtra("accountId", accountId);
        intent.putExtra("messageId", messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Nothing is shown while the app is in the foreground or when the message has no senders.
     * Setting 1 notifies only ready, unpinned messages, setting 2 any unpinned message, and other
     * values nothing. The first sender is the one displayed.
     */
    public static void notifyNewMessage(Context context, NotificationMessage message, UserProfile2 user) {
        if (!isAppForeground(context) && message.senders != null && message.senders.size() != 0) {
            switch(user.mNotificationSettings) {
                case 1:
                    if (message.ready && !message.pinned) {
                        showMessageNotification(context, message.snippet, message.subject, message.senders.get(0), message.threadId, message.accountId, message.ready);
                    }
                    break;
                case 2:
                    if (!message.pinned) {
                        showMessageNotification(context, message.snippet, message.subject, message.senders.get(0), message.threadId, message.accountId, message.ready);
                    }
            }
        }

    }

    /**
     * Order-insensitive comparison by mEmail: both null is equal, exactly one null is not, sizes
     * must match, then each email in second must still be in the set built from first. Duplicates
     * count: [a, a] against [a, a] gives false, because the first a removes the entry and the
     * second a no longer finds it.
     */
    public static boolean areEmailListsEqual(List<Contact> first, List<Contact> second) {
        if (first == null && second == null) {
            return true;
        } else if (first != null && second != null) {
            if (first.size() != second.size()) {
                return false;
            } else {
                HashSet<String> emails = new HashSet<>();

                for (Contact contact : first) {
                    if (!emails.contains(contact.mEmail)) {
                        emails.add(contact.mEmail);
                    }
                }

                for (Contact contact : second) {
                    if (emails.contains(contact.mEmail)) {
                        emails.remove(contact.mEmail);
                    } else {
                        return false;
                    }
                }

                // True only when every email collected from first was matched and removed.
                return emails.isEmpty();
            }
        } else {
            return false;
        }
    }

    /**
     * Builds tag-type#key, except for the default tag, where type is dropped: ("t", "ev", "k")
     * gives "t-ev#k", and ("_default_config_tag", "ev", "k") gives "_default_config_tag#k".
     */
    public static String buildPreferenceKey(String tag, String type, String key) {
        String result;
        if (!"_default_config_tag".equals(tag)) {
            StringBuilder builder = new StringBuilder();
            builder.append(tag);
            builder.append("-");
            builder.append(type);
            builder.append("#");
            builder.append(key);
            result = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("_default_config_tag#");
            builder.append(key);
            result = builder.toString();
        }

        return result;
    }

    /**
     * Removes one key, or all keys, from both the stat and the cached preference files;
     * synchronized on the class so concurrent clears do not interleave, and commit() makes each
     * write synchronous before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void clearEventData(String eventTag, boolean clearAll, Context context) {
        Logger.info("SharedPreferenceUtil", "clear data file : eventTag : " + eventTag);
        SharedPreferences statPreferences = getPreferences(context, "stat_v2_1");
        if (statPreferences != null) {
            SharedPreferences.Editor editor = statPreferences.edit();
            if (clearAll) {
                editor.clear();
            } else {
                editor.remove(eventTag);
            }

            editor.commit();
        }

        SharedPreferences cachedPreferences = getPreferences(context, "cached_v2_1");
        if (cachedPreferences != null) {
            SharedPreferences.Editor editor = cachedPreferences.edit();
            if (clearAll) {
                editor.clear();
            } else {
                editor.remove(eventTag);
            }

            editor.commit();
        }

    }

    /**
     * Points at the XML file behind getPreferences for the same name: the shared_prefs folder
     * beside the files directory, with the name from buildPreferenceFileName plus ".xml".
     * isFileSizeExceeded measures this file.
     */
    public static File getPrefsFile(Context context, String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("hianalytics_");
        builder.append(name);
        builder.append("_");
        builder.append(context.getPackageName());
        builder.append(".xml");
        String fileName = builder.toString();
        File filesDir = context.getFilesDir();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("../shared_prefs/");
        pathBuilder.append(fileName);
        return new File(filesDir, pathBuilder.toString());
    }

    /**
     * True only for a non-empty value of at most maxLength characters; a failure logs the
     * parameter name, never the value.
     */
    public static boolean checkStringLength(String name, String value, int maxLength) {
        boolean isEmpty = TextUtils.isEmpty(value);
        boolean isValid = true;
        StringBuilder builder;
        if (isEmpty) {
            builder = new StringBuilder();
            builder.append("checkString() Parameter is empty : ");
            builder.append(name);
            Logger.error("HianalyticsSDK", builder.toString());
            isValid = false;
        } else if (value.length() > maxLength) {
            builder = new StringBuilder();
            builder.append("checkString() Failure of parameter length check! Parameter:");
            builder.append(name);
            Logger.error("HianalyticsSDK", builder.toString());
            isValid = false;
        }

        return isValid;
    }

    /**
     * length() of a file that does not exist is 0, so a missing store never counts as exceeded;
     * only a size strictly above the limit does.
     */
    public static boolean isFileSizeExceeded(Context context, String name, int limitedSize) {
        long fileLength = getPrefsFile(context, name).length();
        if (fileLength > (long) limitedSize) {
            Logger.debug("HiAnalytics/event", "reach local file limited size - file len: %d limitedSize: %d", fileLength, limitedSize);
            return true;
        } else {
            return false;
        }
    }

    /**
     * matches() requires the whole url to fit the regex, not a part of it; the pattern is compiled
     * on each call, and an empty url returns false without logging.
     */
    public static boolean isUrlMatching(String url, String regex) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            if (!Pattern.compile(regex).matcher(url).matches()) {
                Logger.error("HianalyticsSDK", "isURLMatch(): URL check failed.");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Concatenates hex of prefix and suffix; a null or empty prefix returns suffix as given, even
     * null, while a null suffix with a prefix yields only the prefix hex.
     */
    public static String encodeAndAppend(byte[] prefix, String suffix) {
        String editedStr = "";
        if (prefix == null || prefix.length == 0) {
            return suffix;
        }
        if (suffix != null) {
            editedStr = suffix;
        }
        return HexUtil.toHexString(prefix) + editedStr;
    }

    /**
     * Empty data, key or IV returns an empty string without touching the cipher; otherwise the
     * UTF-8 bytes are encrypted and the ciphertext hex-encoded.
     */
    public static String aesEncryptToHex(String key, byte[] iv, String data) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key) && iv != null && iv.length != 0) {
            try {
                return HexUtil.toHexString(aesEncryptBytes(key, iv, data.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                Logger.error("AesCrypter", "aesEncrypt():getBytes - Unsupported coding format!");
                return "";
            }
        }
        return "";
    }

    /**
     * AES in CBC mode with PKCS5 padding; the hex key must decode to 16, 24 or 32 bytes and the IV
     * must be 16 bytes, or init throws. Every failure is logged and gives an empty array, so
     * callers cannot tell failure from empty output.
     */
    public static byte[] aesEncryptBytes(String key, byte[] iv, byte[] data) {
        if (!TextUtils.isEmpty(key) && iv != null && iv.length != 0) {
            String message = "aesEncrypt(): doFinal - The provided block is not filled with";

            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(key), "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                // 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, keySpec, ivSpec);
                return cipher.doFinal(data);
            } catch (InvalidAlgorithmParameterException ignored) {
                message = "aesEncrypt(): init - Invalid algorithm parameters !";
            } catch (InvalidKeyException ignored) {
                message = "aesEncrypt(): init - Invalid key!";
            } catch (NoSuchPaddingException ignored) {
                message = "aesEncrypt(): No such filling parameters ";
            } catch (BadPaddingException ignored) {
                message = "aesEncrypt(): False filling parameters!";
            } catch (IllegalBlockSizeException ignored) {
                message = "aesEncrypt(): doFinal - The provided block is not filled with";
            } catch (NoSuchAlgorithmException ignored) {
                message = "aesEncrypt(): getInstance - No such algorithm,transformation";
            }

            Logger.error("AesCrypter", message);
            return new byte[0];
        } else {
            return new byte[0];
        }
    }

    /**
     * Mirror of aesEncryptBytes for hex input: data is hex-decoded, decrypted with the same mode
     * and padding, and decoded as UTF-8. A wrong key or altered data usually surfaces as
     * BadPaddingException; all failures and empty inputs return an empty string.
     */
    public static String aesDecrypt(String key, byte[] iv, String data) {
        String empty = "";
        if (!TextUtils.isEmpty(key) && iv != null) {
            if (iv.length == 0) {
                return "";
            } else if (TextUtils.isEmpty(data)) {
                return "";
            } else {
                String message = "aesDecrypt(): doFinal - The provided block is not filled with";

                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(key), "AES");
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    // 2 is Cipher.DECRYPT_MODE.
                    cipher.init(2, keySpec, ivSpec);
                    byte[] decrypted = cipher.doFinal(hexToBytes(data));
                    return new String(decrypted, "UTF-8");
                } catch (InvalidAlgorithmParameterException ignored) {
                    message = "aesDecrypt(): init - Invalid algorithm parameters !";
                } catch (UnsupportedEncodingException ignored) {
                    message = "aesDecrypt(): getBytes - Unsupported coding format!";
                } catch (InvalidKeyException ignored) {
                    message = "aesDecrypt(): init - Invalid key!";
                } catch (NoSuchPaddingException ignored) {
                    message = "aesDecrypt():  No such filling parameters ";
                } catch (BadPaddingException ignored) {
                    message = "aesDecrypt(): False filling parameters!";
                } catch (IllegalBlockSizeException ignored) {
                    message = "aesDecrypt(): doFinal - The provided block is not filled with";
                } catch (NoSuchAlgorithmException ignored) {
                    message = "aesDecrypt(): getInstance - No such algorithm,transformation";
                }

                Logger.error("AesCrypter", message);
                return empty;
            }
        } else {
            return "";
        }
    }

    /**
     * Hex of the RSA ciphertext of data's UTF-8 bytes; any CryptoException is logged and gives an
     * empty string. A null data throws NullPointerException, which is not caught here.
     */
    public static String rsaEncrypt(String data) {
        try {
            try {
                byte[] input = data.getBytes("UTF-8");
                byte[] encrypted = rsaEncryptBytes(input);
                return HexUtil.toHexString(encrypted);
            } catch (UnsupportedEncodingException e) {
                Logger.error("RsaCryPter", "rsaEncrypt(): Unsupported Encoding - utf-8!");
                throw new CryptoException();
            }
        } catch (CryptoException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): Fail to encrypt with RSA!");
            return "";
        }
    }

    /**
     * Encrypts with the public key embedded below; each JCA failure is logged with its own message
     * and rethrown as CryptoException, including input too long for the key, which fails in
     * doFinal.
     */
    public static byte[] rsaEncryptBytes(byte[] input) throws CryptoException {
        try {
            PublicKey publicKey = parsePublicKey("30820122300d06092a864886f70d01010105000382010f003082010a0282010100c54db230ca0e0f37b105a3cd364dd20c76d3574a781f884aeb7d7548fb33928eaafe7cf9d94b3dcb553bbb9e61821738b359da9f8cf1e9281cfbf842d1e55658d041b98ce28d81f5c7fe8b85b528f6afea350f28da6e833df875e19a6c71c59050298b28323c8910980c12a8e731e0c47dc14da076e88e25a8b7e9a7c33b27baf12e1c9de861523af15f577789389b700578670b6e37ff5e49cb4254efce57d5861aedca86e5baf1205b09cd7f742b38065559f0f70676754915acca5ad6eeaa0d68dfd5143d0a50faedb6cda3b13852705c881ba5b587ecbbb4467cbed08b6754a3f424d90c66fd3b82d48bd5c132b88ff36da668f5adc286ec8317166c70110203010001");
            // A null key is routed through UnsupportedEncodingException so it is logged and
            // converted to CryptoException like the other failures.
            if (publicKey == null) {
                throw new UnsupportedEncodingException();
            }
            // RSA with OAEP padding using SHA-1 and MGF1; the same plaintext gives different
            // ciphertext on each call.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING");
            cipher.init(1, publicKey);
            return cipher.doFinal(input);
        } catch (UnsupportedEncodingException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): getBytes - Unsupported coding format!");
            throw new CryptoException();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): getInstance - No such algorithm,transformation");
            throw new CryptoException();
        } catch (InvalidKeyException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): init - Invalid key!");
            throw new CryptoException();
        } catch (NoSuchPaddingException e) {
            Logger.error("RsaCryPter", "rsaEncrypt():  No such filling parameters ");
            throw new CryptoException();
        } catch (BadPaddingException e) {
            Logger.error("RsaCryPter", "rsaEncrypt():False filling parameters!");
            throw new CryptoException();
        } catch (InvalidKeySpecException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): Invalid key specification");
            throw new CryptoException();
        } catch (IllegalBlockSizeException e) {
            Logger.error("RsaCryPter", "rsaEncrypt(): doFinal - The provided block is not filled with");
            throw new CryptoException();
        }
    }

    /**
     * The hex must decode to an X.509 SubjectPublicKeyInfo structure holding an RSA key; anything
     * else throws InvalidKeySpecException.
     */
    public static PublicKey parsePublicKey(String hexKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = hexToBytes(hexKey);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * True when the permission is not granted, and also for a null context. Below API 23
     * PackageManager is asked about this package, from 23 on checkSelfPermission; 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    public static boolean lacksPermission(Context context, String permission) {
        if (context == null) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != 0) {
                    Logger.error("HianalyticsSDK", "not have read phone permission!");
                    return true;
                }
            } else if (context.checkSelfPermission(permission) != 0) {
                Logger.error("HianalyticsSDK", "not have read phone permission!");
                return true;
            }

            return false;
        }
    }

    /**
     * Same classification as getAttachmentColorRes but with its own index order, where pdf is 0;
     * each group returns the normal icon when status is EXISTS and a gray one otherwise. status
     * must be non-null.
     */
    public static int getAttachmentIconRes(String mimeType, ContactStatus status) {
        if (TextUtils.isEmpty(mimeType)) {
            return status.equals(ContactStatus.EXISTS) ? R.drawable.others : R.drawable.others_gray;
        } else {
            String[] parts = mimeType.split("/");
            if (TextUtils.equals(parts[0], "image")) {
                return status.equals(ContactStatus.EXISTS) ? R.drawable.image : R.drawable.image_gray;
            } else if (TextUtils.equals(parts[0], "video")) {
                return status.equals(ContactStatus.EXISTS) ? R.drawable.video : R.drawable.video_gray;
            } else if (TextUtils.equals(parts[0], "audio")) {
                return status.equals(ContactStatus.EXISTS) ? R.drawable.music_sound : R.drawable.music_sound_gray;
            } else {
                byte typeIndex = -1;
                switch(mimeType) {
                    case "application/pdf":
                        typeIndex = 0;
                        break;
                    case "application/x-iwork-pages-sffpages":
                        typeIndex = 1;
                        break;
                    case "application/msword":
                        typeIndex = 2;
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
                        typeIndex = 3;
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        typeIndex = 4;
                        break;
                    case "application/vnd.ms-word.document.macroenabled.12":
                        typeIndex = 5;
                        break;
                    case "application/vnd.ms-word.template.macroenabled.12":
                        typeIndex = 6;
                        break;
                    case "application/x-iwork-keynote-sffkey":
                        typeIndex = 7;
                        break;
                    case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
                        typeIndex = 8;
                        break;
                    case "application/vnd.ms-powerpoint.template.macroEnabled.12":
                        typeIndex = 9;
                        break;
                    case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
                        typeIndex = 10;
                        break;
                    case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
                        typeIndex = 11;
                        break;
                    case "vnd.openxmlformats-officedocument.presentationml.slideshow":
                        typeIndex = 12;
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.template":
                        typeIndex = 13;
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                        typeIndex = 14;
                        break;
                    case "application/vnd.ms-powerpoint":
                        typeIndex = 15;
                        break;
                    case "application/x-iwork-numbers-sffnumbers":
                        typeIndex = 16;
                        break;
                    case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
                        typeIndex = 17;
                        break;
                    case "application/vnd.ms-excel.template.macroenabled.12":
                        typeIndex = 18;
                        break;
                    case "application/vnd.ms-excel.sheet.macroenabled.12":
                        typeIndex = 19;
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
                        typeIndex = 20;
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                        typeIndex = 21;
                        break;
                    case "application/vnd.ms-excel":
                        typeIndex = 22;
                }

                // Ranges: 0 pdf, 1 to 6 word, 7 to 15 presentation, 16 to 22 spreadsheet; -1 falls
                // to the others icon.
                switch(typeIndex) {
                    case 0:
                        return status.equals(ContactStatus.EXISTS) ? R.drawable.pdf : R.drawable.pdf_gray;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return status.equals(ContactStatus.EXISTS) ? R.drawable.word : R.drawable.word_gray;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        return status.equals(ContactStatus.EXISTS) ? R.drawable.ppt : R.drawable.ppt_gray;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        return status.equals(ContactStatus.EXISTS) ? R.drawable.excel : R.drawable.excel_gray;
                    default:
                        return status.equals(ContactStatus.EXISTS) ? R.drawable.others : R.drawable.others_gray;
                }
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so callback confirms at once. Otherwise
     * only denied permissions count: none denied confirms; if any needs a rationale, a
     * non-cancelable dialog explains and its buttons go to PermissionGrantListener or
     * PermissionCancelListener; otherwise the system request runs directly.
     */
    public static void requestPermissionsWithRationale(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < 23) {
            if (callback != null) {
                callback.onConfirm();
            }

        } else {

            ArrayList<String> deniedPermissions = new ArrayList<>();

            for (String permission : permissions) {
                // 0 is PackageManager.PERMISSION_GRANTED; only permissions not yet granted are
                // collected.
                if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
                    deniedPermissions.add(permission);
                }
            }

            if (deniedPermissions.isEmpty()) {
                if (callback != null) {
                    callback.onConfirm();
                }

            } else {
                // The array holds every denied permission, and both the dialog path and the direct
                // request use all of them, not only those needing a rationale.
                String[] deniedArray = new String[deniedPermissions.size()];
                deniedPermissions.toArray(deniedArray);
                ArrayList<String> rationalePermissions = new ArrayList<>();

                for (String permission : deniedPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        rationalePermissions.add(permission);
                    }
                }

                if (!rationalePermissions.isEmpty()) {
                    PermissionRequestData requestData = new PermissionRequestData(activity, deniedArray, requestCode, callback);
                    if (!rationalePermissions.isEmpty()) {
                        // A single empty permission name ends the method without a dialog or
                        // callback.
                        if (rationalePermissions.size() == 1 && TextUtils.isEmpty(rationalePermissions.get(0))) {
                            return;
                        }

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.MailtimeAlertDialog);
                        builder.setPositiveButton(R.string.dialog_button_positive, new PermissionGrantListener(requestData));
                        builder.setNegativeButton(R.string.dialog_button_negative, new PermissionCancelListener(requestData));
                        builder.setCancelable(false);
                        // A specific message is used only when exactly one permission needs a
                        // rationale and it is camera or record audio; otherwise the default
                        // message stays.
                        int messageRes = R.string.permission_request_rationale_message_default;
                        if (rationalePermissions.size() == 1) {
                            String permission = rationalePermissions.get(0);
                            byte permissionIndex = -1;
                            // hashCode preselects the case and equals confirms it, so another
                            // string with the same hash still keeps index -1 and the default
                            // message.
                            switch(permission.hashCode()) {
                                case 463403621:
                                    if (permission.equals("android.permission.CAMERA")) {
                                        permissionIndex = 0;
                                    }
                                    break;
                                case 1831139720:
                                    if (permission.equals("android.permission.RECORD_AUDIO")) {
                                        permissionIndex = 1;
                                    }
                            }

                            switch(permissionIndex) {
                                case 0:
                                    messageRes = R.string.permission_request_rationale_message_camera;
                                    break;
                                case 1:
                                    messageRes = R.string.permission_request_rationale_message_record_audio;
                            }
                        }

                        builder.setMessage(messageRes);
                        // The dialog is shown only while the activity is alive; otherwise nothing
                        // is shown and callback is not called.
                        if (ActivityChecks.isActivityAlive(activity)) {
                            builder.show();
                            return;
                        }

                    }
                } else {
                    // With no rationale needed the system dialog is requested directly; its result
                    // goes to the activity under requestCode, and callback is not called here.
                    ActivityCompat.requestPermissions(activity, deniedArray, requestCode);
                }

            }
        }
    }

    /**
     * Precedence: a non-empty value from InstanceRegistry.getConfig(tag, key), then the channel cached in the shared
     * config, then the manifest meta-data "CHANNEL".
     */
    public static String getChannel(Context context, String tag, String key) {
        // 설정값에 저장된 채널을 찾는다.
        ConfigEntry entry = InstanceRegistry.getConfig(tag, key);
        String empty = "";
        if (!TextUtils.isEmpty(entry != null ? entry.value : "")) {
            ConfigEntry configured = InstanceRegistry.getConfig(tag, key);
            return configured != null ? configured.value : empty;
        } else {
            // 전용설정내에 저장된 채널을 찾는다.
            AppConfigInfo config = AnalyticsConfigHolder.getInstance().config;
            // An empty cached channel triggers the manifest read; the result is stored in the
            // shared config so later calls return it without PackageManager, but a stored empty
            // string is read again next time.
            if (TextUtils.isEmpty(config.channel)) {
                String channel;
                try {
                    // 128 is PackageManager.GET_META_DATA; without it metaData would not be
                    // filled.
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        Object metaValue = applicationInfo.metaData.get("CHANNEL");
                        if (metaValue != null) {
                            channel = metaValue.toString();
                            // Values over 256 characters already become "Unknown", so the check
                            // below only rejects an empty meta-data value, which is stored as an
                            // empty string.
                            if (channel.length() > 256) {
                                channel = "Unknown";
                            }
                        } else {
                            channel = "Unknown";
                        }
                    } else {
                        channel = "Unknown";
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("HianalyticsSDK", "getChannel(): The packageName is not correct!");
                    channel = "Unknown";
                }

                config.channel = checkStringLength("channel", channel, 256) ? channel : empty;
            }

            return config.channel;
        }
    }

    /**
     * Returns -1 for any throwable that is not an HttpException.
     */
    public static int getHttpErrorCode(Throwable e) {
        int errorCode = -1;
        if (e instanceof HttpException) {
            // code() is the HTTP status of the Retrofit response carried by the exception.
            errorCode = ((HttpException) e).code();
        }
        return errorCode;
    }

    /**
     * Returns null unless e is an HttpException whose body passes the check below and parses into type.
     * Parse errors are printed and give null.
     */
    public static Object parseHttpErrorBody(Throwable e, Class<?> type) {
        if (e instanceof HttpException) {
            ResponseBody errorBody = ((HttpException) e).response().errorBody();
            // The content type must equal "application/json" exactly; a value carrying parameters
            // such as a charset does not match and gives null.
            if (TextUtils.equals(errorBody.contentType().toString(), "application/json")) {
                try {
                    // string() consumes the response body, so the error body can be parsed only
                    // once.
                    return Util.stringToObject(errorBody.string(), type);
                } catch (IOException | JsonSyntaxException parseError) {
                    parseError.printStackTrace();
                    return null;
                }
            }
        } else {
            boolean isUnknownHost = e instanceof UnknownHostException;
        }
        return null;
    }

    /**
     * Returns -1 for anything but an ApiException2.
     */
    public static int getApiErrorCode(Exception e) {
        int errorCode = -1;
        if (e instanceof ApiException2) {
            errorCode = ((ApiException2) e).statusCode;
        }
        return errorCode;
    }

    /**
     * Looks the tag up in the registry's instance map; a null or unknown tag is logged and gives
     * null.
     */
    public static AnalyticsInstance getInstanceByTag(String tag) {
        InstanceRegistry registry = InstanceRegistry.getInstance();
        String message;
        if (tag == null) {
            message = "getInstanceByTag() tag Can't be null";
        } else {
            if (registry.instances.containsKey(tag)) {
                Logger.debug("HianalyticsSDK", "getInstanceByTag(): TAG: " + tag + " found.");
                return (AnalyticsInstanceBase) registry.instances.get(tag);
            }
            message = "getInstanceByTag(): TAG: " + tag + " not found.";
        }
        Logger.error("HianalyticsSDK", message);
        return null;
    }

    /**
     * The task runs on the shared SessionHandler; when none exists yet the task is dropped with
     * only an info log, so callers cannot rely on it running.
     */
    public static void runTaskOnSessionHandler(SessionTask task) {
        if (task == null) {
            Logger.error("ThreadUtil", "runTaskSessionHandler - task is null");
            return;
        }
        SessionHandler handler = SessionHandler.instance;
        if (handler != null) {
            handler.execute(task);
        } else {
            Logger.info("ThreadUtil", "SessionHandler is NULL, failed to call task: %s", task.getClass().getSimpleName());
        }
    }

    /**
     * SHA-256 over data + key + the current time in milliseconds; that timestamp and the hex
     * digest are written to the callback's header, so a receiver with the key can recompute the
     * digest. callback must be an EventRecord because it is cast; a null callback discards the
     * hash.
     */
    public static void generateSignature(String data, String key, SignatureCallback callback) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long currentTimeMillis = System.currentTimeMillis();
        // The time is read once so the hashed string and the header timestamp hold the same value.
        String input = data + key + currentTimeMillis;
        try {
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            if (callback != null) {
                EventRecord record = (EventRecord) callback;
                record.header.timestamp = String.valueOf(currentTimeMillis);
                record.header.signature = HexUtil.toHexString(hash);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error("Generator", "getHmac(): UnsupportedEncodingException: Exception when writing the log file.");
        }
    }

    /**
     * Opens but does not connect. HTTPS connections get the socket factory and hostname verifier
     * from SslConfig, and a missing or non-SSL factory throws SslSocketFactoryException. Caller
     * headers are set last, so they override the defaults set here; an empty url returns null.
     */
    public static HttpURLConnection createConnection(String urlPath, int contentLength, String method, Map<String, String> headers)
            throws IOException, SslSocketFactoryException {
        if (TextUtils.isEmpty(urlPath)) {
            Logger.warn("HttpClient", "CreateConnection: invalid urlPath.");
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            SocketFactory factory = SslConfig.getSocketFactory();
            if (factory == null || !(factory instanceof SSLSocketFactory)) {
                throw new SslSocketFactoryException("No ssl socket factory set");
            }
            httpsConnection.setSSLSocketFactory((SSLSocketFactory) factory);
            httpsConnection.setHostnameVerifier(SslConfig.hostnameVerifier);
        }
        connection.setRequestMethod(method);
        // Connect and read timeouts are 16 seconds each.
        connection.setConnectTimeout(16000);
        connection.setReadTimeout(16000);
        // setDoOutput(true) is needed before getOutputStream can be called to send the body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        connection.setRequestProperty("App-Ver", "2.1.4.301");
        // "Connection: close" stops reuse of the socket, which fits the disconnect in the callers'
        // finally blocks.
        connection.setRequestProperty("Connection", "close");
        if (headers != null && headers.size() >= 1) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerName = entry.getKey();
                if (headerName != null && !TextUtils.isEmpty(headerName)) {
                    connection.setRequestProperty(headerName, entry.getValue());
                }
            }
        }
        return connection;
    }

    /**
     * Sends body as UTF-8 text and returns the status with the response text. Codes: -100 empty
     * url, -101 no connection or no SSL factory, -102 an IOException before a status code was
     * read. The finally block closes writer, stream and response stream, then disconnects.
     */
    public static HttpResult sendPostRequest(String url, String body, String method, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return new HttpResult(-100, "");
        }
        int responseCode = -102;
        BufferedWriter writer = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            // Content-Length is the UTF-8 byte count, not the character count: "é" is one
            // character but two bytes.
            connection = createConnection(url, body.getBytes("UTF-8").length, method, headers);
            if (connection == null) {
                return new HttpResult(-101, "");
            }
            // getOutputStream connects the request; the status is read only after the body has
            // been flushed.
            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.append(body);
            writer.flush();
            // responseCode changes only when getResponseCode succeeds, so a failure while waiting
            // for the reply still reports -102.
            responseCode = connection.getResponseCode();
            String response = readResponse(connection);
            return new HttpResult(responseCode, response);
        } catch (SslSocketFactoryException e) {
            Logger.error("HttpClient", "sendPostRequest(String): No ssl socket factory set!");
            return new HttpResult(-101, "");
        } catch (IOException e) {
            Logger.error("HttpClient", "log file PostRequest(String): IO operation exception !");
            return new HttpResult(responseCode, "");
        } finally {
            closeQuietly(writer);
            closeQuietly(outputStream);
            if (connection != null) {
                try {
                    // getInputStream throws for error statuses such as 4xx and 5xx; that is caught
                    // and logged so disconnect still runs.
                    connection.getInputStream().close();
                } catch (IOException e) {
                    Logger.error("HttpClient", "event PostRequest(String): connHttp.getInputStream() close exception !");
                }
                connection.disconnect();
                Logger.debug("HttpClient", "disconnect");
            }
        }
    }

    /**
     * Byte-array variant with the same result codes; an IOException is logged with a message
     * chosen by its type, and a SecurityException, such as a missing network permission, is logged
     * and answered with the current code.
     */
    public static HttpResult sendPostRequest(String url, byte[] body, String method, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return new HttpResult(-100, "");
        }
        int responseCode = -102;
        BufferedOutputStream bufferedStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(url, body.length, method, headers);
            if (connection == null) {
                return new HttpResult(-101, "");
            }
            outputStream = connection.getOutputStream();
            bufferedStream = new BufferedOutputStream(outputStream);
            bufferedStream.write(body);
            bufferedStream.flush();
            responseCode = connection.getResponseCode();
            String response = readResponse(connection);
            return new HttpResult(responseCode, response);
        } catch (SslSocketFactoryException e) {
            Logger.error("HttpClient", "PostRequest(byte[]): No ssl socket factory set!");
            return new HttpResult(-101, "");
        } catch (IOException e) {
            // Messages are picked by exception type; any other IOException gets the generic text.
            Logger.error("HttpClient",
                    e instanceof SSLPeerUnverifiedException
                    ? "Certificate has not been verified,Request is restricted!"
                    : e instanceof SSLHandshakeException
                    ? "Chain validation failed,Certificate expired"
                    : e instanceof ConnectException
                    ? "Network is unreachable or Connection refused"
                    : e instanceof UnknownHostException ? "No address associated with hostname"
                    : e instanceof SocketTimeoutException
                    ? "failed to connect to this address,pls check url"
                    : e instanceof MalformedURLException ? "Unknown protocol,pls check url"
                    : "events PostRequest(byte[]): Exception or something");
            return new HttpResult(responseCode, "");
        } catch (SecurityException e) {
            Logger.error("HttpClient", "SecurityException with HttpClient. Please check INTERNET permission.");
            return new HttpResult(responseCode, "");
        } finally {
            closeQuietly(bufferedStream);
            closeQuietly(outputStream);
            if (connection != null) {
                try {
                    // Catches any Exception here, unlike the String overload, so disconnect runs
                    // whatever the close throws.
                    connection.getInputStream().close();
                } catch (Exception e) {
                    Logger.error("HttpClient", "PostRequest(String): connHttp.getInputStream() close exception !");
                }
                connection.disconnect();
                Logger.debug("HttpClient", " connHttp disconnect");
            }
        }
    }

    /**
     * Reads the body with a 2048-byte starting buffer; an IOException, for example from an error
     * status, is logged with the status code and gives an empty string. The stream is closed
     * either way.
     */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream stream = null;
        try {
            stream = connection.getInputStream();
            return readStreamToString(stream, 2048);
        } catch (IOException e) {
            Logger.info("HttpClient", "When Response Content From Connection inputStream operation exception!",
                    Integer.valueOf(connection.getResponseCode()));
            return "";
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Keeps the order of entries; a null array throws NullPointerException.
     */
    public static List<EntryWrapper> wrapEntries(RawEntry[] entries) {
        ArrayList<EntryWrapper> list = new ArrayList<>(entries.length);
        for (RawEntry entry : entries) {
            list.add(new EntryWrapperImpl(entry));
        }
        return list;
    }

    // Deletes a file, or the contents of a directory (recursing into subdirectories); the top directory itself is kept.
    public static void deleteFileOrDirectory(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                if (!file.delete()) {
                    Logger.error("HianalyticsSDK", "remover file fail!");
                }
            } else {
                // listFiles() gives null when the path cannot be listed; the method then returns
                // after logging.
                File[] files = file.listFiles();
                if (files == null) {
                    Logger.error("HianalyticsSDK", "not have file remove!");
                    return;
                }
                for (File child : files) {
                    if (child.isDirectory()) {
                        // The recursive call empties the subdirectory but leaves the subdirectory
                        // itself in place.
                        deleteFileOrDirectory(child);
                    } else if (!child.delete()) {
                        Logger.warn("HianalyticsSDK", "remover file fail!");
                    }
                }
            }
        }
    }

    /**
     * getPreferences and getPrefsFile both build on this name, so the store that is opened and the
     * file that is measured stay the same.
     */
    public static String buildPreferenceFileName(Context context, String name) {
        return "hianalytics_" + name + "_" + context.getPackageName();
    }

    /**
     * Finds the EOCD record, first with maxCommentSize 0, then with 65535; rejects ZIP64 archives;
     * reads the Central Directory offset; and returns the APK Signing Block that ends right before
     * it, including its size fields. Returns null only for a missing or non-regular file; a file
     * shorter than 22 bytes is reported as not an APK.
     */
    public static ByteBuffer readApkZipBuffer(File file) throws ApkFormatException, IOException {
        RandomAccessFile random = null;
        BufferOffsetPair<ByteBuffer, Long> eocdPair = null;
        ByteBuffer value;
        if (file == null || !file.exists() || !file.isFile())
            return null;
        try {
            random = new RandomAccessFile(file, "r");
            long assumedArchiveSize = random.length();
            if (assumedArchiveSize >= 22L) {
                eocdPair = findEndOfCentralDirectory(random, 0);
                if (eocdPair == null) {
                    eocdPair = findEndOfCentralDirectory(random, 65535);
                }
            }
            if (eocdPair == null) {
                throw new ApkFormatException("Not an APK file: ZIP End of Central Directory record not found");
            }
            ByteBuffer eocdBuf = eocdPair.first;
            long eocdOffset = eocdPair.second;
            boolean result = false;
            // ZIP64 end of central directory locator sits 20 bytes before the EOCD record
            long magicOffset = eocdOffset - 20L;
            // A negative offset means the EOCD starts within the first 20 bytes, where no locator
            // can sit, so the ZIP64 check is skipped.
            if (magicOffset >= 0L) {
                random.seek(magicOffset);
                // readInt reads big-endian, unlike the little-endian buffers used elsewhere, so
                // the constant is compared in that byte order.
                result = random.readInt() == 1347094023;
            }
            if (result)
                throw new ApkFormatException("ZIP64 APK not supported");
            // The EOCD buffer and its file offset must come from the same search result, since the
            // offset is compared with the Central Directory bounds.
            long centralDirOffset = readCentralDirectoryOffset(eocdBuf, eocdOffset);
            BufferOffsetPair<ByteBuffer, Long> bufferOffsetPair = findSigningBlock(random, centralDirOffset);
            value = bufferOffsetPair.first;
        } finally {
            if (random != null)
                random.close();
        }
        return value;
    }

    /**
     * Reads the last 22 + min(maxCommentSize, len - 22) bytes and scans candidate positions from
     * the shortest-comment end backwards; a candidate needs the expected signature int and a
     * comment-length field equal to its distance from that end, so signature bytes inside a
     * comment are not taken for the record. Returns a little-endian slice starting at the record
     * and its absolute offset, or null.
     */
    public static BufferOffsetPair<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile file, int maxCommentSize) throws IOException {
        if (maxCommentSize < 0 || maxCommentSize > 65535) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }
        long len = file.length();
        if (len < 22L)
            return null;
        // Example: a 1000-byte file with maxCommentSize 65535 gives min(65535, 978) + 22 = 1000,
        // so the whole file is read.
        ByteBuffer buf = ByteBuffer.allocate((int) Math.min(maxCommentSize, len - 22L) + 22);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long bufOffsetInFile = len - buf.capacity();
        file.seek(bufOffsetInFile);
        file.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
        checkLittleEndian(buf);
        int eocdStartPos = -1;
        int capacity = buf.capacity();
        if (capacity >= 22) {
            int maxCommentStart = capacity - 22;
            int searchLimit = Math.min(maxCommentStart, 65535);
            for (int maxCommentIndex = 0; maxCommentIndex < searchLimit; maxCommentIndex++) {
                int eocdIndex = maxCommentStart - maxCommentIndex;
                // A candidate must hold 101010256 as its first int; the unsigned 16-bit value at
                // offset 20 of the record is its comment length.
                if (buf.getInt(eocdIndex) == 101010256) {
                    int commentLength = buf.getShort(eocdIndex + 20) & 0xffff;
                    if (commentLength == maxCommentIndex) {
                        eocdStartPos = eocdIndex;
                        break;
                    }
                }
            }
        }
        if (eocdStartPos == -1) {
            return null;
        }
        buf.position(eocdStartPos);
        ByteBuffer eocdBuf = buf.slice();
        eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
        // The slice's position 0 is the record start, so its absolute offset is the buffer's start
        // in the file plus the index found.
        long eocdOffset = bufOffsetInFile + (long) eocdStartPos;
        return new BufferOffsetPair<>(eocdBuf, eocdOffset);
    }

    /**
     * Reads the Central Directory offset at 16 and size at 12 as unsigned 32-bit values, and
     * requires the directory to end exactly where the EOCD begins. Example: offset 5000 and size
     * 300 need the EOCD at 5300; anything else throws.
     */
    public static long readCentralDirectoryOffset(ByteBuffer eocdBuf, long eocdOffset) throws ApkFormatException {
        checkLittleEndian(eocdBuf);
        // Masking with 0xFFFFFFFF turns the signed int into its unsigned value, so offsets above 2
        // GiB do not become negative.
        long cdOffset = eocdBuf.getInt(eocdBuf.position() + 16) & 4294967295L;
        if (cdOffset >= eocdOffset) {
            throw new ApkFormatException("ZIP Central Directory offset out of range: " + cdOffset + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        checkLittleEndian(eocdBuf);
        long cdSizeBytes = eocdBuf.getInt(eocdBuf.position() + 12) & 4294967295L;
        if (cdOffset + cdSizeBytes != eocdOffset) {
            throw new ApkFormatException("ZIP Central Directory is not immediately followed by End of Central Directory");
        }
        return cdOffset;
    }

    public static void checkLittleEndian(ByteBuffer eocdBuf) {
        if (eocdBuf.order() != ByteOrder.LITTLE_ENDIAN)
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
    }

    /**
     * Reads the 24-byte footer just before the Central Directory: the block size at 0, then two
     * 8-byte values at 8 and 16 that must match fixed constants. The stored size excludes the
     * leading 8-byte size field, so the block is size + 8 bytes starting at centralDirOffset -
     * (size + 8); the size repeated at its start must equal the footer's.
     */
    public static BufferOffsetPair<ByteBuffer, Long> findSigningBlock(RandomAccessFile file, long centralDirOffset) throws IOException, ApkFormatException {
        // 32 is the smallest block: an 8-byte leading size plus the 24-byte footer.
        if (centralDirOffset < 32L) {
            throw new ApkFormatException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
        }
        ByteBuffer footer = ByteBuffer.allocate(24);
        footer.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(centralDirOffset - footer.capacity());
        file.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
        if (footer.getLong(8) != 2334950737559900225L) {
            throw new ApkFormatException("No APK Signing Block before ZIP Central Directory");
        }
        if (footer.getLong(16) != 3617552046287187010L) {
            throw new ApkFormatException("No APK Signing Block before ZIP Central Directory");
        }
        long apkSigBlockSizeInFooter = footer.getLong(0);
        // The upper bound keeps size + 8 within int range, so the cast below cannot overflow; the
        // lower bound requires at least the footer itself.
        if (apkSigBlockSizeInFooter < footer.capacity() || apkSigBlockSizeInFooter > 2147483639L) {
            throw new ApkFormatException("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
        }
        // Example: a footer size of 4088 gives a 4096-byte block read from centralDirOffset -
        // 4096.
        int totalSize = (int) (8L + apkSigBlockSizeInFooter);
        long apkSigBlockOffset = centralDirOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            throw new ApkFormatException("APK Signing Block offset out of range: " + apkSigBlockOffset);
        }
        ByteBuffer buf = ByteBuffer.allocate(totalSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(apkSigBlockOffset);
        file.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
        long apkSigBlockSizeInHeader = buf.getLong(0);
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            throw new ApkFormatException("APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
        }
        return new BufferOffsetPair<>(buf, apkSigBlockOffset);
    }

    /**
     * Walks the id-value pairs between the 8-byte leading size and the 24-byte footer. Each pair
     * is an 8-byte length, then a 4-byte id and length - 4 value bytes; values are little-endian
     * slices sharing the block's memory, kept in file order, and a repeated id replaces the
     * earlier value. Throws on a length out of range or running past the end, and when no pair
     * exists.
     */
    public static Map<Integer, ByteBuffer> parseSigningBlockEntries(ByteBuffer apkSigningBlock) throws ApkFormatException {
        checkLittleEndian(apkSigningBlock);
        int end = apkSigningBlock.capacity() - 24;
        int start = 8;
        if (end < start) {
            throw new IllegalArgumentException("end < start: " + end + " < " + start);
        }
        int size = apkSigningBlock.capacity();
        if (end > apkSigningBlock.capacity()) {
            throw new IllegalArgumentException(
                    "end > capacity: " + end + " > " + size);
        }
        // Position and limit are changed only to cut the slice and are restored in finally,
        // leaving the caller's buffer as it was.
        int originalLimit = apkSigningBlock.limit();
        int originalPosition = apkSigningBlock.position();
        ByteBuffer pairs;
        try {
            apkSigningBlock.position(0);
            apkSigningBlock.limit(end);
            apkSigningBlock.position(start);
            pairs = apkSigningBlock.slice();
            pairs.order(apkSigningBlock.order());
        } finally {
            apkSigningBlock.position(0);
            apkSigningBlock.limit(originalLimit);
            apkSigningBlock.position(originalPosition);
        }
        int entryCount = 0;
        Map<Integer, ByteBuffer> idValuePairs = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8)
                throw new ApkFormatException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            long longValue = pairs.getLong();
            // At least 4 so the id fits; the upper bound makes the int cast below lossless.
            if (longValue < 4L || longValue > 2147483647L) {
                throw new ApkFormatException(
                        "APK Signing Block entry #" + entryCount + " size out of range: " + longValue);
            }
            int entryLength = (int) longValue;
            // The next entry's position is taken before reading the id, because the length covers
            // the id and value but not the length field itself.
            int nextEntryPos = pairs.position() + entryLength;
            if (entryLength > pairs.remaining()) {
                throw new ApkFormatException("APK Signing Block entry #" + entryCount + " size out of range: " + entryLength + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            Integer idObj = id;
            entryLength -= 4;
            if (entryLength < 0) {
                throw new IllegalArgumentException("size: " + entryLength);
            }
            int limit = pairs.limit();
            int position = pairs.position();
            int valueEnd = entryLength + position;
            // valueEnd < position catches int overflow of the addition; valueEnd > limit catches a
            // value running past the pairs.
            if (valueEnd < position || valueEnd > limit) {
                throw new BufferUnderflowException();
            }
            pairs.limit(valueEnd);
            ByteBuffer value;
            try {
                // The slice shares the block's backing array, which readChannelFromApk relies on
                // when it copies through array() and arrayOffset().
                value = pairs.slice();
                value.order(pairs.order());
                pairs.position(valueEnd);
            } finally {
                pairs.limit(limit);
            }
            idValuePairs.put(idObj, value);
            if (id == 1896449818) {
                // Only prints a message; this id is stored like any other.
                System.out.println("find V2 signature block Id : 1896449818");
            }
            pairs.position(nextEntryPos);
        }
        if (idValuePairs.isEmpty()) {
            throw new ApkFormatException("not have Id-Value Pair in APK Signing Block entry #" + entryCount);
        }
        return idValuePairs;
    }

    /**
     * Looks up the channel in the APK once per process: first the signing-block entry with id
     * -2012129793 decoded as UTF-8, and if that is missing or empty, the string stored before the
     * trailing marker of the ZIP comment. The result goes into cachedChannel; when both fail, null
     * is cached, so the next call tries again.
     */
    public static String readChannelFromApk(Context context) {
        if (cachedChannel == null) {
            String channelByV1 = null;
            String sourceDir;

            try {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    sourceDir = applicationInfo.sourceDir;
                } else {
                    sourceDir = null;
                }
            } catch (Throwable throwableObj) {
                throwableObj.printStackTrace();
                sourceDir = null;
            }

            File file = new File(sourceDir);
            System.out.println("try to read channel info from apk : " + file.getAbsolutePath());
            String channelByV2;

            if (file.exists() && file.isFile()) {
                byte[] v2ChannelByteArr;
                if (file.exists() && file.isFile()) {
                    ByteBuffer v2ChannelByteBuffer;
                    if (file.exists() && file.isFile()) {
                        Map<Integer, ByteBuffer> idValuePairs;
                        if (file.exists() && file.isFile()) {
                            try {
                                idValuePairs = parseSigningBlockEntries(readApkZipBuffer(file));
                            } catch (IOException e) {
                                e.printStackTrace();
                                idValuePairs = null;
                            } catch (ApkFormatException apkFormatException) {
                                System.out.println("APK : " + file.getAbsolutePath() + " not have apk signature block");
                                idValuePairs = null;
                            }
                        } else {
                            idValuePairs = null;
                        }
                        System.out.println("getByteBufferValueById , destApk " + file.getAbsolutePath() + " IdValueMap = " + idValuePairs);
                        if (idValuePairs != null) {
                            // The int literal is autoboxed to Integer, matching the keys put by
                            // parseSigningBlockEntries.
                            v2ChannelByteBuffer = idValuePairs.get(-2012129793);
                        } else {
                            v2ChannelByteBuffer = null;
                        }
                    } else {
                        v2ChannelByteBuffer = null;
                    }
                    System.out.println("getByteValueById , id = -2012129793 , value = " + v2ChannelByteBuffer);
                    if (v2ChannelByteBuffer != null) {
                        // Copies only the slice's visible bytes, from arrayOffset + position to
                        // arrayOffset + limit, not the whole shared array.
                        v2ChannelByteArr = Arrays.copyOfRange(v2ChannelByteBuffer.array(), v2ChannelByteBuffer.arrayOffset() + v2ChannelByteBuffer.position(), v2ChannelByteBuffer.arrayOffset() + v2ChannelByteBuffer.limit());
                    } else {
                        v2ChannelByteArr = null;
                    }
                } else {
                    v2ChannelByteArr = null;
                }
                try {
                    // An empty value counts as absent, so the ZIP comment is tried next.
                    if (v2ChannelByteArr != null && v2ChannelByteArr.length > 0) {
                        channelByV2 = new String(v2ChannelByteArr, "UTF-8");
                    } else {
                        channelByV2 = null;
                    }
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    unsupportedEncodingException.printStackTrace();
                    channelByV2 = null;
                }
            } else {
                channelByV2 = null;
            }

            Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + channelByV2);
            if (channelByV2 == null) {
                String apkSourceDir;
                try {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo != null) {
                        apkSourceDir = applicationInfo.sourceDir;
                    } else {
                        apkSourceDir = null;
                    }
                } catch (Throwable throwableObj) {
                    throwableObj.printStackTrace();
                    apkSourceDir = null;
                }

                File apkFile = new File(apkSourceDir);
                try {
                    // Any failure, including a missing marker or an empty length, leaves
                    // channelByV1 null.
                    channelByV1 = readZipCommentChannel(apkFile);
                } catch (Exception e1) {
                    System.out.println("APK : " + apkFile.getAbsolutePath() + " not have channel info from Zip Comment");
                }
                Log.i("ChannelReaderUtil", "getChannelByV1 , channel = " + channelByV1);
                channelByV2 = channelByV1;
            }

            cachedChannel = channelByV2;
        }
        return cachedChannel;
    }

    /**
     * Reads backwards from the end of the file: the last MAGIC.length bytes must equal
     * ZipConstants.MAGIC, the two bytes before them are a little-endian length, and that many
     * bytes before the length are the channel in UTF-8. Example: a tail of "abc", then 03 00, then
     * MAGIC gives len 3 and reads from fileLen - MAGIC.length - 2 - 3.
     */
    public static String readZipCommentChannel(File file) throws Exception {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long fileLen = randomAccessFile.length();
            byte[] buf = new byte[ZipConstants.MAGIC.length];
            randomAccessFile.seek(fileLen - ZipConstants.MAGIC.length);
            randomAccessFile.readFully(buf);
            if (!Arrays.equals(buf, ZipConstants.MAGIC)) {
                throw new Exception("zip v1 magic not found");
            } else {
                randomAccessFile.seek(fileLen - ZipConstants.MAGIC.length - 2L);
                buf = new byte[2];
                randomAccessFile.readFully(buf);
                // The length is a signed short, so values above 32767 read as negative and, like
                // 0, end in the not-found exception.
                short len = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
                if (len > 0) {
                    randomAccessFile.seek(fileLen - ZipConstants.MAGIC.length - 2L - len);
                    buf = new byte[len];
                    randomAccessFile.readFully(buf);
                    return new String(buf, "UTF-8");
                } else {
                    throw new Exception("zip channel info not found");
                }
            }
        } finally {
            // The file is closed on every path, including the exceptions thrown above.
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }
}
