/*
 * Shows a microscope lens that draws a magnified, rotating patch of an off-screen frame buffer
 * under itself and stays fixed until its three screws are undone. The constructor sizes the group
 * to the lens texture, centres a 120x120 zoom window on it and places the screws. draw() paints
 * the magnified patch before the lens and screws, so those sit on top. unblock() advances the
 * stage hint, plays a sound and unscrews the screws one after another. Only the last screw's
 * completion attaches the drag listener, so the glass cannot be dragged before that chain
 * finishes.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.GlassDragListener;
import com.ralrilin.stages.SimpleStage;

/**
 * Стекло микроскопа
 * Зум при перетаскивании
 */
public class Glass extends SimpleGroup {

    // параметры зума
    private static final int ZOOM_AREA_WIDTH = 120;
    private static final int ZOOM_AREA_HEIGHT = 120;
    /**
     * Half the zoom window, 60. It is both the pivot for rotating and scaling inside the window
     * and the amount subtracted from the glass centre to place the window.
     */
    private static final float ROTATION_OFFSET = ZOOM_AREA_WIDTH/2;
    private static final float ZOOM_VALUE = 1.2F;

    // параметры открепления
    private static final float SCREW_X_OFFSET = 18;
    private static final float SCREW_Y_OFFSET = 19;
    private static final float UNSCREW_DUR = 0.5F;
    private static final float UNSCREW_ANGLE = 360;
    private static final float ALPHA_DUR = 0.2F;

    // буфер с картинкой для зума
    private FrameBuffer zoomBuffer;

    /**
     * Offset of the zoom window's lower-left corner from the glass position, chosen so the 120x120
     * window is centred on the lens.
     */
    private float zoomOffsetX, zoomOffsetY;

    // спрайты винтов
    private SimpleActor[] screws = new SimpleActor[3];

    /**
     * Only the reference to the buffer is kept, and the buffer is read on every draw, so it must
     * hold the current picture of the layer under the glass.
     */
    public Glass(FrameBuffer zoomBuffer) {

        this.zoomBuffer = zoomBuffer;

        // получаем все текстуры
        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas textureAtlas002 = assetManager.get("data/stage_002.txt");
        TextureAtlas textureAtlas01r = assetManager.get("data/reuse_01.txt");

        SimpleActor lens   = new SimpleActor(textureAtlas002.findRegion("Lens"));
        setSize(lens.getWidth(), lens.getHeight());
        setBounds(0, 0, getWidth(), getHeight());
        // A centred origin makes rotating the glass turn it about the lens centre; draw() passes
        // the same rotation to the zoom patch so both turn together.
        setOrigin(getWidth()/2, getHeight()/2);

        addActor(lens);

        // сдвиг зоны зума
        zoomOffsetX = getWidth()/2 - ROTATION_OFFSET;
        zoomOffsetY = getHeight()/2 - ROTATION_OFFSET;

        // загружаем винты, сначала устанавливаем остальные после чего устанавливаем на нужные позиции
        for (int i = 0; i<screws.length; i++) {
            screws[i] = new SimpleActor(textureAtlas01r.findRegion("Screw"));
            screws[i].setOrigin(screws[i].getWidth()/2, screws[i].getHeight()/2);
            // The screws get starting angles of 0, 60 and 120 degrees around their centres;
            // unblock() later turns each one a further full circle from there.
            screws[i].rotateBy(60*i);
            addActor(screws[i]);
        }

        // позиционируем винты
        screws[0].setPosition(SCREW_X_OFFSET, SCREW_Y_OFFSET);
        screws[1].setPosition(SCREW_X_OFFSET, getHeight()-SCREW_Y_OFFSET-screws[1].getHeight());
        screws[2].setPosition(getWidth()-SCREW_X_OFFSET-screws[2].getWidth(), getHeight()-SCREW_Y_OFFSET-screws[2].getHeight());
    }

    private void enableDragging() {

        // Called only from the last step of the unscrew chain, which is what keeps the glass fixed
        // until all the screws are gone.
        addListener(new GlassDragListener(this));
    }

    /**
     * The same x/y both place the drawing and, truncated to int, pick the source rectangle in the
     * buffer, so the patch shown is what lies under the window. It is scaled 1.2 times about its
     * centre to 144x144 and rotated with the glass. flipY is set because frame buffer textures are
     * stored upside down.
     */
    @Override
    public void draw(Batch batch, float alpha) {

        // рисуем увеличенный участок нижнего слоя, размеры которого заранее установлены
        batch.draw(zoomBuffer.getColorBufferTexture(),
                getX()+zoomOffsetX,
                getY()+zoomOffsetY,
                ROTATION_OFFSET,
                ROTATION_OFFSET,
                ZOOM_AREA_WIDTH,
                ZOOM_AREA_HEIGHT,
                ZOOM_VALUE, ZOOM_VALUE,
                getRotation(),
                (int)(getX()+zoomOffsetX),
                (int)(getY()+zoomOffsetY),
                ZOOM_AREA_WIDTH,
                ZOOM_AREA_HEIGHT,
                false,
                true);

        // рисуем стекло
        super.draw(batch, alpha);
    }

    /**
     * The cast means the glass must be on a SimpleStage. Each screw turns 360 degrees in 0.5 s and
     * fades out in 0.2 s, and its end starts the next screw, so the chain takes about 2.1 s before
     * dragging is enabled.
     */
    public void unblock() {

        // обновляем подсказки
        ((SimpleStage)getStage()).nextHint();

        // звук откручивания всех винтов
        Game.self().playSound("sfx/glass_unlock.ogg");

        // а теперь все винты последовательно с комбинациями
        screws[0].addAction(Actions.sequence(
                Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
                Actions.alpha(0, ALPHA_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screws[1].addAction(Actions.sequence(
                                Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
                                Actions.alpha(0, ALPHA_DUR),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {

                                        screws[2].addAction(Actions.sequence(
                                                Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
                                                Actions.alpha(0, ALPHA_DUR),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // можно перетаскивать стекло
                                                        enableDragging();
                                                    }
                                                })));
                                    }
                                })));
                    }
                })));

    }
}
