/*
 * Gson-mapped named section of items that serves as a SectionProxy. Sections sort, compare equal
 * and hash by name alone, so tag and items are ignored.
 */
package com.dorsario.lock.tslui.domain;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.tslui.adapter.SectionProxy;

import java.util.ArrayList;
import java.util.List;

public class SectionBean<T> implements SectionProxy<T>, Comparable<SectionBean<T>> {
    @SerializedName("Name")
    public String name;
    @SerializedName("DataList")
    public ArrayList<T> items;
    public Object tag;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public int compareTo(SectionBean<T> another) {
        // Natural order is the String order of names; a null name on either side throws
        // NullPointerException.
        return this.name.compareTo(another.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SectionBean<?> that = (SectionBean<?>) o;

        // Equality uses only name, matching compareTo and hashCode, so two sections with the same
        // name but different items collapse into one in a set or map.
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
