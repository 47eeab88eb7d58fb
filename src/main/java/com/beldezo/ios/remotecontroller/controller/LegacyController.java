package com.beldezo.ios.remotecontroller.controller;

import android.content.Context;

/**
 * The controller for API 18. Follows the player the same way as RemoteClientController.
 */
public class LegacyController extends RemoteClientController {

    /**
     * @param width  album artwork width in px
     * @param height album artwork height in px
     *               The size is not used: the players' broadcasts carry no artwork.
     */
    public LegacyController(Context context, int width, int height) {
        super(context);
    }
}
