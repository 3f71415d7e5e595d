// Stand-in for the QQ wallet open SDK's response listener (obfuscated name, not served).
package app.intent;

public interface b_2 {
    void a(uu.b_2 response);
}
