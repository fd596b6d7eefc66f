/*
 * Sorts keys of the owner's idCounts map from highest to lowest count, looking both counts up in
 * that shared map on every comparison; equal counts compare as 0.
 */
package net.briletix.angryhippo.components.openuuid;

import java.util.Comparator;

class SharedIdComparator implements Comparator {
    final OpenUuidChecker owner;

    SharedIdComparator(OpenUuidChecker owner) {
        this.owner = owner;
    }

    // Orders entries by descending count.
    @Override
    public int compare(Object obj, Object obj2) {
        return ((Integer) owner.idCounts.get(obj)).intValue() < ((Integer) owner.idCounts.get(obj2)).intValue() ? 1
                : owner.idCounts.get(obj).equals(owner.idCounts.get(obj2)) ? 0 : -1;
    }
}
