// Stand-in for the host's cartridge download manager: records a pending download for a download key.
package blackboard.platform.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.Id;
import blackboard.persist.cartridge.CartridgeDownloadDAO;

public class CartridgeDownloadManager
{
    private static final CartridgeDownloadManager INSTANCE = new CartridgeDownloadManager();

    public static CartridgeDownloadManager getInstance()
    {
        return INSTANCE;
    }

    public void importCartridge(String sessionId, Id courseId)
    {
        CartridgeDownload download = new CartridgeDownload();
        download.getBbAttributes().setString("CartridgeSessionId", sessionId);
        download.getBbAttributes().setId("CourseId", courseId);
        download.setDownloadStatus(CartridgeDownload.DownloadStatus.Pending);
        CartridgeDownloadDAO.getInstance().persist(download);
    }
}
