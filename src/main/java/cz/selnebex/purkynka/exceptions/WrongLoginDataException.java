/*
 * Exception for rejected login data, with or without a detail message.
 */
package cz.selnebex.purkynka.exceptions;

import java.net.ConnectException;

/**
 * Being a ConnectException, it is also caught by any IOException handler.
 */
public class WrongLoginDataException extends ConnectException {

  public WrongLoginDataException() {
    super();
  }

  public WrongLoginDataException(String msg) {
    super(msg);
  }
}
