// A plain stand-in for Play Games' EventsClient (not the real SDK); the program calls none of its members.
package com.google.android.gms.games;

public class EventsClient {
  EventsClient() {}
}
