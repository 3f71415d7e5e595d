// Stand-in for the account SDK's statistics hook (not served); the tree only passes it on.
package com.heytap.service.accountsdk;

public interface IStatistics {
}
