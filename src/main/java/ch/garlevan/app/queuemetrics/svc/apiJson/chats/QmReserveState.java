/*
 * Outcomes of a reservation, written to JSON through getValue as lowercase strings such as
 * notfound or chat_exists.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QmReserveState {
  NOT_FOUND("notfound"),
  CHAT_EXISTS("chat_exists"),
  RESERVED("reserved"),
  FULL("full"),
  OK("ok");

  private final String value;

  QmReserveState(String val) {
    value = val;
  }

  @JsonValue
  public String getValue() {
    return value;
  }
}
