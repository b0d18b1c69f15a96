// A plain stand-in for the User Messaging Platform's FormError (not the real library).
package com.google.android.ump;

public final class FormError {
  private final int errorCode;
  private final String message;

  FormError(int errorCode, String message) {
    this.errorCode = errorCode;
    this.message = message;
  }

  public int getErrorCode() { return errorCode; }

  public String getMessage() { return message; }

  public static final class ErrorCode {
    public static final int INTERNET_ERROR = 2;
  }
}
