/*
 * Data holder wrapping the list of DomainEntity entries, kept by @Keep from shrinking and
 * renaming, with a toString that prints the nested entries.
 */
package com.jalrovik.jsbridge.whitelist;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WhiteListEntity {
    private List<DomainEntity> list;

    public List<DomainEntity> getList() {
        return list;
    }

    public void setList(List<DomainEntity> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "WhiteListEntity{" +
                "list=" + list +
                '}';
    }
}
