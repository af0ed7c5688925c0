package com.velritra;

/** Carries the callback an ad reports completion to. */
public class KdTimer {

    private final MyCallback doneCallback;

    public KdTimer(MyCallback done) { doneCallback = done; }

    public MyCallback getDoneCallback() { return doneCallback; }
}
