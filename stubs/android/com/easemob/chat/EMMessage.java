/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library.
 */
package com.easemob.chat;

public class EMMessage {
    /**
     * Only TXT here; the real SDK's Type also lists image, voice, file and other kinds.
     */
    public enum Type {TXT}

    public enum Direct {SEND, RECEIVE}

    public Direct direct;
    private final Type type;
    private MessageBody body;
    private String to;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }
}
