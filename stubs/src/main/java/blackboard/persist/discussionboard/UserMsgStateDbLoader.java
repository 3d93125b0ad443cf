// Stand-in for the host's user message state loader over the stand-in store: the states of the messages in a
// course's forums, found through conference, forum and message.
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.ResultSetDataList;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMsgStateDbLoader extends GenericDbLoader<UserMsgState>
{
    public UserMsgStateDbLoader()
    {
        super(UserMsgState.class);
    }

    /** The states of messages in the course conference's forums. */
    public DataList<UserMsgState> loadByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadByConferences(Collections.singletonList(new ConferenceDbLoader().loadByCourseId(courseId, con)), con);
    }

    /** The states of messages in the forums of the course's conference and of its groups' conferences. */
    public DataList<UserMsgState> loadAllByCourseId(Id courseId, Connection con) throws PersistenceException
    {
        return loadByConferences(new ConferenceDbLoader().loadAllByCourseId(courseId, con), con);
    }

    private DataList<UserMsgState> loadByConferences(List<Conference> conferences, Connection con) throws PersistenceException
    {
        Set<Id> forumIds = new HashSet<>();
        for (Conference conf : conferences)
        {
            for (Forum forum : new ForumDbLoader().loadByConferenceId(conf.getId(), con))
            {
                forumIds.add(forum.getId());
            }
        }
        Set<Id> messageIds = new HashSet<>();
        for (Message m : new MessageDbLoader().loadAll(con))
        {
            if (forumIds.contains(m.getForumId()))
            {
                messageIds.add(m.getId());
            }
        }
        return new ResultSetDataList<>(loadWhere(state -> messageIds.contains(state.getMsgMainId()), con));
    }
}
