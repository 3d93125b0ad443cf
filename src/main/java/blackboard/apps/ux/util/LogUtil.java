package blackboard.apps.ux.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
   private String fileName = null;
   private OutputStreamWriter osw = null;
   /**
    * SimpleDateFormat is not thread-safe; this instance is shared by every call on the object.
    */
   private final SimpleDateFormat SIMPLE_DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   public LogUtil (String logFileName) {
      this.fileName = logFileName;
      try {
         // Opens in append mode, so each run adds to the existing file rather than replacing it;
         // if opening fails, osw stays null and later log or closeLog calls do nothing.
         osw = new OutputStreamWriter(new FileOutputStream(fileName, true));
         osw.write("ML Import Starts at " + SIMPLE_DF.format(new Date()) + "\r\n");
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }
   }
   public void log (String logMsg) {
      if (osw == null) {
         return;
      }
      try {
         // Lines end in CRLF regardless of platform; no flush here, so text may stay buffered
         // until closeLog.
         osw.write(SIMPLE_DF.format(new Date()) + " " + logMsg + "\r\n");
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }
   }
   public void closeLog () {
      if (osw == null) {
         return;
      }
      try {
         osw.close();
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }
   }
}
