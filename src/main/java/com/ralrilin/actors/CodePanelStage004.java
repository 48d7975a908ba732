/*
 * Turns the codes entered on the shared code panel into stage actions. The light code works once.
 * The exit code is accepted only after the light has been turned on, and also works once. Any
 * other entry plays an error sound.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage004;

public class CodePanelStage004 extends SimpleCodePanel{

    private final static String LIGHT_CODE = "9451";
    private final static String EXIT_CODE = "6128";
    private boolean lightUnlocked;
    private boolean exitUnlocked;

    public CodePanelStage004() {
        super();

        // Only the children receive touches, and back is excluded explicitly.
        setTouchable(Touchable.childrenOnly);
        back.setTouchable(Touchable.disabled);
    }

    @Override
    public void codeProcessing(String code) {
        // Entering the light code again after it is unlocked falls through to the exit check, then
        // to the error sound.
        if(code.equals(LIGHT_CODE) && !lightUnlocked) {
            lightUnlocked = true;
            ((Stage004)getStage()).turnLightOn();
        }
        else if(code.equals(EXIT_CODE) && !exitUnlocked && lightUnlocked) {
            exitUnlocked = true;
            ((Stage004)getStage()).unlockExitButton();
        }
        else {
            Game.self().playSound("sfx/error.ogg");
        }
    }
}
