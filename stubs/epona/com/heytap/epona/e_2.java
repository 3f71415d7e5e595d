// Stand-in for the IPC library's component registry (obfuscated name kept, not served): a(type)
// gives the provider and b(type) the component registered for a type.
package com.heytap.epona;

public interface e_2 {
    b_2 a(String type);

    Object b(String type);
}
