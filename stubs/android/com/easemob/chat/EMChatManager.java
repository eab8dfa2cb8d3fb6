/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library: keeps the
 * conversations in memory and the messages "sent", which reach no one.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    /** The messages sent, in order. */
    public final List<EMMessage> sent = new ArrayList<EMMessage>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    /**
     * Only records the message and calls onSuccess at once; the Easemob SDK sends it over the
     * network and may call onError instead.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            sent.add(message);
        }
        if (callback != null) callback.onSuccess();
    }
}
