package cdnconfig;

/** The CDN degradation config request (the CDN hosts and their source hosts). */
public class CdnDegradeRequest {
}
