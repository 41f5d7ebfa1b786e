// Stand-in for JPush's alias/tag result callback (cn.jpush.android.api.TagAliasCallback).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 means the alias and tags were accepted. */
    void gotResult(int code, String alias, Set<String> tags);
}
