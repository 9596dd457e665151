/*
 * Channel actions serialized through getValue, so each appears in JSON as its lowercase string;
 * UNRESERVE_ANY is written as startup.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Action to execute on a given channel.
 */
public enum QmAction {
  RESERVE("reserve"),
  HEARTBEAT("heartbeat"),
  COMPLETION("completion"),
  SKIP("skip"),
  FAILURE("failure"),
  UNRESERVE_ANY("startup");
  
  private final String value;
  
  QmAction(String val) {
    value = val;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

}
