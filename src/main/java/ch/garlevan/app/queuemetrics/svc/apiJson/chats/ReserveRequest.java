/*
 * Reservation request body mapped by Jackson. Several JSON keys differ from the field names, so on
 * the wire the fields are channel, filename and remotejob.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * POJO that receives the reservation request.
 */
public class ReserveRequest {

  @JsonProperty("action")
  public QmAction action;

  @JsonProperty("channel")
  public String channelId;

  @JsonProperty("filename")
  public String fileName;

  @JsonProperty("client")
  public String client;

  @JsonProperty("remotejob")
  public String remoteJobId;

  /**
   * drivers and tags default to empty lists, so a body without them still yields non-null lists;
   * Collections.emptyList is immutable, so the default cannot be added to.
   */
  @JsonProperty("drivers")
  public List<String> drivers = Collections.emptyList();

  @JsonProperty("tags")
  public List<String> tags = Collections.emptyList();

  /**
   * Token counts are plain ints, so a missing key leaves 0.
   */
  @JsonProperty("tokensIn")
  public int tokensIn;

  @JsonProperty("tokensOut")
  public int tokensOut;

  @JsonProperty("checkPresenceAsChat")
  public boolean checkPresenceAsChat;


  public ReserveRequest() {
  }

  /**
   * Leaves action null and tokensIn and tokensOut at 0; passing null for drivers or tags replaces
   * the empty-list defaults.
   */
  public ReserveRequest(String channelId, String fileName, String client, String remoteJobId, List<String> drivers, List<String> tags, boolean checkPresenceAsChat) {
    this.channelId = channelId;
    this.fileName = fileName;
    this.client = client;
    this.remoteJobId = remoteJobId;
    this.drivers = drivers;
    this.tags = tags;
    this.checkPresenceAsChat = checkPresenceAsChat;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ReserveRequest{");
    sb.append("action=").append(action);
    // channelId is printed under the label operation.
    sb.append(", operation='").append(channelId).append('\'');
    sb.append(", fileName='").append(fileName).append('\'');
    sb.append(", client='").append(client).append('\'');
    sb.append(", remoteJobId='").append(remoteJobId).append('\'');
    sb.append(", drivers=").append(drivers);
    sb.append(", tags=").append(tags);
    sb.append(", tokensIn=").append(tokensIn);
    sb.append(", tokensOut=").append(tokensOut);
    sb.append(", checkPresenceAsChat=").append(checkPresenceAsChat);
    sb.append('}');
    return sb.toString();
  }
}
