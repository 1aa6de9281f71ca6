package com.prirara.voizcall.app;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Holds the SIP endpoint and makes the app's accounts.
 */
public class MyApp {
    public static Endpoint ep;

    /** Starts the endpoint with one UDP transport on the given local port; a second call does nothing. */
    public synchronized void init(int localPort) throws Exception {
        if (ep != null) {
            return;
        }
        Endpoint endpoint = new Endpoint();
        endpoint.libCreate();
        endpoint.libInit(new EpConfig());
        TransportConfig transportConfig = new TransportConfig();
        transportConfig.setPort(localPort);
        endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
        endpoint.libStart();
        ep = endpoint;
    }

    /** An account for the configuration, created and registering. */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount account = new MyAccount();
        try {
            account.create(cfg);
        } catch (Exception e) {
            return null;
        }
        return account;
    }

    public synchronized void deinit() {
        if (ep != null) {
            ep.libDestroy();
            ep = null;
        }
    }
}
