// Stand-in for the QQ wallet open SDK's pay response (obfuscated name, not served).
package vu;

public class c_2 extends uu.b_2 {
}
