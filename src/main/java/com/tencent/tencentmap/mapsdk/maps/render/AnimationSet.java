/*
 * Groups child animations so they all run on the set's own clock. start starts the set and then
 * each child, and every update of the set feeds its progress to each child's applyTransform. The
 * children's own durations therefore do not affect timing here. setProperty copies one target to
 * the children present at that moment, so it needs to come after they are added.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet extends AbstractAnimation {
    /**
     * When true, children use the set's interpolator; otherwise each child uses its own.
     */
    protected boolean shareInterpolator = true;
    protected List<AbstractAnimation> animations = null;

    public AnimationSet(boolean shareInterpolator) {
        this.shareInterpolator = shareInterpolator;
        // The field starts out null, so this always creates the list.
        if (animations == null) {
            animations = new ArrayList<AbstractAnimation>();
        }
    }

    public void add(AbstractAnimation anim) {
        // Null children are dropped.
        if (anim != null) {
            animations.add(anim);
        }
    }

    public void clear() {
        if (animations != null) {
            animations.clear();
        }
    }

    @Override
    protected void applyTransform(float timeEclipseRate, Interpolator inter) {
        if (animations != null) {
            int iSize = animations.size();
            if (iSize != 0) {
                for (int i = 0; i < iSize; i++) {
                    AbstractAnimation animate = animations.get(i);
                    if (animate != null) {
                        // With sharing on, the set's interpolator overrides whatever interpolator
                        // each child holds.
                        if (shareInterpolator) {
                            animate.applyTransform(timeEclipseRate, inter);
                        } else {
                            animate.applyTransform(timeEclipseRate,
                                    animate.getInterpolator());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean start(GeoPoint geoFrom, GeoPoint getTo) {
        boolean result = false;
        // Fails first when the set's own duration is not positive.
        boolean boResult = super.start(geoFrom, getTo);
        if (boResult) {
            if (animations != null) {
                int iSize = animations.size();
                // 空动画集合视为启动失败
                if (iSize != 0) {
                    for (int i = 0; i < iSize; i++) {
                        AbstractAnimation animate = animations.get(i);
                        if (animate != null) {
                            // Because of the && short-circuit, once one child fails to start, the
                            // children after it are not started at all.
                            if (boResult && animate.start(geoFrom, getTo)) {
                                boResult = true;
                            } else {
                                boResult = false;
                            }
                        }
                    }
                    // An empty list never reaches here, which leaves result false.
                    result = boResult;
                }
            }
        }
        return result;
    }

    @Override
    public void setProperty(AbstractAnimation.PropertyListener property) {
        super.setProperty(property);
        if (animations != null) {
            int iSize = animations.size();
            if (iSize != 0) {
                for (int i = 0; i < iSize; i++) {
                    AbstractAnimation animate = animations.get(i);
                    if (animate != null) {
                        animate.setProperty(property);
                    }
                }
            }
        }
    }
}
