package com.talvavia.rhsdk;

public final class R {

}
