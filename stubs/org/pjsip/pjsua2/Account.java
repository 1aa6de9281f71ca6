/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: an account. It registers
 * its id at the registrar (answering digest challenges), refreshes the registration before it
 * expires, retries after a failure, and receives the INVITEs sent to it.
 */
package org.pjsip.pjsua2;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.ResponseEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Account {
    private AccountConfig config;
    private boolean valid;
    private final String registerCallId = Long.toHexString(System.nanoTime()) + "-reg";
    private final String fromTag = Long.toHexString(System.nanoTime());
    private long cseq;
    private long expires;
    private int failures;
    private boolean inFlight;
    private Boolean queued;
    private ScheduledFuture<?> pending;

    public void create(AccountConfig config) throws Exception {
        create(config, false);
    }

    /**
     * makeDefault is ignored here; in pjsua2 it makes this the endpoint's default account.
     */
    public void create(AccountConfig config, boolean makeDefault) throws Exception {
        this.config = config;
        valid = true;
        Endpoint.instance().accounts.add(this);
        register(true);
    }

    public void modify(AccountConfig config) throws Exception {
        this.config = config;
        register(true);
    }

    public boolean isValid() {
        return valid;
    }

    /** true sends a REGISTER now; false unregisters. */
    public void setRegistration(boolean renew) throws Exception {
        register(renew);
    }

    /** Unregisters and leaves the endpoint. */
    public void shutdown() {
        try {
            register(false);
        } catch (Exception ignored) {
            // The registration then lapses at the registrar.
        }
        valid = false;
        Endpoint.instance().accounts.remove(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    String user() {
        return ((SipURI) idAddress().getURI()).getUser();
    }

    Address idAddress() {
        try {
            return Endpoint.instance().addressFactory.createAddress(config.getIdUri());
        } catch (Exception e) {
            throw new IllegalStateException("Bad id URI: " + config.getIdUri(), e);
        }
    }

    /** The first credential for the realm, or one for any realm ("*"). */
    AuthCredInfo credentialFor(String realm) {
        for (AuthCredInfo cred : config.getSipConfig().getAuthCreds()) {
            if ("*".equals(cred.getRealm()) || cred.getRealm().equals(realm)) {
                return cred;
            }
        }
        return null;
    }

    /** A new out-of-dialog request from this account, with its route set. */
    Request newRequest(String method, String target, String callId, long sequence, String toTag) throws Exception {
        Endpoint ep = Endpoint.instance();
        Address to = ep.addressFactory.createAddress(target);
        Request request = ep.messageFactory.createRequest(to.getURI(), method,
                callId == null ? ep.provider.getNewCallId() : ep.headerFactory.createCallIdHeader(callId),
                ep.headerFactory.createCSeqHeader(sequence, method),
                ep.headerFactory.createFromHeader(idAddress(), Long.toHexString(System.nanoTime())),
                ep.headerFactory.createToHeader(to, toTag), new java.util.ArrayList<>(),
                ep.headerFactory.createMaxForwardsHeader(70));
        for (String proxy : config.getSipConfig().getProxies()) {
            Address route = ep.addressFactory.createAddress(proxy);
            ((SipURI) route.getURI()).setLrParam();
            request.addHeader(ep.headerFactory.createRouteHeader(route));
        }
        String host = Endpoint.destinationHost(request);
        ep.setVia(request, host);
        request.addHeader(contact(host));
        request.addHeader(ep.headerFactory.createUserAgentHeader(java.util.Collections.singletonList(ep.userAgent)));
        return request;
    }

    javax.sip.header.ContactHeader contact(String towardHost) throws Exception {
        Endpoint ep = Endpoint.instance();
        SipURI uri = ep.addressFactory.createSipURI(user(), ep.localAddressFor(towardHost));
        uri.setPort(ep.localPort);
        return ep.headerFactory.createContactHeader(ep.addressFactory.createAddress(uri));
    }

    /** One REGISTER at a time: a request made while one is out is sent once that one ends. */
    private synchronized void register(boolean renew) throws Exception {
        if (inFlight) {
            queued = renew;
            return;
        }
        if (pending != null) {
            pending.cancel(false);
        }
        AccountRegConfig reg = config.getRegConfig();
        if (reg.getRegistrarUri() == null || reg.getRegistrarUri().isEmpty()) {
            return;
        }
        expires = renew ? reg.getTimeoutSec() : 0;
        Request request = newRequest(Request.REGISTER, config.getIdUri(), registerCallId, ++cseq, null);
        request.setRequestURI(Endpoint.instance().addressFactory.createURI(reg.getRegistrarUri()));
        request.setHeader(Endpoint.instance().headerFactory.createFromHeader(idAddress(), fromTag));
        request.addHeader(Endpoint.instance().headerFactory.createExpiresHeader((int) expires));
        send(request);
    }

    private void send(Request request) throws Exception {
        ClientTransaction transaction = Endpoint.instance().provider.getNewClientTransaction(request);
        transaction.setApplicationData(this);
        inFlight = true;
        transaction.sendRequest();
    }

    /** Ends the REGISTER that was out, and sends the one that waited for it. */
    private synchronized boolean settled() throws Exception {
        inFlight = false;
        if (queued == null) {
            return false;
        }
        boolean renew = queued;
        queued = null;
        register(renew);
        return true;
    }

    void onRegisterResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        if (status < 200) {
            return;
        }
        ClientTransaction retry = Endpoint.instance().answerChallenge(event, this);
        if (retry != null) {
            cseq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
            retry.sendRequest();
            return;
        }
        if (settled()) {
            return;
        }
        if (status >= 300) {
            onRegisterFailed(status, response.getReasonPhrase());
            return;
        }
        ExpiresHeader granted = response.getExpires();
        long seconds = expires == 0 ? 0 : granted != null ? granted.getExpires() : expires;
        failures = 0;
        onRegState(new OnRegStateParam(status, response.getReasonPhrase(), seconds));
        if (seconds > 0) {
            long refresh = Math.max(1, seconds - config.getRegConfig().getDelayBeforeRefreshSec());
            schedule(refresh);
        }
    }

    void onRegisterFailed(int status, String reason) {
        inFlight = false;
        onRegState(new OnRegStateParam(status, reason, 0));
        if (expires > 0) {
            AccountRegConfig reg = config.getRegConfig();
            long retry = failures++ == 0 && reg.getFirstRetryIntervalSec() > 0 ? reg.getFirstRetryIntervalSec() : reg.getRetryIntervalSec();
            schedule(retry + (long) (Math.random() * reg.getRandomRetryIntervalSec()));
        }
    }

    private synchronized void schedule(long seconds) {
        pending = Endpoint.instance().timer.schedule(() -> {
            try {
                register(true);
            } catch (Exception ignored) {
                // The next failure report schedules another try.
            }
        }, seconds, TimeUnit.SECONDS);
    }
}
