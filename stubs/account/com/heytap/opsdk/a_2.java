// Stand-in for the account agent of com.heytap.opsdk (obfuscated name kept as the tree uses it, not
// served): the same test account as AccountAgentWrapper.
package com.heytap.opsdk;

import com.heytap.usercenter.accountsdk.AccountAgentWrapper;

public class a_2 extends AccountAgentWrapper {
}
