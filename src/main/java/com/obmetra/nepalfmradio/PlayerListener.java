/*
 * Callback through which SonicMediaPlayer reports playback error codes.
 */
package com.obmetra.nepalfmradio;

interface PlayerListener {

  void onError(int errorcode);

}
