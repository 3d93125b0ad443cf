package blackboard.apps.cx.util;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.data.BbAttributes;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * This is a helper class for the impex code to persist and
 * read objects to and from external files in a CSV-like
 * format. This does not necessarily mean the system files
 * are temporary or holding physical row/column data.
 *
 */
public class CxPersistUtil {
    /**
     * Each record is wrapped in start and end markers. The reader finds the end of a record by a
     * line that ends with the end marker.
     */
    private static final String ARCHIVE_DESC_START = "<ARCHIVEDESC>";
    private static final String ARCHIVE_DESC_END = "</ARCHIVEDESC>";
    private static final String ARCHIVE_EVENT_START = "<ARCHIVEEVENT>";
    private static final String ARCHIVE_EVENT_END = "</ARCHIVEEVENT>";
    private static final String TRACKING_EVENT_START = "<TRACKINGEVENT>";
    private static final String TRACKING_EVENT_END = "</TRACKINGEVENT>";

    /**
     * Fields inside a record are split on this exact sequence. Nothing escapes it, so a field
     * value containing it would turn into extra tokens on read.
     */
    private static final String VALUE_SEPARATOR = "|+%=|";

    /**
     * Writes the supplied object to the writer. The object
     * is formatted as a single record of values separated by
     * VALUE_SEPARATOR.
     * If you call this followed by writeArchiveEventsToWriter
     * the two sets of data can be persisted to the same
     * file and later read back in by the corresponding
     * readXXXFromReader methods as long as the targetContainer
     * is the same for the objects.
     *
     * @param obj The ArchiveDescriptor
     * @param writer The writer
     * @throws IOException If anything goes wrong with the file IO
     */
    public static final void writeArchiveDescToWriter(CollabArchiveDescriptor obj, BufferedWriter writer) throws IOException {
        // The fields are written in this order: title, create date, end date, availability, size,
        // session id. readArchiveDescFromReader reads them back in the same order, so both methods
        // must change together.
        StringBuilder strBuf = new StringBuilder();

        strBuf.append(ARCHIVE_DESC_START);
        strBuf.append(obj.getTitle());
        strBuf.append(VALUE_SEPARATOR);
        strBuf.append(XmlUtil.formatDate(obj.getCreateDate()));
        strBuf.append(VALUE_SEPARATOR);
        strBuf.append(XmlUtil.formatDate(obj.getEndDate()));
        strBuf.append(VALUE_SEPARATOR);
        strBuf.append(String.valueOf(obj.getIsAvailable()));
        strBuf.append(VALUE_SEPARATOR);
        strBuf.append(obj.getFileSizeBytes());
        strBuf.append(VALUE_SEPARATOR);
        strBuf.append(obj.getCollabSessionId().toExternalString());
        strBuf.append(ARCHIVE_DESC_END);
        writer.write(strBuf.toString());
        // A title may itself contain line breaks, so one record can span several lines. readUntil
        // joins them back together.
        writer.newLine();
    }


