/*
 * One stage of a puzzle game, built on scene2d actors, with a chain of locks that the player opens
 * in order. Checking the four shaped buttons in order slides a code lock onto the screen. Entering
 * SCREWDRIVER_CODE there slides a cover away and makes the screwdriver behind it draggable. When
 * the sector lock is active, entering SECTOR_LOCK_CODE opens it and makes the exit button load the
 * next stage. On every frame, the actors that can be magnified are first drawn into an offscreen
 * frame buffer, and the Glass actor is built on that buffer.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.CodeLock;
import com.ralrilin.actors.Glass;
import com.ralrilin.actors.SectorLock;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.ScrewdriverDragListener;

public class Stage002 extends SimpleStage {

    /**
     * Positions are in world units of the stage's 1280x960 layout, the size also used for the
     * frame buffer.
     */
    private static final float ENTER_BUTTON_X = 69f, ENTER_BUTTON_Y = 417f;
    private static final float ARROW_BUTTON_X = 285f, ARROW_BUTTON_Y = 393f;
    private static final float CIRCLE_BUTTON_X = 1086f, CIRCLE_BUTTON_Y = 150f;
    private static final float SQUARE_BUTTON_X = 841f, SQUARE_BUTTON_Y = 416f;
    private static final float MOON_BUTTON_X = 50f, MOON_BUTTON_Y = 150f;
    private static final float SECTOR_LOCK_X = 632f, SECTOR_LOCK_Y = 477f;
    private static final float BACK_PART_X = 766f, BACK_PART_Y = 118f;
    private static final float GEAR_Y_OFFSET = 244f;
    private static final float CODE_LOCK_Y = 636f;
    private static final float CAP_Y = 368f;

    private static final float OPEN_DUR = 1f;
    private static final float LAMP_ON_DURATION = 1.2f;
    private static final float GEAR_DUR = 26f;
    private static final int FONT_SIZE = 62;

    private static final float EXIT_OFFSET_X = 8f, EXIT_OFFSET_Y = 3f;

    private static final String SECTOR_LOCK_CODE = "0891";
    private static final String SCREWDRIVER_CODE = "2470";

    //actors
    private SectorLock sectorLock;
    private SimpleActor sCap, backPart, gear, back;
    private Button enterButton, exitButton;
    private CodeLock codeLock;

    private SimpleActor[] lamps;
    private SimpleActor[] passHint;
    private Button[] figuredButtons;

    //glass
    private Glass glass;
    private FrameBuffer buffer;
    private Batch batch;

    //screwdriver
    private SimpleActor screwdriver;

    //misc
    private boolean codeLockReady, capOpened;

    /**
     * Creates the private batch and frame buffer here, not in populateStage, so they live until
     * dispose, across repeated populate calls.
     */
    public Stage002(Viewport viewport) {
        super(viewport);
        lamps = new SimpleActor[2];
        passHint = new SimpleActor[4];
        setStageId("a9a741ee");
        batch = new SpriteBatch();
        // The projection is copied once, from the stage camera as it stands at construction, so
        // the buffer image uses the same world coordinates as the on-screen stage.
        batch.setProjectionMatrix(getCamera().combined);
        try {
            // The buffer has a depth attachment. If the RGBA4444 format cannot make a complete
            // frame buffer, libGDX throws IllegalStateException, and the code retries with RGB565,
            // which has no alpha channel.
            buffer = new FrameBuffer(Pixmap.Format.RGBA4444, 1280, 960, true);
        } catch (IllegalStateException e) {
            buffer = new FrameBuffer(Pixmap.Format.RGB565, 1280, 960, true);
        }
    }

    @Override
    public void draw() {
        // The actors used in drawToZoomBuffer exist only after populateStage, so the buffer pass
        // is skipped until then.
        if (this.isPopulated()) {
            //here goes drawing of all the magnifiable stuff
            drawToZoomBuffer();
        }
        // The zoom buffer is filled before the normal stage draw, so the Glass shows this frame's
        // state rather than the previous frame's.
        super.draw();
    }

    /**
     * Draws the actors straight into the buffer, back to front, in about the same order they were
     * added to the stage. The passHint digits are never added to the stage, so they appear only in
     * this buffer image.
     */
    private void drawToZoomBuffer() {
        buffer.begin();
        batch.begin();
        backPart.draw(batch, 1f);
        gear.draw(batch, 1f);
        exitButton.draw(batch, 1f);
        sectorLock.draw(batch, 1f);
        back.draw(batch, 1f);
        codeLock.draw(batch, 1f);
        enterButton.draw(batch, 1f);
        for (int i = 0; i < figuredButtons.length; i++)
            figuredButtons[i].draw(batch, 1f);
        for (int i = 0; i < passHint.length; i++)
            passHint[i].draw(batch, 1f);
        // Calling draw directly skips the visibility check that a Group does for its children, so
        // hidden lamps have to be filtered out here.
        for (int i = 0; i < lamps.length; i++)
            if (lamps[i].isVisible())
                lamps[i].draw(batch, 1f);
        batch.end();
        Viewport viewport = this.getViewport();
        // Ending with the viewport's screen rectangle restores the GL viewport to the stage's
        // area, so the super.draw call that follows lands in the right place.
        buffer.end(viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(),
                viewport.getScreenHeight());
    }

    @Override
    public void loadStage() {
        super.loadStage();
        AssetManager assets = Game.self().getAssetManager();
        assets.load("data/stage_002.txt", TextureAtlas.class);
        assets.load("data/reuse_01.txt", TextureAtlas.class);
        FreetypeFontLoader.FreeTypeFontLoaderParameter params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        params.fontFileName = "fonts/SUBWT.ttf";
        params.fontParameters.size = FONT_SIZE;
        // Only the ten digits are rasterised, at FONT_SIZE 62, which is enough for a numeric code
        // display.
        params.fontParameters.characters = "0123456789";
        params.fontParameters.color = new Color(0.215686275f, 0.235294118f, 0.235294118f, 1f);
        assets.load("code_lock_font.ttf", BitmapFont.class, params);
        loadHints("stage_002");
        assets.load("sfx/figured_button.ogg", Sound.class);
        assets.load("sfx/code_lock_in.ogg", Sound.class);
        assets.load("sfx/code_lock_button_0.ogg", Sound.class);
        assets.load("sfx/code_lock_button_1.ogg", Sound.class);
        assets.load("sfx/code_lock_button_2.ogg", Sound.class);
        assets.load("sfx/code_lock_button_3.ogg", Sound.class);
        assets.load("sfx/stage_002_panel.ogg", Sound.class);
        assets.load("sfx/glass_unlock.ogg", Sound.class);
        assets.load("sfx/sector_lock_close.ogg", Sound.class);
        assets.load("sfx/sector_lock_open.ogg", Sound.class);
    }

    @Override
    public void populateStage() {
        AssetManager assets = Game.self().getAssetManager();
        TextureAtlas atlas = assets.get("data/stage_002.txt");
        TextureAtlas reuse = assets.get("data/reuse_00.txt");

        back = new SimpleActor(atlas.findRegion("Background"));
        // The background is centred vertically on y = 480, which is half of the 960 stage height.
        back.setPosition(0f, 480f - (back.getHeight() / 2f));
        back.setTouchable(Touchable.disabled);

        backPart = new SimpleActor(atlas.findRegion("BackgroundPart"));
        backPart.setPosition(BACK_PART_X, BACK_PART_Y);

        gear = new SimpleActor(reuse.findRegion("Gear"));
        gear.setOrigin(Align.center);
        // Centres the gear horizontally on backPart and places its position GEAR_Y_OFFSET (244)
        // below backPart's top edge. The centre origin lets the rotation added later spin it in
        // place.
        gear.setPosition(BACK_PART_X + backPart.getWidth() / 2f - gear.getWidth() / 2f,
                BACK_PART_Y + backPart.getHeight() - GEAR_Y_OFFSET);

        Drawable drawableEnterUp = new Image(reuse.findRegion("ButtonSimple")).getDrawable();
        Drawable drawableEnterDown = new Image(reuse.findRegion(
                "ButtonSimpleDown")).getDrawable();
        enterButton = new Button(drawableEnterUp, drawableEnterDown);
        enterButton.setPosition(ENTER_BUTTON_X, ENTER_BUTTON_Y);
        enterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                codeLockEnter();
            }
        });

        Drawable drawableNextUp = new Image(reuse.findRegion("ButtonNextLevel")).getDrawable();
        Drawable drawableNextDown = new Image(reuse.findRegion(
                "ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(drawableNextUp, drawableNextDown);
        // Centres the exit button on (640, 480), then shifts it 8 left and 3 down.
        exitButton.setPosition(640f - exitButton.getWidth() / 2f - EXIT_OFFSET_X,
                480f - exitButton.getHeight() / 2f - EXIT_OFFSET_Y);

        sCap = new SimpleActor(atlas.findRegion("Cover"));
        // The cover sits flush against the right screen edge, so openCap's move by its own width
        // pushes it fully off screen.
        sCap.setPosition(Game.SCREEN_WIDTH - sCap.getWidth(), CAP_Y);

        screwdriver = new SimpleActor(atlas.findRegion("Screwdriver"));
        // The screwdriver is centred under the cover and added to the stage before it, so the
        // cover hides it until it slides away.
        screwdriver.setPosition(sCap.getX() + sCap.getWidth() / 2f - screwdriver.getWidth() / 2f,
                sCap.getY() + sCap.getHeight() / 2f - screwdriver.getHeight() / 2f);

        codeLock = new CodeLock("data/stage_002.txt");
        // Starts exactly one width to the left of x = 0, off screen. openCodeLock later slides it
        // in to x = 0.
        codeLock.setPosition(-codeLock.getWidth(), CODE_LOCK_Y);

        //preparing glass
        glass = new Glass(buffer);
        // Centres the glass on the exit button, using the exitButton position that was set above.
        glass.setPosition(exitButton.getX() + exitButton.getWidth() / 2f - glass.getWidth() / 2f,
                exitButton.getY() + exitButton.getHeight() / 2f - glass.getHeight() / 2f);

        sectorLock = new SectorLock();
        sectorLock.setPosition(SECTOR_LOCK_X, SECTOR_LOCK_Y);

        // The order of these addActor calls sets the drawing order: exitButton, backPart, gear and
        // sectorLock are drawn beneath the background, and later actors are drawn above it.
        addActor(exitButton);
        addActor(backPart);
        addActor(gear);
        addActor(sectorLock);
        addActor(back);
        addActor(enterButton);
        addActor(codeLock);

        lamps[0] = new SimpleActor(atlas.findRegion("RedLight"));
        lamps[0].setPosition(483f, 455f);
        lamps[0].setVisible(false);

        lamps[1] = new SimpleActor(atlas.findRegion("RedLight"));
        lamps[1].setPosition(750f, 455f);
        lamps[1].setVisible(false);

        addActor(lamps[0]);
        addActor(lamps[1]);

        // Each button gets the Down region as both its pressed and its checked image, so a checked
        // button stays shown as pressed. Index order 0 to 3 (moon, square, arrow, circle) is the
        // order buttonCheck requires.
        figuredButtons = new Button[4];
        figuredButtons[0] = new Button(new Image(
                atlas.findRegion("ButtonShapeMoon")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeMoonDown")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeMoonDown")).getDrawable());
        figuredButtons[0].setPosition(MOON_BUTTON_X, MOON_BUTTON_Y);

        figuredButtons[1] = new Button(new Image(
                atlas.findRegion("ButtonShapeSquare")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeSquareDown")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeSquareDown")).getDrawable());
        figuredButtons[1].setPosition(SQUARE_BUTTON_X, SQUARE_BUTTON_Y);

        figuredButtons[2] = new Button(new Image(
                atlas.findRegion("ButtonShapeArrow")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeArrowDown")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeArrowDown")).getDrawable());
        figuredButtons[2].setPosition(ARROW_BUTTON_X, ARROW_BUTTON_Y);

        figuredButtons[3] = new Button(new Image(
                atlas.findRegion("ButtonShapeCircle")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeCircleDown")).getDrawable(), new Image(
                atlas.findRegion("ButtonShapeCircleDown")).getDrawable());
        figuredButtons[3].setPosition(CIRCLE_BUTTON_X, CIRCLE_BUTTON_Y);

        for (int i = 0; i < figuredButtons.length; i++) {
            addActor(figuredButtons[i]);
            final Button button = figuredButtons[i];
            final int index = i;
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Game.self().playSound("sfx/figured_button.ogg");
                    // Button toggles its checked state before this listener runs. Only presses
                    // that leave the button checked are validated, so unchecking a button does
                    // nothing.
                    if (button.isChecked()) {
                        buttonCheck(index);
                    }
                }
            });
        }

        //pass hint
        passHint[0] = new SimpleActor(atlas.findRegion("Num1"));
        passHint[0].setPosition(445f, 700f);
        passHint[1] = new SimpleActor(atlas.findRegion("Num6"));
        passHint[1].setPosition(720f, 648f);
        passHint[2] = new SimpleActor(atlas.findRegion("Num8"));
        passHint[2].setPosition(884f, 625f);
        passHint[3] = new SimpleActor(atlas.findRegion("Num0"));
        passHint[3].setPosition(1005f, 605f);

        addActor(screwdriver);
        addActor(sCap);
        addActor(glass);

        // One full turn every GEAR_DUR (26) seconds, repeated forever.
        gear.addAction(Actions.forever(Actions.rotateBy(360f, GEAR_DUR)));

        super.populateStage();
    }

    // the figured buttons have to be pressed in order; a wrong press resets the others
    private void buttonCheck(int index) {
        // Takes the sequence as valid when every button below index is checked and none above it
        // is. For example, pressing index 2 while 0 and 1 are checked and 3 is not gives no reset.
        // Pressing index 2 while only 0 is checked fails at i = 1.
        boolean needReset = false;
        for (int i = 0; i < figuredButtons.length; i++) {
            if (i < index) {
                if (!figuredButtons[i].isChecked()) {
                    needReset = true;
                    break;
                }
            } else if (i > index) {
                if (figuredButtons[i].isChecked()) {
                    needReset = true;
                    break;
                }
            }
        }

        if (needReset) {
            // The button just pressed is left checked, so a wrong press starts a new attempt from
            // that button.
            for (int i = 0; i < figuredButtons.length; i++)
                if (i != index)
                    figuredButtons[i].setChecked(false);
        } else {
            // Index 3 passes the check only when 0, 1 and 2 are all checked. clearListeners also
            // removes Button's own click handling, so the shapes stop toggling after the code lock
            // has opened.
            if (index == 3) {
                for (int i = 0; i < figuredButtons.length; i++) {
                    figuredButtons[i].clearListeners();
                }
                openCodeLock();
            }
        }
    }

    private void codeLockEnter() {
        // Presses made before the code lock has slid in are ignored.
        if (!codeLockReady)
            return;
        String code = codeLock.getCode();
        // Each code has its own guard: the cap can open only once, and the sector lock code works
        // only while the lock is active. Any other input does nothing.
        if (code.equals(SCREWDRIVER_CODE) && !capOpened) {
            openCap();
        } else if (code.equals(SECTOR_LOCK_CODE) && sectorLock.isActive()) {
            disableSectorLock();
        }
    }

    private void openCap() {
        capOpened = true;
        // The drag listener is attached only after the one-second slide finishes, so the
        // screwdriver cannot be dragged while the cover still hides it. It is then raised to
        // getMaxZIndex() so it draws above the cover.
        sCap.addAction(Actions.sequence(Actions.moveBy(sCap.getWidth(), 0, OPEN_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screwdriver.addListener(new ScrewdriverDragListener(glass));
                        screwdriver.setZIndex(getMaxZIndex());
                    }
                })));
        nextHint();
        Game.self().playSound("sfx/stage_002_panel.ogg");
    }

    private void openCodeLock() {
        codeLock.addAction(Actions.moveTo(0f, codeLock.getY(), OPEN_DUR));
        // Set right away, not when the slide ends, so the enter button works while the lock is
        // still moving in.
        codeLockReady = true;
        nextHint();
        Game.self().playSound("sfx/code_lock_in.ogg");
    }

    /**
     * Does nothing if the lock is already active. Otherwise it closes the lock and fades both
     * lamps in from alpha 0 to 1 over 1.2 s, with an elastic overshoot.
     */
    public void enableSectorLock() {
        if (sectorLock.isActive())
            return;
        sectorLock.close();
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].setColor(1f, 1f, 1f, 0f);
            lamps[i].setVisible(true);
            lamps[i].addAction(Actions.fadeIn(LAMP_ON_DURATION, Interpolation.elasticOut));
        }
    }

    /**
     * The exit button gets its click listener only here, so before the sector lock opens, clicking
     * it produces only the pressed look.
     */
    public void disableSectorLock() {
        sectorLock.open();
        for (int i = 0; i < lamps.length; i++)
            lamps[i].setVisible(false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });
        nextHint();
    }

    @Override
    public void dispose() {
        // The batch and buffer were created by this stage, so they are released here before the
        // base class cleans up.
        batch.dispose();
        buffer.dispose();
        super.dispose();
    }

    @Override
    public void unload() {
        // Releases the same atlas, font and sound keys that loadStage queued.
        super.unload();
        AssetManager assets = Game.self().getAssetManager();
        assets.unload("data/stage_002.txt");
        assets.unload("data/reuse_01.txt");
        assets.unload("code_lock_font.ttf");
        assets.unload("sfx/figured_button.ogg");
        assets.unload("sfx/code_lock_in.ogg");
        assets.unload("sfx/code_lock_button_0.ogg");
        assets.unload("sfx/code_lock_button_1.ogg");
        assets.unload("sfx/code_lock_button_2.ogg");
        assets.unload("sfx/code_lock_button_3.ogg");
        assets.unload("sfx/stage_002_panel.ogg");
        assets.unload("sfx/glass_unlock.ogg");
        assets.unload("sfx/sector_lock_close.ogg");
        assets.unload("sfx/sector_lock_open.ogg");
    }

}
