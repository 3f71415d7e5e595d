/*
 * Defines a class constructed from a crash reporter and a report configuration.
 */
package app.crash2;

import report.CrashReporter;
import report.ReportConfig;

/**
 * description crash config
 */
public class CrashReportConfig {

    public CrashReportConfig(CrashReporter crashSenderManager, ReportConfig config) {

    }
}
