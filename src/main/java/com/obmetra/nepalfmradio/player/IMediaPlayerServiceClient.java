/*
 * Callbacks a player uses to report start, success, pause and error.
 */
package com.obmetra.nepalfmradio.player;

public interface IMediaPlayerServiceClient {
    void onInitializePlayerStart(String name);
    void onInitializePlayerSuccess();
    void onPauseMp();
    void onError();

}
