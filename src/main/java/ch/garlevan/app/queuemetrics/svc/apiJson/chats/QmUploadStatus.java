/*
 * Upload end states; JsonValue on getValue makes them serialize as ok or error instead of the
 * constant names.
 */
package ch.garlevan.app.queuemetrics.svc.apiJson.chats;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Termination status of an upload.
 */
public enum QmUploadStatus {
  
  OK("ok"),
  ERROR("error");
  
  private final String value;
  
  QmUploadStatus(String val) {
    value = val;
  }

  @JsonValue
  public String getValue() {
    return value;
  }
  
}
