// Stand-in for the HLog SDK's upload answer (not served).
package hlog.upload;

public class ReportWrapper {
    private final int code;
    private final String message;
    private final String reportId;

    public ReportWrapper(int code, String message, String reportId) {
        this.code = code;
        this.message = message;
        this.reportId = reportId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReportId() {
        return reportId;
    }
}
