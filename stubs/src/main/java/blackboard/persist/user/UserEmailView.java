// Stand-in for the host's e-mail view of a user: the user's e-mail address for mailing.
package blackboard.persist.user;

import blackboard.data.user.User;

public class UserEmailView
{
    private final User _user;

    public UserEmailView(User user)
    {
        _user = user;
    }

    public String getEmailAddress()
    {
        return _user.getEmailAddress();
    }
}
