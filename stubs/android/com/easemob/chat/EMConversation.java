/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library: one chat's messages.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
