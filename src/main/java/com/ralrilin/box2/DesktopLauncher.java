package com.ralrilin.box2;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: runs the game in a window of the 4:3 world, with the platform stand-in.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        new Lwjgl3Application(new Game(new StubPlatform()), config());
    }

    public static Lwjgl3ApplicationConfiguration config() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Puzzle box");
        config.setWindowedMode(1024, 768);
        return config;
    }
}
