/*
 * Leaf node of a cluster tree that holds the actual indexed entries plus a bounding summary of
 * them, computed once in the constructor. forEachMatching prunes with the summary before testing
 * each entry, and stops as soon as the subscriber unsubscribes. partition does not add the entry
 * in place. It returns either one replacement leaf or, when the augmented list exceeds the
 * context's per-node maximum, two leaves built from the context's splitter result.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 最末端node, 包含实际条目列表
 *
 */

final class EntryClusterNode<T, S extends ClusterElement> implements ClusterNode<T, S> {

    // 包含的条目列表
    private final List<IndexNode<T, S>> entries;
    // 上下文环境
    private final ClusterContext context;
    // 节点摘要, 即包含的条目列表的摘要
    private final Rect2 summary;

    /**
     * 构造叶节点
     *
     * @param entries 拥有的条目列表
     * @param context 需要的上下文
     */
    EntryClusterNode(List<IndexNode<T, S>> entries, ClusterContext context) {
        this.entries = entries;
        this.context = context;
        // The summary is computed once, so it reflects the entries as they were at construction.
        this.summary = ClusterUtils.boundsOf(entries);
    }

    /**
     * 获取摘要
     *
     * @return 摘要
     */
    @Override
    public ClusterElement getSummary() {
        return summary;
    }

    /**
     * 获取拥有的条目列表
     *
     * @return 拥有的条目列表
     */
    List<IndexNode<T, S>> getEntries() {
        // Returns the node's own list, not a copy.
        return entries;
    }

    @Override
    public void forEachMatching(final Predicate<? super ClusterElement, Boolean> predicate, final Subscriber<? super IndexNode<T, S>> observer) {
        // If the summary bounds fail the predicate, no entry is tested. Otherwise every entry is
        // checked on its own, because passing bounds do not mean each entry passes.
        if (predicate.call(getSummary().getBounds())) {
            for (IndexNode<T, S> current : entries) {
                // Checked before each entry, so an unsubscribed observer receives no further
                // items.
                if (observer.isUnsubscribed()) {
                    return;
                }

                if (predicate.call(current.getElement())) {
                    observer.onNext(current);
                }
            }
        }
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public List<ClusterNode<T, S>> partition(IndexNode<? extends T, ? extends S> newEntry) {
        // The size check uses the list after the new entry is added. With a maximum of 4 and 4
        // existing entries, the new list has 5 and is split, and the splitter is given the
        // per-node minimum.
        List<IndexNode<T, S>> augmentedEntries = ClusterUtils.add(entries, newEntry);
        List<ClusterNode<T, S>> ret;
        if (augmentedEntries.size() <= context.getMaxPerNode()) {
            // 如果augmentedEntries的大小未超过每节点上限, 这个节点继续扩充
            ret = Collections.<ClusterNode<T, S>>singletonList(
                    new EntryClusterNode<>(augmentedEntries, context));
        } else {
            // 如果augmentedEntries超过每节点上限, 进行分区操作
            ClusterPair<IndexNode<T, S>> pair = context.getSplitter().split(
                    augmentedEntries, context.getMinPerNode());
            ret = buildChildren(pair);
        }
        return ret;
    }

    /**
     * Wraps each half of the split pair in a new leaf that shares this node's context; the result
     * always has two nodes.
     */
    private List<ClusterNode<T, S>> buildChildren(ClusterPair<IndexNode<T, S>> childFrames) {
        List<ClusterNode<T, S>> result = new ArrayList<>();
        result.add(new EntryClusterNode(childFrames.getFirst().getList(), context));
        result.add(new EntryClusterNode(childFrames.getSecond().getList(), context));
        return result;
    }
}
