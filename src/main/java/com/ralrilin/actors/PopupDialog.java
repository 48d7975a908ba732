/*
 * A modal dialog that slides in to ask the player to confirm leaving or restarting, to offer a
 * rewarded ad, or to show the current hint, then slides out and hands the chosen result to the
 * game or to the stage. show or showHint fills in the texts and starts the slide-in. When that
 * ends, showPostEffect settles the inner window and the buttons, then clears busy and sets opened.
 * hide is ignored while busy is set. It slides the dialog out, resets the moved parts and only
 * then runs the chosen action. Every path casts getStage() to SimpleStage, so the dialog must sit
 * on such a stage while it is used.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Loc;
import com.ralrilin.stages.FinalStage;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage008;

/**
 * The ACTION_ codes are passed to hide and pick which branch runs after the slide-out.
 */
public class PopupDialog extends Group {
	public static final int ACTION_CLOSE=0;
	public static final int ACTION_GO_HOME=1;
	public static final int ACTION_WATCH_ADS=2;
	public static final int ACTION_NO_ADS=3;
	public static final int ACTION_EXIT_SECRET=4;
	
	private static final float CENTER_GEAR_SCALE=1f;
	private static final float BUTTONS_MARGIN=80;
	private static final float GEARS_MARGIN=220;
	private static final float HOLDERS_MARGIN=320;
	private static final float GEARS_OFFSET=-170;
	private static final float CENTER_GEAR_OFFSET=15;
	private static final float NO_ADS_X=-45;
	private static final float NO_ADS_Y=400-200;
	private static final float WINDOW_OFFSET=50;
	private static final float TEXT_BORDER=105;
	private static final float TEXT_Y=70;
	private static final float COUNTER_TEXT_OFFSET=-5;
	private static final float HINT_COUNTER_OFFSET=-30;
	private static final float BUTTON_SHOW_OFFSET=50;
	private static final float BUTTON_Y_OFFSET=-40;
	private static final float BUTTON_ANGLE=15;

	private static final float HOLDER_Y_OFFSET = 30;
	
	/**
	 * Set at the start of show, showHint and hide. Cleared only when the settle animation or the
	 * slide-out has finished, so it spans each whole transition.
	 */
	private boolean busy;
	/**
	 * True only from the end of the settle animation until the slide-out completes.
	 */
	private boolean opened;
	
	private SimpleActor centralGear;
	private SimpleActor leftGear;
	private SimpleActor rightGear;
	private TextButton yesButton;
	private TextButton noButton;
	private Label dialogText;
	private SideLeftButton noAdsButton;
	private Label counterText;
	private Group hintCounter;
	
	/**
	 * Chosen by show. It selects the yes-button result and whether the side button opens with its
	 * ads badge.
	 */
	private boolean adsConfirm;
	/**
	 * Set by showHint. For an empty hint the side button may offer its hints badge, and the hint
	 * counter is not revealed.
	 */
	private boolean emptyHint;
	
	private Group leftButton;
	private Group rightButton;
	
	/**
	 * Holds the background, the text, the buttons, the side button and the hint counter, so the
	 * settle bounce moves them together. It rests WINDOW_OFFSET below its place while hidden.
	 */
	private Group windowGroup;
	
