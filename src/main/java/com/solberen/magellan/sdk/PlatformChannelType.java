/*
 * Integer channel codes that getChannelType results are compared against to pick per-channel
 * behaviour.
 */
package com.solberen.magellan.sdk;

public interface PlatformChannelType {
    public static final int None = 0;
    public static final int BenjieQQ = 1;
    public static final int R2game = 2;
    public static final int R2gameNPay = 3;
    public static final int Solmera = 4;

}
