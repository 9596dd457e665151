/*
 * JSON body of a heartbeat call; action defaults to HEARTBEAT, written as heartbeat, so only
 * channelId needs setting.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a Heartbeat request
 */
public class HeartbeatRequest {
  @JsonProperty("action")
  public QmAction action = QmAction.HEARTBEAT;

  @JsonProperty("channelId")
  public String channelId;

  public HeartbeatRequest() {
  }

  public HeartbeatRequest(String channelId) {
    this.channelId = channelId;
  }
}
