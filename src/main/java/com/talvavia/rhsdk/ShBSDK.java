package com.talvavia.rhsdk;

/**
 * Entry point of the SDK: the game's single ITalvaviaSdk.
 */
public final class ShBSDK {
    private static ITalvaviaSdk instance;

    public static synchronized ITalvaviaSdk getInstance() {
        if (instance == null) {
            instance = new SdkFacade();
        }
        return instance;
    }
}
