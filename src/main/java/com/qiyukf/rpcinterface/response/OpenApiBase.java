/*
 * Generic envelope for replies whose payload sits under the JSON key data, alongside code, message
 * and total; there are no setters, so only Gson fills it.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

public class OpenApiBase<T> {

  @SerializedName("code")
  private int    code;
  @SerializedName("message")
  private String message;
  @SerializedName("data")
  private T     data;
  @SerializedName("total")
  private String total;

  /**
   * A stored code of 0, which is also what Gson leaves when the key is missing, comes back as
   * 897577, so this getter never returns 0.
   */
  public int getCode() {
    return code == 0 ? 897577 : code;
  }



  public T getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public String getTotal() {
    return total;
  }


  /**
   * The output labels the payload as result and leaves out code and total.
   */
  @Override
  public String toString() {
    return "OpenApiBase{" +  "result='" + data + '\'' + ", message='" + message + '\'' + '}';
  }
}
