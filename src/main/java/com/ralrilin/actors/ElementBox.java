/*
 * Shows a box holding one element icon at a time. The constructor preloads every icon as a hidden
 * child, and create hides them all, reveals the named one and pops the box in with an elastic
 * scale. The shown name is kept for getElement, and creating "Life" unlocks an achievement.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;

import java.util.HashMap;
import java.util.Map;

public class ElementBox extends SimpleGroup {

    private String element;
    /**
     * Maps each atlas region name to its hidden icon actor.
     */
    private HashMap<String, Actor> icons = new HashMap<>();

    public ElementBox(){
    	TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_012.txt");
    	Actor box = new SimpleActor(atlas.findRegion("Box"));

        setSize(box.getWidth(), box.getHeight());
        addActor(box);

        // create icons
        String[] names = new String[]{"Air", "Earth", "Fire", "Water", "Alcohol", "Animal", "Egg",
                "Electricity", "Energy", "Eye", "Human", "Lava", "Lens_icon", "Glass", "Life", "Lightbulb_icon",
                "Lizard", "Metal", "Light", "Sand", "Seeds", "Stone", "Swamp", "Tree"};

        for (int i = 0; i < names.length; i++){
            Actor icon = new SimpleActor(atlas.findRegion(names[i]));
            // Each icon is 21 units in from the left edge, vertically centred, and squashed about
            // its centre.
            icon.setPosition(21, getHeight()/2 - icon.getHeight()/2);
            icon.setOrigin(Align.center);
            icon.setScale(0.7f, 0.9f);
            icon.setVisible(false);
            addActor(icon);
            icons.put(names[i], icon);
        }
        setOrigin(Align.center);
    }

    public String getElement() {
        return element;
    }

    public void create(String element){
        // Hidden and reset to white first, so an earlier fade or tint does not carry over into the
        // new pop-in.
        setVisible(false);
        setColor(Color.WHITE);

        for (Map.Entry<String, Actor> e : icons.entrySet()){
            e.getValue().setVisible(false);
        }

        this.element = element;

        // element must be one of the preloaded names; otherwise get returns null and this call
        // throws.
        icons.get(element).setVisible(true);

        if (element.equals("Life"))
            Game.self().unlockAchievement(Ach.GOD_MODE);

        // play effects
        setScale(0.1f);
        setVisible(true);
        addAction(Actions.scaleTo(1,1, 0.8f, Interpolation.elasticOut));
    }
}
