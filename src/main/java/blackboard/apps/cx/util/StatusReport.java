/*
 * Builds a timing report for a finished operation and writes it through the control's logging. log
 * reads the operation name and the statistics from the control. It formats the total time and each
 * component's positive time with a two-decimal number format and pads each component name with
 * dots. The report goes out as one raw Info message, after a completion status message.
 */
package blackboard.apps.cx.util;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.event.Component;
import blackboard.apps.cx.event.ComponentEnum;
import blackboard.apps.cx.event.StatisticsEventHandler;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.PlatformUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Logs a report of the operation's timing statistics.
 */
public final class StatusReport {
    /**
     * The control so we can query for statistics.
     */
    private CxControl _cxControl = null;

    /**
     * Constructor
     * @param cxControl the controller we use to access statistics.
     */
    private StatusReport(CxControl cxControl)
    {
        _cxControl = cxControl;
    }
     /**
     * Returns a new instance.
     *
     * @param  cxControl   the controller used to access statistics.
     * @return the new instance.
     */
    public static StatusReport getInstance(CxControl cxControl)
    {
        return new StatusReport(cxControl);
    }

    /**
     * Log status
     */
    public void log()
    {
        BbResourceBundle bundle = CxUtil.getBundle();
        boolean bAddedIntro = false;
        NumberFormat f; // Used to format doubles
        DecimalFormat df; // same as above.
        // Uses the number format of the platform's current locale when it is a DecimalFormat, so
        // separators follow that locale; otherwise the fallback built on the next line keeps the
        // same pattern with the JVM default locale's symbols.
        f  = NumberFormat.getInstance(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
        df = new DecimalFormat("###,##0.00");
        if (f instanceof DecimalFormat)
        {
            df = (DecimalFormat) f;
            df.setDecimalSeparatorAlwaysShown(true);
            // The pattern groups thousands and always shows exactly two decimals, e.g. 1234.5
            // becomes 1,234.50 where the locale groups with commas and uses a period.
            df.applyPattern("###,##0.00");
        }
        StringBuilder status = new StringBuilder();
        StringBuilder pad = new StringBuilder("........................................");
        String strOperation = _cxControl.getCxConfig().getOperation().toFieldName().toLowerCase();
        StatisticsEventHandler.Statistics stats = _cxControl.getStatistics();
        Object[] totalTimeArg = {df.format(stats.getTime(ComponentEnum.Total))};
        String totalTimeMsg = bundle.getString("status.report.total.time",totalTimeArg);
        status.append(totalTimeMsg).append(PlatformUtil.EOL());
        for (Component component : stats.getIndividualComponents())
        {
            double time = stats.getTime(component);
            // Components with no recorded time (zero or less) are left out of the report.
            if (time > 0.0)
            {
                if (!bAddedIntro)
                    bAddedIntro = true;
                StringBuilder strBuf = new StringBuilder(PlatformUtil.EOL());
                StringBuilder secondVar = new StringBuilder();
                String componentName = component.getDisplayName();
                int nLength = componentName.length();
                // Dots fill the name out to 40 characters: a 25-character name gets 15 dots, then
                // a space and the time; names of 40 or more characters get no dots.
                if ( nLength < 40 )
                    secondVar.append(pad.substring(0,40 - nLength));
                secondVar.append(" ").append(df.format(time));
                String[] sectionArgs = {componentName,secondVar.toString()};
                strBuf.append(bundle.getString("status.report.component.time",sectionArgs));
                status.append(strBuf.toString());
            }
        }
        // The completion status goes out before the report body, which is logged as one Info
        // message whose first line is the total time.
        _cxControl.logStatus("status.report.op.completed",strOperation);
        _cxControl.logRaw(CxControl.LogLevel.Info,status.toString());
    }
}
