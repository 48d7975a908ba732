/*
 * One monitor in a power puzzle: it stacks StripLines and shows their count on a pointer gauge
 * that turns by -40 degrees per line from 80. Lines move between monitors in two steps. transfer
 * on the source pops the top line and starts its removal, and the line calls accept on the target
 * once its strips are hidden. When the count reaches four, the monitor's power-on effect runs on
 * the Stage006 stage. When it drops to three, the power-off effect runs, chosen by the monitor
 * index 0 to 2.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage006;

import java.util.Stack;

public class StripLineMonitor extends Group{
    
    public static final float MONITOR_X = 79f, MONITOR_Y = 520f;
    public static final float MONITOR_OFFSET = 243f;
    public static final float MONITOR_LINE_OFFSET = 40f;
    private static final float ERROR_X = 8f, ERROR_Y = 60f;
    
    private static final float START_ANGLE = 80f;
    private static final float POINTER_X = 45f, POINTER_Y = 193f;
    private static final float POINTER_STEP = -40f;
    private static final float POINTER_STEP_DUR = 0.6f;
    private static final float POINTER_ORIGIN_Y = 9f;
    
    private Actor errorText;
    private Actor pointer;
    /**
     * Column of this monitor; it sets the x position of the lines and picks the stage effect.
     */
    private int index;
    private Stack<StripLine> lines = new Stack<>();
    private boolean busy;

    public StripLineMonitor(int index) {
        this.index = index;
        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_006.txt");
        errorText = new SimpleActor(atlas.findRegion("ErrorText"));
        errorText.setPosition(ERROR_X, ERROR_Y);
        // The alpha is applied by an action, so the text turns invisible on the first act.
        errorText.addAction(Actions.alpha(0f));
        pointer = new SimpleActor(atlas.findRegion("Pointer"));
        pointer.setPosition(POINTER_X, POINTER_Y);
        // The pivot sits near the pointer's base, so it swings like a needle.
        pointer.setOrigin(pointer.getWidth() / 2f, POINTER_ORIGIN_Y);
        pointer.setRotation(START_ANGLE);
        addActor(errorText);
        addActor(pointer);
    }
    
    /**
     * Setup step with no animation or power check; three pushes leave the pointer at 80 - 120 =
     * -40 degrees.
     */
    public void push(StripLine line) {
        lines.push(line);
        pointer.rotateBy(POINTER_STEP);
    }
    
    public void pointerNoise() {
        // Endless wobble of +4, -8 and +4 degrees, which nets zero every 1.6 seconds. transfer and
        // accept clear earlier actions before re-adding it, so the wobbles do not stack.
        pointer.addAction(Actions.forever(
                Actions.sequence(
                Actions.rotateBy(4f, 0.4f),
                Actions.rotateBy(-8f, 0.8f),
                Actions.rotateBy(4f, 0.4f)
        )));
    }
    
    public boolean isEmpty() {
        return lines.isEmpty();
    }
    
    public boolean isBusy() {
        return busy;
    }
    
    public int getTopLineSize() {
        if (lines.isEmpty()) return 0;
        return lines.peek().getLineSize();
    }
    
    public void selectTopLine() {
        if (!lines.isEmpty()) {
            lines.peek().setDrawSelect(true);
            Game.self().playSound("sfx/select_line.ogg");
        }
    }
    
    public void deselectTopLine() {
        if (!lines.isEmpty()) {
            lines.peek().setDrawSelect(false);
        }
    }
    
    /**
     * Sets busy for about 0.4 seconds. The lines fade out and the error text blinks, then the
     * lines fade back in and busy clears.
     */
    public void showError() {
        busy = true;
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).addAction(Actions.alpha(0f, 0.05f));
        }
        errorText.addAction(Actions.sequence(
                Actions.alpha(1f, 0.05f),
                Actions.delay(0.3f),
                Actions.alpha(0f, 0.05f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < lines.size(); i++) {
                            lines.get(i).addAction(Actions.alpha(1f, 0.05f));
                        }
                        busy = false;
                    }
                }))
        );
    }
    
    public void transfer(StripLineMonitor t) {
        // Precondition: the stack is not empty, otherwise pop throws EmptyStackException. The
        // popped line reaches the target only after its removal animation.
        lines.pop().removeLine(t);
        pointer.clearActions();
        // The pointer snaps to the angle for the previous count, then springs one step back; going
        // from 4 lines to 3 it jumps to -80 and eases to -40.
        pointer.setRotation(START_ANGLE);
        pointer.rotateBy((lines.size() + 1) * POINTER_STEP);
        pointer.addAction(Actions.sequence(
                Actions.rotateBy(-POINTER_STEP, POINTER_STEP_DUR, Interpolation.elasticOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (lines.size() > 0) pointerNoise();
                    }
                })));
        if (lines.size() == 3) onPowerOff();
    }
    
    public void accept(StripLine l) {
        lines.push(l);
        // Lines stack upward 40 units apart, so monitor 1's second line goes to x 79 + 243 = 322
        // and y 520 + 40 = 560.
        l.setPosition(MONITOR_X + MONITOR_OFFSET * index, MONITOR_Y + MONITOR_LINE_OFFSET * (lines.size() - 1));
        l.showLine();
        pointer.clearActions();
        pointer.setRotation(START_ANGLE);
        pointer.rotateBy((lines.size() - 1) * POINTER_STEP);
        pointer.addAction(Actions.sequence(
                Actions.rotateBy(POINTER_STEP, POINTER_STEP_DUR, Interpolation.elasticOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointerNoise();
                    }
                })));
        // Power comes on exactly when the fourth line arrives.
        if (lines.size() == 4) onPowerOn();
    }
    
    private void onPowerOff() {
        // Mirrors onPowerOn: index 0 closes the gate, 1 and 2 start the right and left magnets'
        // power-off timers.
        switch (index) {
            case 0:
                ((Stage006)getStage()).closeGate();
                break;
            case 1:
                ((Stage006)getStage()).rightMagnetOff();
                break;
            case 2:
                ((Stage006)getStage()).leftMagnetOff();
                break;
        }
    }
    
    /**
     * Requires the monitor to be on a Stage006; any index other than 0, 1 or 2 triggers nothing.
     */
    private void onPowerOn() {
        switch (index) {
            case 0:
                ((Stage006)getStage()).openGate();
                break;
            case 1:
                ((Stage006)getStage()).rightMagnetOn();
                break;
            case 2:
                ((Stage006)getStage()).leftMagnetOn();
                break;
        }
    }
}
