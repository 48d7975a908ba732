/*
 * A stage with only its id; loading, populating and unloading fall through entirely to
 * SimpleStage, adding no actors or assets.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.utils.viewport.Viewport;

public class Stage015 extends SimpleStage {
    public Stage015(Viewport viewport) {
        super(viewport);
        setStageId("5506beb2");
    }

    @Override
    public void loadStage() {
        super.loadStage();
    }

    @Override
    public void populateStage() {
        super.populateStage();
    }

    @Override
    public void unload() {
        super.unload();
    }
}
