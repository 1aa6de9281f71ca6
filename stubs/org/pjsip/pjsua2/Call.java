/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a call. It places and
 * answers INVITEs with SDP offers and answers made from the endpoint's codec tables, ends calls
 * with CANCEL, BYE or a final status, holds and resumes them with re-INVITEs, transfers them with
 * REFER and sends requests such as INFO inside them. The sound device, the camera and the video
 * windows are devices and a renderer, so no media flows: the media lines only carry their states.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Call {
    private static final Map<String, Integer> AUDIO_PAYLOAD_TYPES = Map.of("PCMU", 0, "GSM", 3, "PCMA", 8, "G722", 9, "opus", 111);

    final Account account;
    private final int id;
    private final Endpoint ep = Endpoint.instance();
    private final AudioMedia audioMedia = new AudioMedia();
    private final String localTag = Long.toHexString(System.nanoTime());
    private final long sdpSession = System.currentTimeMillis() / 1000;

    private volatile int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private int role = pjsip_role_e.PJSIP_ROLE_UAC;
    private String remoteUri = "";
    private int lastStatusCode;
    private String lastReason = "";
    private boolean remOfferer;
    private boolean remoteVideo;
    private CallSetting setting = new CallSetting();
    private long connectedAt;
    private long disconnectedAt;
    private boolean localHold;
    private boolean pendingHold;
    private boolean remoteHold;
    private int videoCapDev = 1;
    private boolean videoTransmitting = true;
    private int sdpVersion;
    private String sipCallId;
    private Dialog dialog;
    private ClientTransaction inviteTransaction;
    private ServerTransaction incomingTransaction;
    private Request incomingInvite;

    /** callId -1 makes a new outgoing call; the id of onIncomingCall takes that incoming one. */
    public Call(Account account, int callId) {
        this.account = account;
        RequestEvent incoming = callId < 0 ? null : ep.pendingIncoming.remove(callId);
        this.id = callId < 0 ? ep.newCallId() : callId;
        if (incoming != null) {
            role = pjsip_role_e.PJSIP_ROLE_UAS;
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            incomingTransaction = incoming.getServerTransaction();
            incomingInvite = incoming.getRequest();
            remoteUri = ((FromHeader) incomingInvite.getHeader(FromHeader.NAME)).getAddress().toString();
            sipCallId = ((CallIdHeader) incomingInvite.getHeader(CallIdHeader.NAME)).getCallId();
            ep.callsBySipId.put(sipCallId, this);
            Sdp offer = Sdp.of(incomingInvite.getRawContent());
            remOfferer = offer != null;
            remoteVideo = offer != null && offer.port("video") > 0;
            setting.setVideoCount(remoteVideo ? 1 : 0);
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        setting = prm.getOpt();
        remoteUri = dstUri;
        Request invite = account.newRequest(Request.INVITE, dstUri, null, 1, null);
        sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
        invite.setContent(offer(Endpoint.destinationHost(invite), "sendrecv"), sdpType());
        inviteTransaction = ep.provider.getNewClientTransaction(invite);
        inviteTransaction.setApplicationData(this);
        dialog = inviteTransaction.getDialog();
        ep.callsBySipId.put(sipCallId, this);
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        inviteTransaction.sendRequest();
    }

    /** 1xx rings, 2xx answers with SDP, any other code rejects the incoming call. */
    public void answer(CallOpParam prm) throws Exception {
        int code = prm.getStatusCode() == 0 ? Response.OK : prm.getStatusCode();
        if (role != pjsip_role_e.PJSIP_ROLE_UAS || state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            throw new IllegalStateException("No incoming call to answer");
        }
        Response response = responseTo(incomingInvite, code);
        if (code / 100 == 2) {
            setting = new CallSetting();
            setting.setAudioCount(prm.getOpt().getAudioCount());
            setting.setVideoCount(remoteVideo ? prm.getOpt().getVideoCount() : 0);
            Sdp offer = Sdp.of(incomingInvite.getRawContent());
            String host = remoteHost(incomingInvite);
            response.setContent(offer == null ? offer(host, "sendrecv") : answerTo(offer, host), sdpType());
        }
        incomingTransaction.sendResponse(response);
        dialog = incomingTransaction.getDialog();
        if (code < 200) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        } else if (code < 300) {
            connectedAt = System.currentTimeMillis();
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
            notifyMedia();
        } else {
            disconnected(code, response.getReasonPhrase());
        }
    }

    /**
     * Before an answer, an outgoing call is cancelled and an incoming one gets the given status
     * (603 when none); after it, a BYE ends the call.
     */
    public void hangup(CallOpParam prm) throws Exception {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_NULL || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if (state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            sendInDialog(dialog.createRequest(Request.BYE));
            disconnected(Response.OK, "Normal call clearing");
        } else if (role == pjsip_role_e.PJSIP_ROLE_UAS) {
            int code = prm.getStatusCode() == 0 ? Response.DECLINE : prm.getStatusCode();
            Response response = responseTo(incomingInvite, code);
            incomingTransaction.sendResponse(response);
            disconnected(code, response.getReasonPhrase());
        } else {
            try {
                ClientTransaction cancel = ep.provider.getNewClientTransaction(inviteTransaction.createCancel());
                cancel.setApplicationData(this);
                cancel.sendRequest();
            } catch (Exception e) {
                // Nothing was heard from the far end yet: the call ends here.
                disconnected(Response.REQUEST_TERMINATED, "Request Terminated");
            }
        }
    }

    /**
     * The prm argument is ignored, so the hold re-INVITE carries no extra headers or options;
     * pjsua2 applies the flags and message data that prm holds.
     */
    public void setHold(CallOpParam prm) throws Exception {
        sendReinvite(true);
    }

    /** A re-INVITE; with the UNHOLD flag it resumes a held call. */
    public void reinvite(CallOpParam prm) throws Exception {
        boolean unhold = (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
        sendReinvite(localHold && !unhold);
    }

    /** A blind transfer: REFER to the destination. */
    public void xfer(String destUri, CallOpParam prm) throws Exception {
        // The prm argument is ignored, so the REFER carries no extra headers. No progress of the
        // transfer is reported back either, whereas pjsua2 reports it through
        // onCallTransferStatus.
        Request refer = dialog.createRequest(Request.REFER);
        refer.addHeader(ep.headerFactory.createReferToHeader(ep.addressFactory.createAddress(destUri)));
        sendInDialog(refer);
    }

    public void sendRequest(CallSendRequestParam prm) throws Exception {
        Request request = dialog.createRequest(prm.getMethod());
        SipTxOption option = prm.getTxOption();
        if (!option.getMsgBody().isEmpty()) {
            String[] type = option.getContentType().trim().split("/", 2);
            request.setContent(option.getMsgBody(), ep.headerFactory.createContentTypeHeader(type[0], type[1]));
        }
        sendInDialog(request);
    }

    /** A snapshot of the call, unchanged by what happens to the call afterwards. */
    public CallInfo getInfo() {
        CallMediaInfoVector media = new CallMediaInfoVector();
        boolean live = state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING && state < pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        int audioStatus = !live ? pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
                : localHold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD
                : remoteHold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD
                : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
        media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, audioStatus, videoCapDev, -1, pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING));
        if (setting.getVideoCount() > 0) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO, live && remoteVideo ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                    : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE, videoCapDev, id,
                    videoTransmitting ? pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING : pjmedia_dir.PJMEDIA_DIR_DECODING));
        }
        long end = disconnectedAt > 0 ? disconnectedAt : System.currentTimeMillis();
        CallSetting settingCopy = new CallSetting();
        settingCopy.setAudioCount(setting.getAudioCount());
        settingCopy.setVideoCount(setting.getVideoCount());
        return new CallInfo(id, role, state, remoteUri, lastStatusCode, lastReason, remOfferer,
                remoteVideo ? 1 : 0, settingCopy, media, connectedAt == 0 ? 0 : end - connectedAt);
    }

    /** Media 0 is the call's audio; there is no other port to return. */
    public Media getMedia(long medIdx) {
        return medIdx == 0 ? audioMedia : null;
    }

    /**
     * The medIdx argument is ignored, and the same port comes back in every call state, even
     * before the call connects. pjsua2 throws when the index names no active audio stream.
     */
    public AudioMedia getAudioMedia(int medIdx) {
        return audioMedia;
    }

    /** The camera is a device and is not rebuilt: the stream keeps its camera and sending state. */
    public void vidSetStream(int op, CallVidSetStreamParam param) {
        // Only these three operations have any effect here. pjsua2 also adds, removes and
        // redirects streams and sends keyframes; this stub drops those operations without a word.
        if (op == pjsip_vid_stream_op.PJSUA_VID_STREAM_CHANGE_CAP_DEV) {
            videoCapDev = param.getCapDev();
        } else if (op == pjsip_vid_stream_op.PJSUA_VID_STREAM_START_TRANSMIT) {
            videoTransmitting = true;
        } else if (op == pjsip_vid_stream_op.PJSUA_VID_STREAM_STOP_TRANSMIT) {
            videoTransmitting = false;
        }
    }

    public void delete() {
        // Only the routing entry is removed, so a call that is still active gets no BYE. pjsua2
        // hangs up a call that is still active when its object is destroyed.
        if (sipCallId != null) {
            ep.callsBySipId.remove(sipCallId);
        }
    }

    void onRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String method = request.getMethod();
        if (Request.ACK.equals(method)) {
            if (role == pjsip_role_e.PJSIP_ROLE_UAS && state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            }
            return;
        }
        ServerTransaction transaction = ep.serverTransaction(event);
        if (Request.INVITE.equals(method)) {
            Sdp offer = Sdp.of(request.getRawContent());
            Response response = responseTo(request, Response.OK);
            if (offer != null) {
                String direction = offer.direction("audio");
                remoteHold = direction.equals("sendonly") || direction.equals("inactive");
                response.setContent(answerTo(offer, remoteHost(request)), sdpType());
            }
            transaction.sendResponse(response);
            notifyMedia();
        } else if (Request.CANCEL.equals(method)) {
            transaction.sendResponse(ep.messageFactory.createResponse(Response.OK, request));
            if (state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING && incomingTransaction != null) {
                incomingTransaction.sendResponse(responseTo(incomingInvite, Response.REQUEST_TERMINATED));
                disconnected(Response.REQUEST_TERMINATED, "Request Terminated");
            }
        } else {
            transaction.sendResponse(ep.messageFactory.createResponse(Request.REFER.equals(method) ? Response.ACCEPTED : Response.OK, request));
            if (Request.BYE.equals(method)) {
                disconnected(Response.OK, "Normal call clearing");
            }
        }
    }

    void onResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        if (!Request.INVITE.equals(cseq.getMethod()) || status == Response.TRYING) {
            return;
        }
        ClientTransaction retry = ep.answerChallenge(event, this);
        if (retry != null) {
            inviteTransaction = retry;
            dialog = retry.getDialog();
            retry.sendRequest();
            return;
        }
        boolean initial = state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
        if (status < 200) {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
            }
        } else if (status < 300) {
            if (event.getDialog() != null) {
                dialog = event.getDialog();
            }
            Request ack = dialog.createAck(cseq.getSeqNumber());
            ep.setVia(ack, Endpoint.destinationHost(ack));
            dialog.sendAck(ack);
            Sdp answer = Sdp.of(response.getRawContent());
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                sendInDialog(dialog.createRequest(Request.BYE));
            } else if (initial) {
                remoteVideo = answer != null && answer.port("video") > 0;
                connectedAt = System.currentTimeMillis();
                setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
                notifyMedia();
                setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            } else {
                localHold = pendingHold;
                notifyMedia();
            }
        } else if (initial) {
            disconnected(status, response.getReasonPhrase());
        }
    }

    void onTimeout(ClientTransaction transaction) {
        if (Request.INVITE.equals(transaction.getRequest().getMethod()) && state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            disconnected(Response.REQUEST_TIMEOUT, "Request Timeout");
        }
    }

    private void sendReinvite(boolean hold) throws Exception {
        Request reinvite = dialog.createRequest(Request.INVITE);
        String host = Endpoint.destinationHost(reinvite);
        reinvite.addHeader(account.contact(host));
        reinvite.setContent(offer(host, hold ? "sendonly" : "sendrecv"), sdpType());
        pendingHold = hold;
        sendInDialog(reinvite);
    }

    private void sendInDialog(Request request) throws Exception {
        ep.setVia(request, Endpoint.destinationHost(request));
        ClientTransaction transaction = ep.provider.getNewClientTransaction(request);
        transaction.setApplicationData(this);
        dialog.sendRequest(transaction);
    }

    private Response responseTo(Request request, int code) throws Exception {
        Response response = ep.messageFactory.createResponse(code, request);
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        if (to.getTag() == null) {
            to.setTag(localTag);
        }
        if (code < 300 && code > 100) {
            response.addHeader(account.contact(remoteHost(request)));
        }
        return response;
    }

    private static String remoteHost(Request request) {
        Address contact = request.getHeader(javax.sip.header.ContactHeader.NAME) == null ? null
                : ((javax.sip.header.ContactHeader) request.getHeader(javax.sip.header.ContactHeader.NAME)).getAddress();
        Address from = contact != null ? contact : ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
        return ((javax.sip.address.SipURI) from.getURI()).getHost();
    }

    private ContentTypeHeader sdpType() throws Exception {
        return ep.headerFactory.createContentTypeHeader("application", "sdp");
    }

    private void setState(int newState) {
        state = newState;
        try {
            onCallState(new OnCallStateParam());
        } catch (RuntimeException ignored) {
            // An error in the application's callback does not stop the call.
        }
    }

    private void notifyMedia() {
        try {
            onCallMediaState(new OnCallMediaStateParam());
        } catch (RuntimeException ignored) {
            // An error in the application's callback does not stop the call.
        }
    }

    private void disconnected(int code, String reason) {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        lastStatusCode = code;
        lastReason = reason;
        disconnectedAt = System.currentTimeMillis();
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    /** The session part of a description, with a new version each time. */
    private StringBuilder sessionLines(String host) {
        String address = ep.localAddressFor(host);
        return new StringBuilder()
                .append("v=0\r\no=- ").append(sdpSession).append(' ').append(sdpVersion++).append(" IN IP4 ").append(address)
                .append("\r\ns=pjmedia\r\nc=IN IP4 ").append(address).append("\r\nt=0 0\r\n");
    }

    private String offer(String host, String direction) {
        StringBuilder sdp = sessionLines(host);
        mediaLine(sdp, "audio", rtpPort(), ep.enabledCodecs(false), direction);
        if (setting.getVideoCount() > 0) {
            mediaLine(sdp, "video", rtpPort() + 2, ep.enabledCodecs(true), direction);
        }
        return sdp.toString();
    }

    /** Keeps the offered codecs that are enabled here, and answers the offered direction. */
    private String answerTo(Sdp offer, String host) {
        StringBuilder sdp = sessionLines(host);
        for (String media : offer.mediaOrder) {
            boolean video = media.equals("video");
            List<CodecInfo> common = new ArrayList<>();
            for (CodecInfo codec : ep.enabledCodecs(video)) {
                if (offer.offers(media, payloadType(codec, video), encodingName(codec))) {
                    common.add(codec);
                }
            }
            boolean accepted = !common.isEmpty() && offer.port(media) > 0 && (!video || setting.getVideoCount() > 0);
            if (video) {
                remoteVideo = accepted;
            }
            String direction = switch (offer.direction(media)) {
                case "sendonly" -> "recvonly";
                case "recvonly" -> "sendonly";
                case "inactive" -> "inactive";
                default -> localHold ? "sendonly" : "sendrecv";
            };
            mediaLine(sdp, media, accepted ? rtpPort() + (video ? 2 : 0) : 0, common, direction);
        }
        return sdp.toString();
    }

    private void mediaLine(StringBuilder sdp, String media, int port, List<CodecInfo> codecs, String direction) {
        boolean video = media.equals("video");
        sdp.append("m=").append(media).append(' ').append(port).append(" RTP/AVP");
        for (CodecInfo codec : codecs) {
            sdp.append(' ').append(payloadType(codec, video));
        }
        if (!video) {
            sdp.append(" 101");
        }
        sdp.append("\r\n");
        for (CodecInfo codec : codecs) {
            sdp.append("a=rtpmap:").append(payloadType(codec, video)).append(' ').append(rtpMap(codec, video)).append("\r\n");
        }
        if (!video) {
            sdp.append("a=rtpmap:101 telephone-event/8000\r\n");
        }
        sdp.append("a=").append(direction).append("\r\n");
    }

    private int rtpPort() {
        return 40000 + (id % 5000) * 4;
    }

    private static String encodingName(CodecInfo codec) {
        return codec.getCodecId().split("/")[0];
    }

    /** Audio ids are NAME/RATE/CHANNELS; video ids are NAME/PAYLOAD-TYPE. */
    private static int payloadType(CodecInfo codec, boolean video) {
        String[] parts = codec.getCodecId().split("/");
        if (video) {
            return Integer.parseInt(parts[1]);
        }
        return AUDIO_PAYLOAD_TYPES.getOrDefault(parts[0], 96);
    }

    private static String rtpMap(CodecInfo codec, boolean video) {
        String[] parts = codec.getCodecId().split("/");
        if (video) {
            return parts[0] + "/90000";
        }
        return parts[0] + "/" + parts[1] + (parts.length > 2 && !parts[2].equals("1") ? "/" + parts[2] : "");
    }

    /** The parts of a session description that the call reads. */
    private static final class Sdp {
        final List<String> mediaOrder = new ArrayList<>();
        private final Map<String, Integer> ports = new LinkedHashMap<>();
        private final Map<String, List<String>> payloads = new LinkedHashMap<>();
        private final Map<String, List<String>> names = new LinkedHashMap<>();
        private final Map<String, String> directions = new LinkedHashMap<>();

        static Sdp of(byte[] body) {
            if (body == null || body.length == 0) {
                return null;
            }
            Sdp sdp = new Sdp();
            String media = "";
            String sessionDirection = "sendrecv";
            for (String line : new String(body, java.nio.charset.StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.startsWith("m=")) {
                    String[] fields = line.substring(2).trim().split(" ");
                    media = fields[0];
                    sdp.mediaOrder.add(media);
                    sdp.ports.put(media, Integer.parseInt(fields[1]));
                    sdp.payloads.put(media, List.of(fields).subList(Math.min(3, fields.length), fields.length));
                    sdp.names.put(media, new ArrayList<>());
                    sdp.directions.put(media, sessionDirection);
                } else if (line.startsWith("a=rtpmap:") && !media.isEmpty()) {
                    String[] fields = line.substring(9).trim().split("[ /]");
                    sdp.names.get(media).add(fields[0] + " " + fields[1]);
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    if (media.isEmpty()) {
                        sessionDirection = line.substring(2);
                    } else {
                        sdp.directions.put(media, line.substring(2));
                    }
                }
            }
            return sdp;
        }

        int port(String media) {
            return ports.getOrDefault(media, 0);
        }

        String direction(String media) {
            return directions.getOrDefault(media, "sendrecv");
        }

        /** Whether the media line offers the payload type, or a mapped one of the same name. */
        boolean offers(String media, int payloadType, String name) {
            if (!payloads.containsKey(media)) {
                return false;
            }
            for (String mapped : names.get(media)) {
                String[] fields = mapped.split(" ");
                if (fields[1].equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return payloadType < 96 && payloads.get(media).contains(String.valueOf(payloadType));
        }
    }
}
