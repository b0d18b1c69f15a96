// A plain stand-in for the User Messaging Platform's ConsentRequestParameters (not the real
// library): the stand-in asks for consent whatever the parameters.
package com.google.android.ump;

public final class ConsentRequestParameters {
  private ConsentRequestParameters() {}

  public static final class Builder {
    public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
  }
}