    /**
     * Writes the contents of the supplied list of
     * ArchiveEvents to the specified writer. Each event
     * is written as a record of values separated by
     * VALUE_SEPARATOR.
     *
     * @param list The list of ArchiveEvents
     * @param writer The writer to write to
     * @throws IOException If anything goes wrong with the file IO
     */
    public static final void writeArchiveEventsToWriter(List<ArchiveEvent> list, BufferedWriter writer) throws IOException {


        ArchiveEvent obj = null;
        for (Iterator<ArchiveEvent> itr = list.iterator(); itr.hasNext();) {
            obj = itr.next();

            BbAttributes bbAtt = obj.getBbAttributes();

            StringBuilder strBuf = new StringBuilder();

            // Field order is type, timestamp, source user, target user, event id, parent event id,
            // text. It must stay in step with readArchiveEventsFromReader.
            strBuf.append(ARCHIVE_EVENT_START);
            strBuf.append(XmlUtil.writeBbEnum(obj.getEventType()));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(XmlUtil.formatDate(bbAtt.getCalendar("Timestamp")));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getSourceUserId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(bbAtt.getSafeId("TargetUserId").toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(Integer.toString(obj.getEventId()));
            strBuf.append(VALUE_SEPARATOR);
            // The parent event id is written as a number. On read, a value of -1 is turned back
            // into a null attribute.
            strBuf.append(Integer.toString(bbAtt.getSafeInteger("ParentEventId").intValue()));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(bbAtt.getSafeString("TextArg"));
            strBuf.append(ARCHIVE_EVENT_END);
            writer.write(strBuf.toString());

            writer.newLine();
        }
    }

    /**
     * Reads a single ArchiveDescription from the supplied
     * reader. The object is formatted as a single
     * explicit object description.
     *
     * @param reader The reader to read
     * @param targetContainer The target Context
     * @return An ArchiveDescriptor
     * @throws Exception If anything goes wrong with the file IO
     */
    public static final CollabArchiveDescriptor readArchiveDescFromReader(BufferedReader reader, Container targetContainer) throws Exception {


        String str = readUntil(reader, ARCHIVE_DESC_END);

        // Strips the start and end markers, leaving only the separated field values.
        str = str.substring(ARCHIVE_DESC_START.length(), str.length() - ARCHIVE_DESC_END.length());

        MyStringTokenizer tok = new MyStringTokenizer(str, VALUE_SEPARATOR);

        CollabArchiveDescriptor obj = new CollabArchiveDescriptor();

        obj.setTitle(tok.nextToken());
        // Each parse is given the object's current value as its fallback, so a field that cannot
        // be parsed keeps its default.
        obj.setCreateDate(XmlUtil.parseDate(tok.nextToken(), obj.getCreateDate()));
        obj.setEndDate(XmlUtil.parseDate(tok.nextToken(), obj.getEndDate()));
        obj.setIsAvailable(XmlUtil.parseBoolean(tok.nextToken(), obj.getIsAvailable()));
        obj.setFileSizeBytes(XmlUtil.parseInteger(tok.nextToken(), obj.getFileSizeBytes()));
        // Ids are resolved against the target container, so they map into the destination rather
        // than the source.
        obj.setCollabSessionId(XmlUtil.parseId(targetContainer, CollabSession.DATA_TYPE, tok.nextToken()));

        return obj;
    }

    /**
     * Reads zero or more ArchiveEvents from the supplied
     * reader, reading until the reader's end. Each record
     * in the reader should be a list of values separated
     * by VALUE_SEPARATOR.
     *
     * @param reader The reader to read
     * @param targetContext The target Context
     * @return A list of ArchiveEvents
     * @throws Exception If anything goes wrong with the file IO
     */
    public static final List<ArchiveEvent> readArchiveEventsFromReader(BufferedReader reader, Container targetContext) throws Exception {
        String str = null;
        List<ArchiveEvent> list = new ArrayList<ArchiveEvent>();

        ArchiveEvent obj = null;
        // Records are read until readUntil returns null, which happens only once the reader has
        // nothing left. An empty reader therefore yields an empty list.
        while ((str = readUntil(reader, ARCHIVE_EVENT_END)) != null) {

            str = str.substring(ARCHIVE_EVENT_START.length(), str.length() - ARCHIVE_EVENT_END.length());
            MyStringTokenizer tok = new MyStringTokenizer(str, VALUE_SEPARATOR);
            obj = new ArchiveEvent();
            BbAttributes bbAtt = obj.getBbAttributes();

            // An event type that cannot be parsed falls back to CHAT.
            obj.setEventType((ArchiveEvent.Type) XmlUtil.parseBbEnum(tok.nextToken(), ArchiveEvent.Type.class, ArchiveEvent.Type.CHAT));
            bbAtt.setCalendar("Timestamp", XmlUtil.parseDate(tok.nextToken(),
                    Calendar.getInstance()));

            obj.setSourceUserId(XmlUtil.parseId(targetContext, User.DATA_TYPE, tok.nextToken()));
            bbAtt.setId("TargetUserId", XmlUtil.parseId(targetContext, User.DATA_TYPE, tok.nextToken()));
            obj.setEventId(XmlUtil.parseInteger(tok.nextToken(), obj.getEventId()));

            // An event id of -1 marks an absent id, and the attribute is cleared to null.
            if (obj.getEventId() == -1)
            {
              bbAtt.setInteger("EventId", null);
            }

            // When no parent event id can be parsed, it defaults to -1, and the check below then
            // stores it as null.
            bbAtt.setInteger("ParentEventId", XmlUtil.parseInteger(tok.nextToken(), -1));
            if (bbAtt.getSafeInteger("ParentEventId").intValue() == -1)
            {
              bbAtt.setInteger("ParentEventId", null);
            }
            bbAtt.setString("TextArg", tok.nextToken());

            list.add(obj);
        }
        return list;
    }
    public static final void writeTrackingEventsToWriter(List<TrackingEvent> list, BufferedWriter writer) throws IOException {
        TrackingEvent obj = null;
        for (Iterator<TrackingEvent> itr = list.iterator(); itr.hasNext();) {
            obj = itr.next();
            StringBuilder strBuf = new StringBuilder();

            // Field order is type, data, user, course, content, forum, group, handle, messages,
            // status, session, timestamp. It must match readTrackingEventsFromReader.
            strBuf.append(TRACKING_EVENT_START);
            strBuf.append(XmlUtil.writeBbEnum(obj.getType()));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getData());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getUserId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getCourseId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getContentId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getForumId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getGroupId().toExternalString());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getInternalHandle());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(obj.getMessages() == null ? "" : obj.getMessages());
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(XmlUtil.writeBbEnum(obj.getStatus()));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(Integer.toString(obj.getSessionId()));
            strBuf.append(VALUE_SEPARATOR);
            strBuf.append(XmlUtil.formatDate(obj.getTimestamp()));
            strBuf.append(TRACKING_EVENT_END);
            writer.write(strBuf.toString());

