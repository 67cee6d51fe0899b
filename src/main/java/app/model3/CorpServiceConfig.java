/*
 * Holds a corporation's service settings as seven ints, each bound by @JsonField to the JSON key
 * of the same name, with getters and setters that only read and write the fields. Nothing here
 * checks or converts a value, so the meaning of each number is up to the code that reads it.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class CorpServiceConfig implements JsonBean {

    /**
     * Every field starts at Java's default of 0 until a setter or the JSON mapping assigns it.
     */
    @JsonField(value = "corpId")
    private int corpId;

    @JsonField(value = "id")
    private int id;

    @JsonField(value = "ipccService")
    private int ipccService;

    @JsonField(value = "packagerType")
    private int packagerType;

    @JsonField(value = "robotPackager")
    private int robotPackager;
    
    @JsonField(value = "robotService")
    private int robotService;

    @JsonField(value = "workSheetService")
    private int workSheetService;

    public int getCorpId() {
        return corpId;
    }
    
    public int getId() {
        return id;
    }
    
    public int getIpccService() {
        return ipccService;
    }
    
    public int getPackagerType() {
        return packagerType;
    }
    
    public int getRobotPackager() {
        return robotPackager;
    }
    
    public int getRobotService() {
        return robotService;
    }
    
    public int getWorkSheetService() {
        return workSheetService;
    }
    
    /**
     * Setters take any int, including zero and negatives, without checks.
     */
    public void setCorpId(int corpId) {
        this.corpId = corpId;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setIpccService(int ipccService) {
        this.ipccService = ipccService;
    }
    
    public void setPackagerType(int packagerType) {
        this.packagerType = packagerType;
    }
    
    public void setRobotPackager(int robotPackager) {
        this.robotPackager = robotPackager;
    }
    
    public void setRobotService(int robotService) {
        this.robotService = robotService;
    }
    
    public void setWorkSheetService(int workSheetService) {
        this.workSheetService = workSheetService;
    }
    
}
