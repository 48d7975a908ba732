/*
 * A closing screen that shows time played and hints used on a monitor between two spinning gears,
 * with a few items the player can drag around. loadStage queues this stage's atlas, a generated
 * pixel font and a sound. populateStage reads them back with get, so loading must be complete
 * before it runs; it also reads the reuse_00 atlas, which loadStage does not queue. showHUD
 * animates the screen switching on and reveals the text, using the fields populateStage filled.
 * unload releases the three assets loadStage queued.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.listeners.DummyDragListener;

public class DummyStage extends SimpleStage {
    private static final String TEXT_1 = "TIME PLAYED: ";
    private static final String TEXT_2 = "HINTS USED: ";
    private static final String TEXT_3 = "MORE STAGES COMING SOON...\nSTAY TUNED!";

    /**
     * The screen starts at 4% of its size on both axes when it switches on.
     */
    private static final float SCREEN_ON_SCALE = 0.04f;
    private static final float SCREEN_ON_TIME = 0.2f;
    private static final float LIGHT_ON_DURATION = 0.5f;

    /**
     * Seconds per full gear turn.
     */
    private static final float GEAR_DUR = 8f;
    private static final float GEARS_OFFSET = 8f;
    /**
     * Pixels the monitor is raised above the background's vertical centre.
     */
    private static final float MONITOR_OFFSET = 57f;

    private Actor screen;
    private Actor leftGear;
    private Actor rightGear;
    private Label text;

    public DummyStage(Viewport viewport) {
        super(viewport);
        setStageId("5506beb2");
    }

    @Override
    public void loadStage() {
        super.loadStage();

        AssetManager assetManager = Game.self().getAssetManager();
        // atlas
        assetManager.load("data/stage_dummy.txt", TextureAtlas.class);
        // font
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // The loader opens fontFileName as the real font file; display_font.ttf below is only the
        // key this font is stored and unloaded under.
        parameter.fontFileName = "fonts/FreePixel.ttf";
        parameter.fontParameters.size = 24;
        // Glyphs are generated only for these characters, so text shown in this font needs to keep
        // to them.
        parameter.fontParameters.characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ:0123456789!.";
        // Colors are given as packed RGBA8888 ints.
        parameter.fontParameters.color = new Color(0x6EFF96FF);
        parameter.fontParameters.borderColor = new Color(0x3C3C2DFF);
        parameter.fontParameters.borderWidth = 1f;
        assetManager.load("display_font.ttf", BitmapFont.class, parameter);
        // audio
        assetManager.load("sfx/tv_on.ogg", Sound.class);
    }

    @Override
    public void populateStage() {
        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas atlas = assetManager.get("data/stage_dummy.txt");
        TextureAtlas reuseAtlas = assetManager.get("data/reuse_00.txt");

        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        // Centres the background vertically on y = 480; a 1000-pixel-tall image, for example,
        // starts at y = -20.
        bg.setPosition(0, 480 - bg.getHeight() / 2);

        // Monitor
        SimpleActor monitor = new SimpleActor(atlas.findRegion("Monitor"));
        // Centred horizontally on the background's width, which works because the background sits
        // at x = 0. Centred vertically on the background's middle, then lifted by MONITOR_OFFSET.
        monitor.setPosition(bg.getWidth() / 2 - monitor.getWidth() / 2, bg.getY() + bg.getHeight() / 2 - monitor.getHeight() / 2 + MONITOR_OFFSET);

        // Screen
        screen = new SimpleActor(atlas.findRegion("Screen"));
        // Centred on the monitor; this is the lit panel that showHUD grows out of a thin line.
        screen.setPosition(
                monitor.getX() + monitor.getWidth() / 2 - screen.getWidth() / 2,
                monitor.getY() + monitor.getHeight() / 2 - screen.getHeight() / 2);
        // Scaling in showHUD happens around this centre origin, so the panel expands outward from
        // the monitor's middle.
        screen.setOrigin(Align.center);
        // Hidden until showHUD, which sets its scale and alpha before showing it.
        screen.setVisible(false);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assetManager.get("display_font.ttf");
        // The stats are read once, when populateStage builds the label; nothing here updates them
        // afterwards.
        text = new Label(TEXT_1 + Prefs.getFormattedTimePlayed() + "\n"
                + TEXT_2 + Prefs.getUsedHintsCounter() + "\n\n"
                + TEXT_3, labelStyle);
        text.setSize(screen.getWidth(), screen.getHeight()); // forces wrap and multiline
        text.setWrap(true);
        text.setAlignment(Align.center);
        // The label sits on the screen's corner and has the screen's size, so centre alignment
        // puts the text in the middle of the panel.
        text.setPosition(screen.getX(), screen.getY());
        text.setVisible(false);

        // Gears
        leftGear = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        leftGear.setOrigin(Align.center);
        // Each gear is centred vertically on the monitor and horizontally on one side edge, pulled
        // 8 pixels inward by GEARS_OFFSET.
        leftGear.setPosition(
                monitor.getX() - leftGear.getWidth() / 2 + GEARS_OFFSET,
                monitor.getY() + monitor.getHeight() / 2 - leftGear.getHeight() / 2
        );

        rightGear = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        rightGear.setOrigin(Align.center);
        rightGear.setPosition(
                monitor.getX() + monitor.getWidth() - rightGear.getWidth() / 2 - GEARS_OFFSET,
                monitor.getY() + monitor.getHeight() / 2 - rightGear.getHeight() / 2
        );

        // Draggable gear
        SimpleActor gear00 = new SimpleActor(reuseAtlas.findRegion("GearBig"));
        gear00.setOrigin(Align.center);
        gear00.setPosition(220, 600);
        gear00.addListener(new DummyDragListener());

        SimpleActor gear01 = new SimpleActor(reuseAtlas.findRegion("Gear"));
        gear01.setOrigin(Align.center);
        gear01.setPosition(150, 150);
        gear01.addListener(new DummyDragListener());

        SimpleActor screwdriver = new SimpleActor(atlas.findRegion("Screwdriver"));
        screwdriver.setOrigin(Align.center);
        screwdriver.setRotation(-50f);
        screwdriver.setPosition(870, 350);
        screwdriver.addListener(new DummyDragListener());

        // Add order is draw order: the gears go behind the monitor, the text above the screen, and
        // the draggable items on top of all of them.
        addActor(bg);
        addActor(leftGear);
        addActor(rightGear);
        addActor(monitor);
        addActor(screen);
        addActor(text);
        addActor(gear00);
        addActor(gear01);
        addActor(screwdriver);

        super.populateStage();
    }

    @Override
    public void showHUD() {
        super.showHUD();

        // Show monitor light
        screen.setScale(SCREEN_ON_SCALE);
        // Alpha is set to 0 before showing, so the fadeIn below starts from fully transparent
        // instead of popping in.
        screen.setColor(1f, 1f, 1f, 0);
        screen.setVisible(true);
        // Two tracks run in parallel. The screen fades in over 0.5 s while it widens to full width
        // as a 4%-tall line (0.2 s) and then grows to full height with a swing-out overshoot (0.2
        // s). The text fade starts at 0.4 s and ends at 0.9 s.
        screen.addAction(
                Actions.parallel(
                        Actions.sequence(
                                Actions.scaleTo(1f, SCREEN_ON_SCALE, SCREEN_ON_TIME),
                                Actions.scaleTo(1f, 1f, SCREEN_ON_TIME, Interpolation.swingOut),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Show text
                                        text.setColor(1f, 1f, 1f, 0f);
                                        text.setVisible(true);
                                        text.addAction(Actions.fadeIn(LIGHT_ON_DURATION));
                                    }
                                })),
                        Actions.fadeIn(LIGHT_ON_DURATION))
        );

        // Rotating gears
        leftGear.addAction(Actions.forever(Actions.rotateBy(360f, GEAR_DUR)));
        rightGear.addAction(Actions.forever(Actions.rotateBy(-360f, GEAR_DUR)));

        Game.self().unlockAchievement("YOUR_ACHIEVEMENT_ID");
        Game.self().playSound("sfx/tv_on.ogg");

        Game.self().showBanner(true);
    }

    @Override
    public void unload() {
        // Only the assets queued in loadStage are released here; the reuse_00 atlas stays loaded.
        super.unload();

        // Return used resources
        AssetManager assetManager = Game.self().getAssetManager();
        assetManager.unload("data/stage_dummy.txt");
        assetManager.unload("display_font.ttf");
        assetManager.unload("sfx/tv_on.ogg");
    }
}
