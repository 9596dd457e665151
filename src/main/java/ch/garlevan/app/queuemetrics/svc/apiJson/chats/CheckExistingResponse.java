package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * POJO that expresses the backend response.
 */
public class CheckExistingResponse {
  /**
   * The subset of the requested files that the backend reports back.
   */
  @JsonProperty("files")
  public List<String> files;
}
