// Stand-in for the HLog SDK's upload client types (not served).
package hlog.upload;

public class ReportClient {
    public interface ReportCallback {
        void onReportSuccess(ReportWrapper wrapper);

        void onReportFailure(String errorMsg, ReportBody reportBody);
    }

    public static class ReportBody {
        public final String reason;

        public ReportBody(String reason) {
            this.reason = reason;
        }
    }
}
