/*
 * Runs its actions one after another as a single action: each execute call advances only the head
 * action and drops it once it reports done.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.ArrayList;

/**
 * 动画动作组.
 *
 */
public class ActionGroup extends AnimationAction {

    private ArrayList<AnimationAction> actions;

    public ActionGroup(ArrayList<AnimationAction> actionList) {
        this.actions = actionList;
    }

    @Override
    boolean execute(RenderScheduler.ActionExecutor executor) {
        // An empty group counts as done at once.
        if (actions.isEmpty()) return true;
        AnimationAction action = actions.get(0);
        boolean cancelAction = action.execute(executor);
        if (cancelAction) {
            action.finish();
            actions.remove(action);
        }
        return actions.isEmpty();
    }
}
