/*
 * Outcomes of an unreserve call; JSON uses getValue, so the constants appear as ok, cancel or
 * error.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QmUnreserveStatus {
  OK("ok"),
  CANCEL("cancel"),
  ERROR("error");

  private final String value;

  QmUnreserveStatus(String val) {
    value = val;
  }

  @JsonValue
  public String getValue() {
    return value;
  }
}
