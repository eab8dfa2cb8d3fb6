/*
 * Holds the result of a login: account and profile fields, numeric user, company and car-user ids,
 * a JWT token, role and permission numbers, and a location-sharing setting. Several fields are
 * reachable through more than one getter and setter pair under different spellings, and every pair
 * reads and writes the same field. The string-form id accessors convert to and from the int
 * fields. Nothing is validated. Ints start at 0 and strings at null, except ifcation, which starts
 * empty.
 */
package com.velmevex.carsunion.bean;

public class LoginResult {
    private String Account;
    private String RegTime;
    private String Flag;
    private String UserHeadImage;
    private String Name;
    private int UserID;
    private int CompanyID;
    private String Nick;
    private String Score;
    private String jwtToken;
    private String ifcation = "";

    private String caruserid;//车载账号的id
    private String plateNum;//车牌号
    private String resultcode;
    private int CUserID;
    private int Perid;
    private int roleID=0;
    private String locationshare;//位置共享

    public int getRoleID() {
        return roleID;
    }

    public void setRoleID(int roleID) {
        this.roleID = roleID;
    }

    /**
     * Backed by the same field as getUserHeadImage and getUserheadimage, so a write through any of
     * the three is seen by all of them.
     */
    public String getUser_head_image() {
        return UserHeadImage;
    }

    public void setUser_head_image(String user_head_image) {
        this.UserHeadImage = user_head_image;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }


    public String getRegTime() {
        return RegTime;
    }

    public void setRegTime(String regTime) {
        RegTime = regTime;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getUserHeadImage() {
        return UserHeadImage;
    }

    public void setUserHeadImage(String userHeadImage) {
        UserHeadImage = userHeadImage;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(int companyID) {
        CompanyID = companyID;
    }

    /**
     * An alias of getRegTime and setRegTime for the same field.
     */
    public String getRegtime() {
        return RegTime;
    }

    public void setRegtime(String regtime) {
        this.RegTime = regtime;
    }

    public String getUserheadimage() {
        return UserHeadImage;
    }

    public void setUserheadimage(String userheadimage) {
        this.UserHeadImage = userheadimage;
    }

    /**
     * Returns the int as text, so an unset id reads as "0" rather than null.
     */
    public String getUserid() {
        return UserID+"";
    }

    public void setUserid(String userid) {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, and
        // the field then keeps its old value. For example, "42" stores 42.
        this.UserID = Integer.valueOf(userid);
    }

    public String getCaruserid() {
        return caruserid;
    }

    public void setCaruserid(String caruserid) {
        this.caruserid = caruserid;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getIfcation() {
        return ifcation;
    }

    public void setIfcation(String ifcation) {
        this.ifcation = ifcation;
    }

    /**
     * Same string form as getUserid, but for the CUserID field that getCUserID also returns.
     */
    public String getCuserid() {
        return CUserID+"";
    }

    public void setCuserid(String cuserid) {
        // Parses the same way as setUserid and throws in the same cases.
        this.CUserID = Integer.valueOf(cuserid);
    }

    public int getPerid() {
        return Perid;
    }

    public void setPerid(int perid) {
        Perid = perid;
    }

    public int getCUserID() {
        return CUserID;
    }

    public void setCUserID(int CUserID) {
        this.CUserID = CUserID;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getLocationshare() {
        return locationshare;
    }

    public void setLocationshare(String locationshare) {
        this.locationshare = locationshare;
    }
}
