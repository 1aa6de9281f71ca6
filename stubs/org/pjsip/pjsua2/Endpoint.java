/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the endpoint, a SIP user
 * agent over UDP. The protocol work (parsing, transactions, dialogs, digest answers) is handed to
 * JAIN-SIP; this class routes its events to the accounts and calls, and keeps the codec tables.
 */
package org.pjsip.pjsua2;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

public class Endpoint implements SipListener {
    private static Endpoint instance;

    private final CodecInfoVector2 audioCodecs = new CodecInfoVector2();
    private final CodecInfoVector2 videoCodecs = new CodecInfoVector2();
    private final AudDevManager audDevManager = new AudDevManager();
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final Map<String, Call> callsBySipId = new ConcurrentHashMap<>();
    final Map<Integer, RequestEvent> pendingIncoming = new ConcurrentHashMap<>();
    private final AtomicInteger nextCallId = new AtomicInteger();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    private SipStack stack;
    private ListeningPoint listeningPoint;
    SipProvider provider;
    AddressFactory addressFactory;
    HeaderFactory headerFactory;
    MessageFactory messageFactory;
    AuthenticationHelper authHelper;
    String userAgent;
    private String boundAddress = "0.0.0.0";
    int localPort;

    public Endpoint() {
        // The tables always start as this fixed list, whatever the platform provides. pjsua2
        // enumerates the codecs its library was built with.
        audioCodecs.add(new CodecInfo("opus/48000/2", 130));
        audioCodecs.add(new CodecInfo("G722/16000/1", 129));
        audioCodecs.add(new CodecInfo("PCMU/8000/1", 128));
        audioCodecs.add(new CodecInfo("PCMA/8000/1", 128));
        audioCodecs.add(new CodecInfo("GSM/8000/1", 128));
        videoCodecs.add(new CodecInfo("H264/99", 128));
        videoCodecs.add(new CodecInfo("VP8/103", 128));
        videoCodecs.add(new CodecInfo("VP9/106", 128));
    }

    static Endpoint instance() {
        // This is null until libCreate and again after libDestroy. pjsua2's Endpoint.instance()
        // throws when no endpoint exists.
        return instance;
    }

