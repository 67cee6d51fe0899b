/*
 * Same envelope shape as OpenApiBase, but the payload is read from the key result and the class
 * implements Serializable.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QiyukfApiBase<T> implements Serializable {

  @SerializedName("code")
  private int    code;
  @SerializedName("message")
  private String message;
  @SerializedName("result")
  private T     result;
  @SerializedName("total")
  private String total;

  /**
   * As in OpenApiBase, a stored code of 0, including one left by a missing code key, comes back as
   * 897577.
   */
  public int getCode() {
    return code == 0 ? 897577 : code;
  }



  /**
   * result is null when the key is absent from the reply.
   */
  public T getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }

  public String getTotal() {
    return total;
  }


  @Override
  public String toString() {
    return "QiyukfApiBase{" +  "result='" + result + '\'' + ", message='" + message + '\'' + '}';
  }
}
