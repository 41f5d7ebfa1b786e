/*
 * Read-only view of a named, tagged group of list items.
 */
package com.dorsario.lock.tslui.adapter;

import java.util.List;

public interface SectionProxy<T> {
    String getName();

    List<T> getItems();

    Object getTag();
}
