/*
 * Holds a version string and an ordered list of named, dated items. The list reference is final
 * and starts empty, so callers add items to it rather than replacing it.
 */
package com.dorsario.lock.library.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TerminusKeyRecordEntity {
    public String version;

    public final List<Item> items = new ArrayList<>();

    @Override
    public String toString() {
        // Prints with the label "Data", and each item is shown through Item.toString.
        return "Data{" +
                "version='" + version + '\'' +
                ", items=" + items +
                '}';
    }

    public static class Item {

        public final String name;

        public final Date date;

        public Item(String name, Date date) {
            this.name = name;
            this.date = date;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "name='" + name + '\'' +
                    ", date=" + date +
                    '}';
        }
    }
}
