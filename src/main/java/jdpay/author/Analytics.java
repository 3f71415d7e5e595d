/*
 * Gives the SDK one shared event tracker, built lazily on the first getTracker call with a logger
 * configured with this SDK's name, build and version. EventTracker turns each tracking call into
 * one EventLogger call. trackOrder differs: it sends an order bundle, which updates the logger's
 * session sequence used by later events.
 */
package jdpay.author;

public class Analytics {

    private final EventTracker tracker;

    private Analytics() {
        EventLogger eventLogger = EventLogger.newBuilder()
                .setSdkName("jdpayauthor")
                .setSdkBuild("276")
                .setSdkVersion("3.00.04")
                .build();

        tracker = new EventTracker(eventLogger);
    }

    public static EventTracker getTracker() {
        return SingletonHolder.instance.tracker;
    }

    /**
     * Holder idiom: the JVM initializes this class once, on first access, so the singleton is
     * created lazily and only once, even under concurrent calls.
     */
    private static final class SingletonHolder {
        static final Analytics instance = new Analytics();
    }


    public static final class EventTracker {
        private final EventLogger logger;
        public EventTracker(EventLogger eventLogger) {
            this.logger = eventLogger;
        }

        public void track(String eventId) {
            logger.logMessage(eventId,"");
        }

        public void trackWithMessage(String eventId, String eventMessage){
            logger.logEvent(eventId,eventMessage);

        }


        public void trackException(String eventId,String message, Throwable throwable) {
            logger.logException(eventId,message,throwable);
            throwable.printStackTrace();
        }

        public void trackEvent(String eventId,String message){
            logger.logMessage(eventId,message);
        }
        public void trackOrder(String orderId,String merchant){
            ParamBundle event = logger.newEvent().put("orderId",orderId).put("merchant",merchant);
            logger.send(event);
        }
    }
}
