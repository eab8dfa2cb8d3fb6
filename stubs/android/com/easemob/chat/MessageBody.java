/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
