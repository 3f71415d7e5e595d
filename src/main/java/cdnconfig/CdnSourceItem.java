package cdnconfig;

/** One CDN host and the source host a failed page falls back to. */
public class CdnSourceItem {
    private String name;
    private String source;
    private String cdn;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getCdn() { return cdn; }
    public void setCdn(String cdn) { this.cdn = cdn; }

    @Override
    public String toString() { return "CdnSourceItem{name=" + name + ", source=" + source + ", cdn=" + cdn + "}"; }
}
