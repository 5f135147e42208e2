package com.talvavia.rhsdk.real.business.entity.params;

import com.talvavia.rhsdk.entity.PayParams;

/**
 * The game's order as it is sent to the server, which answers the channel's pay parameters.
 */
public class PayOrderParams extends PayParams {
}
