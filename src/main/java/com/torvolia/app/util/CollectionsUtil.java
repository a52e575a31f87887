/*
 * Scrambles a puzzle's node list: random swaps move nodes off their home positions, then two
 * passes over separately shuffled copies rotate and flip a requested number of nodes. Each loop is
 * capped, so a list that cannot meet the counts still finishes. The other helpers copy arrays and
 * Bundle values into lists, join elements into a string and read a first element.
 */
package com.torvolia.app.util;

import android.os.Bundle;

import com.torvolia.app.puzzle.PuzzleNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class CollectionsUtil {

    private static final String TAG = CollectionsUtil.class.toString();

    /**
     * Mutates both the list order and the nodes themselves. copyList shares the same node objects
     * and only randomises which nodes get rotated or flipped.
     */
    public static void shuffle(List<PuzzleNode> list, int knapMoves, int rotatedCount, int flippedCount) {
        if (list.isEmpty()){
            return;
        }
        Random rand = new Random();
        int size = list.size();

        // swap random pairs, never moving a node onto its own position
        for (int countKnapMoves = 0, i = 0; (i < 250) && countKnapMoves< knapMoves; i++) {
            // At most 250 attempts are made, so fewer than knapMoves swaps can result. With two
            // nodes, for example, after one swap every further swap would send a node back home,
            // so the count stops at one.
            int ind1 = rand.nextInt(size);
            PuzzleNode n1 = list.get(ind1);
            int ind2 = rand.nextInt(size);
            PuzzleNode n2 = list.get(ind2);
            // A pair is skipped when getOrder shows that either node would land on the index where
            // it belongs.
            if (ind1 != ind2 && n1.getOrder() != ind2 && n2.getOrder() != ind1) {
                Collections.swap(list, ind1, ind2);
                countKnapMoves++;
            }
        }

        List<PuzzleNode> copyList = new ArrayList<>(list);
        Collections.shuffle(copyList);

        if (rotatedCount > 0) {
            int i = 0;
            int soft = 250;
            for (PuzzleNode node : copyList) {
                if (i >= rotatedCount)
                    break;
                // Skips nodes already rotated. While the combined count is under half the list, it
                // also skips flipped nodes, which keeps rotations and flips on separate nodes.
                // Example: 20 nodes with 3 rotations and 4 flips gives 7 < 10, so flipped nodes
                // are passed over.
                if (node.isRotated()
                        || (node.isFlipped() && rotatedCount + flippedCount < copyList.size() / 2))
                    continue;
                node.rotate(false);
                i++;
                // soft drops only on rotations, so this cap ends the pass after 251 of them. It
                // only matters when rotatedCount is higher than that.
                if (--soft < 0)
                    break;
            }
        }

        // Reshuffling gives the flip pass a fresh order, independent of which nodes were rotated.
        Collections.shuffle(copyList);

        if (flippedCount > 0) {
            int i = 0;
            int soft = 250;
            for (PuzzleNode p : copyList) {
                if (i >= flippedCount)
                    break;
                if (p.isFlipped()
                        || (p.isRotated() && rotatedCount + flippedCount < copyList.size() / 2))
                    continue;
                p.flip(false);
                i++;
                if (--soft < 0)
                    break;
            }
        }
    }

    /**
     * Copies the array elements into a new mutable list in order; a null array throws.
     */
    public static <T> ArrayList<T> toArrayList(T[] objects) {
        ArrayList<T> result = new ArrayList<>();
        for (T object : objects) {
            result.add(object);
        }
        return result;
    }

    /**
     * Expects the key to hold a serializable array. A missing key yields null, and the loop then
     * throws.
     */
    public static <T> ArrayList<T> readArrayList(Bundle bundle, String key) {
        ArrayList<T> result = new ArrayList<>();
        T[] array = (T[]) bundle.getSerializable(key);
        for (T object : array) {
            result.add(object);
        }
        return result;
    }

    /**
     * Appends joiner after every element, then trims one character, which removes the trailing
     * joiner when joiner has length one. Example: [a, b] with "," gives "a,b". An empty collection
     * gives "".
     */
    public static <T> String join(Collection<T> collection, String joiner) {
        String joinedString = "";

        for (T obj : collection) {
            joinedString += obj.toString() + joiner;
        }

        int length = joinedString.length();

        if (length > 0) {
            joinedString = joinedString.substring(0, length - 1);
        }

        return joinedString;
    }

    /**
     * Returns null for an empty list, so null can also mean the first element itself was null.
     */
    public static <T> T firstObject(List<T> list) {
        return list.size() > 0 ? list.get(0) : null;
    }

}
