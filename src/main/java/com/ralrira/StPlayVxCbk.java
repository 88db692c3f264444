package com.ralrira;

/** Events of the live-view control panels (FrgmStPlayV1/V2) sent to their host. Rec answers 1 or 0, the rest -1. */
public interface StPlayVxCbk {
    enum EvTy { Rec, Photo, Mic, Spk, RecFile, RecInFo, RecAlbum, ChargeBtn }

    int onStPlayVxCbk(Object sender, EvTy ev);
}
