/*
 * Draws a magnet, optionally mirrored, with a dial pointer and a light; it can be raised, kept on
 * and later dropped. powerOn shakes the magnet and swings the pointer up, and if the magnet was
 * off it also lifts it by MOVE_UP; power becomes true only at the end of that lift. powerOff turns
 * the pointer back over 60 seconds as a countdown, after which moveDown drops the magnet and tells
 * the Stage006 it sits on. disable drops it at once without telling the stage. The busy flag
 * blocks only powerOn while a shake, lift or drop runs. A key actor passed to powerOn may be
 * shaken or lifted along with the magnet.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage006;

/**
 * Магнит с таймером выключения
 */
public class MagnetWithTimer extends Group {

    // зеркальное отображение магнита
    private boolean flip;

    // логика элемента
    private boolean busy;
    /**
     * True only after a lift completes and false during it, so powerOff ignores a magnet that is
     * still rising.
     */
    private boolean power;
    /**
     * Set while the 60-second countdown runs, so a second powerOff does not restart it.
     */
    private boolean timerEnabled;
    /**
     * When set, powerOn never shakes or lifts the key.
     */
    private boolean keyLinkDisabled;

    // дочерние элементы
    private Actor pointer;
    private Actor light;

    // смещение указателя по горизонтали
    private static final float POINTER_OFFSET_X = 10;

    // параметры указателя
    private static final float POINTER_ORIGIN_Y = 8;
    private static final float POINTER_SCALE = 0.8F;
    /**
     * Both angles are given for the unmirrored magnet; every use negates them when flip is set.
     */
    private static final float POINTER_START_ANGLE = -165;
    private static final float POINTER_MAX_ANGLE = -40;
    /**
     * Seconds the pointer takes to return to its start angle after powerOff, and so the delay
     * before the drop.
     */
    private static final float POWER_OFF_TIMER = 60;
    private static final float NOISE_ANGLE = 10;
    private static final float POWER_ON_OFFSET = 5;

    // смещение подсветки
    private static final float LIGHT_OFFSET_X = 20;
    private static final float LIGHT_OFFSET_X_FLIP = -4;

    // движения модуля
    public static final float MOVE_UP = 182;

    public MagnetWithTimer(boolean flip) {

        this.flip = flip;

        TextureAtlas textureAtlas006 = Game.self().getAssetManager().get("data/stage_006.txt");
        TextureRegion  magnet = new TextureRegion(textureAtlas006.findRegion("Magnet"));
        TextureRegion  magnetLight = new TextureRegion(textureAtlas006.findRegion("MagnetLight"));

        // Mirrors the magnet and light textures horizontally. The regions were copied first, so
        // the atlas regions stay unflipped.
        magnet.flip(flip, false);
        magnetLight.flip(flip, false);

        SimpleActor magnetActor = new SimpleActor(magnet);
        setSize(magnetActor.getWidth(), magnetActor.getHeight());

        pointer = new SimpleActor(textureAtlas006.findRegion("Pointer"));
        // The pivot is 8 pixels above the pointer's bottom centre, and the Y position puts that
        // pivot on the group's vertical centre. X is shifted 10 pixels off centre, to the left
        // when mirrored.
        pointer.setOrigin(pointer.getWidth()/2, POINTER_ORIGIN_Y);
        pointer.setPosition(getWidth()/2 - pointer.getWidth()/2 + (flip ? -POINTER_OFFSET_X : POINTER_OFFSET_X), getHeight()/2-POINTER_ORIGIN_Y);
        pointer.setRotation(flip ? -POINTER_START_ANGLE : POINTER_START_ANGLE);
        pointer.setScale(POINTER_SCALE);

        light = new SimpleActor(magnetLight);
        // Unmirrored, the light starts 20 pixels left of centre; mirrored, it starts 4 pixels
        // right of centre.
        light.setPosition(getWidth()/2 - (flip ? LIGHT_OFFSET_X_FLIP : LIGHT_OFFSET_X), getHeight()/2 - light.getHeight()/2);
        light.setVisible(false);

        addActor(magnetActor);
        addActor(pointer);
        addActor(light);
    }

    public void disableKeyLink() {
        keyLinkDisabled = true;
    }

