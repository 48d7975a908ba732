package com.ralrilin.box2;

import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.stages.SimpleStage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the real Game, as DesktopLauncher joins it, in a window on its own thread, and drives it
 * from the test thread with input events sent to the active stage on the render thread.
 */
public class GameHarness {

    public final StubPlatform platform = new StubPlatform();
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final File prefsDir;
    private Thread thread;
    private volatile Throwable crash;

    public GameHarness(File prefsDir) {
        this.prefsDir = prefsDir;
    }

    /** Starts the game with the given system language and waits for its first frame. */
    public GameHarness start(String language) {
        Locale.setDefault(new Locale(language));
        final Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
        config.setPreferencesConfig(prefsDir.getAbsolutePath(), FileType.Absolute);
        final Game game = new Game(platform);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Lwjgl3Application(game, config);
                } catch (Throwable t) {
                    crash = t;
                }
            }
        });
        thread.start();
        waitFor(10, new Callable<Boolean>() {
            public Boolean call() {
                return Gdx.app != null && Gdx.app.getApplicationListener() == game && game.getActiveStage() != null;
            }
        });
        call(new Callable<Void>() {
            public Void call() {
                Gdx.app.setApplicationLogger(new Recorder());
                return null;
            }
        });
        return this;
    }

    public boolean isRunning() {
        return thread.isAlive();
    }

    /** Waits for the game to end, as after quitting. */
    public boolean awaitExit(float seconds) throws InterruptedException {
        thread.join((long) (seconds * 1000));
        return !thread.isAlive();
    }

    public void exit() throws InterruptedException {
        if (!isRunning()) return;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                Gdx.app.exit();
            }
        });
        awaitExit(10);
    }

    /** Runs the callable on the render thread and returns its result. */
    public <T> T call(final Callable<T> callable) {
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Throwable t) {
                    error[0] = t;
                }
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) fail("render thread did not answer" + crashText());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] != null) throw new RuntimeException(error[0]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public void waitFor(float seconds, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            try {
                if (Gdx.app != null && call(condition)) return;
            } catch (RuntimeException ignored) {
                // not ready yet
            }
            if (crash != null) fail("game crashed" + crashText());
            sleep(0.05f);
        }
        fail("condition not met in " + seconds + " s" + crashText());
    }

    private String crashText() {
        if (crash == null) return "";
        java.io.StringWriter w = new java.io.StringWriter();
        crash.printStackTrace(new java.io.PrintWriter(w));
        return ": " + w;
    }

    public static void sleep(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the save point, as playing up to that stage would have. */
    public void savePoint(final String id) {
        call(new Callable<Void>() {
            public Void call() {
                Prefs.putSavePoint(id);
                return null;
            }
        });
    }

    public SimpleStage stage() {
        return call(new Callable<SimpleStage>() {
            public SimpleStage call() {
                return Game.self().getActiveStage();
            }
        });
    }

    /** Waits until the active stage is of the class and takes input. */
    public <T extends SimpleStage> T waitForStage(final Class<T> type, float seconds) {
        waitFor(seconds, new Callable<Boolean>() {
            public Boolean call() {
                SimpleStage s = Game.self().getActiveStage();
                return type.isInstance(s) && Gdx.input.getInputProcessor() == s;
            }
        });
        return type.cast(stage());
    }

    /** Touches the actor at its centre and lets go, as one tap. */
    public void tap(Actor actor) {
        tapAt(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    public void tapAt(final Actor actor, final float x, final float y) {
        final Vector2 screen = toScreen(actor, x, y);
        call(new Callable<Void>() {
            public Void call() {
                Gdx.input.getInputProcessor().touchDown((int) screen.x, (int) screen.y, 0, 0);
                Gdx.input.getInputProcessor().touchUp((int) screen.x, (int) screen.y, 0, 0);
                return null;
            }
        });
        sleep(0.05f);
    }

    /** Touches the actor at its centre, holds it for the time, and lets go. */
    public void hold(Actor actor, float seconds) {
        Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        input(0, actor.getStage(), c.x, c.y);
        sleep(seconds);
        input(2, actor.getStage(), c.x, c.y);
    }

    /** Drags the actor from its centre by dx, dy in stage units, in steps, one frame apart. */
    public void drag(Actor actor, float dx, float dy) {
        dragFrom(actor, actor.getWidth() / 2, actor.getHeight() / 2, dx, dy);
    }

    /**
     * Touches the actor at x, y (its own units), first moves the pointer 20 units on the way to
     * start the drag, then moves it by dx, dy more, so that an item that follows the pointer
     * moves by exactly dx, dy.
     */
    public void dragFrom(Actor actor, float x, float y, float dx, float dy) {
        final Stage stage = actor.getStage();
        Vector2 from = actor.localToStageCoordinates(new Vector2(x, y));
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float sx = length == 0 ? 0 : 20 * dx / length, sy = length == 0 ? 0 : 20 * dy / length;
        final int steps = 12;
        input(0, stage, from.x, from.y);
        for (int i = 0; i <= steps; i++) {
            input(1, stage, from.x + sx + dx * i / steps, from.y + sy + dy * i / steps);
        }
        input(2, stage, from.x + sx + dx, from.y + sy + dy);
    }

    private void input(final int kind, final Stage stage, final float x, final float y) {
        call(new Callable<Void>() {
            public Void call() {
                if (Gdx.input.getInputProcessor() == null) return null;
                Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
                int sx = Math.round(p.x), sy = Math.round(p.y);
                if (kind == 0) Gdx.input.getInputProcessor().touchDown(sx, sy, 0, 0);
                else if (kind == 1) Gdx.input.getInputProcessor().touchDragged(sx, sy, 0);
                else Gdx.input.getInputProcessor().touchUp(sx, sy, 0, 0);
                return null;
            }
        });
    }

    public void key(final int keycode) {
        call(new Callable<Void>() {
            public Void call() {
                Gdx.input.getInputProcessor().keyDown(keycode);
                Gdx.input.getInputProcessor().keyUp(keycode);
                return null;
            }
        });
    }

    private Vector2 toScreen(final Actor actor, final float x, final float y) {
        return call(new Callable<Vector2>() {
            public Vector2 call() {
                Vector2 v = actor.localToStageCoordinates(new Vector2(x, y));
                return actor.getStage().stageToScreenCoordinates(v);
            }
        });
    }

    /**
     * The colour (RGBA8888) that the stage draws at a point of its world, read from an off-screen
     * frame buffer the size of the window.
     */
    public int pixel(final Stage stage, final float x, final float y) {
        return call(new Callable<Integer>() {
            public Integer call() {
                Viewport v = stage.getViewport();
                FrameBuffer fb = new FrameBuffer(Pixmap.Format.RGBA8888, v.getScreenWidth(), v.getScreenHeight(), false);
                fb.begin();
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                stage.draw();
                Vector2 p = v.project(new Vector2(x, y));
                Pixmap pm = Pixmap.createFromFrameBuffer(0, 0, v.getScreenWidth(), v.getScreenHeight());
                fb.end();
                int c = pm.getPixel((int) p.x, (int) p.y);
                pm.dispose();
                fb.dispose();
                return c;
            }
        });
    }

    /** Reads a private field of the object, from its class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** All actors of the type under the group, in drawing order. */
    public static <T extends Actor> List<T> find(Group group, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) result.add(type.cast(a));
            if (a instanceof Group) result.addAll(find((Group) a, type));
        }
        return result;
    }

    public boolean logged(String text) {
        synchronized (log) {
            for (String line : log) if (line.contains(text)) return true;
        }
        return false;
    }

    private class Recorder implements ApplicationLogger {
        public void log(String tag, String message) {
            log.add(tag + ": " + message);
            System.out.println("[" + tag + "] " + message);
        }

        public void log(String tag, String message, Throwable exception) {
            log(tag, message + " " + exception);
        }

        public void error(String tag, String message) {
            log(tag, message);
        }

        public void error(String tag, String message, Throwable exception) {
            log(tag, message + " " + exception);
        }

        public void debug(String tag, String message) {
            log(tag, message);
        }

        public void debug(String tag, String message, Throwable exception) {
            log(tag, message + " " + exception);
        }
    }
}
