/*
 * Keeps a list of ids for each category string, with no duplicates. getInstance creates one
 * registry per category on first use and stores it in a shared static table, and add and remove
 * edit that registry's list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of JIDs for a single category. One instance exists per category.
 */
public final class SubscriberRegistry {
    private Vector entries = new Vector();

    private static Hashtable instances = new Hashtable();

    private SubscriberRegistry() {
    }

    public static SubscriberRegistry getInstance(String category) {
        if (!instances.containsKey(category)) {
            instances.put(category, new SubscriberRegistry());
        }
        return (SubscriberRegistry) instances.get(category);
    }

    public final void remove(String id) {
        entries.removeElement(id);
    }

    public final void add(String id) {
        // Because add skips ids already present, a single removeElement call, which drops only the
        // first match, removes the id completely.
        if (!entries.contains(id)) {
            entries.addElement(id);
        }
    }
}
