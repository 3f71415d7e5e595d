// Stand-in for the older account SDK's agent (com.heytap.opnearmesdk, not served): the same test
// account as AccountAgentWrapper.
package com.heytap.opnearmesdk;

import com.heytap.usercenter.accountsdk.AccountAgentWrapper;

public class OPNearMeAccountAgentWrapper extends AccountAgentWrapper {
}
