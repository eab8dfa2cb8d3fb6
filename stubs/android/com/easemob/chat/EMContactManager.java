/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library: keeps the contact
 * requests made, sends nothing.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    /** Each request as {username, reason}, in the order made. */
    public final List<String[]> requests = new ArrayList<String[]>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * Only records the request; the SDK method sends it and can throw.
     */
    public synchronized void addContact(String username, String reason) {
        requests.add(new String[]{username, reason});
    }
}