    /**
     * Does nothing unless the magnet is on and no countdown is running.
     */
    public void powerOff() {

        // запускает таймер выключения включенного магнита

        if (timerEnabled || !power) {
            return;
        }

        // по истечении таймера магнит опустится
        timerEnabled = true;

        // Clearing stops the pointer's endless shake so rotateTo can sweep it back; a later
        // powerOn clears this countdown in turn.
        pointer.clearActions();
        pointer.addAction(Actions.sequence(
                Actions.rotateTo(flip ? -POINTER_START_ANGLE : POINTER_START_ANGLE, POWER_OFF_TIMER),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveDown();
                    }
                })));
    }

    /**
     * Unlike moveDown, this does not notify the stage and returns early if the magnet is already
     * off. The pointer returns in 0.2 s, and busy holds for the 1.2 s drop.
     */
    public void disable() {

        if (!power) {
            return;
        }

        busy = true;
        power = false;
        timerEnabled = false;

        pointer.clearActions();
        pointer.addAction(Actions.rotateTo(flip ? -POINTER_START_ANGLE : POINTER_START_ANGLE, 0.2F));
        light.setVisible(false);

        // опускаем магнит
        addAction(Actions.sequence(
                Actions.moveBy(0, -MOVE_UP, 1.2f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                })));
    }

    public boolean isPowerOn() {
        return power;
    }

    /**
     * Also called at the end of the countdown. It reports 1 for the mirrored magnet and 2
     * otherwise to the stage, which must be a Stage006. It then drops 182 pixels and clears busy
     * and the countdown flag only after the drop.
     */
    public void moveDown() {

        busy = true;
        power = false;
        light.setVisible(false);

        // сообщаем сцене о выключении магнита
        Stage006 stage006 = (Stage006) getStage();
        stage006.magnetOff(flip ? 1 : 2);

        addAction(Actions.sequence(
                Actions.moveBy(0, -MOVE_UP, 1.2f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        timerEnabled = false;
                    }
                })));
    }

    /**
     * Ignored while busy. wasOn records the power state before the shake, so the end of the shake
     * can choose between just finishing and lifting.
     */
    public void powerOn(final SimpleActor key, final int keyLevel) {

        if (busy) {
            return;
        }

        busy = true;
        timerEnabled = false;
        final boolean wasOn = power;

        // звук включения магнита (если он вообще выключался)
        if (!power) {
            Game.self().playSound("sfx/magnet_on.ogg");
            // сообщаем достижение
            Game.self().unlockAchievement(Ach.MAGNETO);
        }

        // указатель отклоняется и дрожит
        pointer.clearActions();
        // The pointer reaches the raised angle in 0.2 s, then swings +5, -10 and +5 degrees over
        // 1.6 s, forever, so it shakes within 5 degrees of that angle.
        pointer.addAction(Actions.sequence(
                Actions.rotateTo(flip ? -POINTER_MAX_ANGLE : POINTER_MAX_ANGLE, 0.2F),
                Actions.forever(Actions.sequence(
                        Actions.rotateBy(flip ? -NOISE_ANGLE/2 : NOISE_ANGLE /2, .4F),
                        Actions.rotateBy(flip ? NOISE_ANGLE : -NOISE_ANGLE, .8F),
                        Actions.rotateBy(flip ? -NOISE_ANGLE/2 : NOISE_ANGLE /2, .4F)))));

        // встряхиваем ключ
        if (!keyLinkDisabled &&
                (flip && keyLevel == 0 && !power ||
                        !flip && keyLevel == 1 && !power ||
                        flip && keyLevel == 1 && power ||
                        !flip && keyLevel == 2 && power)
                )
        {
            // Reached for the mirrored magnet with the key at level 0 while off or level 1 while
            // on, and for the other magnet with the key at level 1 while off or level 2 while on.
            // The three moves net to zero and go opposite to the magnet's own shake.
            key.addAction(Actions.sequence(
                    Actions.moveBy(flip ? POWER_ON_OFFSET : -POWER_ON_OFFSET, 0F, 0.05F),
                    Actions.moveBy(flip ? -POWER_ON_OFFSET*2 : POWER_ON_OFFSET*2, 0F, 0.1F),
                    Actions.moveBy(flip ? POWER_ON_OFFSET : -POWER_ON_OFFSET, 0F, 0.05F)
            ));
        }

        // включаем подсветку
        light.setColor(1, 1, 1, 0);
        light.setVisible(true);
        light.addAction(Actions.fadeIn(0.2F));

        // встряхиваем магнит, затем поднимаем его, если он еще не был включен
        addAction(Actions.sequence(
                Actions.moveBy(flip ? -POWER_ON_OFFSET : POWER_ON_OFFSET, 0F, 0.05F),
                Actions.moveBy(flip ? POWER_ON_OFFSET*2 : -POWER_ON_OFFSET*2, 0F, 0.1F),
                Actions.moveBy(flip ? -POWER_ON_OFFSET : POWER_ON_OFFSET, 0F, 0.05F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        // если уже был включен, просто закончим действие
                        // (a disable() during the shake leaves it off; its drop clears busy)
                        if (wasOn) {
                            if (power) busy = false;
                            return;
                        }

                        moveUp(key, keyLevel);
                    }
                })));
    }

    /**
     * Power becomes true, and busy clears, only after the 1.2 s rise.
     */
    private void moveUp(final SimpleActor key, final int keyLevel) {

        // поднимаем магнит
        addAction(Actions.sequence(
                Actions.moveBy(0, MOVE_UP, 1.2f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        power = true;
                        busy = false;
                    }
                })));

        // поднимаем ключ вместе с магнитом и обновляем его уровень
        if (!keyLinkDisabled && (flip && keyLevel == 0 || !flip && keyLevel == 1)) {
            key.addAction(Actions.sequence(
                    Actions.moveBy(0, MOVE_UP, 1.2f, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Stage006 stage006 = (Stage006) getStage();
                            stage006.setKeyLevel(flip ? 1 : 2);
                        }
                    })));
        }
    }
}
