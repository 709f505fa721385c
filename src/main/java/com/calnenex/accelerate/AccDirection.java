package com.calnenex.accelerate;

/**
 * Turns the accelerometer axes of a device into the body's axes, for the way the model carries its
 * sensor (the direction value of the device information). Direction d turns x and y by d quarter
 * turns about z: 0 as read, 1 (y, -x), 2 (-x, -y), 3 (-y, x); other values are taken as 0.
 */
public class AccDirection {
    private static final AccDirection SHARE = new AccDirection();

    private volatile int direction = 0;

    public static AccDirection getShareAccDirection() {
        return SHARE;
    }

    public void setAccDirection(int dir) {
        direction = dir;
    }

    public short[] data(short x, short y, short z) {
        switch (direction) {
            case 1:
                return new short[]{y, (short) -x, z};
            case 2:
                return new short[]{(short) -x, (short) -y, z};
            case 3:
                return new short[]{(short) -y, x, z};
            default:
                return new short[]{x, y, z};
        }
    }
}
