/*
 * Receives the answer to an asynchronous server request (login, logout, room or user lists).
 */
package gub.net.server;

public interface Callback {
    void call(Result result);
}
