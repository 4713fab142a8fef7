package com.mivorio.cabs.xml;

/**
 * Fehler beim Lesen eines XML-Dokuments.
 */
public class XMLException extends Exception {
  private static final long serialVersionUID = 1L;

  public XMLException(String message, Throwable cause) {
    super(message, cause);
  }
}
