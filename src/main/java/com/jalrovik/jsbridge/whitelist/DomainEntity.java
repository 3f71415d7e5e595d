/*
 * Data holder for one domain entry of the list in WhiteListEntity: its name, business, an inside
 * flag and its JS method entries. @Keep stops shrinking tools from removing or renaming the class
 * and its members. toString prints every field, including the nested method list.
 */
package com.jalrovik.jsbridge.whitelist;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DomainEntity {
    private String business;
    /**
     * The flag is kept as text; nothing here parses or checks its value.
     */
    private String isInside;
    private List<JSMethodEntity> methods;
    private String name;

    public String getBusiness() {
        return business;
    }

    public String getIsInside() {
        return isInside;
    }

    public List<JSMethodEntity> getMethods() {
        return methods;
    }

    public String getName() {
        return name;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setIsInside(String isInside) {
        this.isInside = isInside;
    }

    public void setMethods(List<JSMethodEntity> methods) {
        this.methods = methods;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "DomainEntity{" +
                "name='" + name + '\'' +
                ", business='" + business + '\'' +
                ", isInside='" + isInside + '\'' +
                ", methods=" + methods +
                '}';
    }
}