            writer.newLine();
        }
    }

    public static final List<TrackingEvent> readTrackingEventsFromReader(BufferedReader reader, Container targetContainer) throws Exception {
        String str = null;
        List<TrackingEvent> list = new ArrayList<TrackingEvent>();

        TrackingEvent obj = null;
        while ((str = readUntil(reader, TRACKING_EVENT_END)) != null) {
            str = str.substring(TRACKING_EVENT_START.length(), str.length() - TRACKING_EVENT_END.length());
            MyStringTokenizer tok = new MyStringTokenizer(str, VALUE_SEPARATOR);
            obj = new TrackingEvent();
            // An unknown tracking type becomes null. An unknown status falls back to SUCCESS.
            obj.setType((TrackingEvent.Type) XmlUtil.parseBbEnum(tok.nextToken(), TrackingEvent.Type.class, null));
            obj.setData(tok.nextToken());
            obj.setUserId(XmlUtil.parseId(targetContainer, User.DATA_TYPE, tok.nextToken()));
            obj.setCourseId(XmlUtil.parseId(targetContainer, Course.DATA_TYPE, tok.nextToken()));
            obj.setContentId(XmlUtil.parseId(targetContainer, Content.DATA_TYPE, tok.nextToken()));
            obj.setForumId(XmlUtil.parseId(targetContainer, Forum.DATA_TYPE, tok.nextToken()));
            obj.setGroupId(XmlUtil.parseId(targetContainer, Group.DATA_TYPE, tok.nextToken()));
            obj.setInternalHandle(tok.nextToken());
            String token = tok.nextToken();
            // An empty messages field is read back as null rather than as an empty string.
            obj.setMessages(StringUtil.isEmpty(token) ? null : token);
            obj.setStatus((TrackingEvent.Status) XmlUtil
                    .parseBbEnum(tok.nextToken(), TrackingEvent.Status.class, TrackingEvent.Status.SUCCESS));
            obj.setSessionId(XmlUtil.parseInteger(tok.nextToken(), obj.getSessionId()));

            // A session id of -1 marks it as absent, so the attribute is cleared.
            if (obj.getSessionId() == -1) {
                obj.getBbAttributes().setInteger("SessionId", null);
            }
            obj.setTimestamp(XmlUtil.parseDate(tok.nextToken(), Calendar.getInstance()));
            list.add(obj);
        }
        return list;
    }

    /**
     * Joins lines with "\n" until one ends with strTerm, and returns the whole record including
     * its markers. At end of input it returns whatever text was read, even if no terminator was
     * found. It returns null only when nothing was read.
     */
    private static String readUntil(BufferedReader reader, String strTerm) throws IOException {
        String str = null;
        StringBuilder strBuf = new StringBuilder();

        while ((str = reader.readLine()) != null) {
            strBuf.append(str);

            // The terminator counts only at the end of a line, so the same text appearing in the
            // middle of a line does not end the record.
            if (str.endsWith(strTerm)) {
                break;
            }
            // Puts back the line break that readLine removed, so a value spanning several lines is
            // restored intact.
            strBuf.append("\n");
        }
        if (strBuf.length() == 0)
        {
            return null;
        }
        return strBuf.toString();
    }
}
