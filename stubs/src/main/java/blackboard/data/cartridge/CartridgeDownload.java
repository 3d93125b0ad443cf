// Stand-in for the host's pending cartridge download bean: a download session, its course and its status.
package blackboard.data.cartridge;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;

public class CartridgeDownload extends BbObject
{
    public static final class DownloadStatus extends BbEnum
    {
        private DownloadStatus(String name) { super(name); }

        public static final DownloadStatus Pending = new DownloadStatus("Pending");
        public static final DownloadStatus InProgress = new DownloadStatus("InProgress");
        public static final DownloadStatus ProcessingCartridge = new DownloadStatus("ProcessingCartridge");
        public static final DownloadStatus Complete = new DownloadStatus("Complete");
        public static final DownloadStatus FailedRetry = new DownloadStatus("FailedRetry");
        public static final DownloadStatus FailedDoNotRetry = new DownloadStatus("FailedDoNotRetry");
        public static final DownloadStatus FailedFatal = new DownloadStatus("FailedFatal");
    }

    public String getCartridgeSessionId() { return _bbAttributes.getString("CartridgeSessionId"); }
    public Id getCourseId() { return _bbAttributes.getSafeId("CourseId"); }
    public DownloadStatus getDownloadStatus() { return (DownloadStatus) _bbAttributes.getBbEnum("DownloadStatus"); }
    public void setDownloadStatus(DownloadStatus value) { _bbAttributes.setBbEnum("DownloadStatus", value); }
}
