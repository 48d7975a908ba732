/*
 * Maps codes entered on the shared code panel to two stage actions, opening a box and opening the
 * exit cap. Each code acts at most once, and repeats or unknown codes play an error sound.
 */
package com.ralrilin.actors;

import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage011;

public class CodePanelStage011 extends SimpleCodePanel{

    private static final String BOX_CODE = "1914";
    private static final String EXIT_CODE = "1500";

    private boolean boxOpened;
    private boolean exitOpened;

    @Override
    public void codeProcessing(String code) {
        // The two codes are independent, so they can be solved in either order.
        if(code.equals(BOX_CODE) && !boxOpened) {
            boxOpened = true;
            ((Stage011)getStage()).openBox();
        }
        else if(code.equals(EXIT_CODE) && !exitOpened) {
            exitOpened = true;
            ((Stage011)getStage()).openExitCap();
        }
        else {
            Game.self().playSound("sfx/error.ogg");
        }
    }
}
