/*
 * Builds Mapper functions that turn map items into doubles, both computed from the centers of the
 * items' bounds.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public final class Distances {

    public static Mapper<Item, Double> distanceFrom(final Vec origin) {
        return new Mapper<Item, Double>() {
            @Override
            public Double apply(Item segment) {
                // Returns the norm of the center shifted by origin minus the center's own norm;
                // e.g. center (3,4) with origin (0,0) gives 5 − 5 = 0.
                Vec gPlusR = segment.getBounds().getCenter().add(origin);
                return (double) (gPlusR.norm() - segment.getBounds().getCenter().norm());
            }
        };
    }

    public static final Mapper<ItemPair<? extends Item>, Double> pairDistance =
            new Mapper<ItemPair<? extends Item>, Double>() {
                @Override
                public Double apply(ItemPair<? extends Item> pair) {
                    return (double) pair.first().getBounds().getCenter().distance(pair.second().getBounds().getCenter());
                }
            };
}
