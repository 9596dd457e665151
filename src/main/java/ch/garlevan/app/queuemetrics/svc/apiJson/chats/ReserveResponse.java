package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * POJO created to build, as a JSON response, the response for /Reserve
 */
public class ReserveResponse {

  /**
   * Outcome of the operation.
   **/
  @JsonProperty("state")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public QmReserveState state;

  /**
   * Null fields are left out of the JSON reply; expiresIn has no such rule and is always written,
   * as 0 when unset.
   */
  @JsonProperty("serverId")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String serverId;

  @JsonProperty("serverUrl")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String serverUrl;

  /**
   * Generic parameters to configure the QM server with.
   */
  @JsonProperty("serverParms")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Map<String, Object> serverParms;

  @JsonProperty("authToken")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String authToken;

  @JsonProperty("driver")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String driver;

  @JsonProperty("channelId")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String channelId;

  /** Time until the individual reservation must expire */
  @JsonProperty("expiresIn")
  public int expiresIn;
}
