/*
 * Backs the MessageDB model with one row of the "class_MessageDB" table. Every getter and setter
 * reads or writes proxyState.row at a column index held in a MessageDBColumnInfo. A proxy takes
 * its realm, row, column info and construction flags from the context returned by
 * BaseRealm.objectContext.get(), so that context must be filled before a proxy is constructed;
 * copyOrUpdate fills it and then clears it. On the static side, initTable creates the table and
 * its link targets when absent, and validateTable checks an existing table against the 20 expected
 * fields and returns their column indices. copyOrUpdate copies a MessageDB, with its tags and
 * participants, into a realm.
 */
package app.tags;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.LinkView;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.log.RealmLog;

import app.storage.model.MessageDB;
import app.storage.model.ParticipantDB;
import app.storage.model.TagDB;
import app.tags.internal.ColumnInfo;
import app.tags.internal.ProxyObject;
import app.tags.internal.ProxyRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses MessageDB so that a row-backed proxy can be handed out wherever a MessageDB is
 * expected. Every overridden accessor ignores the superclass fields and goes to the row instead.
 * Each of the five list fields keeps its own cached RealmList, created on the first read.
 */
public class MessageDBProxy extends MessageDB implements ProxyObject, MessageDBInterface {
    static {
        // Names the 20 persisted fields in the same order that initTable adds columns and
        // MessageDBColumnInfo resolves indices. A field added to the model has to appear here, in
        // initTable, in validateTable (whose expected count is 20) and in the column info.
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("localMessageId");
        fieldNames.add("messageId");
        fieldNames.add("subject");
        fieldNames.add("date");
        fieldNames.add("threadId");
        fieldNames.add("snippet");
        fieldNames.add("unread");
        fieldNames.add("body");
        fieldNames.add("visibleBody");
        fieldNames.add("failToSend");
        fieldNames.add("tags");
        fieldNames.add("fromList");
        fieldNames.add("toList");
        fieldNames.add("ccList");
        fieldNames.add("bccList");
        fieldNames.add("fromListString");
        fieldNames.add("toListString");
        fieldNames.add("ccListString");
        fieldNames.add("bccListString");
        fieldNames.add("fileListString");
        Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices for this proxy's table, taken from the object context in initProxyState.
     * Every accessor passes one of these indices to the row, so a wrong instance here makes reads
     * and writes hit the wrong columns.
     */
    public MessageDBColumnInfo columnInfo;
    /**
     * Holds the realm, the row and the construction flags for this instance. It is null until
     * initProxyState runs, which is why every accessor checks it first.
     */
    public ProxyState proxyState;

    /**
     * Filled on the first getTags call and returned by every later call, so all callers share one
     * list over the tags link column. Nothing in this class resets it.
     */
    public RealmList<TagDB> tagsCache;
    /**
     * The four participant caches follow the tagsCache scheme, one per link column. The list
     * setters fetch a fresh LinkView from the row instead of using these fields, and they leave
     * the fields as they are.
     */
    public RealmList<ParticipantDB> fromListCache;
    public RealmList<ParticipantDB> toListCache;
    public RealmList<ParticipantDB> ccListCache;
    public RealmList<ParticipantDB> bccListCache;

    /**
     * Takes its state from the object context, so a proxy should be constructed only after realm,
     * row and columnInfo have been set there, as copyOrUpdate does. proxyState can already be
     * non-null here. If a MessageDB constructor calls an overridden setter, that call runs
     * initProxyState first, and because these fields have no initializers the value survives into
     * this body. Such early setter calls take the underConstruction branch whenever proxyState
     * reports it.
     */
    public MessageDBProxy() {
        if (proxyState == null) {
            initProxyState();
        }
        // finishConstruction runs last, after the superclass constructor and any setters it
        // invoked. The underConstruction checks in the setters depend on the state this call
        // leaves.
        proxyState.finishConstruction();
    }

    /**
     * Matches the literal used by initTable and validateTable: the model name with a class_
     * prefix.
     */
    public static String getTableName() {
        return "class_MessageDB";
    }

    @Override
    public ProxyState getProxyState() {
        return proxyState;
    }

    /**
     * Compares the identity of the stored row, not field values. Two proxies are equal when they
     * have exactly this class, the same realm file path, the same table name and the same row
     * index. Two proxies built separately over row 7 of the same file compare equal. A proxy with
     * identical fields in another file does not.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a plain MessageDB or any other
        // subclass is never equal to a proxy, even when the fields match.
        if (o == null || MessageDBProxy.class != o.getClass()) return false;

        MessageDBProxy aMessageDB = (MessageDBProxy)o;

        // The comparison is null-safe: two null paths count as equal, while one null and one
        // non-null path count as different.
        String path = proxyState.realm.configuration.path;
        String otherPath = aMessageDB.proxyState.realm.configuration.path;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        // Compared with the same null-safe pattern as the path; both values come from the row's
        // table.
        String tableName = proxyState.row.getTable().f();
        String otherTableName = aMessageDB.proxyState.row.getTable().f();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared as longs. A matching path and table with different indices
        // means two different rows.
        if (proxyState.row.getIndex() != aMessageDB.proxyState.row.getIndex()) return false;

        return true;
    }

    /**
     * Built from the same three inputs that equals compares, so equal proxies hash alike. It uses
     * a 17 seed and a 31 multiplier, and a null path or table name contributes 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().f();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XORing its high half onto its low half. Row 5
        // gives 5. Row 4294967297 (high half 1, low half 1) XORs to 4294967296, which the int cast
        // turns into 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Returns fixed text for an object that RealmValidator rejects, before any getter runs, so
        // no column is read from it.
        if (!RealmValidator.isValid(this)) return "Invalid object";
        // The output has the form MessageDB = [{localMessageId:1},{messageId:...},...]. Null
        // strings print as the word null, so a null subject and the text "null" look the same.
        StringBuilder stringBuilder = new StringBuilder("MessageDB = [");
        stringBuilder.append("{localMessageId:");
        stringBuilder.append(getLocalMessageId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageId:");
        stringBuilder.append(getMessageId() != null ? getMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subject:");
        stringBuilder.append(getSubject() != null ? getSubject() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{date:");
        stringBuilder.append(getDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{threadId:");
        stringBuilder.append(getThreadId() != null ? getThreadId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{snippet:");
        stringBuilder.append(getSnippet() != null ? getSnippet() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unread:");
        stringBuilder.append(isUnread());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{body:");
        stringBuilder.append(getBody() != null ? getBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{visibleBody:");
        stringBuilder.append(getVisibleBody() != null ? getVisibleBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{failToSend:");
        stringBuilder.append(isFailToSend());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tags:");
        // List fields print only their size, for example RealmList<TagDB>[3]. Calling getTags here
        // also creates tagsCache if it was still null, and the same holds for the four participant
        // getters below.
        stringBuilder.append("RealmList<TagDB>[").append(getTags().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fromList:");
        stringBuilder.append("RealmList<ParticipantDB>[").append(getFromList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{toList:");
        stringBuilder.append("RealmList<ParticipantDB>[").append(getToList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ccList:");
        stringBuilder.append("RealmList<ParticipantDB>[").append(getCcList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bccList:");
        stringBuilder.append("RealmList<ParticipantDB>[").append(getBccList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fromListString:");
        stringBuilder.append(getFromListString() != null ? getFromListString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{toListString:");
        stringBuilder.append(getToListString() != null ? getToListString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ccListString:");
        stringBuilder.append(getCcListString() != null ? getCcListString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bccListString:");
        stringBuilder.append(getBccListString() != null ? getBccListString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileListString:");
        stringBuilder.append(getFileListString() != null ? getFileListString() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Reads realm, row, column info and the two construction flags from the current object
     * context. The cast to MessageDBColumnInfo assumes the context was filled for this class; a
     * context holding column info of another class fails here with ClassCastException.
     */
    public final void initProxyState() {
        BaseRealm.ObjectContext context = (BaseRealm.ObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (MessageDBColumnInfo) context.columnInfo;
        this.proxyState = new ProxyState<MessageDB>(MessageDB.class, this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // acceptDefaultValue and excludedFields matter only to setters that take the
        // underConstruction branch. copyOrUpdate sets them to false and an empty list.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludedFields = context.excludedFields;
    }

    /**
     * Reads the primary key column. This class has no setter for it; copyOrUpdate passes the key
     * to createObjectInternal when a row is made.
     */
    @Override
    public long getLocalMessageId() {
        if (proxyState == null) {
            initProxyState();
        }
        // Every getter follows the same order: lazy state setup, the realm's checkIfValid, then
        // one row read at the field's column index. Only the index and the row method change from
        // getter to getter.
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.localMessageIdIndex);
    }

    @Override
    public String getMessageId() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.messageIdIndex);
    }

