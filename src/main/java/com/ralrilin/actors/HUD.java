/*
 * Builds the in-game panel: a hint button and an exit button on a background image, with the group
 * sized to that image. Both buttons play a click and then call the SimpleStage they sit on, so the
 * group must be on such a stage before any click.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.stages.SimpleStage;

public class HUD extends Group {

    // позиция кнопок
    private static final float HELP_X = 26;
    private static final float HOME_X = 124;
    /**
     * Shared Y for both buttons, measured from the panel's lower-left corner.
     */
    private static final float BUTTONS_Y = 46;

    public HUD() {

        // получаем текстуру
        TextureAtlas textureAtlas00r = Game.self().getAssetManager().get("data/reuse_00.txt");

        // фон кнопок
        SimpleActor buttonsPanel = new SimpleActor(textureAtlas00r.findRegion("ButtonsPanel"));
        // The group takes the panel's size, so the panel alone sets its bounds.
        setSize(buttonsPanel.getWidth(), buttonsPanel.getHeight());

        // кнопка подсказок как виджет Button
        Drawable help = new Image(textureAtlas00r.findRegion("ButtonTip")).getDrawable();
        Drawable helpDown  = new Image(textureAtlas00r.findRegion("ButtonTipDown")).getDrawable();
        // Built with up and pressed drawables only, so this button has no checked look.
        Button helpButton  = new Button(help, helpDown);
        helpButton.setPosition(HELP_X, BUTTONS_Y);
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // нажатие на кнопку
                Game.self().playSound("sfx/click.ogg");

                // проверяем наличие подсказок
                SimpleStage simpleStage = (SimpleStage) getStage();

                // The checks run in order. With no hints left, showHint(true) runs whatever the ad
                // setting is. With hints left and ads disabled, showHint(false) shows the current
                // hint. In every other case the video check runs instead of showing anything here.
                if (simpleStage.isNoHints()) {

                    // отображаем подсказку, которой нет
                    simpleStage.showHint(true);

                } else if (Prefs.isAdsDisabled()) {

                    // реклама отключена, отображаем актуальную подсказку
                    simpleStage.showHint(false);

                } else {

                    // проверяем готовность видео
                    Game.self().checkVideoIsLoaded();
                }
            }
        });

        // кнопка выхода в меню так же Button с текстурами
        Drawable home = new Image(textureAtlas00r.findRegion("ButtonExit")).getDrawable();
        Drawable homeDown  = new Image(textureAtlas00r.findRegion("ButtonExitDown")).getDrawable();
        Button homeButton  = new Button(home, homeDown);
        homeButton.setPosition(HOME_X, BUTTONS_Y);
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // нажатие на кнопку
                Game.self().playSound("sfx/click.ogg");

                // диалог подтверждения действия
                ((SimpleStage)getStage()).showExitConfirm();
            }
        });

        // добавляем все актеры на игровое поле
        addActor(buttonsPanel);
        addActor(helpButton);
        addActor(homeButton);
    }
}
