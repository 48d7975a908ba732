package com.ralrilin.actors;

public class MazePoint {

    public boolean transfer; // необходимо ли координаты передавать
    public boolean transferWithCheck; // возможно координаты будут переданы, но только если совпадет цвет
    public boolean red; // текущий цвет движущегося блока, если не совпадет координаты не будут переданы

    public MazePoint(boolean transfer, boolean transferWithCheck, boolean red) {

        this.transfer = transfer;
        this.transferWithCheck = transferWithCheck;
        this.red = red;
    }

    /**
     * Uses the same codes as MovingGear.getCurrentColor, 20 for red and 21 otherwise, so the two
     * can be compared directly.
     */
    public int getColor() {
        return red ? 20 : 21;
    }

    // ни чего не передается
    public static MazePoint stop() {
        return new MazePoint(false, false, false);
    }

    // передается
    public static MazePoint transfer() {
        return new MazePoint(true, false, false);
    }

    // возможно с условием по цвету
    public static MazePoint check(boolean red) {
        // red matters only for points made here.
        return new MazePoint(false, true, red);
    }
}
