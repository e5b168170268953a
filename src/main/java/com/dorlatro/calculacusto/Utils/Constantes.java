package com.dorlatro.calculacusto.Utils;

/**
 * Values shared by the screens.
 */
public abstract class Constantes {

    /**
     * Side in pixels that product and material photos are reduced to.
     */
    public static final int LATERAL = 300;
}
