/*
 * Stand-in for the JPush SDK's alias/tag result callback (cn.jpush.android.api.TagAliasCallback).
 * The push SDK is not served by any registry; this stand-in only carries the member the app uses.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success; any other value is an error code
     * @param alias        the alias that was set
     * @param tags         the tags that were set (may be null)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