    public void libCreate() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua2-" + System.identityHashCode(this));
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        // Made directly, not through SipFactory, so that they load with this class's class loader.
        stack = new gov.nist.javax.sip.SipStackImpl(properties);
        addressFactory = new gov.nist.javax.sip.address.AddressFactoryImpl();
        headerFactory = new gov.nist.javax.sip.header.HeaderFactoryImpl();
        messageFactory = new gov.nist.javax.sip.message.MessageFactoryImpl();
        authHelper = ((SipStackExt) stack).getAuthenticationHelper(this::credentials, headerFactory);
        instance = this;
    }

    public void libInit(EpConfig config) {
        // Only the user agent is taken from the config. pjsua2 applies the whole config, including
        // its logging, media and user agent settings.
        userAgent = config.getUserAgent();
    }

    /** Opens the UDP transport on the configured port (0 picks a free one) and returns its id. */
    public int transportCreate(int type, TransportConfig config) throws Exception {
        // The type argument is ignored and a UDP transport is always opened, and the returned id
        // is always 0. pjsua2 opens the requested transport type and returns that transport's own
        // id.
        if (!config.getBoundAddress().isEmpty()) {
            boundAddress = config.getBoundAddress();
        }
        int port = (int) config.getPort();
        if (port == 0) {
            try (DatagramSocket probe = new DatagramSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        listeningPoint = stack.createListeningPoint(boundAddress, port, ListeningPoint.UDP);
        provider = stack.createSipProvider(listeningPoint);
        provider.addSipListener(this);
        localPort = listeningPoint.getPort();
        return 0;
    }

    public void libStart() throws Exception {
        stack.start();
    }

    public void libDestroy() {
        for (Account account : accounts) {
            account.shutdown();
        }
        timer.shutdownNow();
        if (stack != null) {
            try {
                stack.deleteSipProvider(provider);
                stack.deleteListeningPoint(listeningPoint);
            } catch (Exception ignored) {
                // Stopping the stack below closes what is left.
            }
            stack.stop();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public boolean libIsThreadRegistered() {
        // This is always true, whereas pjsua2 reports whether the calling thread has been
        // registered with pjlib.
        return true;
    }

    /**
     * This is an empty body here; pjsua2 registers the calling thread with pjlib.
     */
    public void libRegisterThread(String name) {
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public CodecInfoVector2 codecEnum2() {
        return copy(audioCodecs);
    }

    public CodecInfoVector2 videoCodecEnum2() {
        return copy(videoCodecs);
    }

    public void codecSetPriority(String codecId, short priority) {
        setPriority(audioCodecs, codecId, priority);
    }

    public void videoCodecSetPriority(String codecId, short priority) {
        setPriority(videoCodecs, codecId, priority);
    }

    /** Copies of the table's codecs, highest priority first, as the enumerations return them. */
    private static CodecInfoVector2 copy(CodecInfoVector2 table) {
        CodecInfoVector2 result = new CodecInfoVector2();
        synchronized (table) {
            for (CodecInfo codec : table) {
                result.add(new CodecInfo(codec.getCodecId(), codec.getPriority()));
            }
        }
        result.sort(Comparator.comparingInt(codec -> -codec.getPriority()));
        return result;
    }

    /** A codec id matches by its start, so "PCMU" names "PCMU/8000/1". */
    private static void setPriority(CodecInfoVector2 table, String codecId, short priority) {
        synchronized (table) {
            for (CodecInfo codec : table) {
                // Matching here is case-sensitive, so "pcmu" names no codec, whereas pjmedia
                // matches codec ids without regard to case.
                if (codec.getCodecId().startsWith(codecId)) {
                    codec.setPriority(priority);
                }
            }
        }
    }

    /** The codecs of a table that offers carry, highest priority first. */
    List<CodecInfo> enabledCodecs(boolean video) {
        List<CodecInfo> enabled = new ArrayList<>();
        for (CodecInfo codec : copy(video ? videoCodecs : audioCodecs)) {
            if (codec.getPriority() > 0) {
                enabled.add(codec);
            }
        }
        return enabled;
    }

    int newCallId() {
        return nextCallId.getAndIncrement();
    }

    /** The local address that a message to host leaves from, as sent-by, Contact and SDP name it. */
    String localAddressFor(String host) {
        if (!"0.0.0.0".equals(boundAddress)) {
            return boundAddress;
        }
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(new InetSocketAddress(InetAddress.getByName(host), 9));
            return probe.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /** Puts this endpoint's own Via on an outgoing request bound for host. */
    void setVia(Request request, String host) throws Exception {
        request.removeHeader(ViaHeader.NAME);
        request.addHeader(headerFactory.createViaHeader(localAddressFor(host), localPort, ListeningPoint.UDP, null));
    }

    /** The host that an outgoing request goes to: its first route, or else its request URI. */
    static String destinationHost(Request request) {
        javax.sip.header.RouteHeader route = (javax.sip.header.RouteHeader) request.getHeader(javax.sip.header.RouteHeader.NAME);
        SipURI uri = (SipURI) (route != null ? route.getAddress().getURI() : request.getRequestURI());
        return uri.getHost();
    }

    /** The request's server transaction: the one that came with it, or a new one. */
    ServerTransaction serverTransaction(RequestEvent event) throws Exception {
        return event.getServerTransaction() != null ? event.getServerTransaction() : provider.getNewServerTransaction(event.getRequest());
    }

    /**
     * A first digest challenge (401 or 407 to a request that carried no credentials) gets the
     * owner's answering request, not yet sent; any other response gives null.
     */
    ClientTransaction answerChallenge(ResponseEvent event, Object owner) throws Exception {
        int status = event.getResponse().getStatusCode();
        Request previous = event.getClientTransaction().getRequest();
        if ((status != Response.UNAUTHORIZED && status != Response.PROXY_AUTHENTICATION_REQUIRED)
                || previous.getHeader(AuthorizationHeader.NAME) != null || previous.getHeader(ProxyAuthorizationHeader.NAME) != null) {
            return null;
        }
        ClientTransaction retry = authHelper.handleChallenge(event.getResponse(), event.getClientTransaction(), provider, 5);
        retry.setApplicationData(owner);
        return retry;
    }

    private UserCredentials credentials(ClientTransaction transaction, String realm) {
        Object owner = transaction.getApplicationData();
        Account account = owner instanceof Call ? ((Call) owner).account : (Account) owner;
        AuthCredInfo cred = account == null ? null : account.credentialFor(realm);
        return new UserCredentials() {
            @Override
            public String getUserName() {
                return cred == null ? "" : cred.getUsername();
            }

            @Override
            public String getPassword() {
                return cred == null || cred.getData() == null ? "" : cred.getData();
            }

            @Override
            public String getSipDomain() {
                return realm;
            }
        };
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        try {
            Call call = callsBySipId.get(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
            if (call != null) {
                call.onRequest(event);
            } else if (Request.INVITE.equals(method)) {
                incomingInvite(event);
            } else if (!Request.ACK.equals(method)) {
                ServerTransaction transaction = serverTransaction(event);
                int status = Request.OPTIONS.equals(method) ? Response.OK : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST;
                transaction.sendResponse(messageFactory.createResponse(status, request));
            }
        } catch (Exception e) {
            // A request that can't be answered is left to its sender's timeout.
        }
    }

    /** A new INVITE goes to the account that its request URI names, or else to the first one. */
    private void incomingInvite(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        ServerTransaction transaction = serverTransaction(event);
        transaction.sendResponse(messageFactory.createResponse(Response.TRYING, request));
        String user = ((SipURI) request.getRequestURI()).getUser();
        Account target = null;
        for (Account account : accounts) {
            if (target == null || (user != null && user.equals(account.user()))) {
                target = account;
            }
        }
        if (target == null) {
            transaction.sendResponse(messageFactory.createResponse(Response.TEMPORARILY_UNAVAILABLE, request));
            return;
        }
        int callId = newCallId();
        pendingIncoming.put(callId, new RequestEvent(provider, transaction, transaction.getDialog(), request));
        target.onIncomingCall(new OnIncomingCallParam(callId));
    }

    @Override
    public void processResponse(ResponseEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        Object owner = transaction == null ? null : transaction.getApplicationData();
        if (owner == null) {
            String sipId = ((CallIdHeader) event.getResponse().getHeader(CallIdHeader.NAME)).getCallId();
            owner = callsBySipId.get(sipId);
        }
        try {
            if (owner instanceof Call) {
                ((Call) owner).onResponse(event);
            } else if (owner instanceof Account) {
                ((Account) owner).onRegisterResponse(event);
            }
        } catch (Exception e) {
            // The transaction's own timeout ends what could not go on.
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        Object owner = transaction == null ? null : transaction.getApplicationData();
        if (owner instanceof Call) {
            ((Call) owner).onTimeout(transaction);
        } else if (owner instanceof Account) {
            ((Account) owner).onRegisterFailed(Response.REQUEST_TIMEOUT, "Request Timeout");
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
