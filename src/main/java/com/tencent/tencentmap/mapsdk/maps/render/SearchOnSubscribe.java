/*
 * Turns a tree search into a back-pressured stream. Subscribing installs a producer that walks the
 * nodes matching a predicate and hands entries to the subscriber only as demand arrives. An
 * unbounded first request pushes every match in one pass. Bounded requests are added to an atomic
 * counter and drained by a single caller, which resumes from a saved cursor in batches until the
 * count falls to zero or the cursor finishes. Completion is signalled only to a subscriber that is
 * still subscribed, and runtime failures go to onError.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.concurrent.atomic.AtomicLong;

final class SearchOnSubscribe<T, S extends ClusterElement> implements NodeSet.OnSubscribe<IndexNode<T, S>> {
    private final ClusterNode<T, S> node;
    private final Predicate<? super ClusterElement, Boolean> condition;

    SearchOnSubscribe(ClusterNode<T, S> node, Predicate<? super ClusterElement, Boolean> condition) {
        this.node = node;
        this.condition = condition;
    }

    @Override
    public void call(Subscriber<? super IndexNode<T, S>> subscriber) {
        // Each subscription gets its own producer, and so its own demand counter and cursor
        // starting at the root.
        subscriber.setProducer(new SearchProducer(node, condition, subscriber));
    }

    static class SearchProducer<T, S extends ClusterElement> implements Producer {
        private final ClusterNode<T, S> node;
        private final Subscriber<? super IndexNode<T, S>> subscriber;
        private final Predicate<? super ClusterElement, Boolean> condition;
        /**
         * Outstanding demand. Long.MAX_VALUE marks unbounded mode, after which further requests
         * are ignored.
         */
        private final AtomicLong requested = new AtomicLong(0L);
        /**
         * Replaced after each batch so that the next drain resumes where the last one stopped.
         */
        private volatile Ref<NodeCursor<T, S>> state;
        /** Set once a bounded request has begun; later unbounded demand continues from the cursor. */
        private volatile boolean started;

        SearchProducer(ClusterNode<T, S> node,
                       Predicate<? super ClusterElement, Boolean> condition,
                       Subscriber<? super IndexNode<T, S>> subscriber) {
            this.node = node;
            this.condition = condition;
            this.subscriber = subscriber;
            this.state = Ref.of(new NodeCursor<T, S>(this.node, 0));
        }

        @Override
        public void request(long n) {
            try {
                // A request for zero items does nothing, and once demand is unbounded every match
                // is already being pushed.
                if (n == 0 || requested.get() == Long.MAX_VALUE) {
                    return;
                }
                // Long.MAX_VALUE means unbounded demand, so every match is pushed at once without
                // counting, unless a bounded request has already begun.
                if (n == Long.MAX_VALUE && !started && requested.compareAndSet(0L, Long.MAX_VALUE)) {
                    emitAll();
                } else {
                    emitSome(n);
                }
            } catch (RuntimeException e) {
                // Runtime failures during traversal reach the subscriber through onError instead
                // of being thrown to the requester.
                subscriber.onError(e);
            }
        }

        private void emitAll() {
            requested.set(Long.MAX_VALUE);
            // Pushes every match straight to the subscriber in one traversal, with no counting.
            node.forEachMatching(condition, subscriber);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }

        /**
         * Compare-and-set loop that survives concurrent requests. A sum that overflows goes
         * negative and is clamped, so Long.MAX_VALUE - 1 plus 5 becomes Long.MAX_VALUE.
         */
        private long addCapped(long n) {
            while (true) {
                long current = requested.get();
                long updated = current + n;
                if (updated < 0) {
                    updated = Long.MAX_VALUE;
                }
                if (requested.compareAndSet(current, updated)) {
                    return current;
                }
            }
        }

        private void emitSome(long n) {
            started = true;
            // addCapped returns the demand before this request. For example, 0 plus 5 returns 0,
            // so this caller becomes the drainer.
            long initialRequestSize = addCapped(n);
            // only the caller that raised the count from zero drains
            if (initialRequestSize == 0) {
                while (true) {
                    long numToEmit = requested.get();
                    // Emitter.emit sends up to numToEmit matches and returns the updated cursor.
                    state = Emitter.emit(condition, subscriber, state, numToEmit);
                    if (state.isFinished()) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                            break;
                        }
                        break;
                    } else if (requested.addAndGet(-numToEmit) == 0) {
                        break;
                    }
                }
            }
        }
    }
}
