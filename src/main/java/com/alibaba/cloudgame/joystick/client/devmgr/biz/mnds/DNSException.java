/*
 * Unchecked exception for DNS handling errors, with constructors that take a message, a cause,
 * both, or neither.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

/**
 * DNSException
 */
public class DNSException extends RuntimeException {
    private static final long serialVersionUID = 372670807060894755L;


    public DNSException() {
        super();
    }

    public DNSException(String message) {
        super(message);
    }

    public DNSException(Throwable throwable) {
        super(throwable);
    }

    public DNSException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
