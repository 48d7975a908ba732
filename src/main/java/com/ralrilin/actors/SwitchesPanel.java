/*
 * Puzzle panel of four sliding switches over eight letter lamps. Before powerOn, the switches only
 * move. With power, turning a switch on lights its count of lamps after the last lit one, and
 * turning it off dims that many from the last lit one down. act changes one lamp every 0.15
 * seconds. Lighting past the eighth lamp plays an error and resets everything, while ending
 * exactly on the eighth sets unlocked and enables panel dragging on the Stage000 stage.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage000;

public class SwitchesPanel extends Group{

    private static final float SWITCH_RANGE = 62f;
    private static final float P_TIMEOUT = 0.15f;
    
    private Actor[] switches = new Actor[4];
    private boolean[] swtOn = new boolean[4];
    private Actor[] letters = new Actor[8];
    private boolean[] lVisible = new boolean[8];
    
    private boolean power;
    /**
     * current counts the lamps changed in this run and target is how many to change. num is the
     * next lamp to change, and on tells whether the run lights or dims.
     */
    private int current;
    private int target;
    private boolean on;
    private int num;
    /**
     * processing, unlocked, clear (a reset in progress) and powerLock (an unpowered switch still
     * sliding) each block switch clicks.
     */
    private boolean processing;
    private float pTimer;
    private boolean unlocked;
    private boolean clear;
    private boolean powerLock;
    
    public SwitchesPanel() {
        TextureAtlas panelAtlas = Game.self().getAssetManager().get("data/stage_000.txt");
        Actor panel = new SimpleActor(panelAtlas.findRegion("Panel"));
        setSize(panel.getWidth(), panel.getHeight());
        addActor(panel);
        letters[0] = new SimpleActor(panelAtlas.findRegion("LetterU"));
        letters[1] = new SimpleActor(panelAtlas.findRegion("LetterN"));
        letters[2] = new SimpleActor(panelAtlas.findRegion("LetterL"));
        letters[3] = new SimpleActor(panelAtlas.findRegion("LetterO"));
        letters[4] = new SimpleActor(panelAtlas.findRegion("LetterC"));
        letters[5] = new SimpleActor(panelAtlas.findRegion("LetterK"));
        letters[6] = new SimpleActor(panelAtlas.findRegion("LetterE"));
        letters[7] = new SimpleActor(panelAtlas.findRegion("LetterD"));
        float xoffset = 55f;
        for (int i = 0; i < letters.length; xoffset += 51f, i++) {
            // Letters start at x 55 and sit 51 apart before the nudges below, so letter 7 goes to
            // 55 + 357 = 412 and then to 394.
            letters[i].setPosition(xoffset, 209f);
            letters[i].setColor(1f, 1f, 1f, 0f);
            lVisible[i] = false;
            addActor(letters[i]);
        }
        letters[2].moveBy(-1f, 0f);
        letters[3].moveBy(-5f, 0f);
        letters[4].moveBy(-7f, 0f);
        letters[5].moveBy(-11f, 0f);
        letters[6].moveBy(-16f, 0f);
        letters[7].moveBy(-18f, 0f);
        xoffset = 67f;
        // Switches start at x 67 and sit 99 apart, and each click handler captures its own index.
        for (int i = 0; i < switches.length; xoffset += 99f, i++) {
            Actor button = new SimpleActor(panelAtlas.findRegion("Button"));
            button.setPosition(xoffset, 37f);
            addActor(button);
            switches[i] = button;
            swtOn[i] = false;
            final int index = i;
            button.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (processing || unlocked || clear || powerLock) return;
                    swtClick(index);
                }
            });
        }
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        if (processing) {
            pTimer -= delta;
            if (pTimer <= 0f) {
                if (on) letterOn();
                else letterOff();
            }
        }
    }
    
    private void letterOn() {
        letters[num].clearActions();
        letters[num].setColor(1f, 1f, 1f, 0f);
        letters[num].addAction(Actions.fadeIn(P_TIMEOUT));
        Game.self().playSound("sfx/menu_lamp_0.ogg");
        lVisible[num] = true;
        current++;
        // This is checked before the overflow case, so reaching the target on lamp 7 solves the
        // puzzle. For example, switch 3 lights lamps 0 to 5, then switch 0 lights 6 and 7 and
        // stops exactly on the last one.
        if (current == target) {
            processing = false;
            if (num == letters.length - 1) {
                unlocked = true;
                ((Stage000)getStage()).enablePanelDragging();
            }
        } else if (num + 1 == letters.length) {
            processing = false;
            clear = true;
            Game.self().playSound("sfx/error.ogg");
            clearState();
        } else {
            pTimer = P_TIMEOUT;
            num++;
        }
    }
    
    private void letterOff() {
        letters[num].clearActions();
        letters[num].setColor(1f, 1f, 1f, 1f);
        letters[num].addAction(Actions.fadeOut(P_TIMEOUT));
        Game.self().playSound("sfx/menu_lamp_2.ogg");
        lVisible[num] = false;
        current++;
        if (current == target) {
            processing = false;
        } else {
            pTimer = P_TIMEOUT;
            // Dimming walks left, and a switch turned off dims the same count its index lights.
            num--;
        }
    }
    
    private void clearState() {
        for (int i = 0; i < swtOn.length; i++) {
            if (swtOn[i]) {
                switches[i].addAction(Actions.moveBy(0f, -SWITCH_RANGE, 0.1f));
                swtOn[i] = false;
            }
        }
        // Lamps are hidden only after the 0.2-second delay, while the switches slide down. Lifting
        // clear and powerLock then lets clicks resume.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < letters.length; i++) {
                    letters[i].setColor(1f, 1f, 1f, 0f);
                    lVisible[i] = false;
                }
                clear = false;
                powerLock = false;
            }
        })));
    }
    
    private void switchLamps(int newTarget) {
        current = 0;
        target = newTarget;
        pTimer = P_TIMEOUT;
        processing = true;
    }
    
    private void setCurrentPos() {
        for (int i = 0; i < lVisible.length; i++) {
            if (!lVisible[i]) {
                num = i; 
                break;
            }
        }
        // When lighting, num is the first unlit lamp. When dimming, it is the one before that, the
        // last lit lamp.
        if (!on) num--;
    }
    
    public void powerOn() {
        // clear blocks clicks until clearState's delayed reset finishes.
        clear = true;
        power = true;
        clearState();
    }
    
    private void swtClick(final int index) {
        Game.self().playSound("sfx/figured_button.ogg");
        // The switch slides up when turning on and down when turning off, and powerLock is lifted
        // after the 0.1-second slide.
        switches[index].addAction(Actions.sequence(Actions.moveBy(0f, swtOn[index] ? -SWITCH_RANGE : SWITCH_RANGE, 0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                powerLock = false;
            }
        })));
        swtOn[index] = !swtOn[index];
        // Without power no lamp changes, and further clicks wait for the slide to finish.
        if (!power) {
            powerLock = true;
            return;
        }
        on = swtOn[index];
        setCurrentPos();
        // Lamp counts per switch are 2, 3, 4 and 6.
        switch (index) {
            case 0:
                switchLamps(2);
                break;
            case 1:
                switchLamps(3);
                break;
            case 2:
                switchLamps(4);
                break;
            case 3:
                switchLamps(6);
                break;
        }
    }
}
