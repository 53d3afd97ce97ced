/* Stand-in for the mediation host that loads the AdMob adapters: only the members the adapters use, and the calls a host drives them with. */
package com.tornetra.common.bean;

/** One ad network's seat as the host configures it. */
public class Network {
    public String codeSeatId;

    public Network(String codeSeatId) {
        this.codeSeatId = codeSeatId;
    }
}
