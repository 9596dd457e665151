package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * POJO that receives the list of files to be checked against the backend.
 */
public class CheckExistingRequest {
  /**
   * Names of the files whose presence should be checked.
   */
  @JsonProperty("files")
  public List<String> files;

  public CheckExistingRequest() {
  }

  public CheckExistingRequest(List<String> files) {
    this.files = files;
  }
}