	public PopupDialog() {
		AssetManager am=Game.self().getAssetManager();
		TextureAtlas atlas=am.get("data/reuse_00.txt");
		
		SimpleActor background=new SimpleActor(atlas.findRegion("PopUp"));
		this.setSize(background.getWidth(),background.getHeight());
		
		TextureAtlas.AtlasRegion partRegion=atlas.findRegion("PopUpPart");
		
		SimpleActor lHolder=new SimpleActor(partRegion);
		// The two holders sit HOLDERS_MARGIN apart around the centre line and hang below the
		// dialog's bottom edge, with HOLDER_Y_OFFSET of each left overlapping.
		lHolder.setPosition(this.getWidth()/2-HOLDERS_MARGIN/2-lHolder.getWidth(), -lHolder.getHeight()+HOLDER_Y_OFFSET);
		
		TextureRegion reversedPart=new TextureRegion(partRegion);
		// The right holder mirrors the same region horizontally instead of using a second texture.
		reversedPart.flip(true, false);
		SimpleActor rHolder=new SimpleActor(reversedPart);
		rHolder.setPosition(this.getWidth()/2+HOLDERS_MARGIN/2, -rHolder.getHeight()+HOLDER_Y_OFFSET);
		
		centralGear=new SimpleActor(atlas.findRegion("Gear"));
		centralGear.setOrigin(Align.center);
		centralGear.setPosition(this.getWidth()/2-centralGear.getWidth()/2, CENTER_GEAR_OFFSET-centralGear.getHeight()/2);
		centralGear.setScale(CENTER_GEAR_SCALE);
		
		leftGear=new SimpleActor(atlas.findRegion("GearSmall1"));
		leftGear.setOrigin(Align.center);
		leftGear.setPosition(this.getWidth()/2-GEARS_MARGIN/2-leftGear.getWidth(), GEARS_OFFSET);
		
		rightGear=new SimpleActor(atlas.findRegion("GearSmall1"));
		rightGear.setOrigin(Align.center);
		rightGear.setPosition(this.getWidth()/2+GEARS_MARGIN/2, GEARS_OFFSET);
		
		this.addActor(centralGear);
		this.addActor(leftGear);
		this.addActor(rightGear);
		
		this.addActor(lHolder);
		this.addActor(rHolder);
		
		this.windowGroup=new Group();
		this.windowGroup.setPosition(0, -WINDOW_OFFSET);
		this.addActor(windowGroup);
		
		BitmapFont buttonsFont=am.get("buttons_font.ttf");
		BitmapFont dialogFont=am.get("dialog_font.ttf");
		
		TextButton.TextButtonStyle style=new TextButton.TextButtonStyle();
		style.font=buttonsFont;
		style.up=new Image(atlas.findRegion("ButtonSide")).getDrawable();
		style.down=new Image(atlas.findRegion("ButtonSideOver")).getDrawable();
		style.unpressedOffsetY=2;
		
		SimpleActor tLButton=new SimpleActor(atlas.findRegion("ButtonFrame"));
		
		this.leftButton=new Group();
		this.leftButton.setPosition(this.getWidth()/2-BUTTONS_MARGIN/2-tLButton.getWidth(), BUTTON_Y_OFFSET);
		this.leftButton.setSize(tLButton.getWidth(), tLButton.getHeight());
		// The pivot is the outer bottom corner: bottom-left here, bottom-right for the right
		// button, so each tilt swings around the corner farthest from the centre.
		this.leftButton.setOrigin(Align.bottomLeft);
		
		this.yesButton=new TextButton("", style);
		// Centres the button inside its frame, then raises it 6 units.
		this.yesButton.setPosition(leftButton.getWidth()/2-yesButton.getWidth()/2, leftButton.getHeight()/2-yesButton.getHeight()/2+6);
		this.yesButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A Button toggles its checked state on each click; resetting it keeps the button
				// from staying in the checked look the next time the dialog opens.
				yesButton.setChecked(false);
				Game.self().playSound("sfx/click.ogg");
				if (adsConfirm)
					hide(ACTION_WATCH_ADS);
				else {
					// Uses the same isExitSecret test that show used to pick the text, so the
					// result matches the question shown.
					if (((SimpleStage)getStage()).isExitSecret())
						hide(ACTION_EXIT_SECRET);
					else
						hide(ACTION_GO_HOME);
				}
			}
		});
		
		SimpleActor tRButton=new SimpleActor(atlas.findRegion("ButtonFrame"));
		
		this.rightButton=new Group();
		this.rightButton.setPosition(this.getWidth()/2+BUTTONS_MARGIN/2, BUTTON_Y_OFFSET);
		this.rightButton.setSize(tRButton.getWidth(), tRButton.getHeight());
		this.rightButton.setOrigin(Align.bottomRight);
		
		this.noButton=new TextButton("", style);
		this.noButton.setPosition(rightButton.getWidth()/2-noButton.getWidth()/2, rightButton.getHeight()/2-noButton.getHeight()/2+6);
		this.noButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				noButton.setChecked(false);
				Game.self().playSound("sfx/click.ogg");
				hide(ACTION_CLOSE);
			}
		});
		
		Label.LabelStyle dStyle=new Label.LabelStyle();
		dStyle.font=dialogFont;
		dialogText=new Label("", dStyle);
		dialogText.setSize(this.getWidth()-TEXT_BORDER, this.getHeight()-TEXT_BORDER);
		dialogText.setWrap(true);
		dialogText.setAlignment(Align.center);
		dialogText.setPosition(this.getWidth()/2-dialogText.getWidth()/2, TEXT_Y);
		
		this.noAdsButton=new SideLeftButton("IconNoAds");
		this.noAdsButton.addAltBadge("IconHints");
		this.noAdsButton.setPosition(NO_ADS_X, NO_ADS_Y);
		this.noAdsButton.forceReset();
		this.noAdsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				hide(ACTION_NO_ADS);
			}
		});
		
		this.hintCounter=new Group();
		SimpleActor hintsPanel=new SimpleActor(atlas.findRegion("HintsPanel"));
		this.hintCounter.setSize(hintsPanel.getWidth(), hintsPanel.getHeight());
		// The panel size has to be set first, because resetHintCounter places the group using its
		// height.
		resetHintCounter();
		
		Label.LabelStyle cStyle=new Label.LabelStyle();
		cStyle.font=am.get("tip_counter_font.ttf");
		counterText=new Label("", cStyle);
		counterText.setSize(hintsPanel.getWidth(), hintsPanel.getHeight());
		counterText.setWrap(true);
		counterText.setAlignment(Align.center);
		counterText.setPosition(hintsPanel.getWidth()/2-counterText.getWidth()/2, hintsPanel.getHeight()/2-counterText.getHeight()/2+COUNTER_TEXT_OFFSET);
		
		hintCounter.addActor(hintsPanel);
		hintCounter.addActor(counterText);
		
		this.leftButton.addActor(tLButton);
		this.leftButton.addActor(this.yesButton);
		
		this.rightButton.addActor(tRButton);
		this.rightButton.addActor(this.noButton);
		
		// Actors draw in the order they are added. The side button and the hint counter therefore
		// lie behind the background and show only where they stick out past it.
		this.windowGroup.addActor(noAdsButton);
		this.windowGroup.addActor(hintCounter);
		this.windowGroup.addActor(background);
		this.windowGroup.addActor(dialogText);
		this.windowGroup.addActor(leftButton);
		this.windowGroup.addActor(rightButton);
		
		// Hidden until show or showHint is called.
		this.setVisible(false);
	}
	
	/**
	 * Parks the counter one panel height below its shown spot. For dialog height H and panel
	 * height h, it goes to y = H-30-h, and showHint later slides it up to H-30.
	 */
	private void resetHintCounter() {
		this.hintCounter.setPosition(this.getWidth()/2-hintCounter.getWidth()/2, this.getHeight()+HINT_COUNTER_OFFSET);
		hintCounter.moveBy(0, -hintCounter.getHeight());
	}

	public void show(boolean adsConfirm) {
		this.busy=true;
		this.setVisible(true);
		this.adsConfirm=adsConfirm;
		this.emptyHint=false;
		
		// These spins run forever until hide clears them. Each show adds a new set, so they would
		// stack without that clear.
		centralGear.addAction(Actions.forever(Actions.rotateBy(-360, 4)));
		leftGear.addAction(Actions.forever(Actions.rotateBy(360, 2)));
		rightGear.addAction(Actions.forever(Actions.rotateBy(-360, 2)));

		// Undoes a previous showHint, which hides the left button and moves the right one to the
		// centre.
		this.leftButton.setVisible(true);
		this.rightButton.setX(this.getWidth()/2+BUTTONS_MARGIN/2);
		// With no duration these actions take effect on the next update. They leave the buttons
		// tilted and raised, and showPostEffect animates them back.
		leftButton.addAction(Actions.rotateBy(-BUTTON_ANGLE));
		rightButton.addAction(Actions.rotateBy(BUTTON_ANGLE));
		leftButton.addAction(Actions.moveBy(0, BUTTON_SHOW_OFFSET));
		rightButton.addAction(Actions.moveBy(0, BUTTON_SHOW_OFFSET));
		
		if (adsConfirm) {
			dialogText.setText(Loc.getString("watch_ads_confirm"));
			yesButton.setText(Loc.getString("watch_ad"));
			noButton.setText(Loc.getString("cancel"));
		} else {
			// The exit-secret check wins over the restart check, which wins over the plain exit
			// text.
			if (((SimpleStage)this.getStage()).isExitSecret())
				dialogText.setText(Loc.getString("exit_secret"));
			else
				if (((SimpleStage)this.getStage()).isRestartGame())
					dialogText.setText(Loc.getString("restart_confirm"));
				else
					dialogText.setText(Loc.getString("exit_confirm"));
			yesButton.setText(Loc.getString("yes"));
			noButton.setText(Loc.getString("no"));
		}
		
		Game.self().playSound("sfx/dialog_show.ogg");
		// Slides the dialog vertically to y = 480 - height/2 over 0.4 s, keeping x. Only then does
		// the settle animation start.
		this.addAction(Actions.sequence(Actions.moveTo(this.getX(), (480-this.getHeight()/2), 0.4f), Actions.run(new Runnable() {
			@Override
			public void run() {
				showPostEffect();
			}
		})));
	}

	public void showHint(final boolean empty) {
		this.busy=true;
		this.adsConfirm=false;
		this.emptyHint=empty;
		this.setVisible(true);

		centralGear.addAction(Actions.forever(Actions.rotateBy(-360, 4)));
		leftGear.addAction(Actions.forever(Actions.rotateBy(360, 2)));
		rightGear.addAction(Actions.forever(Actions.rotateBy(-360, 2)));
		
		leftButton.addAction(Actions.rotateBy(-BUTTON_ANGLE));
		rightButton.addAction(Actions.rotateBy(BUTTON_ANGLE));
		leftButton.addAction(Actions.moveBy(0, BUTTON_SHOW_OFFSET));
		rightButton.addAction(Actions.moveBy(0, BUTTON_SHOW_OFFSET));
		
		// A hint has one button: the left one is hidden and the right one is centred horizontally.
		this.leftButton.setVisible(false);
		this.rightButton.setX(this.getWidth()/2-rightButton.getWidth()/2);
		
		if (empty)
			dialogText.setText(Loc.getString("no_hints"));
		else {
			SimpleStage stage=(SimpleStage) this.getStage();
			// The counter is read before incHintCounter, so the panel shows the value from before
			// this hint.
			counterText.setText(stage.getHintCounter());
			dialogText.setText(stage.getCurrentHint());
			stage.incHintCounter();
		}
		noButton.setText(Loc.getString("close"));
		
		Game.self().playSound("sfx/dialog_show.ogg");
		this.addAction(Actions.sequence(Actions.moveTo(this.getX(), (480-this.getHeight()/2), 0.4f), Actions.run(new Runnable() {
			@Override
			public void run() {
				showPostEffect();
				
				// The counter panel slides into view only when a hint was shown.
				if (!empty)
					hintCounter.addAction(Actions.moveBy(0, hintCounter.getHeight(), 0.4f));
			}
		})));
	}

	private void showPostEffect() {
		// All three settle animations last 0.8 s with an elastic ease-out, so they finish
		// together.
		windowGroup.addAction(Actions.moveBy(0, WINDOW_OFFSET, 0.8f, Interpolation.elasticOut));
		leftButton.addAction(Actions.parallel(Actions.rotateBy(BUTTON_ANGLE, 0.8f, Interpolation.elasticOut), Actions.moveBy(0, -BUTTON_SHOW_OFFSET, 0.8f, Interpolation.elasticOut)));
		// The state flags are cleared only after the right button's animation ends. Until then,
		// hide and the back key do nothing.
		rightButton.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(-BUTTON_ANGLE, 0.8f, Interpolation.elasticOut), Actions.moveBy(0, -BUTTON_SHOW_OFFSET, 0.8f, Interpolation.elasticOut)), Actions.run(new Runnable() {
			@Override
			public void run() {
				opened=true;
				busy=false;
			}
		})));
		
		// The side button opens for an ads confirmation, or for an empty hint when the stage's
		// isNoHints is false. In all other cases it stays closed.
		if (this.adsConfirm) {
			noAdsButton.switchBadge(false);
			noAdsButton.open();
		} else
			if (this.emptyHint && !((SimpleStage)this.getStage()).isNoHints()) {
				noAdsButton.switchBadge(true);
				noAdsButton.open();
			}
	}

	/**
	 * The result runs only after the 0.5 s slide-out, and it reads getStage() at that point, so
	 * the dialog must still be on the stage. ACTION_EXIT_SECRET requires the stage to be a
	 * Stage008. Like the back key, it does nothing while a show or hide is still running.
	 */
	public void hide(final int action) {
		if (this.busy) return;
		this.busy=true;
		
		centralGear.clearActions();
		leftGear.clearActions();
		rightGear.clearActions();
		
		Game.self().playSound("sfx/dialog_hide.ogg");
		// Slides down to y = 120 - height over 0.5 s. The reset and the action run only after
		// that.
		this.addAction(Actions.sequence(Actions.moveTo(this.getX(), 120-this.getHeight(), 0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
				opened=false;
				busy=false;
				
				// Puts the window, the side button and the hint counter back where the next show
				// expects them to start.
				windowGroup.setPosition(0, -WINDOW_OFFSET);
				
				noAdsButton.reset();
				resetHintCounter();
				
				// For a restart, only a FinalStage gets restartGame; for a plain exit, the menu
				// music starts. In both cases goHome receives the restart flag and the game theme
				// stops.
				if (action == ACTION_GO_HOME) {
					boolean restartGame=((SimpleStage)getStage()).isRestartGame();

					if (restartGame) {
						if (getStage() instanceof FinalStage)
							((FinalStage) PopupDialog.this.getStage()).restartGame();
						
					} else
						Game.self().startMenuTheme();
					Game.self().goHome(restartGame);
					Game.self().stopGameTheme();
				} else
					if (action == ACTION_WATCH_ADS) {
						((SimpleStage)PopupDialog.this.getStage()).hideFog();
						Game.self().openRewardedVideo();
					} else
						if (action == ACTION_NO_ADS) {
							((SimpleStage)PopupDialog.this.getStage()).hideFog();
							Game.self().purchaseNoAds();
						} else
							if (action == ACTION_EXIT_SECRET) {
								((SimpleStage)PopupDialog.this.getStage()).hideFog();
								((Stage008)PopupDialog.this.getStage()).openGates();
							} else {
								((SimpleStage)PopupDialog.this.getStage()).setRestartGame(false);
								((SimpleStage)PopupDialog.this.getStage()).hideFog();
							}
			}
		})));		
	}
	
	public boolean isBusy() {
		return this.busy;
	}
	
	public boolean isOpened() {
		return this.opened;
	}
	
	public void dispose() {
	}
	
}
