package com.velritra;

/** A task or completion handed between the game and the ad code. */
public interface MyCallback {
    void callback();
}
