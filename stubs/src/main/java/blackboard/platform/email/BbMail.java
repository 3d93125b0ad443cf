// Stand-in for the host's outgoing mail: send() writes the message, as an RFC 822 file, under <home>/mail/.
package blackboard.platform.email;

import blackboard.platform.config.ConfigurationServiceFactory;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

public class BbMail
{
    private final MimeMessage _message = new MimeMessage(Session.getInstance(new Properties()));

    BbMail()
    {
    }

    public void setFrom(InternetAddress from) throws MessagingException
    {
        _message.setFrom(from);
    }

    public void addTo(String address) throws MessagingException
    {
        _message.addRecipients(Message.RecipientType.TO, address);
    }

    public void setSubject(String subject) throws MessagingException
    {
        _message.setSubject(subject, "UTF-8");
    }

    public void setBody(String body) throws MessagingException
    {
        _message.setText(body, "UTF-8");
    }

    public void send() throws MessagingException, IOException
    {
        File dir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "mail");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".eml")))
        {
            _message.writeTo(out);
        }
    }
}
