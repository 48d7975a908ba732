/*
 * Builds and runs the main menu scene. populateStage puts every actor into one root group: a box
 * with sliding doors, a central light, three middle buttons, gears, a drag grip with three lamps,
 * swaying leaves and a bumblebee. It then starts the looping nature track. A fresh entry calls
 * openDoors, which slides the doors apart and staggers the side buttons and the light fade-in. A
 * return from another stage calls prepareToBack, which snaps the scene to its open, zoomed state,
 * and then finishBack, which zooms out before input comes back. act counts bbTimer down while the
 * grip rests, lampOn lights the lamps and runs the gears, and Play or Options zoom root in and
 * load another stage.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.Bumblebee;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.SideLeftButton;
import com.ralrilin.actors.SideRightButton;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleAnimatedActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.listeners.GripDragListener;

public class MenuStage extends SimpleStage {

    private static final String LIKE_URI = "https://play.google.com/store/apps/details?id=com.ralrilin.box2";
    private static final String CUBE_URI = "https://play.google.com/store/apps/details?id=com.puzzle.escape&referrer=utm_source%3Dmb2";
    /**
     * Used both as the door slide time and as the gap between the two side buttons opening.
     */
    private static final float DOOR_DURATION = 0.8f;
    private static final float LIGHT_ON_DURATION = 1.4f;
    private static final float PLAY_SCALE_DUR = 0.3f;

    /**
     * Rest position of the grip; act and gripMoved compare the grip's y against GRIP_Y exactly.
     */
    private static final float GRIP_X = 881;
    private static final float GRIP_Y = 350;
    /**
     * Upper travel of the grip above GRIP_Y, given to the drag listener; prepareToBack moves the
     * grip by this amount.
     */
    private static final float GRIP_RANGE = 215;
    /**
     * Lamps stack upwards from LAMPS_Y in steps of LAMPS_OFFSET, so the three lamps sit at y 384,
     * 466 and 548.
     */
    private static final float LAMPS_X = 329;
    private static final float LAMPS_Y = 384;
    private static final float LAMP_RANGE = 55;
    private static final float LAMPS_OFFSET = 82;
    private static final float RIGHT_SIDE_BUTTON_OFFSET_X = -23;
    private static final float LEFT_SIDE_BUTTON_OFFSET_X = -55;
    private static final float TOP_SIDE_BUTTON_Y = 325;
    private static final float BOTTOM_SIDE_BUTTON_Y = 460;
    /**
     * Seconds the grip must rest at GRIP_Y while the bumblebee is ready before act calls moveIn;
     * resetTimer restores it.
     */
    private static final float BB_TIMEOUT = 5;

    private static final float PLAY_SCALE = 2f;
    private static final float BUTTONS_MARGIN = 18;

    private SimpleActor topDoor;
    private SimpleActor bottomDoor;
    private SimpleActor light;

    private SimpleActor bigGearLeft;
    private SimpleActor smallGearLeft;
    private SimpleActor bigGearRight;
    private SimpleActor smallGearRight;

    private SimpleActor grip;
    private SimpleActor lamps[];

    private float bbTimer = BB_TIMEOUT;
    private Bumblebee bumblebee;

    private Group root;

    private SideRightButton voteButton;
    private SideLeftButton noAdsButton;

    private Music nature;
    /**
     * Guards gearsOn so repeated calls neither stack forever-rotations nor clear actions twice.
     */
    private boolean gearsRunning;

    private SimpleAnimatedActor flyer;

    public MenuStage(Viewport viewport)
    {
        super(viewport);
        setLoaded(true);
        populateStage();

        Game.self().checkTotalComplete();
    }

    @Override
    public void populateStage()
    {
        super.populateStage();

        AssetManager am = Game.self().getAssetManager();
        // Both atlases must already be loaded in the shared AssetManager; get throws if they are
        // not.
        TextureAtlas atlas = am.get("data/reuse_00.txt");
        TextureAtlas menuAtlas = am.get("data/menu.txt");

        SimpleActor bgActor = new SimpleActor(atlas.findRegion("Background"));
        SimpleActor boxActor = new SimpleActor(atlas.findRegion("Box"));

        root = new Group();
        // root takes the background's size and a centred origin, so later scaleTo calls zoom about
        // the middle of the scene.
        root.setSize(bgActor.getWidth(), bgActor.getHeight());
        root.setOrigin(root.getWidth()/2, root.getHeight()/2);

        boxActor.setPosition(root.getWidth()/2 - boxActor.getWidth()/2, root.getHeight()/2 - boxActor.getHeight()/2);

        light = new SimpleActor(atlas.findRegion("BoxMiddleLight"));
        light.setPosition(boxActor.getX() + boxActor.getWidth()/2 - light.getWidth()/2,
                boxActor.getY() + boxActor.getHeight()/2 - light.getHeight()/2);
        light.setVisible(false);

        topDoor = new SimpleActor(atlas.findRegion("DoorMiddleTop"));
        // This y puts the top door's top edge level with the top of the light (y + height =
        // light.y + light.height).
        topDoor.setPosition(light.getX(), light.getY() + light.getHeight()/2 - (topDoor.getHeight() - light.getHeight()/2));
        // The clip rectangle is taken at the closed position before any move, so it stays fixed
        // while the door slides by its own height.
        topDoor.enableClipping(new Rectangle(topDoor.getX(), topDoor.getY(), topDoor.getWidth(), topDoor.getHeight()));

        if(Prefs.isWorldB())
            bottomDoor = new SimpleActor(menuAtlas.findRegion("DoorMiddleBottomAlt"));
        else
            bottomDoor = new SimpleActor(atlas.findRegion("DoorMiddleBottom"));

        // The bottom door's top edge sits 2 units above the light's vertical centre.
        bottomDoor.setPosition(light.getX(), light.getY() + light.getHeight()/2 - bottomDoor.getHeight() + 2);
        bottomDoor.enableClipping(new Rectangle(bottomDoor.getX(), bottomDoor.getY(), bottomDoor.getWidth(), bottomDoor.getHeight()));

        grip = new SimpleActor(atlas.findRegion("Grip"));
        grip.setPosition(GRIP_X, GRIP_Y);
        grip.addListener(new GripDragListener(grip.getY(), grip.getY() + GRIP_RANGE, LAMP_RANGE));

        voteButton = new SideRightButton("IconVote");
        voteButton.setPosition(boxActor.getX() + boxActor.getWidth() + RIGHT_SIDE_BUTTON_OFFSET_X, TOP_SIDE_BUTTON_Y);
        // After setPosition the left edge is at the anchor, so moving left by the width puts the
        // button's right edge there instead.
        voteButton.moveBy(-voteButton.getWidth(), 0);
        voteButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");

                Gdx.net.openURI(LIKE_URI);
            }
        });

        noAdsButton = new SideLeftButton("IconNoAds");
        noAdsButton.setPosition(boxActor.getX() + LEFT_SIDE_BUTTON_OFFSET_X, BOTTOM_SIDE_BUTTON_Y);
        // Shifted right by its own width from the anchor left of the box.
        noAdsButton.moveBy(noAdsButton.getWidth(), 0);
        noAdsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");

                Game.self().purchaseNoAds();
            }
        });

        // scene2d draws children in the order they are added. The background goes first, the doors
        // later cover the light and buttons, and the leaves and bumblebee are drawn last.
        root.addActor(bgActor);

        if(Prefs.isWorldA())
        {
            Actor cap2a = new SimpleActor(menuAtlas.findRegion("NukaCap2"));
            cap2a.setPosition(boxActor.getX() - cap2a.getWidth() + 14, boxActor.getY() + boxActor.getHeight() - cap2a.getHeight() - 50);

            Actor cap1a = new SimpleActor(menuAtlas.findRegion("NukaCap1"));
            cap1a.setPosition(0, 210);

            Actor cap3a = new SimpleActor(menuAtlas.findRegion("NukaCap3"));
            cap3a.setPosition(boxActor.getX() + boxActor.getWidth() - 14, boxActor.getY() + 80);

            Actor cap4a = new SimpleActor(menuAtlas.findRegion("NukaCap4"));
            cap4a.setPosition(Game.SCREEN_WIDTH - cap4a.getWidth(), 750 - cap4a.getHeight());

            root.addActor(cap2a);
            root.addActor(cap1a);
            root.addActor(cap3a);
            root.addActor(cap4a);
        }

        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int i = 0; i < 3; i++) {
            // findRegion(name, index) picks the atlas regions "flyer" with indexes 0, 1 and 2.
            frames.add(menuAtlas.findRegion("flyer", i));
        }

        // Each frame lasts 0.3 s and ping-pong plays 0,1,2,1,0 and so on.
        flyer = new SimpleAnimatedActor(0.3f, frames, Animation.PlayMode.LOOP_PINGPONG);
        flyer.setPosition(21, 160);
        flyer.setScale(0.75f);
        flyer.setVisible(false);
        flyer.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                Gdx.net.openURI(CUBE_URI);
            }
        });

        root.addActor(flyer);
        root.addActor(voteButton);
        root.addActor(noAdsButton);

        smallGearLeft = new SimpleActor(atlas.findRegion("GearSmall"));
        smallGearLeft.setOrigin(smallGearLeft.getWidth()/2, smallGearLeft.getHeight()/2);
        smallGearLeft.setPosition(310, 245);
        root.addActor(smallGearLeft);

        bigGearLeft = new SimpleActor(atlas.findRegion("GearBig"));
        bigGearLeft.setOrigin(bigGearLeft.getWidth()/2, bigGearLeft.getHeight()/2);
        bigGearLeft.setPosition(352, 262);
        bigGearLeft.rotateBy(15);
        root.addActor(bigGearLeft);

        smallGearRight = new SimpleActor(atlas.findRegion("GearSmall"));
        smallGearRight.setOrigin(smallGearRight.getWidth()/2, smallGearRight.getHeight()/2);
        smallGearRight.setPosition(900, 245);
        root.addActor(smallGearRight);

        bigGearRight = new SimpleActor(atlas.findRegion("GearBig"));
        bigGearRight.setOrigin(bigGearRight.getWidth()/2, bigGearRight.getHeight()/2);
        bigGearRight.setPosition(800, 262);
        bigGearRight.rotateBy(18);
        root.addActor(bigGearRight);

        root.addActor(boxActor);

        root.addActor(light);

        // One pair of drawables is shared by all three middle buttons.
        Drawable buttonBg = (new Image(atlas.findRegion("ButtonMiddle"))).getDrawable();
        Drawable buttonPressedBg = (new Image(atlas.findRegion("ButtonMiddleOver"))).getDrawable();
        IconButton optionsButton = new IconButton(buttonBg, buttonPressedBg, atlas.findRegion("IconSettings"));
        optionsButton.setPosition(light.getX() + light.getWidth()/2 - optionsButton.getWidth()/2,
                light.getY() + light.getHeight()/2 - optionsButton.getHeight()/2);
        optionsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");

                openOptions();
            }
        });
        root.addActor(optionsButton);

        IconButton playButton = new IconButton(buttonBg, buttonPressedBg, atlas.findRegion("IconStart"));
        // Play sits above Options and Quit below it, each BUTTONS_MARGIN away.
        playButton.setPosition(optionsButton.getX(), optionsButton.getY() + optionsButton.getHeight() + BUTTONS_MARGIN);
        playButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");

                // The menu theme stops before the game theme starts, so the two never overlap.
                Game.self().stopMenuTheme();
                Game.self().startGameTheme();

                nextStage();
            }
        });
        root.addActor(playButton);

        IconButton quitButton = new IconButton(buttonBg, buttonPressedBg, atlas.findRegion("IconQuit"));
        quitButton.setPosition(optionsButton.getX(), optionsButton.getY() - BUTTONS_MARGIN - quitButton.getHeight());
        quitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.exit();
            }
        });
        root.addActor(quitButton);

        // The region is copied, so flipping it leaves the atlas region untouched for the top
        // shadow.
        TextureRegion flippedRegion = new TextureRegion(atlas.findRegion("Shadow"));
        flippedRegion.flip(false, true);
        Actor bottomShadowActor = new SimpleActor(flippedRegion);
        // The scale stretches the shadow to the door width. With the default origin at 0,0 it
        // grows rightwards from x.
        bottomShadowActor.setScaleX(bottomDoor.getWidth() / bottomShadowActor.getWidth());
        bottomShadowActor.setPosition(bottomDoor.getX() - 1, bottomDoor.getY() - 1);

        Actor topShadowActor = new SimpleActor(atlas.findRegion("Shadow"));
        topShadowActor.setScaleX(topDoor.getWidth() / topShadowActor.getWidth());
        topShadowActor.setPosition(topDoor.getX() - 1, topDoor.getY() + topDoor.getHeight() - topShadowActor.getHeight());

        // Added after the light and the middle buttons so the closed doors cover them; the shadows
        // go on top of the doors.
        root.addActor(bottomDoor);
        root.addActor(topDoor);
        root.addActor(topShadowActor);
        root.addActor(bottomShadowActor);

        root.addActor(grip);

        // The lamps start hidden; lampOn and prepareToBack make them visible.
        lamps = new SimpleActor[3];
        float lampPosY = LAMPS_Y;
        for(int i = 0; i < lamps.length; i++)
        {
            SimpleActor lampActor = new SimpleActor(atlas.findRegion("DiodeLight"));
            lampActor.setPosition(LAMPS_X, lampPosY);
            lampActor.setVisible(false);
            root.addActor(lampActor);

            lamps[i] = lampActor;
            lampPosY += LAMPS_OFFSET;
        }

        //---------------------leaves------------------

        TextureRegion reverseLeaveRegion = new TextureRegion(atlas.findRegion("Leaf"));
        // Flipped horizontally; both right-hand leaves share this one copied region.
        reverseLeaveRegion.flip(true, false);

        Actor reverseLeaveA = new SimpleActor(reverseLeaveRegion);
        reverseLeaveA.setPosition(Game.SCREEN_WIDTH - reverseLeaveA.getWidth() + 60, 60);
        // Pivot at the bottom-right corner, so each sway swings the leaf about its corner at the
        // screen edge.
        reverseLeaveA.setOrigin(reverseLeaveA.getWidth(), 0);
        reverseLeaveA.setScale(1.1f);
        reverseLeaveA.rotateBy(-10);

        Actor reverseLeaveB = new SimpleActor(reverseLeaveRegion);
        // Uses reverseLeaveA's width, which matches B's because both use the same region.
        reverseLeaveB.setPosition(Game.SCREEN_WIDTH - reverseLeaveA.getWidth() + 90, 10);
        reverseLeaveB.setOrigin(reverseLeaveB.getWidth(), 0);
        reverseLeaveB.setScale(1.2f);
        reverseLeaveB.rotateBy(10);

        // Each cycle rotates +3 then -3 degrees over 5 s each, so the leaf sways back to its start
        // and never drifts.
        reverseLeaveA.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(3, 5, Interpolation.swing),
                Actions.rotateBy(-3, 5, Interpolation.swing))));

        reverseLeaveB.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-5, 6, Interpolation.swing),
                Actions.rotateBy(5, 6, Interpolation.swing))));

        //--------leaves left ---------------------

        TextureRegion leaveRegion = new TextureRegion(atlas.findRegion("Leaf"));
        // Flipped vertically for the top-left leaves, which pivot about their top-left corner.
        leaveRegion.flip(false, true);

        Actor leaveA = new SimpleActor(leaveRegion);
        leaveA.setPosition(-60, Game.SCREEN_HEIGHT - leaveA.getHeight() - 60);
        leaveA.setOrigin(0, leaveA.getHeight());
        leaveA.rotateBy(-5);

        Actor leaveB = new SimpleActor(leaveRegion);
        leaveB.setPosition(-80, Game.SCREEN_HEIGHT - leaveB.getHeight() - 50);
        leaveB.setOrigin(0, leaveB.getHeight());
        leaveB.setScale(1.2f);
        leaveB.rotateBy(25);

        leaveB.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-5, 6, Interpolation.swing),
                Actions.rotateBy(5, 6, Interpolation.swing))));

        leaveA.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-3, 5, Interpolation.swing),
                Actions.rotateBy(3, 5, Interpolation.swing))));

        root.addActor(reverseLeaveA);
        root.addActor(reverseLeaveB);
        root.addActor(leaveA);
        root.addActor(leaveB);

        bumblebee = new Bumblebee();
        // Disabled so the bumblebee never catches touches meant for the grip beneath it.
        bumblebee.setTouchable(Touchable.disabled);

        grip.setOrigin(grip.getWidth()/2, grip.getHeight()/2);
        // A second listener besides the drag listener. Touching the grip plays a sound, shrinks it
        // and calls bumblebeeKick.
        grip.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Game.self().playSound("sfx/take.ogg");
                grip.addAction(Actions.scaleTo(0.9f, 0.9f, 0.2f));
                bumblebeeKick();
                // ClickListener.touchDown returns true for an accepted press, which keeps touchUp
                // coming to this listener.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                grip.addAction(Actions.scaleTo(1, 1, 0.2f));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                // exit also restores the scale, so the grip does not stay shrunk when the pointer
                // leaves it.
                grip.addAction(Actions.scaleTo(1, 1, 0.2f));
                super.exit(event, x, y, pointer, toActor);
            }
        });
        root.addActor(bumblebee);

        addActor(root);

        // Called only after root is on the stage and the bumblebee has been added to it.
        bumblebee.clearState();

        nature = am.get("mfx/nature.ogg");
        nature.setLooping(true);

        // The looping nature track starts only when sound is enabled; openDoors and prepareToBack
        // stop it.
        if(Prefs.soundEnabled())
            nature.play();
    }

    public void resetTimer()
    {
        bbTimer = BB_TIMEOUT;
    }

    /**
     * Only an idle bumblebee is sent out; otherwise the kick is ignored.
     */
    public void bumblebeeKick()
    {
        if(bumblebee.isIdle())
            bumblebee.moveOut();
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        // The countdown runs only while the bumblebee is ready and the grip is exactly at GRIP_Y.
        // Any drag offset pauses it, and it does not reset it.
        if(bumblebee.isReady())
        {
            if(grip.getY() == GRIP_Y)
            {
                bbTimer -= delta;

                if (bbTimer <= 0)
                    bumblebee.moveIn();
            }
        }
    }

    /**
     * True as soon as the grip's y differs from its rest value, even by a fraction.
     */
    public boolean gripMoved()
    {
        return grip.getY() != GRIP_Y;
    }

    @Override
    public void nextStage()
    {
        super.nextStage();

        // root zooms to twice its size over 0.3 s while the next stage loads. finishBack later
        // undoes this zoom.
        root.addAction(Actions.scaleTo(PLAY_SCALE, PLAY_SCALE, PLAY_SCALE_DUR));
        Game.self().loadNextStage(SimpleStage.getSavePointStage(getViewport()));
    }

    private void openOptions()
    {
        // Input is taken away while the zoom and load run, so no further clicks reach the menu.
        Gdx.input.setInputProcessor(null);
        root.addAction(Actions.scaleTo(PLAY_SCALE, PLAY_SCALE, PLAY_SCALE_DUR));
        Game.self().loadNextStage(new LevelSelectStage(getViewport()));
    }

    public void prepareToBack()
    {
        // Moves without a duration finish at once, so the scene jumps straight to doors open,
        // light and all lamps on, gears turning and grip at the top.
        if(nature.isPlaying()) nature.stop();

        topDoor.addAction(Actions.moveBy(0, topDoor.getHeight()));
        bottomDoor.addAction(Actions.moveBy(0, -bottomDoor.getHeight()));
        light.setVisible(true);

        for(int i = 0; i < lamps.length; i++)
            lamps[i].setVisible(true);

        gearsOn(true);

        // Removes both the drag and the click listener, so the grip can no longer be moved once
        // this runs.
        grip.clearListeners();
        grip.addAction(Actions.moveBy(0, GRIP_RANGE));
        bumblebee.setReady(false);

        //animation
        root.addAction(Actions.scaleTo(PLAY_SCALE, PLAY_SCALE));
    }

    public void finishBack()
    {
        // Sequence: zoom out over 0.3 s, then open noAds and give input back to this stage, wait
        // 0.8 s, then open vote. Input comes back only after the zoom ends.
        root.addAction(Actions.sequence(Actions.scaleTo(1, 1, PLAY_SCALE_DUR), Actions.run(new Runnable() {
            @Override
            public void run() {
                noAdsButton.open();
                Gdx.input.setInputProcessor(MenuStage.this);
            }
        }), Actions.delay(DOOR_DURATION), Actions.run(new Runnable() {
            @Override
            public void run() {
                voteButton.open();
            }
        })));
    }

    public void openDoors()
    {
        // The doors slide over 0.8 s. On the stage's own action timeline, noAds opens at 0.4 s,
        // vote at 1.2 s, and the light starts its 1.4 s fade-in at 1.6 s.
        topDoor.addAction(Actions.moveBy(0, topDoor.getHeight(), DOOR_DURATION));
        bottomDoor.addAction(Actions.moveBy(0, -bottomDoor.getHeight(), DOOR_DURATION));

        addAction(Actions.sequence(Actions.delay(DOOR_DURATION/2), Actions.run(new Runnable() {
            @Override
            public void run() {
                noAdsButton.open();
            }
        }), Actions.delay(DOOR_DURATION), Actions.run(new Runnable() {
            @Override
            public void run() {
                voteButton.open();
            }
        }), Actions.delay(DOOR_DURATION/2), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Alpha is set to 0 before the light is made visible, so fadeIn starts from fully
                // transparent.
                light.setColor(1, 1, 1, 0);
                light.setVisible(true);
                light.addAction(Actions.fadeIn(LIGHT_ON_DURATION, Interpolation.elasticOut));
            }
        })));

        // The menu theme replaces the nature track.
        Game.self().startMenuTheme();
        if(nature.isPlaying()) nature.stop();
    }

    public void closeNoAdsButton()
    {
        noAdsButton.close();
    }

    /**
     * Safe to call repeatedly. Small gears turn at -360 degrees per 1.7 s against the big gears'
     * +360 per 1.8 s. Stopping clears every action on the four gears.
     */
    private void gearsOn(boolean run)
    {
        if (run && !gearsRunning)
        {
            gearsRunning = true;
            smallGearLeft.addAction(Actions.forever(Actions.rotateBy(-360, 1.7f)));
            bigGearLeft.addAction(Actions.forever(Actions.rotateBy(360, 1.8f)));
            smallGearRight.addAction(Actions.forever(Actions.rotateBy(-360, 1.7f)));
            bigGearRight.addAction(Actions.forever(Actions.rotateBy(360, 1.8f)));
        }
        else if (!run && gearsRunning)
        {
            gearsRunning = false;
            smallGearLeft.clearActions();
            bigGearLeft.clearActions();
            smallGearRight.clearActions();
            bigGearRight.clearActions();
        }
    }

    /**
     * count is the number of lit lamps from the bottom. Values above 3 light all three and values
     * of 0 or less light none. For example, going from 1 to 2 plays the sound for index 1, and
     * from 2 back to 1 plays the sound for index 0.
     */
    public void lampOn(int count)
    {
        for(int idx = 0; idx < lamps.length; idx++)
        {
            boolean enabled = idx < count;

            // A sound plays only on a change of state, so calling again with the same count is
            // silent.
            if(enabled && !lamps[idx].isVisible())
                playLampSound(idx);

            // switching a lamp off plays the sound of the level below it
            if(!enabled && lamps[idx].isVisible())
            {
                if(idx == 0) playLampSound(3);
                else if(idx == 1) playLampSound(0);
            }

            lamps[idx].setVisible(enabled);
        }
        // The gears run while at least one lamp is lit and stop at count 0.
        gearsOn(count >= 1);
    }

    /**
     * Indexes 0 to 2 play the matching lamp sound and 3 plays the level-zero sound; any other
     * index plays nothing.
     */
    private void playLampSound(int lampIdx)
    {
        switch (lampIdx)
        {
            case 0:
                Game.self().playSound("sfx/menu_lamp_1.ogg");
                break;
            case 1:
                Game.self().playSound("sfx/menu_lamp_2.ogg");
                break;
            case 2:
                Game.self().playSound("sfx/menu_lamp_3.ogg");
                break;
            case 3:
                Game.self().playSound("sfx/menu_lamp_0.ogg");
                break;
        }
    }
}
