/*
 * Runs the closing puzzle screen. loadStage queues the atlases, a FreeType display font and the
 * sounds; populateStage builds the scene from them, and unload releases them. showHUD switches on
 * the monitor, which shows play time and hints used. Each screwdriverDrop removes at most one of
 * four screws, and once all are gone dropMonitor knocks the monitor away and sets monRemoved. Only
 * after that does gearDrop accept bigGear1 on gearPos; it then reparents the gear into gateTop and
 * calls openGates, which slides the gate apart and starts the two portals. A portal click stores
 * isA for restartGame.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleAnimatedActor;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Loc;
import com.ralrilin.box2.Prefs;
import com.ralrilin.listeners.BigGearDragListener;
import com.ralrilin.listeners.Screwdriver5DragListener;

import java.util.ArrayList;

public class FinalStage extends SimpleStage {

    /**
     * Monitor text parts; the time and hint values from Prefs are inserted between them when the
     * label is built.
     */
    private static final String TEXT_1 = "TIME: ";
    private static final String TEXT_2 = "HINTS USED: ";
    private static final String TEXT_3 = "AREA UNDER\nCONSTRUCTION";

    /**
     * Home position of the screwdriver; it is put back here after every drop that leaves screws
     * remaining.
     */
    private static final float SCREWDRIVER_X = 870, SCREWDRIVER_Y = 350;

    /**
     * Length of each of the four steps in a portal box wobble, so one full wobble loop takes 4 ×
     * 1.2 = 4.8 s.
     */
    private static final float BACK_MOVE_DUR = 1.2F;
    /**
     * The final text scrolls up 585 units over 50 s, about 11.7 units per second.
     */
    private static final float FINAL_TEXT_END = 585;
    private static final float FINAL_TEXT_DUR = 50;

    /**
     * The screen starts at 4% scale and opens in two 0.2 s steps, first in width and then in
     * height.
     */
    private static final float SCREEN_ON_SCALE = 0.04F;
    private static final float SCREEN_ON_TIME = 0.2F;
    private static final float LIGHT_ON_DURATION = 0.5F;

    /**
     * Holds the upper gate half together with the gears, so the gears move with it when the gate
     * opens.
     */
    private Group gateTop;
    private Actor gateDown, monitor, screen, smallGear1, smallGear2, gearPos, bigGear2;
    private SimpleActor bigGear1, screwdriver;
    /**
     * Screws still in place; the list shrinks as each screw is removed, and when it is empty the
     * monitor is dropped.
     */
    private ArrayList<SimpleActor> screws = new ArrayList<SimpleActor>();
    private Label text, fText;
    /**
     * isA records which portal was clicked, for restartGame; monRemoved stays false until the
     * monitor has fallen, and gearDrop rejects every drop until then.
     */
    private boolean isA, monRemoved;

    private SimpleAnimatedActor gateA, gateB;
    private Actor gateABack, gateBBack;

    public FinalStage(Viewport viewport) {
        super(viewport);
        setStageId("5506beb2");
    }

    @Override
    public void loadStage() {
        // The base stage loads its own assets first; populateStage reads data/reuse_00.txt, which
        // this method neither queues nor unloads.
        super.loadStage();
        
        AssetManager am = Game.self().getAssetManager();

        // stage atlases
        am.load("data/stage_end_0.txt", TextureAtlas.class);
        am.load("data/stage_end_1.txt", TextureAtlas.class);
        
        // font for the monitor and final text
        loadDisplayFont(am);
        
        // audio & SFX
        am.load("sfx/tv_on.ogg", Sound.class);
        am.load("sfx/dial_indicator_step.ogg", Sound.class);
        am.load("sfx/screw.ogg", Sound.class);
        am.load("sfx/panel_drop.ogg", Sound.class);
        am.load("sfx/code_panel_off.ogg", Sound.class);
        am.load("sfx/button_set.ogg", Sound.class);
        am.load("sfx/pipe_angle.ogg", Sound.class);
    }
    
    /**
     * Rasterises FreePixel at size 32 and only for the listed Latin and Cyrillic letters, digits
     * and punctuation, so any other character cannot be drawn. The key "display_font.ttf" is the
     * one that populateStage gets and unload releases.
     */
    private void loadDisplayFont(AssetManager am) {
        FreetypeFontLoader.FreeTypeFontLoaderParameter fontPar = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontPar.fontFileName = "fonts/FreePixel.ttf";
        fontPar.fontParameters.size = 32;
        fontPar.fontParameters.characters = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZzАаБбВвГгДдЕеЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя!?.,-:0123456789";
        fontPar.fontParameters.color = new Color(0.43137255F, 1, 0.5882353F, 1);
        fontPar.fontParameters.borderColor = new Color(0.23529412F, 0.23529412F, 0.1764706F, 1);
        fontPar.fontParameters.borderWidth = 2;
        am.load("display_font.ttf", BitmapFont.class, fontPar);
    }

    @Override
    public void populateStage() {
        AssetManager am = Game.self().getAssetManager();
    	
    	// AssetManager.get throws if an asset has not finished loading, so this must run only
    	// after loading is complete.
    	TextureAtlas atlas0 = am.get("data/stage_end_0.txt");
    	TextureAtlas atlas1 = am.get("data/stage_end_1.txt");
    	TextureAtlas atlasReuse = am.get("data/reuse_00.txt");

	    // Layout centre that the background, gate halves and monitor are placed around.
	    float cx = 640, cy = 480;
	    float sx, sy;
    	SimpleActor background = new SimpleActor(atlas1.findRegion("BackgroundBottom"));
        background.setPosition(cx - background.getWidth() / 2, cy - background.getHeight() / 2);
        background.setTouchable(Touchable.disabled);

        SimpleActor backgroundType1 = new SimpleActor(atlas1.findRegion("BackgroundTopLeft"));
        backgroundType1.setPosition(0, cy - backgroundType1.getHeight() / 2);
        backgroundType1.setTouchable(Touchable.disabled);

        SimpleActor backgroundType2 = new SimpleActor(atlas1.findRegion("BackgroundTopRight"));
        backgroundType2.setPosition(Game.SCREEN_WIDTH - backgroundType2.getWidth(), cy - backgroundType2.getHeight() / 2);
        backgroundType2.setTouchable(Touchable.disabled);

        Actor backgroundMiddleUp = new SimpleActor(atlas0.findRegion("BackgroundMiddleUp"));
        gateTop = new Group();
        gateTop.setSize(backgroundMiddleUp.getWidth(), backgroundMiddleUp.getHeight());
        // gateTop's bottom edge sits at cy − 42 and gateDown's top edge at cy + 48, so the two
        // halves overlap by 90 units while closed.
        gateTop.setPosition(cx - gateTop.getWidth() / 2, cy - 42);

        gateDown = new SimpleActor(atlas0.findRegion("BackgroundMiddleDown"));
        gateDown.setPosition(cx - gateDown.getWidth() / 2, cy - gateDown.getHeight() + 48);

        monitor = new SimpleActor(atlas0.findRegion("Monitor"));
        monitor.setPosition(cx - monitor.getWidth() / 2, cy - monitor.getHeight() / 2 + 55);
        // The origin is 22 units in from the top-right corner, so dropMonitor's rotateBy(20)
        // swings the monitor around that corner.
        monitor.setOrigin(monitor.getWidth() - 22, monitor.getHeight() - 22);

        screen = new SimpleActor(atlas0.findRegion("Screen"));
        screen.setPosition(monitor.getX() + monitor.getWidth() / 2 - screen.getWidth() / 2, monitor.getY() + monitor.getHeight() / 2 - screen.getHeight() / 2);
        screen.setOrigin(Align.center);
        screen.setVisible(false);

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = am.get("display_font.ttf");

        // Built once here, so the time and hint count are a snapshot taken when the stage is
        // populated.
        text = new Label(TEXT_1 + Prefs.getFormattedTimePlayed() + "\n"
                + TEXT_2 + Prefs.getUsedHintsCounter() + "\n\n"
                + TEXT_3, ls);
        text.setSize(monitor.getWidth(), monitor.getHeight());
        text.setWrap(true);
        text.setAlignment(Align.center);
        text.setPosition(monitor.getX(), monitor.getY());
        text.setVisible(false);
        
        // The gears are placed in stage coordinates relative to the monitor and converted into
        // gateTop's local space further down.
        smallGear1 = new SimpleActor(atlasReuse.findRegion("GearSmall1"));
        smallGear1.setOrigin(Align.center);
        smallGear1.setScale(0.9F);
        smallGear1.setPosition(monitor.getX() - smallGear1.getWidth() / 2 + 10, monitor.getY() + monitor.getHeight() / 2 - smallGear1.getHeight() / 2 - 1);
        
        smallGear2 = new SimpleActor(atlasReuse.findRegion("GearSmall1"));
        smallGear2.setOrigin(Align.center);
        smallGear2.setScale(0.9F);
        smallGear2.setPosition(monitor.getX() + monitor.getWidth() - smallGear2.getWidth() / 2 - 153, monitor.getY() + monitor.getHeight() / 2 - smallGear2.getHeight() / 2 - 19);
        
        bigGear2 = new SimpleActor(atlasReuse.findRegion("Gear"));
        bigGear2.setOrigin(Align.center);
        bigGear2.setScale(0.8F);
        bigGear2.rotateBy(10);
        bigGear2.setPosition(monitor.getX() + monitor.getWidth() - bigGear2.getWidth() / 2 - 30, monitor.getY() + monitor.getHeight() / 2 - bigGear2.getHeight() / 2 - 4);

        screwdriver = new SimpleActor(atlas0.findRegion("Screwdriver"));
        screwdriver.setOrigin(Align.center);
        screwdriver.setRotation(-50);
        screwdriver.setPosition(SCREWDRIVER_X, SCREWDRIVER_Y);
        screwdriver.addListener(new Screwdriver5DragListener());

        // Invisible 50×50 drop target for bigGear1; it is added straight to the stage, so its
        // position is in stage coordinates, the same space as the gear's hitbox test.
        gearPos = new Actor();
        gearPos.setSize(50, 50);
        gearPos.setPosition(543f, 508f);
        this.addActor(gearPos);

        bigGear1 = new SimpleActor(atlasReuse.findRegion("Gear"));
        bigGear1.setOrigin(Align.center);
        bigGear1.setScale(0.8F);
        bigGear1.setPosition(150F, 150F);
        bigGear1.addListener(new BigGearDragListener());

        // Children of a Group are positioned relative to it, so subtracting gateTop's position
        // keeps the gears at the same place on screen once they are added to the group.
        smallGear1.moveBy(-gateTop.getX(), -gateTop.getY());
        smallGear2.moveBy(-gateTop.getX(), -gateTop.getY());
        bigGear2.moveBy(-gateTop.getX(), -gateTop.getY());
        gateTop.addActor(backgroundMiddleUp);
        gateTop.addActor(smallGear1);
        gateTop.addActor(smallGear2);
        gateTop.addActor(bigGear2);

        Actor bText = new SimpleActor(atlas0.findRegion("ScreenWide"));
        bText.setPosition(640 - bText.getWidth() / 2, 540);

        // The final text starts low, at y = 80, and is drawn before the background and gate
        // pieces, so it stays hidden until openGates scrolls it up into view.
        fText = new Label(Loc.getString("final")+"\n\n\n\nTo be continued?", ls);
        fText.setSize(bText.getWidth()-80, 500);
        fText.setWrap(true);
        fText.setAlignment(Align.center);
        fText.setPosition(355, 80);

        Array<TextureAtlas.AtlasRegion> gateAFrames = new Array<TextureAtlas.AtlasRegion>();
        // i is incremented before use, so the frames are PortalBlue1 through PortalBlue14.
        int i = 0;
        while (i < 14) {
            i++;
            gateAFrames.add(atlas0.findRegion("PortalBlue"+i));
        }
        // With 14 frames at 0.08 s, portal A loops every 1.12 s; portal B, at 0.07 s, loops every
        // 0.98 s.
        gateA = new SimpleAnimatedActor(0.08F, gateAFrames, Animation.PlayMode.LOOP);
        gateA.setPosition(268, 203);
        gateA.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                portalClick(true);
            }
        });

        Array<TextureAtlas.AtlasRegion> gateBFrames = new Array<TextureAtlas.AtlasRegion>();
        i = 0;
        while (i < 14) {
            i++;
            gateBFrames.add(atlas1.findRegion("PortalOrange"+i));
        }
        gateB = new SimpleAnimatedActor(0.07F, gateBFrames, Animation.PlayMode.LOOP);
        gateB.setPosition(675, 203);
        gateB.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                portalClick(false);
            }
        });

        // The box is centred on its portal and scaled 1.6 around its centre, which matches the
        // upper end of the wobble's 1.3–1.6 scale range.
        gateABack = new SimpleActor(atlas0.findRegion("PortalBox"));
        gateABack.setOrigin(Align.center);
        gateABack.setPosition(gateA.getX() + gateA.getWidth() / 2 - gateABack.getWidth() / 2, gateA.getY() + gateA.getHeight() / 2 - gateABack.getHeight() / 2);
        gateABack.setScale(1.6F);

        gateBBack = new SimpleActor(atlas0.findRegion("PortalBox"));
        gateBBack.setOrigin(Align.center);
        gateBBack.setPosition(gateB.getX() + gateB.getWidth() / 2 - gateBBack.getWidth() / 2, gateB.getY() + gateB.getHeight() / 2 - gateBBack.getHeight() / 2);
        gateBBack.setScale(1.6F);

        // Add order is draw order: text, portal boxes and portals first, so the background and
        // gate halves cover them, then the monitor, screws, gear and screwdriver on top. scene2d
        // hit-tests children from last to first, so the screwdriver gets touches before the screws
        // under it.
        this.addActor(bText);
        this.addActor(fText);
        this.addActor(gateBBack);
        this.addActor(gateABack);
        this.addActor(gateA);
        this.addActor(gateB);
        this.addActor(background);
        this.addActor(gateTop);
        this.addActor(gateDown);
        this.addActor(backgroundType1);
        this.addActor(backgroundType2);
        this.addActor(monitor);
        this.addActor(screen);
        this.addActor(text);

        // Screw grid of 2 rows by 2 columns: x at monitor left + 17 and + 376, y at monitor top −
        // 36 and − 307, rotated 0, −20, −40 and −60 degrees in creation order.
        float twistRot = 0;
        sx = 17;
        sy = monitor.getY() + monitor.getHeight() - 36;
        for (i = 0; i < 2; i++) {
            float x = monitor.getX() + sx;
            for (int j = 0; j < 2; j++) {
                SimpleActor screw = new SimpleActor(atlas0.findRegion("Screw"));
                screw.setOrigin(Align.center);
                screw.setPosition(x, sy);
                screw.rotateBy(twistRot);
                this.addActor(screw);
                screws.add(screw);
                x += 359;
                twistRot -= 20;
            }
            sy -= 271;
        }

        this.addActor(bigGear1);
        this.addActor(screwdriver);

        super.populateStage();
    }

    /**
     * Only records the choice and opens the exit confirmation; the world reset happens later in
     * restartGame, which reads isA.
     */
    private void portalClick(boolean a) {
        Game.self().playSound("sfx/click.ogg");
        isA = a;
        setRestartGame(true);
        showExitConfirm();
    }

    public void restartGame() {
        // Portal A is logged as gate 5 and portal B as gate 6, and the same flag selects the world
        // passed to Prefs.resetData.
        Gdx.app.log("M-BOX-GAME", "Enter to GATE "+(isA ? 5 : 6));
        Prefs.resetData(isA);
    }

    /**
     * Every gate motion lasts 3 s. The small gears turn 1440° (four turns) and the big ones turn
     * −720° (two turns the other way). Each gate half moves by its own height, gateTop up and
     * gateDown down, which uncovers the portals and the final text.
     */
    private void openGates() {
        Game.self().playSound("sfx/pipe_angle.ogg");

        smallGear1.addAction(Actions.rotateBy(1440, 3));
        bigGear1.addAction(Actions.rotateBy(-720, 3));
        smallGear2.addAction(Actions.rotateBy(1440, 3));
        bigGear2.addAction(Actions.rotateBy(-720, 3));

        gateTop.addAction(Actions.moveBy(0, gateTop.getHeight(), 3));
        gateDown.addAction(Actions.moveBy(0, -gateDown.getHeight(), 3));

        fText.addAction(Actions.moveBy(0, FINAL_TEXT_END, FINAL_TEXT_DUR));

        gateA.start();
        // Portal B and the gate sound start 0.8 s after portal A.
        this.addAction(Actions.sequence(Actions.delay(0.8F), Actions.run(new Runnable() {
            @Override
            public void run() {
                gateB.start();
                Game.self().playSound("sfx/gate_open.ogg");
            }
        })));

        // Across one loop the moves sum to zero in x and y, the rotations sum to zero and the
        // scale ends at 1.6, so each 4.8 s pass returns the box to its starting pose and the
        // forever loop does not drift.
        gateABack.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(
                        Actions.moveBy(30, -30, BACK_MOVE_DUR),
                        Actions.moveBy(-30, -30, BACK_MOVE_DUR),
                        Actions.moveBy(-30, 30, BACK_MOVE_DUR),
                        Actions.moveBy(30, 30, BACK_MOVE_DUR)
                ), Actions.sequence(
                        Actions.rotateBy(-10, BACK_MOVE_DUR),
                        Actions.rotateBy(10, BACK_MOVE_DUR),
                        Actions.rotateBy(10, BACK_MOVE_DUR),
                        Actions.rotateBy(-10, BACK_MOVE_DUR)
                ), Actions.sequence(
                        Actions.scaleTo(1.3F, 1.3F, BACK_MOVE_DUR),
                        Actions.scaleTo(1.6F, 1.6F, BACK_MOVE_DUR),
                        Actions.scaleTo(1.3F, 1.3F, BACK_MOVE_DUR),
                        Actions.scaleTo(1.6F, 1.6F, BACK_MOVE_DUR)
                )
        )));

        // Portal B's box runs a mirrored wobble, started 0.4 s later, so the two boxes move out of
        // phase.
        this.addAction(Actions.sequence(Actions.delay(0.4F), Actions.run(new Runnable() {
            @Override
            public void run() {
                gateBBack.addAction(Actions.forever(Actions.parallel(
                        Actions.sequence(
                                Actions.moveBy(-30, 30, BACK_MOVE_DUR),
                                Actions.moveBy(-30, -30, BACK_MOVE_DUR),
                                Actions.moveBy(30, -30, BACK_MOVE_DUR),
                                Actions.moveBy(30, 30, BACK_MOVE_DUR)
                        ), Actions.sequence(
                                Actions.rotateBy(10, BACK_MOVE_DUR),
                                Actions.rotateBy(-10, BACK_MOVE_DUR),
                                Actions.rotateBy(-10, BACK_MOVE_DUR),
                                Actions.rotateBy(10, BACK_MOVE_DUR)
                        ), Actions.sequence(
                                Actions.scaleTo(1.3F, 1.3F, BACK_MOVE_DUR),
                                Actions.scaleTo(1.6F, 1.6F, BACK_MOVE_DUR),
                                Actions.scaleTo(1.3F, 1.3F, BACK_MOVE_DUR),
                                Actions.scaleTo(1.6F, 1.6F, BACK_MOVE_DUR)
                        )
                )));
            }
        })));
        
        Game.self().unlockAchievement(Ach.SECRET_OF_BOX);
        // WANDERER is unlocked only when Prefs reports that world A or world B has been visited.
        if (Prefs.isWorldA() || Prefs.isWorldB()) {
        	Game.self().unlockAchievement(Ach.WANDERER);
        }
    }

    public void gearDrop() {
        // Before the monitor has fallen, every drop only plays the drop sound and the gear stays
        // where it was released.
        if (monRemoved) {
            // Axis-aligned square matching gearPos, so it can be tested against the gear's hitbox
            // with the convex polygon overlap check.
            Polygon pp = new Polygon(new float[] { 0, 0, gearPos.getWidth(), 0, gearPos.getWidth(), gearPos.getHeight(), 0, gearPos.getHeight() });
            pp.setPosition(gearPos.getX(), gearPos.getY());
            if (Intersector.overlapConvexPolygons(bigGear1.getHitbox(), pp)) {
                Game.self().playSound("sfx/button_set.ogg");
                // Removing the listeners stops the gear from being dragged again once it has been
                // accepted.
                bigGear1.clearListeners();
                
                // Slides the gear so that its centre lands on gearPos's centre over 0.2 s before
                // it is reparented.
                bigGear1.addAction(Actions.sequence(
                        Actions.moveTo(
                        		gearPos.getX()+gearPos.getWidth()/2-bigGear1.getWidth()/2,
                                gearPos.getY()+gearPos.getHeight()/2-bigGear1.getHeight()/2, 0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The gear is moved into gateTop with its coordinates converted to the
                        // group's local space, so it rises with the gate; openGates runs after
                        // this so that gateTop's move carries the gear.
                        bigGear1.remove();
                        bigGear1.moveBy(-gateTop.getX(), -gateTop.getY());
                        gateTop.addActor(bigGear1);
                        openGates();
                    }
                })));
            } else {
                Game.self().playSound("sfx/drop.ogg");
            }
        } else {
            Game.self().playSound("sfx/drop.ogg");
        }
    }

    public void screwdriverDrop() {
        // dur delays the screwdriver's return until the 0.4 s unscrew and 0.1 s fade have
        // finished, 0.5 s in total; a drop that misses every screw leaves it at 0 and the return
        // starts at once.
        float dur = 0;
        for (int i = 0; i < screws.size(); i++) {
            SimpleActor screw = screws.get(i);
            // Only the first overlapping screw in list order is taken, and the break limits each
            // drop to a single screw; the screw fades to alpha 0 but stays on the stage.
            if (Intersector.overlapConvexPolygons(screw.getHitbox(), screwdriver.getHitbox())) {
                Game.self().playSound("sfx/screw.ogg");
                screw.addAction(Actions.sequence(Actions.rotateBy(-360, 0.4F), Actions.alpha(0, 0.1F)));
                screws.remove(i);
                dur = 0.5F;
                break;
            }
        }
        // Once the last screw is gone the screwdriver is not brought back; the monitor falls
        // instead.
        if (screws.size() == 0) {
            dropMonitor();
        } else {
            screwdriver.addAction(Actions.sequence(Actions.delay(dur), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Game.self().playSound("sfx/dial_indicator_step.ogg");
                    // Moves the screwdriver back home and restores full opacity and visibility,
                    // then grows it from 0.1 to full scale with a swing-out.
                    screwdriver.setPosition(SCREWDRIVER_X, SCREWDRIVER_Y);
                    screwdriver.setScale(0.1F);
                    screwdriver.setColor(1, 1, 1, 1);
                    screwdriver.setVisible(true);
                    screwdriver.addAction(Actions.scaleTo(1, 1, 0.5F, Interpolation.swingOut));
                }
            })));
        }
    }

    /**
     * Timeline: 0.8 s delay, then the screen and text are hidden and monRemoved is set, then a
     * further 0.4 s, a 20° swing and a bounce down to y = −100. Gear drops made in the first 0.8 s
     * are still rejected.
     */
    private void dropMonitor() {
        Game.self().playSound("sfx/panel_drop.ogg");

        monitor.addAction(Actions.sequence(Actions.delay(0.8F), Actions.run(new Runnable() {
            @Override
            public void run() {
                Game.self().playSound("sfx/code_panel_off.ogg");
                text.setVisible(false);
                screen.setVisible(false);
                monRemoved = true;
            }
        }), Actions.delay(0.4F), Actions.rotateBy(20, 0.6F, Interpolation.swingOut),
                Actions.moveTo(monitor.getX(), -100, 0.6F, Interpolation.bounceOut)));
    }

    /**
     * Skips the puzzle: hides the screwdriver and screws, drops the monitor, and snaps the gear
     * into place and opens the gates without checking monRemoved.
     */
    private void debug() {
        screwdriver.setVisible(false);
        for (int i = 0; i < screws.size(); i++) {
            SimpleActor screw = screws.get(i);
            screw.setVisible(false);
        }
        dropMonitor();

        bigGear1.clearListeners();
        bigGear1.addAction(Actions.sequence(Actions.moveTo(gearPos.getX() + gearPos.getWidth() / 2 - bigGear1.getWidth() / 2, gearPos.getY() + gearPos.getHeight() / 2 - bigGear1.getHeight() / 2, 0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                bigGear1.remove();
                bigGear1.moveBy(-gateTop.getX(), -gateTop.getY());
                gateTop.addActor(bigGear1);
                openGates();
            }
        })));
    }

    @Override
    public void showHUD() {
        super.showHUD();

        // The screen starts tiny and fully transparent and is made visible only after these are
        // set, so it never flashes at full size.
        screen.setScale(SCREEN_ON_SCALE);
        screen.setColor(1, 1, 1, 0);
        screen.setVisible(true);

        // Width opens to full in 0.2 s while height stays at 4%, then height opens with a
        // swing-out; the text fades in only after both steps, while the screen's own 0.5 s fade
        // runs alongside them.
        screen.addAction(Actions.parallel(Actions.sequence(Actions.scaleTo(1, SCREEN_ON_SCALE, SCREEN_ON_TIME), Actions.scaleTo(1, 1, SCREEN_ON_TIME, Interpolation.swingOut), Actions.run(new Runnable() {
            @Override
            public void run() {
                text.setColor(1, 1, 1, 0);
                text.setVisible(true);
                text.addAction(Actions.fadeIn(LIGHT_ON_DURATION));
            }
        })), Actions.fadeIn(LIGHT_ON_DURATION)));

        Game.self().unlockAchievement(Ach.ITS_NOT_OVER);
        Game.self().playSound("sfx/tv_on.ogg");
        Game.self().showBanner(true);
    }

    @Override
    public void dispose() {
        // Stops the portal animations and clears the boxes' forever wobble actions before the base
        // stage disposes of itself.
        if (gateA != null) {
            gateA.stop();
            gateA = null;
        }
        if (gateB != null) {
            gateB.stop();
            gateB = null;
        }
        if (gateABack != null) {
            gateABack.clear();
            gateABack = null;
        }
        if (gateBBack != null) {
            gateBBack.clear();
            gateBBack = null;
        }
        super.dispose();
    }

    @Override
    public void unload() {
        // Releases the same assets that loadStage queued, using the same keys, including the
        // generated font under "display_font.ttf".
        super.unload();
        
        AssetManager am = Game.self().getAssetManager();
        am.unload("data/stage_end_0.txt");
        am.unload("data/stage_end_1.txt");
        am.unload("display_font.ttf");
        
        am.unload("sfx/tv_on.ogg");
        am.unload("sfx/dial_indicator_step.ogg");
        am.unload("sfx/screw.ogg");
        am.unload("sfx/panel_drop.ogg");
        am.unload("sfx/code_panel_off.ogg");
        am.unload("sfx/button_set.ogg");
        am.unload("sfx/pipe_angle.ogg");
    }
}
