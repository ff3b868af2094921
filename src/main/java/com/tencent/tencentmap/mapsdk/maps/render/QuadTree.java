/*
 * Holds a spatial index in which insert leaves the current tree unchanged and returns a new
 * QuadTree. The new tree's root comes from partitioning the old root around the new entry, and its
 * size is one higher. An empty tree starts from a leaf holding only the first entry. The
 * ClusterContext that Builder makes holds the child limits, selector and split strategy, and it is
 * handed to every new tree and node. Searches return a NodeSet whose walk of the root with a
 * predicate begins only when a subscriber requests items.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QuadTree<T, S extends ClusterElement> {

    /**
     * Predicate that accepts every element whatever its bounds.
     */
    private static final Predicate<ClusterElement, Boolean> ACCEPT_ALL = new Predicate<ClusterElement, Boolean>() {
        @Override
        public Boolean test(ClusterElement rectangle) {
            return true;
        }
    };

    /**
     * Null until the first insert, so an empty tree has no node at all.
     */
    private final ClusterNode<T, S> root;
    private final ClusterContext context;
    /**
     * Counts inserts, one per call, with no check for duplicate entries.
     */
    private int size;

    private QuadTree(ClusterNode<T, S> root, int size, ClusterContext context) {
        this.root = root;
        this.size = size;
        this.context = context;
    }

    private QuadTree(ClusterContext context) {
        this(null, 0, context);
    }

    public static Builder builder(int minChildren){
        return new Builder().setMinChildren(minChildren);
    }

    public QuadTree<T, S> insert(IndexNode<? extends T, ? extends S> node) {
        final QuadTree<T, S> next;
        if (root != null) {
            // A non-empty root splits itself around the new entry. A single resulting node becomes
            // the new root directly, and any other count is wrapped under a fresh InternalNode
            // that shares the same context.
            final List<ClusterNode<T, S>> children = root.partition(node);
            final ClusterNode<T, S> nextRoot;
            if (children.size() == 1) {
                nextRoot = children.get(0);
            } else {
                nextRoot = new InternalNode<T, S>(children, context);
            }
            next = new QuadTree<T, S>(nextRoot, size + 1, context);
        } else {
            final ArrayList<IndexNode<T, S>> list = new ArrayList<IndexNode<T, S>>();
            // The cast narrows the wildcard types so that the first entry can become a
            // single-element leaf.
            Collections.<IndexNode<T, S>>addAll(list, (IndexNode<T, S>) node);
            next = new QuadTree<T, S>(new EntryClusterNode<T, S>(list, context), size + 1, context);
        }
        return next;
    }

    public QuadTree<T, S> insert(T elem, S geometry) {
        return insert(IndexNode.of(elem, geometry));
    }

    /**
     * An empty tree returns an empty set without building a producer. Otherwise the predicate is
     * handed to SearchOnSubscribe, which walks the root on demand.
     */
    NodeSet<IndexNode<T, S>> searchWith(Predicate<? super ClusterElement, Boolean> condition) {
        if (root != null) {
            return NodeSet.create(new SearchOnSubscribe<T, S>(root, condition));
        } else {
            return NodeSet.empty();
        }
    }

    /**
     * The predicate keeps only elements whose bounds intersect r, which is captured when this
     * method is called.
     */
    public static Predicate<ClusterElement, Boolean> intersecting(final Rect2 r) {
        return new Predicate<ClusterElement, Boolean>() {
            @Override
            public Boolean test(ClusterElement element) {
                return element.intersecting(r);
            }
        };
    }

    public NodeSet<IndexNode<T, S>> search(final Rect2 r) {
        return searchWith(intersecting(r));
    }

    public static class Builder {
        private Integer maxChildren = null;
        private Integer minChildren = null;
        private SplitStrategy splitStrategy = new DefaultSplit();
        private Selector selector = new DefaultSelector();
        private boolean flag = false;

        private Builder(){}

        public Builder setMinChildren(int minChildren){
            this.minChildren = minChildren;
            return this;
        }

        public Builder setMaxChildren(int maxChildren){
            this.maxChildren = maxChildren;
            return this;
        }

        /**
         * An unset maxChildren becomes 4. An unset minChildren becomes 40 percent of it, rounded,
         * so 4 gives Math.round(1.6) = 2. Both defaults are written back into the builder, so
         * later builds reuse them.
         */
        public <T, S extends ClusterElement> QuadTree<T, S> build(){
            if (maxChildren == null) {
                if (flag) {
                    maxChildren = 4;
                } else {
                    maxChildren = 4;
                }
            }
            if (minChildren == null) {
                minChildren = (int) Math.round(maxChildren * 0.4);
            }
            return new QuadTree<T, S>(new ClusterContext(minChildren, maxChildren, selector, splitStrategy));
        }
    }
}
