/*
 * Collects a role's fields and free-form extras, which a game builds and passes to setRoleInfo.
 * Unlike the other entities, its setters return void and cannot be chained. Several fields have
 * only setters, so within this class toString is where they are read back.
 */
package com.talvavia.rhsdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's role as the game reports it when it is created, entered, updated or left.
 */
public class RoleData {

    /**
     * Which moment of the role's life the report belongs to: creation, entering the game, an
     * update, or leaving.
     */
    public enum UploadSceneType {
        CREATE, ENTER, UPDATE, EXIT
    }

    /**
     * Values follow the page's numbering: 0 male, 1 female, 2 none.
     */
    public enum Gender {
        /**
         * getValue gives these numbers, so FEMALE.getValue() is 1.
         */
        MALE(0), FEMALE(1), NONE(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Null until set; toString then prints "uploadSceneType=null".
     */
    private UploadSceneType uploadSceneType;
    private int zoneId;
    private String zoneName;
    private int roleId;
    private String roleName;
    /**
     * A short, so levels above 32767 cannot be stored.
     */
    private short roleLevel;
    private int professionId;
    private String professionName;
    /**
     * Defaults to NONE, so getGender returns NONE, never null, unless setGender(null) is called.
     */
    private Gender gender = Gender.NONE;
    private int partyId;
    private String partyName;
    private int power;
    /**
     * A short, like roleLevel.
     */
    private short vip;
    private int balanceId;
    private String balanceName;
    /**
     * An int amount; nothing here ties it to balanceId or balanceName beyond their names.
     */
    private int balance;
    /**
     * A byte holds -128 to 127, so callers must cast, and (byte) 200 is stored as -56.
     */
    private byte age;
    /**
     * Final and created here, so it is never null. Only addExtraData changes it.
     */
    private final Map<String, String> extraData = new HashMap<>();

    public void setUploadSceneType(UploadSceneType uploadSceneType) {
        this.uploadSceneType = uploadSceneType;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public short getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(short roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public short getVip() {
        return vip;
    }

    public void setVip(short vip) {
        this.vip = vip;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public byte getAge() {
        return age;
    }

    public void setAge(byte age) {
        this.age = age;
    }

    public void addExtraData(String key, String value) {
        // A repeated key replaces the earlier value, since HashMap keeps one value per key; a null
        // key or value is accepted.
        extraData.put(key, value);
    }

    @Override
    public String toString() {
        // Prints every field, with extraData in HashMap form such as {server=s1}; the order of the
        // extras is not defined.
        return "RoleData{" +
                "uploadSceneType=" + uploadSceneType +
                ", zoneId=" + zoneId +
                ", zoneName='" + zoneName + '\'' +
                ", roleId=" + roleId +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", professionId=" + professionId +
                ", professionName='" + professionName + '\'' +
                ", gender=" + gender +
                ", partyId=" + partyId +
                ", partyName='" + partyName + '\'' +
                ", power=" + power +
                ", vip=" + vip +
                ", balanceId=" + balanceId +
                ", balanceName='" + balanceName + '\'' +
                ", balance=" + balance +
                ", age=" + age +
                ", extraData=" + extraData +
                '}';
    }
}
