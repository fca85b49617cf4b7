// Stand-in for the transitionseverywhere library's Scene (served only as an AAR): hands on to the
// framework's android.transition.Scene.
package com.transitionseverywhere;

import android.content.Context;
import android.view.ViewGroup;

public class Scene {
    private final android.transition.Scene scene;

    private Scene(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new Scene(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }

    public void setEnterAction(Runnable action) {
        scene.setEnterAction(action);
    }

    public void setExitAction(Runnable action) {
        scene.setExitAction(action);
    }

    public void enter() {
        scene.enter();
    }
}
