/*
 * Runs LruCache2 with test-only Key nodes. Their holders report their node, and their recycle hook
 * counts into the shared recycled field, so eviction and clearing can be observed from outside the
 * cache.
 */
package emo.commonkit.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The border lines and painters of tables and cells are shared through LruCache2 (ValuePool): the
 * least recently used entry is dropped past the capacity, and clearing gives every node back.
 */
public class LruCache2Test {

    /**
     * Counts onRecycle calls across all Keys of one test. JUnit builds a fresh test instance for
     * each method, so each test starts at zero.
     */
    private int recycled;

    private class Holder implements NodeHolder {
        private CacheNode node;

        public void setNode(CacheNode node) {
            this.node = node;
        }

        public CacheNode getNode() {
            return node;
        }

        /**
         * A holder counts as live while it still has a node; after eviction or clear, the tests
         * expect getNode to be null.
         */
        public boolean tryRetain() {
            return node != null;
        }
    }

    private class Key extends CacheNode {
        final String name;

        Key(String name) {
            this.name = name;
        }

        NodeHolder createHolder() {
            return new Holder();
        }

        /**
         * Keys are equal by name, so a lookup with a new Key("a") finds the entry made for an
         * earlier one.
         */
        boolean matches(CacheNode other) {
            return other instanceof Key && ((Key) other).name.equals(name);
        }

        CacheNode copyKey() {
            return new Key(name);
        }

        void onRecycle() {
            recycled++;
        }
    }

    @Test
    public void dropsTheLeastRecentlyUsedEntryPastCapacity() {
        LruCache2 cache = new LruCache2(2);
        NodeHolder a = cache.get(new Key("a"));
        NodeHolder b = cache.get(new Key("b"));
        // Touching a makes b the least recently used.
        assertSame(a, cache.get(new Key("a")));
        // With capacity 2 and recency order b then a, adding c evicts b, so b's holder loses its
        // node and recycled becomes 1.
        NodeHolder c = cache.get(new Key("c"));
        assertNull(b.getNode());
        assertNotNull(a.getNode());
        assertNotNull(c.getNode());
        assertEquals(1, recycled);
        assertSame(a, cache.get(new Key("a")));
        assertSame(c, cache.get(new Key("c")));
    }

    @Test
    public void clearGivesBackEveryNode() {
        LruCache2 cache = new LruCache2(10);
        NodeHolder[] held = {cache.get(new Key("a")), cache.get(new Key("b")), cache.get(new Key("c"))};
        cache.clear();
        assertEquals(3, recycled);
        for (NodeHolder h : held) {
            assertNull(h.getNode());
        }
        assertEquals(true, cache.isEmpty());
    }
}
