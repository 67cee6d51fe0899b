/*
 * Holds one row of work sheet overview statistics from a reply: an id and a name, a startTime and
 * endTime window, and a set of counters for creation, finishing, reopening, reminders, and group
 * accept and pass-on. There are also three integer length fields and a finish ratio. Every value
 * except name is a primitive, so keys missing from the reply read as 0 or 0.0, never null. Gson
 * fills the fields by key and the setters let callers build or adjust a row locally; nothing here
 * computes one figure from another.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkSheetOverviewDataResponse implements Serializable {

  @SerializedName("createCount")
  private int createCount;
  @SerializedName("createFinishCount")
  private int createFinishCount;
  @SerializedName("createVisitorCount")
  private int createVisitorCount;
  /**
   * endTime and startTime are longs while the counters are ints. They are stored as given, with no
   * check that startTime is not after endTime.
   */
  @SerializedName("endTime")
  private long endTime;
  @SerializedName("finishCount")
  private int finishCount;
  /**
   * finishLength, firstLength and responseLength are plain ints with no unit attached in this
   * class.
   */
  @SerializedName("finishLength")
  private int finishLength;
  /**
   * finishRatio is read as a double and stored on its own. It is never recomputed from finishCount
   * or createCount, so editing a count locally leaves the ratio unchanged.
   */
  @SerializedName("finishRatio")
  private double finishRatio;
  @SerializedName("firstLength")
  private int firstLength;
  @SerializedName("foreignerQueryWorksheetListCount")
  private int foreignerQueryWorksheetListCount;
  /**
   * foreignerReminderCount and foreignerReminderWorksheetCount run parallel to reminderCount and
   * reminderWorksheetCount under separate keys; none of them is summed from another here.
   */
  @SerializedName("foreignerReminderCount")
  private int foreignerReminderCount;
  @SerializedName("foreignerReminderWorksheetCount")
  private int foreignerReminderWorksheetCount;
  @SerializedName("groupAcceptCount")
  private int groupAcceptCount;
  @SerializedName("groupPassonCount")
  private int groupPassonCount;
  @SerializedName("groupReopenedCount")
  private int groupReopenedCount;
  /**
   * id is an int, narrower than the long ids used by other beans in this package, so a number
   * beyond the int range makes Gson fail while parsing.
   */
  @SerializedName("id")
  private int id;
  @SerializedName("name")
  private String name;
  @SerializedName("reminderCount")
  private int reminderCount;
  @SerializedName("reminderWorksheetCount")
  private int reminderWorksheetCount;
  @SerializedName("reopenCount")
  private int reopenCount;
  @SerializedName("responseLength")
  private int responseLength;
  @SerializedName("startTime")
  private long startTime;

  /**
   * Getters return the stored primitives directly; none of them formats or derives a value.
   */
  public int getCreateCount() {
    return createCount;
  }

  public int getCreateFinishCount() {
    return createFinishCount;
  }

  public int getCreateVisitorCount() {
    return createVisitorCount;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getFinishCount() {
    return finishCount;
  }

  public int getFinishLength() {
    return finishLength;
  }

  public double getFinishRatio() {
    return finishRatio;
  }

  public int getFirstLength() {
    return firstLength;
  }

  public int getForeignerQueryWorksheetListCount() {
    return foreignerQueryWorksheetListCount;
  }

  public int getForeignerReminderCount() {
    return foreignerReminderCount;
  }

  public int getForeignerReminderWorksheetCount() {
    return foreignerReminderWorksheetCount;
  }

  public int getGroupAcceptCount() {
    return groupAcceptCount;
  }

  public int getGroupPassonCount() {
    return groupPassonCount;
  }

  public int getGroupReopenedCount() {
    return groupReopenedCount;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getReminderCount() {
    return reminderCount;
  }

  public int getReminderWorksheetCount() {
    return reminderWorksheetCount;
  }

  public int getReopenCount() {
    return reopenCount;
  }

  public int getResponseLength() {
    return responseLength;
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * Setters overwrite a field with no range or consistency check, so negative counts or a
   * finishRatio outside 0 to 1 are stored as given.
   */
  public void setCreateCount(int createCount) {
    this.createCount = createCount;
  }

  public void setCreateFinishCount(int createFinishCount) {
    this.createFinishCount = createFinishCount;
  }

  public void setCreateVisitorCount(int createVisitorCount) {
    this.createVisitorCount = createVisitorCount;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setFinishCount(int finishCount) {
    this.finishCount = finishCount;
  }

  public void setFinishLength(int finishLength) {
    this.finishLength = finishLength;
  }

  public void setFinishRatio(double finishRatio) {
    this.finishRatio = finishRatio;
  }

  public void setFirstLength(int firstLength) {
    this.firstLength = firstLength;
  }

  public void setForeignerQueryWorksheetListCount(int foreignerQueryWorksheetListCount) {
    this.foreignerQueryWorksheetListCount = foreignerQueryWorksheetListCount;
  }

  public void setForeignerReminderCount(int foreignerReminderCount) {
    this.foreignerReminderCount = foreignerReminderCount;
  }

  public void setForeignerReminderWorksheetCount(int foreignerReminderWorksheetCount) {
    this.foreignerReminderWorksheetCount = foreignerReminderWorksheetCount;
  }

  public void setGroupAcceptCount(int groupAcceptCount) {
    this.groupAcceptCount = groupAcceptCount;
  }

  public void setGroupPassonCount(int groupPassonCount) {
    this.groupPassonCount = groupPassonCount;
  }

  public void setGroupReopenedCount(int groupReopenedCount) {
    this.groupReopenedCount = groupReopenedCount;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setReminderCount(int reminderCount) {
    this.reminderCount = reminderCount;
  }

  public void setReminderWorksheetCount(int reminderWorksheetCount) {
    this.reminderWorksheetCount = reminderWorksheetCount;
  }

  public void setReopenCount(int reopenCount) {
    this.reopenCount = reopenCount;
  }

  public void setResponseLength(int responseLength) {
    this.responseLength = responseLength;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }
}