    /**
     * Has two write paths. While proxyState reports underConstruction, the value is dropped unless
     * acceptDefaultValue is set; otherwise it goes to the table's a method by column and row
     * index, and null takes the overload without a value argument. After construction the realm is
     * checked and the row's setNull or setString is used.
     */
    @Override
    public void setMessageId(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            // With acceptDefaultValue false, as in copyOrUpdate's update path, a value assigned
            // while the model constructor runs is not written to the row at all.
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.messageIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.messageIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        // null is sent to setNull, so the column is cleared rather than given a string; only a
        // non-null value reaches setString.
        if (value == null) {
            proxyState.row.setNull(columnInfo.messageIdIndex);
            return;
        }
        proxyState.row.setString(columnInfo.messageIdIndex, value);
    }

    @Override
    public String getSubject() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.subjectIndex);
    }

    @Override
    public void setSubject(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        // Uses the same branch order as setMessageId. The construction state is examined before
        // the realm check, so writes made during construction never call checkIfValid.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.subjectIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.subjectIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.subjectIndex);
            return;
        }
        proxyState.row.setString(columnInfo.subjectIndex, value);
    }

    @Override
    public long getDate() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.dateIndex);
    }

    /**
     * A primitive long has no null case, so both paths pass the value straight through. During
     * construction the long reaches the table's a method with the same trailing true as the string
     * setters.
     */
    @Override
    public void setDate(long value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            row.getTable().a(columnInfo.dateIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        // Outside construction this is the only write. The date is stored exactly as given; this
        // class does no unit conversion.
        proxyState.row.setLong(columnInfo.dateIndex, value);
    }

    @Override
    public String getThreadId() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.threadIdIndex);
    }

    @Override
    public void setThreadId(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            // During construction, null goes to the three-argument table call. Any other value,
            // the empty string included, goes to the four-argument one.
            if (value == null) {
                row.getTable().a(columnInfo.threadIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.threadIdIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.threadIdIndex);
            return;
        }
        proxyState.row.setString(columnInfo.threadIdIndex, value);
    }

    @Override
    public String getSnippet() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.snippetIndex);
    }

    @Override
    public void setSnippet(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.snippetIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.snippetIndex, row.getIndex(), value, true);
            return;
        }
        // Nothing here limits the length or content of the snippet; whatever string the caller
        // passes is stored.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.snippetIndex);
            return;
        }
        proxyState.row.setString(columnInfo.snippetIndex, value);
    }

    @Override
    public boolean isUnread() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.unreadIndex);
    }

    @Override
    public void setUnread(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            // Same method name as the other construction-time writes. The Java compiler picks the
            // boolean overload from the value's static type.
            row.getTable().a(columnInfo.unreadIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.unreadIndex, value);
    }

    @Override
    public String getBody() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.bodyIndex);
    }

    @Override
    public void setBody(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.bodyIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.bodyIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        // Clearing works by passing null, which sets the column to null rather than to an empty
        // string.
        if (value == null) {
            proxyState.row.setNull(columnInfo.bodyIndex);
            return;
        }
        proxyState.row.setString(columnInfo.bodyIndex, value);
    }

    @Override
    public String getVisibleBody() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.visibleBodyIndex);
    }

    @Override
    public void setVisibleBody(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            // Kept in a column separate from body. This setter neither reads nor changes body.
            if (value == null) {
                row.getTable().a(columnInfo.visibleBodyIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.visibleBodyIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.visibleBodyIndex);
            return;
        }
        proxyState.row.setString(columnInfo.visibleBodyIndex, value);
    }

    @Override
    public boolean isFailToSend() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.failToSendIndex);
    }

    @Override
    public void setFailToSend(boolean value) {
        if (proxyState == null) {
            initProxyState();
        }
        // Like setUnread, this is a primitive with no null branch, so false is written as a value,
        // never as a cleared column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            row.getTable().a(columnInfo.failToSendIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.failToSendIndex, value);
    }

    /**
     * Builds the list once from the row's LinkView at tagsIndex plus the realm, then returns the
     * same object on later calls. There is no setTags in this class, so copyOrUpdate fills tags by
     * adding to this list.
     */
    @Override
    public RealmList<TagDB> getTags() {
        if (proxyState == null) {
            initProxyState();
        }
        // checkIfValid runs even when the cached list is returned, so every call goes through the
        // realm check.
        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (tagsCache != null) {
            return tagsCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.tagsIndex);
            tagsCache = new RealmList<TagDB>(TagDB.class, linkView, proxyState.realm);
            return tagsCache;
        }
    }

    /**
     * Uses the same caching as getTags, over the fromList link column. This is the list that
     * copyOrUpdate clears and refills in its update path.
     */
    @Override
    public RealmList<ParticipantDB> getFromList() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (fromListCache != null) {
            return fromListCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.fromListIndex);
            fromListCache = new RealmList<ParticipantDB>(ParticipantDB.class, linkView, proxyState.realm);
            return fromListCache;
        }
    }

    /**
     * Replaces the sender links with the elements of the given list. During construction it does
     * nothing unless acceptDefaultValue is set and fromList is not in excludedFields. An unmanaged
     * list is first rebuilt so that each unmanaged item is replaced by its copyToRealm result. The
     * write below then runs in both modes, because the construction branch does not return after
     * the copy step.
     */
    @Override
    public void setFromList(RealmList<ParticipantDB> value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            if (proxyState.excludedFields.contains("fromList")) {
                return;
            }
            // unmanaged elements are copied into the realm first
            if (value != null && !value.isManaged()) {
                // Example: an unmanaged list [managed A, plain B, null] becomes [A, copyToRealm
                // result of B, null]. The null survives this step and is rejected in the loop
                // below.
                RealmContext realm = (RealmContext) (proxyState.realm);
                RealmList<ParticipantDB> original = value;
                value = new RealmList<ParticipantDB>();
                for (ParticipantDB item : original) {
                    // Items that are already proxies are kept as they are, even when they belong
                    // to another realm. The realm check in the loop below decides on those.
                    if (item != null && !(item instanceof ProxyObject)) {
                        value.addItem(realm.copyToRealm(item));
                    } else {
                        value.addItem(item);
                    }
                }
            }
        }
        // Unlike in the scalar setters, this realm check also runs for writes made during
        // construction.
        proxyState.realm.checkIfValid();
        LinkView links = proxyState.row.getLinkList(columnInfo.fromListIndex);
        // d is called on the link list before the null test. A null value therefore still reaches
        // this call and then returns without any n calls.
        links.d();
        if (value == null) {
            return;
        }
        // Each element is checked and passed to n in list order. An element that fails throws
        // IllegalArgumentException after the earlier elements have already been passed to n.
        for (Object element : value) {
            RealmModel linkedObject = (RealmModel) element;
            // Rejects nulls, plain objects that are not proxies, and proxies that RealmValidator
            // reports as invalid.
            if (!(linkedObject instanceof ProxyObject) || !RealmValidator.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            ProxyObject proxy = (ProxyObject) linkedObject;
            // Compares realm instances by reference, so a proxy from another realm instance fails
            // here even when it refers to the same file.
            if (proxy.getProxyState().realm != proxyState.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the element's row index is passed to the link list, not the object itself.
            links.n(proxy.getProxyState().row.getIndex());
        }
    }

    /**
     * Lazily cached like getFromList, over the toList link column.
     */
    @Override
    public RealmList<ParticipantDB> getToList() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (toListCache != null) {
            return toListCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.toListIndex);
            toListCache = new RealmList<ParticipantDB>(ParticipantDB.class, linkView, proxyState.realm);
            return toListCache;
        }
    }

    @Override
    public void setToList(RealmList<ParticipantDB> value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            // Skipped during construction when excludedFields names toList. The check is a plain
            // string match against the field name used in the static field list.
            if (proxyState.excludedFields.contains("toList")) {
                return;
            }
            // unmanaged elements are copied into the realm first
            if (value != null && !value.isManaged()) {
                // Uses the same copy step as setFromList. Only items that are neither null nor
                // proxies are passed to copyToRealm, each one once.
                RealmContext realm = (RealmContext) (proxyState.realm);
                RealmList<ParticipantDB> original = value;
                value = new RealmList<ParticipantDB>();
                for (ParticipantDB item : original) {
                    if (item != null && !(item instanceof ProxyObject)) {
                        value.addItem(realm.copyToRealm(item));
                    } else {
                        value.addItem(item);
                    }
                }
            }
        }
        proxyState.realm.checkIfValid();
        LinkView links = proxyState.row.getLinkList(columnInfo.toListIndex);
        // Same ordering as setFromList: d runs first, and a null value returns right after it.
        links.d();
        if (value == null) {
            return;
        }
        for (Object element : value) {
            RealmModel linkedObject = (RealmModel) element;
            if (!(linkedObject instanceof ProxyObject) || !RealmValidator.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            ProxyObject proxy = (ProxyObject) linkedObject;
            // A participant proxy from another realm instance is refused here, even if the copy
            // step above kept it.
            if (proxy.getProxyState().realm != proxyState.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.n(proxy.getProxyState().row.getIndex());
        }
    }

    /**
     * Lazily cached over the ccList link column; the first call fixes which RealmList object every
     * later call returns.
     */
    @Override
    public RealmList<ParticipantDB> getCcList() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (ccListCache != null) {
            return ccListCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.ccListIndex);
            ccListCache = new RealmList<ParticipantDB>(ParticipantDB.class, linkView, proxyState.realm);
            return ccListCache;
        }
    }

    @Override
    public void setCcList(RealmList<ParticipantDB> value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            // An excluded ccList means a value passed during construction is ignored completely:
            // no copy is made and the link list is left alone.
            if (proxyState.excludedFields.contains("ccList")) {
                return;
            }
            // unmanaged elements are copied into the realm first
            if (value != null && !value.isManaged()) {
                RealmContext realm = (RealmContext) (proxyState.realm);
                RealmList<ParticipantDB> original = value;
                value = new RealmList<ParticipantDB>();
                for (ParticipantDB item : original) {
                    if (item != null && !(item instanceof ProxyObject)) {
                        value.addItem(realm.copyToRealm(item));
                    } else {
                        value.addItem(item);
                    }
                }
            }
        }
        proxyState.realm.checkIfValid();
        LinkView links = proxyState.row.getLinkList(columnInfo.ccListIndex);
        // The link list is fetched from the row on every call, so this write does not go through
        // ccListCache.
        links.d();
        if (value == null) {
            return;
        }
        for (Object element : value) {
            RealmModel linkedObject = (RealmModel) element;
            if (!(linkedObject instanceof ProxyObject) || !RealmValidator.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            ProxyObject proxy = (ProxyObject) linkedObject;
            if (proxy.getProxyState().realm != proxyState.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.n(proxy.getProxyState().row.getIndex());
        }
    }

    /**
     * Lazily cached over the bccList link column, like the other three participant lists.
     */
    @Override
    public RealmList<ParticipantDB> getBccList() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        // use the cached value if available
        if (bccListCache != null) {
            return bccListCache;
        } else {
            LinkView linkView = proxyState.row.getLinkList(columnInfo.bccListIndex);
            bccListCache = new RealmList<ParticipantDB>(ParticipantDB.class, linkView, proxyState.realm);
            return bccListCache;
        }
    }

    @Override
    public void setBccList(RealmList<ParticipantDB> value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            // Same guard pair as the other list setters: acceptDefaultValue first, then the
            // excludedFields name bccList.
            if (proxyState.excludedFields.contains("bccList")) {
                return;
            }
            // unmanaged elements are copied into the realm first
            if (value != null && !value.isManaged()) {
                RealmContext realm = (RealmContext) (proxyState.realm);
                RealmList<ParticipantDB> original = value;
                value = new RealmList<ParticipantDB>();
                for (ParticipantDB item : original) {
                    if (item != null && !(item instanceof ProxyObject)) {
                        value.addItem(realm.copyToRealm(item));
                    } else {
                        value.addItem(item);
                    }
                }
            }
        }
        proxyState.realm.checkIfValid();
        LinkView links = proxyState.row.getLinkList(columnInfo.bccListIndex);
        // A null value reaches this call and then returns, leaving no n calls for this column.
        links.d();
        if (value == null) {
            return;
        }
        for (Object element : value) {
            RealmModel linkedObject = (RealmModel) element;
            if (!(linkedObject instanceof ProxyObject) || !RealmValidator.isValid(linkedObject)) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            ProxyObject proxy = (ProxyObject) linkedObject;
            if (proxy.getProxyState().realm != proxyState.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.n(proxy.getProxyState().row.getIndex());
        }
    }

    /**
     * A string column stored separately from the fromList links. No code here derives one from the
     * other, so copyOrUpdate copies both.
     */
    @Override
    public String getFromListString() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.fromListStringIndex);
    }

    @Override
    public void setFromListString(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            // A null sender string during construction takes the value-less table call, the same
            // as the other string setters.
            if (value == null) {
                row.getTable().a(columnInfo.fromListStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.fromListStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.fromListStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.fromListStringIndex, value);
    }

    /**
     * Read from its own column, independent of the toList links; it returns null when the column
     * holds null.
     */
    @Override
    public String getToListString() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.toListStringIndex);
    }

    @Override
    public void setToListString(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            // During construction, the null and non-null cases go to different table overloads;
            // after construction, to setNull or setString.
            if (value == null) {
                row.getTable().a(columnInfo.toListStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.toListStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.toListStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.toListStringIndex, value);
    }

    /**
     * Same pattern as the other list strings, over ccListStringIndex.
     */
    @Override
    public String getCcListString() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.ccListStringIndex);
    }

    @Override
    public void setCcListString(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        // The construction branch returns early in all cases, so no realm check happens for writes
        // made during construction.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.ccListStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.ccListStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.ccListStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.ccListStringIndex, value);
    }

    /**
     * Reads the bcc string column; it is independent of the bccList links and of bccListCache.
     */
    @Override
    public String getBccListString() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.bccListStringIndex);
    }

    @Override
    public void setBccListString(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.bccListStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.bccListStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        // null clears the column after construction instead of being passed to setString.
        if (value == null) {
            proxyState.row.setNull(columnInfo.bccListStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.bccListStringIndex, value);
    }

    /**
     * The last of the 20 columns in field order. It is read like any other nullable string.
     */
    @Override
    public String getFileListString() {
        if (proxyState == null) {
            initProxyState();
        }
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.fileListStringIndex);
    }

    @Override
    public void setFileListString(String value) {
        if (proxyState == null) {
            initProxyState();
        }
        // The same two-mode write used by every string setter in this class, over
        // fileListStringIndex.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final ProxyRow row = proxyState.row;
            if (value == null) {
                row.getTable().a(columnInfo.fileListStringIndex, row.getIndex(), true);
                return;
            }
            row.getTable().a(columnInfo.fileListStringIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.fileListStringIndex);
            return;
        }
        proxyState.row.setString(columnInfo.fileListStringIndex, value);
    }

    /**
     * Returns the MessageDB table and creates it only when the realm has no class_MessageDB table.
     * An existing table is returned without any check of its columns; validateTable does that
     * checking. New columns are added in the static field list's order: scalar columns, the tag
     * link column and the four participant link columns, then the five string columns.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_MessageDB")) {
            Table table = sharedRealm.b("class_MessageDB");
            table.a(RealmFieldType.INTEGER, "localMessageId", false);
            table.a(RealmFieldType.STRING, "messageId", true);
            table.a(RealmFieldType.STRING, "subject", true);
            table.a(RealmFieldType.INTEGER, "date", false);
            table.a(RealmFieldType.STRING, "threadId", true);
            table.a(RealmFieldType.STRING, "snippet", true);
            table.a(RealmFieldType.BOOLEAN, "unread", false);
            table.a(RealmFieldType.STRING, "body", true);
            table.a(RealmFieldType.STRING, "visibleBody", true);
            table.a(RealmFieldType.BOOLEAN, "failToSend", false);
            // A link column names its target table, so TagDBProxy.initTable runs first when
            // class_TagDB is missing.
            if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_TagDB")) {
                TagDBProxy.initTable(sharedRealm);
            }
            table.a(RealmFieldType.LIST, "tags", sharedRealm.b("class_TagDB"));
            // The same existence check is repeated before each of the four participant link
            // columns, all of which target class_ParticipantDB.
            if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
                ParticipantDBProxy.initTable(sharedRealm);
            }
            table.a(RealmFieldType.LIST, "fromList", sharedRealm.b("class_ParticipantDB"));
            if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
                ParticipantDBProxy.initTable(sharedRealm);
            }
            table.a(RealmFieldType.LIST, "toList", sharedRealm.b("class_ParticipantDB"));
            if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
                ParticipantDBProxy.initTable(sharedRealm);
            }
            table.a(RealmFieldType.LIST, "ccList", sharedRealm.b("class_ParticipantDB"));
            if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
                ParticipantDBProxy.initTable(sharedRealm);
            }
            table.a(RealmFieldType.LIST, "bccList", sharedRealm.b("class_ParticipantDB"));
            table.a(RealmFieldType.STRING, "fromListString", true);
            table.a(RealmFieldType.STRING, "toListString", true);
            table.a(RealmFieldType.STRING, "ccListString", true);
            table.a(RealmFieldType.STRING, "bccListString", true);
            table.a(RealmFieldType.STRING, "fileListString", true);
            // The last two calls both name localMessageId, the field that validateTable later
            // requires to be the table's primary key and indexed. They come after every column
            // exists.
            table.c(table.a("localMessageId"));
            table.b("localMessageId");
            return table;
        }
        // For an existing table this call is the whole result: no columns are added and none are
        // checked.
        return sharedRealm.b("class_MessageDB");
    }

    /**
     * Checks an existing class_MessageDB table against this model and returns its column indices.
     * Any mismatch throws a RealmMigrationNeededException carrying the realm path, apart from one
     * IllegalStateException for the primary key. The column count is checked first. Each field is
     * then checked by name in the static list's order: presence, type, and then nullability for
     * scalars or the target table for lists.
     */
    public static MessageDBColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_MessageDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "The 'MessageDB' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_MessageDB");
        final long columnCount = table.e();
        // Fewer than 20 columns always fails. More than 20 fails unless allowExtraColumns is set,
        // in which case the count is only logged. With 22 columns and allowExtraColumns true,
        // validation continues, and the two extra columns are never looked up by name.
        if (columnCount != 20) {
            if (columnCount < 20) {
                throw new RealmMigrationNeededException(sharedRealm.c.path, "Field count is less than expected - expected 20 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 20 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.c.path, "Field count is more than expected - expected 20 but was " + columnCount);
            }
        }
        HashMap<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a map keyed by e(i), with a(i) as the value, for every column index from 0 to
        // columnCount - 1. The checks below look it up by field name and compare the value with
        // RealmFieldType constants.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.e(i), table.a(i));
        }
        // The column info is built before the per-field checks, so the index lookup happens even
        // for a table that then fails one of them.
        final MessageDBColumnInfo columnInfo = new MessageDBColumnInfo(sharedRealm.c.path, table);

        if (!columnTypes.containsKey("localMessageId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'localMessageId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("localMessageId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'long' for field 'localMessageId' in existing Realm file.");
        }
        // The primary key gets checks beyond presence and type. This one throws
        // IllegalStateException; the next two compare g() with the localMessageId column and test
        // h on that column.
        if (table.i(columnInfo.localMessageIdIndex) && table.d(columnInfo.localMessageIdIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'localMessageId'. Either maintain the same type for primary key field 'localMessageId', or remove the object with null value before migration.");
        }
        if (table.g() != table.a("localMessageId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Primary key not defined for field 'localMessageId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.h(table.a("localMessageId"))) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Index not defined for field 'localMessageId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        // Per-field checks run in field order and stop at the first failure, so the exception
        // reports only one problem even when several fields differ.
        if (!columnTypes.containsKey("messageId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'messageId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("messageId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'messageId' in existing Realm file.");
        }
        if (!table.i(columnInfo.messageIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'messageId' is required. Either set @Required to field 'messageId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("subject")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'subject' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("subject") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'subject' in existing Realm file.");
        }
        if (!table.i(columnInfo.subjectIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'subject' is required. Either set @Required to field 'subject' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("date")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'date' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("date") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'long' for field 'date' in existing Realm file.");
        }
        // For the primitive fields date, unread and failToSend, the i test is the reverse of the
        // string case: a true result throws here, while for the string fields a false result
        // throws.
        if (table.i(columnInfo.dateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'date' does support null values in the existing Realm file. Use corresponding boxed type for field 'date' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("threadId")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'threadId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("threadId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'threadId' in existing Realm file.");
        }
        if (!table.i(columnInfo.threadIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'threadId' is required. Either set @Required to field 'threadId' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("snippet")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'snippet' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("snippet") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'snippet' in existing Realm file.");
        }
        if (!table.i(columnInfo.snippetIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'snippet' is required. Either set @Required to field 'snippet' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("unread")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'unread' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unread") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'boolean' for field 'unread' in existing Realm file.");
        }
        if (table.i(columnInfo.unreadIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'unread' does support null values in the existing Realm file. Use corresponding boxed type for field 'unread' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("body")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'body' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("body") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'body' in existing Realm file.");
        }
        if (!table.i(columnInfo.bodyIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'body' is required. Either set @Required to field 'body' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("visibleBody")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'visibleBody' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("visibleBody") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'visibleBody' in existing Realm file.");
        }
        if (!table.i(columnInfo.visibleBodyIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'visibleBody' is required. Either set @Required to field 'visibleBody' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("failToSend")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'failToSend' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("failToSend") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'boolean' for field 'failToSend' in existing Realm file.");
        }
        if (table.i(columnInfo.failToSendIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'failToSend' does support null values in the existing Realm file. Use corresponding boxed type for field 'failToSend' or migrate using RealmObjectSchema.setNullable().");
        }

        // List fields are checked for presence, LIST type and the presence of the target table.
        // Then the column's f(index) is compared with the target table through a. Their messages
        // carry no migration advice, unlike the scalar ones.
        if (!columnTypes.containsKey("tags")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'tags'");
        }
        if (columnTypes.get("tags") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'TagDB' for field 'tags'");
        }
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_TagDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing class 'class_TagDB' for field 'tags'");
        }
        Table tagTable = sharedRealm.b("class_TagDB");
        if (!table.f(columnInfo.tagsIndex).a(tagTable)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid RealmList type for field 'tags': '" + table.f(columnInfo.tagsIndex).f() + "' expected - was '" + tagTable.f() + "'");
        }

        if (!columnTypes.containsKey("fromList")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'fromList'");
        }
        if (columnTypes.get("fromList") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'ParticipantDB' for field 'fromList'");
        }
        // Each participant list repeats the check for class_ParticipantDB, so a missing table is
        // reported against fromList, the first list checked.
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing class 'class_ParticipantDB' for field 'fromList'");
        }
        Table fromListTable = sharedRealm.b("class_ParticipantDB");
        if (!table.f(columnInfo.fromListIndex).a(fromListTable)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid RealmList type for field 'fromList': '" + table.f(columnInfo.fromListIndex).f() + "' expected - was '" + fromListTable.f() + "'");
        }

        if (!columnTypes.containsKey("toList")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'toList'");
        }
        if (columnTypes.get("toList") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'ParticipantDB' for field 'toList'");
        }
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing class 'class_ParticipantDB' for field 'toList'");
        }
        Table toListTable = sharedRealm.b("class_ParticipantDB");
        if (!table.f(columnInfo.toListIndex).a(toListTable)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid RealmList type for field 'toList': '" + table.f(columnInfo.toListIndex).f() + "' expected - was '" + toListTable.f() + "'");
        }

        if (!columnTypes.containsKey("ccList")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'ccList'");
        }
        if (columnTypes.get("ccList") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'ParticipantDB' for field 'ccList'");
        }
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing class 'class_ParticipantDB' for field 'ccList'");
        }
        Table ccListTable = sharedRealm.b("class_ParticipantDB");
        if (!table.f(columnInfo.ccListIndex).a(ccListTable)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid RealmList type for field 'ccList': '" + table.f(columnInfo.ccListIndex).f() + "' expected - was '" + ccListTable.f() + "'");
        }

        if (!columnTypes.containsKey("bccList")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'bccList'");
        }
        if (columnTypes.get("bccList") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'ParticipantDB' for field 'bccList'");
        }
        if (!SharedRealm.nativeHasTable(sharedRealm.b_3, "class_ParticipantDB")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing class 'class_ParticipantDB' for field 'bccList'");
        }
        Table bccListTable = sharedRealm.b("class_ParticipantDB");
        // The bccList comparison is the last link check; the five string fields follow with the
        // same three steps as the other strings.
        if (!table.f(columnInfo.bccListIndex).a(bccListTable)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid RealmList type for field 'bccList': '" + table.f(columnInfo.bccListIndex).f() + "' expected - was '" + bccListTable.f() + "'");
        }

        if (!columnTypes.containsKey("fromListString")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'fromListString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("fromListString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'fromListString' in existing Realm file.");
        }
        if (!table.i(columnInfo.fromListStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'fromListString' is required. Either set @Required to field 'fromListString' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("toListString")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'toListString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("toListString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'toListString' in existing Realm file.");
        }
        if (!table.i(columnInfo.toListStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'toListString' is required. Either set @Required to field 'toListString' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("ccListString")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'ccListString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ccListString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'ccListString' in existing Realm file.");
        }
        if (!table.i(columnInfo.ccListStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'ccListString' is required. Either set @Required to field 'ccListString' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("bccListString")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'bccListString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("bccListString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'bccListString' in existing Realm file.");
        }
        if (!table.i(columnInfo.bccListStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'bccListString' is required. Either set @Required to field 'bccListString' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("fileListString")) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Missing field 'fileListString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("fileListString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Invalid type 'String' for field 'fileListString' in existing Realm file.");
        }
        if (!table.i(columnInfo.fileListStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.c.path, "Field 'fileListString' is required. Either set @Required to field 'fileListString' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every one of the 20 fields passed its checks.
        return columnInfo;
    }

    /**
     * Copies a MessageDB, and with it its tags and participants, into the given realm and returns
     * the managed result. Objects already managed by a realm with the same path come back
     * unchanged, and objects already in the cache map come back as their earlier copy. With update
     * set, a row whose localMessageId matches is overwritten in place. Otherwise, or when no row
     * matches, a new row is created with that key.
     */
    public static MessageDB copyOrUpdate(RealmContext realm, MessageDB object, boolean update, Map<RealmModel, ProxyObject> cache) {
        // A proxy from a realm with another threadId is refused before anything else is read from
        // it.
        if (object instanceof ProxyObject && ((ProxyObject) object).getProxyState().realm != null && ((ProxyObject) object).getProxyState().realm.threadId != realm.threadId)
        {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The same file path means the object is already stored where it would be copied, so it is
        // returned as is, with no field compared or written.
        if (object instanceof ProxyObject && ((ProxyObject) object).getProxyState().realm != null && ((ProxyObject) object).getProxyState().realm.configuration.path.equals(realm.configuration.path))
        {
            return object;
        }
        final BaseRealm.ObjectContext objectContext = (BaseRealm.ObjectContext) BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies for the whole copy, so an object
        // reachable twice, such as one participant in both toList and ccList, is copied once.
        ProxyObject cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MessageDB) cachedRealmObject;
        }
        MessageDBProxy aMessageDB = null;
        boolean canUpdate;
        // When update is false the lookup is skipped, canUpdate stays false and the create path
        // below runs.
        if (update) {
            Table table = realm.schema.getTable(MessageDB.class);
            long pkColumnIndex = table.g();
            // Looks up the row through the primary key column using the source's localMessageId;
            // -1 means no row holds that key. Example: with update true and key 42 stored, the
            // proxy wraps that row. With no 42 stored, canUpdate becomes false and a new row is
            // created below.
            long rowIndex = table.b(pkColumnIndex, object.getLocalMessageId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.g(rowIndex);
                    ColumnInfo columnInfo = realm.schema.getColumnInfo(MessageDB.class);
                    // acceptDefaultValue false and an empty excludedFields list mean that setters
                    // called by the MessageDB constructor while this proxy is built do not
                    // overwrite the existing row.
                    List<String> excludedFields = Collections.emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludedFields = excludedFields;
                    aMessageDB = new MessageDBProxy();
                    // Cached before any field is copied, so nested copies that reach the same
                    // source object get this proxy instead of a second row.
                    cache.put(object, aMessageDB);
                } finally {
                    // Cleared in finally so the context holds nothing from this row once
                    // construction ends, even if the constructor throws. The next proxy built
                    // needs the context filled again.
                    objectContext.clear();
                }
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }

        // canUpdate is true only when update was requested and a row was found, which is the only
        // case in which aMessageDB is non-null.
        if (canUpdate) {
            // Every field except the key is overwritten, nulls included, because the setters turn
            // null into setNull.
            aMessageDB.setMessageId(object.getMessageId());
            aMessageDB.setSubject(object.getSubject());
            aMessageDB.setDate(object.getDate());
            aMessageDB.setThreadId(object.getThreadId());
            aMessageDB.setSnippet(object.getSnippet());
            aMessageDB.setUnread(object.isUnread());
            aMessageDB.setBody(object.getBody());
            aMessageDB.setVisibleBody(object.getVisibleBody());
            aMessageDB.setFailToSend(object.isFailToSend());

            RealmList<TagDB> tagsList = object.getTags();
            RealmList<TagDB> tagsRealmList = aMessageDB.getTags();
            // Lists are replaced, not merged: a stored message with three tags, updated from a
            // source with two, ends with those two.
            tagsRealmList.clear();
            if (tagsList != null) {
                for (int i = 0; i < tagsList.size(); i++) {
                    // A tag already copied during this call is reused from the cache. Any other
                    // tag is passed on to TagDBProxy.copyOrUpdate with update true.
                    TagDB tagsItem = (TagDB) cache.get((TagDB) tagsList.get(i));
                    if (tagsItem != null) {
                        tagsRealmList.addItem(tagsItem);
                    } else {
                        tagsRealmList.addItem(TagDBProxy.copyOrUpdate(realm, (TagDB) tagsList.get(i), true, cache));
                    }
                }
            }

            RealmList<ParticipantDB> fromListList = object.getFromList();
            RealmList<ParticipantDB> fromListRealmList = aMessageDB.getFromList();
            // The sender list is cleared and refilled like tags; participants go through
            // ParticipantDBProxy.copyOrUpdate with the same cache, so one participant shared by
            // several lists is copied once.
            fromListRealmList.clear();
            if (fromListList != null) {
                for (int i = 0; i < fromListList.size(); i++) {
                    ParticipantDB fromListItem = (ParticipantDB) cache.get((ParticipantDB) fromListList.get(i));
                    if (fromListItem != null) {
                        fromListRealmList.addItem(fromListItem);
                    } else {
                        fromListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) fromListList.get(i), true, cache));
                    }
                }
            }

            RealmList<ParticipantDB> toListList = object.getToList();
            RealmList<ParticipantDB> toListRealmList = aMessageDB.getToList();
            toListRealmList.clear();
            if (toListList != null) {
                for (int i = 0; i < toListList.size(); i++) {
                    ParticipantDB toListItem = (ParticipantDB) cache.get((ParticipantDB) toListList.get(i));
                    if (toListItem != null) {
                        toListRealmList.addItem(toListItem);
                    } else {
                        toListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) toListList.get(i), true, cache));
                    }
                }
            }

            RealmList<ParticipantDB> ccListList = object.getCcList();
            RealmList<ParticipantDB> ccListRealmList = aMessageDB.getCcList();
            // A null source list still leaves the stored list cleared, because clear runs before
            // the null test.
            ccListRealmList.clear();
            if (ccListList != null) {
                for (int i = 0; i < ccListList.size(); i++) {
                    ParticipantDB ccListItem = (ParticipantDB) cache.get((ParticipantDB) ccListList.get(i));
                    if (ccListItem != null) {
                        ccListRealmList.addItem(ccListItem);
                    } else {
                        ccListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) ccListList.get(i), true, cache));
                    }
                }
            }

            RealmList<ParticipantDB> bccListList = object.getBccList();
            RealmList<ParticipantDB> bccListRealmList = aMessageDB.getBccList();
            bccListRealmList.clear();
            if (bccListList != null) {
                for (int i = 0; i < bccListList.size(); i++) {
                    ParticipantDB bccListItem = (ParticipantDB) cache.get((ParticipantDB) bccListList.get(i));
                    if (bccListItem != null) {
                        bccListRealmList.addItem(bccListItem);
                    } else {
                        bccListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) bccListList.get(i), true, cache));
                    }
                }
            }

            // The string forms of the participant lists are written after the list links and
            // separately from them.
            aMessageDB.setFromListString(object.getFromListString());
            aMessageDB.setToListString(object.getToListString());
            aMessageDB.setCcListString(object.getCcListString());
            aMessageDB.setBccListString(object.getBccListString());
            aMessageDB.setFileListString(object.getFileListString());
            return aMessageDB;
        }

        // Reached when update is false or no row matched; the cache is consulted again before
        // anything is created.
        ProxyObject cachedCopy = cache.get(object);
        MessageDB realmObject;
        if (cachedCopy != null) {
            realmObject = (MessageDB) cachedCopy;
        } else {
            // Creates the row with localMessageId as its key, so no key setter is called on the
            // new object. The false and the empty list fill the remaining arguments of
            // createObjectInternal.
            realmObject = realm.createObjectInternal(MessageDB.class, Long.valueOf(object.getLocalMessageId()), false, Collections.<String>emptyList());
            // Cached right after creation, before any field or list is copied, for the same reason
            // as in the update branch.
            cache.put(object, (ProxyObject) realmObject);
            realmObject.setMessageId(object.getMessageId());
            realmObject.setSubject(object.getSubject());
            realmObject.setDate(object.getDate());
            realmObject.setThreadId(object.getThreadId());
            realmObject.setSnippet(object.getSnippet());
            realmObject.setUnread(object.isUnread());
            realmObject.setBody(object.getBody());
            realmObject.setVisibleBody(object.getVisibleBody());
            realmObject.setFailToSend(object.isFailToSend());

            RealmList<TagDB> tagsList = object.getTags();
            // Items are only appended here, with no clear step as in the update branch. A null
            // source list leaves the column untouched.
            if (tagsList != null) {
                RealmList<TagDB> tagsRealmList = realmObject.getTags();
                for (int i = 0; i < tagsList.size(); i++) {
                    TagDB tagsItem = (TagDB) cache.get((TagDB) tagsList.get(i));
                    if (tagsItem != null) {
                        tagsRealmList.addItem(tagsItem);
                    } else {
                        // The caller's update flag is passed on here. With update false, nested
                        // tags are copied without update. With update true but no matching message
                        // row, they are passed on with update true.
                        tagsRealmList.addItem(TagDBProxy.copyOrUpdate(realm, (TagDB) tagsList.get(i), update, cache));
                    }
                }
            }

            RealmList<ParticipantDB> fromListList = object.getFromList();
            if (fromListList != null) {
                RealmList<ParticipantDB> fromListRealmList = realmObject.getFromList();
                for (int i = 0; i < fromListList.size(); i++) {
                    ParticipantDB fromListItem = (ParticipantDB) cache.get((ParticipantDB) fromListList.get(i));
                    if (fromListItem != null) {
                        fromListRealmList.addItem(fromListItem);
                    } else {
                        fromListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) fromListList.get(i), update, cache));
                    }
                }
            }

            RealmList<ParticipantDB> toListList = object.getToList();
            if (toListList != null) {
                RealmList<ParticipantDB> toListRealmList = realmObject.getToList();
                for (int i = 0; i < toListList.size(); i++) {
                    ParticipantDB toListItem = (ParticipantDB) cache.get((ParticipantDB) toListList.get(i));
                    if (toListItem != null) {
                        toListRealmList.addItem(toListItem);
                    } else {
                        toListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) toListList.get(i), update, cache));
                    }
                }
            }

            RealmList<ParticipantDB> ccListList = object.getCcList();
            if (ccListList != null) {
                RealmList<ParticipantDB> ccListRealmList = realmObject.getCcList();
                for (int i = 0; i < ccListList.size(); i++) {
                    ParticipantDB ccListItem = (ParticipantDB) cache.get((ParticipantDB) ccListList.get(i));
                    if (ccListItem != null) {
                        ccListRealmList.addItem(ccListItem);
                    } else {
                        ccListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) ccListList.get(i), update, cache));
                    }
                }
            }

            RealmList<ParticipantDB> bccListList = object.getBccList();
            if (bccListList != null) {
                RealmList<ParticipantDB> bccListRealmList = realmObject.getBccList();
                for (int i = 0; i < bccListList.size(); i++) {
                    ParticipantDB bccListItem = (ParticipantDB) cache.get((ParticipantDB) bccListList.get(i));
                    if (bccListItem != null) {
                        bccListRealmList.addItem(bccListItem);
                    } else {
                        bccListRealmList.addItem(ParticipantDBProxy.copyOrUpdate(realm, (ParticipantDB) bccListList.get(i), update, cache));
                    }
                }
            }

            // The five list strings are copied last, as in the update branch.
            realmObject.setFromListString(object.getFromListString());
            realmObject.setToListString(object.getToListString());
            realmObject.setCcListString(object.getCcListString());
            realmObject.setBccListString(object.getBccListString());
            realmObject.setFileListString(object.getFileListString());
        }
        // The newly created copy, or the copy already in the cache.
        return realmObject;
    }

    /**
     * Holds one column index per persisted field, each filled from the table by name, plus the
     * name-to-index map stored in indicesMap. Accessors read these indices on every call, so they
     * have to match the table that the row belongs to.
     */
    public static final class MessageDBColumnInfo extends ColumnInfo
            implements Cloneable {

        public long localMessageIdIndex;
        public long messageIdIndex;
        public long subjectIndex;
        public long dateIndex;
        public long threadIdIndex;
        public long snippetIndex;
        public long unreadIndex;
        public long bodyIndex;
        public long visibleBodyIndex;
        public long failToSendIndex;
        public long tagsIndex;
        public long fromListIndex;
        public long toListIndex;
        public long ccListIndex;
        public long bccListIndex;
        public long fromListStringIndex;
        public long toListStringIndex;
        public long ccListStringIndex;
        public long bccListStringIndex;
        public long fileListStringIndex;

        public MessageDBColumnInfo(String schemaName, Table table) {
            // The capacity of 20 equals the field count. Each line assigns an index field and
            // records the same index under that field's name.
            final HashMap<String, Long> indicesMap = new HashMap<String, Long>(20);
            indicesMap.put("localMessageId", this.localMessageIdIndex = getColumnIndex(schemaName, table, "MessageDB", "localMessageId"));
            indicesMap.put("messageId", this.messageIdIndex = getColumnIndex(schemaName, table, "MessageDB", "messageId"));
            indicesMap.put("subject", this.subjectIndex = getColumnIndex(schemaName, table, "MessageDB", "subject"));
            indicesMap.put("date", this.dateIndex = getColumnIndex(schemaName, table, "MessageDB", "date"));
            indicesMap.put("threadId", this.threadIdIndex = getColumnIndex(schemaName, table, "MessageDB", "threadId"));
            indicesMap.put("snippet", this.snippetIndex = getColumnIndex(schemaName, table, "MessageDB", "snippet"));
            indicesMap.put("unread", this.unreadIndex = getColumnIndex(schemaName, table, "MessageDB", "unread"));
            indicesMap.put("body", this.bodyIndex = getColumnIndex(schemaName, table, "MessageDB", "body"));
            indicesMap.put("visibleBody", this.visibleBodyIndex = getColumnIndex(schemaName, table, "MessageDB", "visibleBody"));
            indicesMap.put("failToSend", this.failToSendIndex = getColumnIndex(schemaName, table, "MessageDB", "failToSend"));
            indicesMap.put("tags", this.tagsIndex = getColumnIndex(schemaName, table, "MessageDB", "tags"));
            indicesMap.put("fromList", this.fromListIndex = getColumnIndex(schemaName, table, "MessageDB", "fromList"));
            indicesMap.put("toList", this.toListIndex = getColumnIndex(schemaName, table, "MessageDB", "toList"));
            indicesMap.put("ccList", this.ccListIndex = getColumnIndex(schemaName, table, "MessageDB", "ccList"));
            indicesMap.put("bccList", this.bccListIndex = getColumnIndex(schemaName, table, "MessageDB", "bccList"));
            indicesMap.put("fromListString", this.fromListStringIndex = getColumnIndex(schemaName, table, "MessageDB", "fromListString"));
            indicesMap.put("toListString", this.toListStringIndex = getColumnIndex(schemaName, table, "MessageDB", "toListString"));
            indicesMap.put("ccListString", this.ccListStringIndex = getColumnIndex(schemaName, table, "MessageDB", "ccListString"));
            indicesMap.put("bccListString", this.bccListStringIndex = getColumnIndex(schemaName, table, "MessageDB", "bccListString"));
            indicesMap.put("fileListString", this.fileListStringIndex = getColumnIndex(schemaName, table, "MessageDB", "fileListString"));

            this.indicesMap = indicesMap;
        }

        /**
         * Copies every index from another instance of this class and shares its indicesMap
         * reference instead of copying the map. A ColumnInfo of any other class fails the cast
         * with ClassCastException.
         */
        @Override
        public final void copyFrom(ColumnInfo src) {
            final MessageDBColumnInfo other = (MessageDBColumnInfo) src;
            this.localMessageIdIndex = other.localMessageIdIndex;
            this.messageIdIndex = other.messageIdIndex;
            this.subjectIndex = other.subjectIndex;
            this.dateIndex = other.dateIndex;
            this.threadIdIndex = other.threadIdIndex;
            this.snippetIndex = other.snippetIndex;
            this.unreadIndex = other.unreadIndex;
            this.bodyIndex = other.bodyIndex;
            this.visibleBodyIndex = other.visibleBodyIndex;
            this.failToSendIndex = other.failToSendIndex;
            this.tagsIndex = other.tagsIndex;
            this.fromListIndex = other.fromListIndex;
            this.toListIndex = other.toListIndex;
            this.ccListIndex = other.ccListIndex;
            this.bccListIndex = other.bccListIndex;
            this.fromListStringIndex = other.fromListStringIndex;
            this.toListStringIndex = other.toListStringIndex;
            this.ccListStringIndex = other.ccListStringIndex;
            this.bccListStringIndex = other.bccListStringIndex;
            this.fileListStringIndex = other.fileListStringIndex;

            this.indicesMap = other.indicesMap;
        }

        /**
         * Delegates to the superclass clone and narrows the result to this class.
         */
        @Override
        public ColumnInfo clone() {
            return (MessageDBColumnInfo) super.clone();
        }

    }
}
